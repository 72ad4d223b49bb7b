/*
 * Collects a mobile number, asks Bmob to text a verification code to it, and on success hands the
 * number to LoginPhoneVerifyActivity. onCreate binds the views and installs a text watcher that
 * keeps the next button disabled until the input passes the number check, so a click on next is
 * the only way into sendSmsCode. The bindMobile flag from this screen's intent is passed on
 * unchanged, so the same screen serves both login and binding a number to the signed-in account.
 */
package com.pellerio.xxczj.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Regexs;
import com.beiyun.library.util.Windows;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.util.KeyboardUtil;
import com.pellerio.xxczj.view.GButton;
import com.pellerio.xxczj.view.GEditText;
import com.pellerio.xxczj.view.GImageView;
import com.pellerio.xxczj.view.GTextView;

import java.util.Objects;

public class LoginByPhoneActivity extends BaseActivity implements View.OnClickListener {


    GImageView loginByPhoneBackImage;
    GTextView loginByPhonePhoneNumberText;
    GEditText loginByPhonePhoneNumber;
    GTextView loginByPhoneTips;
    GTextView loginByPhoneTitle;
    GButton loginByPhoneNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone);
        loginByPhoneBackImage = findViewById(R.id.login_by_phone_backImage);
        loginByPhonePhoneNumberText = findViewById(R.id.login_by_phone_phoneNumber_text);
        loginByPhonePhoneNumber = findViewById(R.id.login_by_phone_phoneNumber);
        loginByPhoneTips = findViewById(R.id.login_by_phone_tips);
        loginByPhoneNext = findViewById(R.id.login_by_phone_next);

        loginByPhoneNext.setOnClickListener(this);
        loginByPhoneBackImage.setOnClickListener(this);

        Windows.setStatusBarColor(R.color.actionbarcolor1);
        loginByPhonePhoneNumber.requestFocus();
        loginByPhonePhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, so the button's look and enabled state always follow the current
            // text; for example a 10-digit entry, or 11 characters that Regexs.isMobileSimple
            // rejects, greys the button out and disables it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enable "next" only for an 11-digit mobile number
                if (s.length() == 11 && Regexs.isMobileSimple(s)) {
                    loginByPhoneNext.solidColors(R.color.buttoncolor1).cornerRadius(10).buildDrawable();
                    loginByPhoneNext.setEnabled(true);
                } else {
                    loginByPhoneNext.solidColors(R.color.lightgray).cornerRadius(10).buildDrawable();
                    loginByPhoneNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginByPhonePhoneNumber != null) {
            // Runs 500 ms after resuming and calls KeyboardUtil.controlKeyboard with true for this
            // activity, so the request comes after the screen has had time to show.
            loginByPhonePhoneNumber.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.controlKeyboard(true, LoginByPhoneActivity.this);
                }
            }, 500);
        }
    }

    private void sendSmsCode() {
        // The number is read again at click time; the watcher disables the button whenever the
        // text stops passing its check.
        String phoneNumber = Objects.requireNonNull(loginByPhonePhoneNumber.getText()).toString();
        BmobSMS.requestSMSCode(phoneNumber, "", new QueryListener<Integer>() {
            @Override
            public void done(Integer integer, BmobException e) {
                if (e == null) {
                    // Read from this activity's own intent once the send succeeds, and forwarded
                    // so the verify screen knows whether to sign in or to bind.
                    boolean bindMobile = getIntent().getBooleanExtra("bindMobile", false);
                    startActivity(new Intent(LoginByPhoneActivity.this, LoginPhoneVerifyActivity.class)
                            .putExtra("phoneNumber", phoneNumber).putExtra("bindMobile", bindMobile), loginByPhoneNext);
                    // Finished after a successful send, so going back from the verify screen does
                    // not return here.
                    finish();
                } else {
                    // On failure the screen stays open with the button still enabled, so tapping
                    // next again retries the send.
                    Logs.e("LoginByPhoneActivity done:发送验证码失败：" + e.getErrorCode() + "-" + e.getMessage() + "\n");
                    toast("发送验证码失败" + e.getMessage());
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_by_phone_backImage:
                finishPage();
                break;
            case R.id.login_by_phone_next:
                sendSmsCode();
                break;
        }
    }

}
