package com.pellerio.xxczj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by the WeChat app after WeChatUtil.sendAuth (the SDK requires this name and package).
 * An approved sign-in hands over a code, which is exchanged for a token here; the token goes on
 * to WeChatUtil.sendAuthAPI. The screen shows nothing and finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    /**
     * Runs on the main thread, which sendAuthAPI needs for its own Handler.
     */
    private static class TokenHandler extends Handler {
        TokenHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = new JSONObject(msg.getData().getString("result"));
                WXTokenInfo wxTokenInfo = new WXTokenInfo(object.getString("openid"),
                        object.getString("access_token"), object.getString("refresh_token"),
                        object.getString("scope"), String.valueOf(object.getInt("expires_in")));
                WeChatUtil.sendAuthAPI(wxTokenInfo);
            } catch (JSONException e) {
                // An error answer such as {"errcode":40029,...} lacks the token fields.
                Log.e(TAG, "access_token: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only an approved sign-in goes on; a refusal or cancel just closes this screen.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) baseResp).code;
            NetworkUtil.sendWxAPI(new TokenHandler(), String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code), 1);
        } else {
            Log.e(TAG, "onResp errCode=" + baseResp.errCode);
        }
        finish();
    }
}
