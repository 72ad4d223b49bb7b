/*
 * Drives a WeChat login: sendAuth stores a listener and sends an authorization request through the
 * WeChat app, and sendAuthAPI later takes the resulting token info and checks it against the
 * WeChat web API. Replies go to one static WXHandler, whose handleMessage switches on the
 * message's what value to chain the token check (2), an optional token refresh (3) and the
 * user-info fetch (4). The listener and the handler are static, so each sendAuth or sendAuthAPI
 * call replaces the ones set before it. The listener hears onTokenInfo once a token has passed the
 * check or been refreshed, and then onUserInfo, after which it is cleared.
 */
package com.pellerio.xxczj.wxapi;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beiyun.library.util.Apps;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUtil {
    private static String TAG = "WeChatUtil";
    private WXTokenInfo wxTokenInfo;

    /**
     * Follow-up requests in handleMessage pass this static field, not the handler running, so
     * after a newer sendAuthAPI call their replies go to the newer handler.
     */
    private static WXHandler wxHandler;

    /**
     * A one-shot receiver: sendAuth sets it and case 4 clears it after onUserInfo, so later
     * replies skip every callback until sendAuth runs again.
     */
    private static WeChatListener mWeChatListener;

    private static class WXHandler extends Handler {
        /**
         * These copies of the token values build the follow-up URLs; case 3 overwrites them, so
         * the user-info request after a refresh carries the new access token and openid.
         */
        private String openId;
        private String accessToken;
        private String refreshToken;
        private String scope;
        private String expiresIn;

        private WXTokenInfo wxTokenInfo;

        /**
         * The implicit no-argument Handler constructor binds this handler to the Looper of the
         * thread that builds it.
         */
        WXHandler(WXTokenInfo wxTokenInfo) {
            this.openId = wxTokenInfo.getOpenId();
            this.accessToken = wxTokenInfo.getAccessToken();
            this.refreshToken = wxTokenInfo.getRefreshToken();
            this.scope = wxTokenInfo.getScope();
            this.expiresIn = wxTokenInfo.getExpiresIn();

            this.wxTokenInfo = wxTokenInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.what;
            Bundle bundle = msg.getData();
            switch (action) {
                case 2: //检测token
                    try {
                        // A reply without an "errcode" key makes getInt throw, so the flow stops
                        // after logging, with no refresh and no callback.
                        JSONObject object = new JSONObject(bundle.getString("result"));
                        if (object.getInt("errcode") == 0) {//token可用
                            //获取userinfo
                            NetworkUtil.sendWxAPI(wxHandler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=%s",
                                    accessToken, openId, "zh_CN"), 4);//lang=zh_CN(简体中文)
                            // onTokenInfo runs right after the user-info request is handed to
                            // sendWxAPI and reports the token that just passed the check.
                            if (mWeChatListener != null) {
                                mWeChatListener.onTokenInfo(wxTokenInfo);
                            }
                        } else {//token不可用,刷新token
                            // The tag 3 matches the case below that parses the refresh reply.
                            NetworkUtil.sendWxAPI(wxHandler, String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                                    "YOUR_WECHAT_APP_ID", refreshToken), 3);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 3: {//刷新token的结果
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        // Fields are overwritten one at a time. If a later key such as "scope" is
                        // missing, getString throws after openId and the tokens have already
                        // changed, wxTokenInfo keeps the old object, and no user-info request goes
                        // out.
                        openId = jsonObject.getString("openid");
                        accessToken = jsonObject.getString("access_token");
                        refreshToken = jsonObject.getString("refresh_token");
                        scope = jsonObject.getString("scope");
                        // expires_in is read as an int and kept as text, so 7200 becomes "7200".
                        expiresIn = String.valueOf(jsonObject.getInt("expires_in"));

                        wxTokenInfo = new WXTokenInfo(openId, accessToken, refreshToken, scope,
                                expiresIn);
                        if (mWeChatListener != null) {
                            mWeChatListener.onTokenInfo(wxTokenInfo);
                        }

                        NetworkUtil.sendWxAPI(wxHandler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=%s",
                                accessToken, openId, "zh_CN"), 4);//lang=zh_CN(简体中文)
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                }
                case 4: {//get userinfo
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        String headerImg = jsonObject.getString("headimgurl");
                        String srcNickName = jsonObject.getString("nickname");
                        // The nickname's bytes in the first charset that round-trips it are
                        // re-read as UTF-8. For example, "Ã©" (U+00C3 U+00A9) round-trips
                        // ISO-8859-1 to the bytes C3 A9, which decode as UTF-8 to "é", while "abc"
                        // stays "abc".
                        String code = WeChatUtil.getCode(srcNickName);
                        String nickName = new String(jsonObject.getString("nickname").getBytes(code), "utf-8");
                        String sex = jsonObject.getString("sex");
                        String province = jsonObject.getString("province");
                        String city = jsonObject.getString("city");
                        String country = jsonObject.getString("country");
                        // getString throws when a field other than the optional "unionid" is
                        // absent, so onUserInfo is then skipped and the listener stays set.
                        String unionid = jsonObject.optString("unionid");

                        WXUserInfo wxUserInfo = new WXUserInfo();
                        wxUserInfo.setHeadimgurl(headerImg);
                        wxUserInfo.setNickname(nickName);
                        wxUserInfo.setCity(city);
                        wxUserInfo.setProvince(province);
                        wxUserInfo.setSex(sex);
                        wxUserInfo.setCountry(country);
                        wxUserInfo.setUnionid(unionid);

                        // The listener is cleared only after every field has parsed, so a failed
                        // parse leaves it set for a later reply.
                        if (mWeChatListener != null) {
                            mWeChatListener.onUserInfo(wxUserInfo);
                            mWeChatListener = null;
                        }

                    } catch (JSONException | UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                break;
                case 5: {
                    byte[] data = bundle.getByteArray("imgdata");
                    if (data != null) {
                        //头像图片bitmap
                        BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else {
                        Log.e(TAG, "头像图片获取失败");
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores the token info for checkToken and replaces the static handler with one seeded from
     * the same token.
     */
    private WeChatUtil(WXTokenInfo wxTokenInfo) {
        this.wxTokenInfo = wxTokenInfo;
        wxHandler = new WXHandler(wxTokenInfo);
    }

    private void checkToken() {
        // Both values go into the sns/auth URL. Without them the method only logs, no request is
        // sent, and the listener hears nothing from this attempt.
        if (wxTokenInfo.getAccessToken() != null && wxTokenInfo.getOpenId() != null) {
            NetworkUtil.sendWxAPI(wxHandler, String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                    wxTokenInfo.getAccessToken(), wxTokenInfo.getOpenId()), 2);//检验授权凭证（access_token）是否有效
        } else {
            Log.e(TAG, "WeChatUtil checkToken:请先获取code");
        }
    }

    /**
     * Each call builds a throwaway instance, whose only lasting effects are the new static handler
     * and the check request.
     */
    static void sendAuthAPI(WXTokenInfo wxTokenInfo) {
        new WeChatUtil(wxTokenInfo).checkToken();
    }

    //请求code
    public static void sendAuth(Context context, WeChatListener listener) {
        // The listener is stored before the install check, so it stays set when WeChat is missing,
        // even though this call then sends nothing.
        mWeChatListener = listener;
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        if (!mWeixinAPI.isWXAppInstalled()) {//判断手机是否安装了微信
            toast("请先安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        mWeixinAPI.sendReq(req);
    }

    //微信中文乱码编码判断
    private static String getCode(String str) {
        String[] code = {"ISO-8859-1", "GB2312", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        // The empty catch passes over any charset the runtime rejects, and the loop moves on to
        // the next name.
        for (String aCode : code) {
            try {
                // A charset matches when encoding and decoding gives back the same string. The
                // first match wins, so order matters. ISO-8859-1, which NetworkUtil reads replies
                // with, comes first: its bytes are the reply's own, so any UTF-8 nickname comes
                // back unchanged, even one whose bytes also happen to round-trip GB2312.
                if (str.equals(new String(str.getBytes(aCode), aCode))) {
                    return aCode;
                }
            } catch (Exception ignored) {

            }
        }
        return "";
    }


    private static void toast(CharSequence text) {
        Toast.makeText(Apps.getCurrentActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * onTokenInfo can come from a passed check (case 2) or from a refresh (case 3). onUserInfo is
     * the last callback before the listener is cleared.
     */
    public interface WeChatListener {
        void onTokenInfo(WXTokenInfo wxTokenInfo);

        void onUserInfo(WXUserInfo wxUserInfo);
    }
}
