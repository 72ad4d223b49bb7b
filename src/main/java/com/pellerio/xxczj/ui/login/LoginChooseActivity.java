/*
 * Offers two ways in: the phone button opens LoginByPhoneActivity, and the WeChat button starts
 * WeChatUtil's authorisation with this activity as its listener. WeChat reports back through two
 * callbacks: onTokenInfo runs a Bmob third-party login with the access token, expiry and openid,
 * and onUserInfo stores the WeChat profile. The two can arrive in either order, so both call
 * updateUserInfo, which copies the profile onto the Bmob user only once sign-in has succeeded and
 * a profile is held.
 */
package com.pellerio.xxczj.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.util.Logs;
import com.google.android.material.snackbar.Snackbar;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.view.GButton;
import com.pellerio.xxczj.wxapi.WXTokenInfo;
import com.pellerio.xxczj.wxapi.WXUserInfo;
import com.pellerio.xxczj.wxapi.WeChatUtil;

import org.json.JSONObject;

public class LoginChooseActivity extends BaseActivity implements View.OnClickListener, WeChatUtil.WeChatListener {


    GButton loginByWeChat;

    GButton loginByPhone;
    /**
     * Set only in the success branch of the third-party login; one of the two guards in
     * updateUserInfo.
     */
    private boolean hasSignDone;
    /**
     * Latest non-null WeChat profile; stays null until onUserInfo delivers one.
     */
    private WXUserInfo mWxUserInfo;
    AppCompatTextView loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choose);
        loginByWeChat = findViewById(R.id.login_by_weChat);
        loginByPhone = findViewById(R.id.login_by_phone);
        loginInfo = findViewById(R.id.login_info);

        loginByPhone.setOnClickListener(this);
        loginByWeChat.setOnClickListener(this);
    }

    private void thirdSingupLogin(String platform, String token, String expiresIn, String uid) {

        BmobUser.BmobThirdUserAuth authInfo = new BmobUser
                .BmobThirdUserAuth(platform, token, expiresIn, uid);

        BmobUser.loginWithAuthData(authInfo, new LogInListener<JSONObject>() {
            @Override
            public void done(JSONObject jsonObject, BmobException e) {
                if (e == null) {
                    // Set before updateUserInfo is called, so a profile that arrived first is
                    // written now; one that arrives later is written from onUserInfo instead.
                    hasSignDone = true;
                    updateUserInfo();
                    startActivity(new Intent(LoginChooseActivity.this, LoginResultActivity.class), loginByWeChat);
                    finish();
                } else {
                    Logs.e("BMOB" + e.toString());
                    // On failure this screen stays open, so WeChat login can be started again.
                    Snackbar.make(loginByWeChat, e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_by_phone:
                startActivity(new Intent(LoginChooseActivity.this, LoginByPhoneActivity.class), loginByPhone);
                break;
            case R.id.login_by_weChat:
                WeChatUtil.sendAuth(this, this);
                break;
        }
    }

    private void updateUserInfo() {
        if (hasSignDone && mWxUserInfo != null) {
            // Called only after the successful login above, so this is the user that login signed
            // in.
            User user = BmobUser.getCurrentUser(User.class);
            user.setCity(mWxUserInfo.getCity());
            user.setCountry(mWxUserInfo.getCountry());
            user.setAvatarUrl(mWxUserInfo.getHeadimgurl());
            user.setNickName(mWxUserInfo.getNickname());
            user.setProvince(mWxUserInfo.getProvince());
            user.setSex(mWxUserInfo.getSex());
            user.setUnionid(mWxUserInfo.getUnionid());
            user.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    Logs.e("LoginChooseActivity done:" + e);

                }
            });

        }

    }

    @Override
    public void onUserInfo(WXUserInfo wxUserInfo) {
        Logs.e(wxUserInfo + "");
        // A null profile is ignored, so any profile stored earlier is kept.
        if (wxUserInfo == null) {
            return;
        }
        mWxUserInfo = wxUserInfo;
        updateUserInfo();
    }

    @Override
    public void onTokenInfo(WXTokenInfo wxTokenInfo) {
        // The platform name "weixin" goes to Bmob's third-party auth, with the WeChat openid used
        // as the uid.
        thirdSingupLogin("weixin", wxTokenInfo.getAccessToken(), wxTokenInfo.getExpiresIn(), wxTokenInfo.getOpenId());
    }

}
