/*
 * Second step of phone login: the user enters the 6-character SMS code, and the continue button is
 * enabled only while a full code is present. The intent's bindMobile flag picks the action: in
 * login mode the number and code go to Bmob's signOrLoginByMobilePhone, while in bind mode the
 * code is checked with verifySmsCode and the number is then written, marked verified, onto the
 * signed-in user. Both paths open LoginResultActivity on success. A clipboard listener, added in
 * onCreate and removed in onDestroy, fills the code view when a 6-character text is copied.
 */
package com.pellerio.xxczj.ui.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.util.Windows;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.util.KeyboardUtil;
import com.pellerio.xxczj.view.GButton;
import com.pellerio.xxczj.view.GImageView;
import com.pellerio.xxczj.view.GTextView;
import com.pellerio.xxczj.view.VerifyCodeView;

public class LoginPhoneVerifyActivity extends BaseActivity implements View.OnClickListener {


    GImageView loginVerifyBackImage;
    VerifyCodeView loginVerifyView;
    GButton loginVerifyContinue;
    GTextView loginVerifyRetry;
    /**
     * Read once from the intent in onCreate; it sets the button label, the back action and which
     * continue path runs.
     */
    private boolean bindMobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_verify);
        loginVerifyBackImage = findViewById(R.id.login_verify_backImage);
        loginVerifyView = findViewById(R.id.login_verify_view);
        loginVerifyContinue = findViewById(R.id.login_verify_continue);
        loginVerifyRetry = findViewById(R.id.login_verify_retry);

        bindMobile = getIntent().getBooleanExtra("bindMobile", false);
        if (bindMobile) {
            loginVerifyContinue.setText("验证手机号");
        }
        loginVerifyBackImage.setOnClickListener(this);
        loginVerifyContinue.setOnClickListener(this);

        Windows.setStatusBarColor(R.color.actionbarcolor1);
        loginVerifyView.setOnVerifyCodeListener(new VerifyCodeView.VerifyCodeListener() {
            @Override
            public void onVerifyCode(String content) {
                //验证码输入完毕后启用按钮
                if (content == null || content.length() != 6) {
                    // Any length other than 6, including null, disables the button; verifyCode
                    // keeps its previous value, but with the button disabled it is not sent.
                    loginVerifyContinue.setEnabled(false);
                    loginVerifyContinue.solidColors(R.color.lightgray).cornerRadius(10).buildDrawable();
                } else {
                    loginVerifyContinue.solidColors(R.color.buttoncolor1).cornerRadius(10).buildDrawable();
                    loginVerifyContinue.setEnabled(true);
                    KeyboardUtils.hideSoftInput(LoginPhoneVerifyActivity.this);
                    // The continue handlers read this field rather than the view, so a code
                    // reaches Bmob only after this branch has run.
                    verifyCode = content;
                }
            }
        });

        // LoginByPhoneActivity opens this screen from its send-success callback, so the toast is
        // shown on entry.
        toast("验证码已下发");
        // Kept in a field because the clipboard listener reads from it and onDestroy removes the
        // listener from it.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginVerifyView != null) {
            loginVerifyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.controlKeyboard(true, LoginPhoneVerifyActivity.this);
                }
            }, 500);
        }

    }

    /**
     * Last complete 6-character code from the code view; null until one is entered, and both
     * continue paths do nothing while it is null.
     */
    private String verifyCode;

    private void verifySmsCodeAndRegisterOrSign() {
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // If either value is missing, the click does nothing and no request is made.
        if (phoneNumber != null && verifyCode != null) {
            BmobUser.signOrLoginByMobilePhone(phoneNumber, verifyCode, new LogInListener<User>() {
                @Override
                public void done(User user, BmobException e) {
                    if (e == null) {
                        startActivity(new Intent(LoginPhoneVerifyActivity.this, LoginResultActivity.class), loginVerifyContinue);
                        finish();
                    } else {
                        // On failure the screen stays open with the code still entered, so the
                        // user can correct it and tap continue again.
                        toast("手机号注册或登录失败：" + e.getErrorCode() + "-" + e.getMessage() + "\n");

                    }

                }
            });

        }

    }

    private ClipboardManager clipboardManager;

    ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // Only the first clip item's text is checked, and only a length of exactly 6 fills the
            // view; for example copying 123456 fills it, while a 7-character text or a clip with
            // no text is ignored.
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clip = clipboardManager.getPrimaryClip();
                if (clip == null) {
                    return;
                }
                CharSequence clipText = clip.getItemAt(0).getText();
                if (clipText == null) {
                    return;
                }
                String codeContent = clipText.toString();
                if (codeContent.length() == 6) {
                    toast("已自动填充粘贴板验证码:" + codeContent);
                    loginVerifyView.setVerifyCode(codeContent);
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_verify_backImage:
                // In bind mode back only closes this screen; in login mode BaseActivity's
                // finishPage is used.
                if (bindMobile) {
                    finish();
                } else {
                    finishPage();
                }
                break;
            case R.id.login_verify_continue:
                if (bindMobile) {
                    bindMobileNumber();
                } else {
                    verifySmsCodeAndRegisterOrSign();
                }

                break;
        }
    }

    private void bindMobileNumber() {
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (phoneNumber != null && verifyCode != null) {
            // The code is checked on its own first; the user record changes only if Bmob accepts
            // it, and the result screen opens only after that update also succeeds.
            BmobSMS.verifySmsCode(phoneNumber, verifyCode, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        User user = BmobUser.getCurrentUser(User.class);
                        user.setMobilePhoneNumber(phoneNumber);
                        user.setMobilePhoneNumberVerified(true);
                        user.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    // bindMobile is true on this path, so the result screen shows
                                    // its binding texts.
                                    startActivity(new Intent(LoginPhoneVerifyActivity.this, LoginResultActivity.class).putExtra("bindMobile", bindMobile), loginVerifyContinue);
                                    finish();
                                } else {
                                    SnackbarUtils.with(loginVerifyContinue).setMessage("绑定手机号码失败").showError();
                                }
                            }
                        });

                    } else {
                        SnackbarUtils.with(loginVerifyContinue).setMessage("验证码错误或手机号也被其他账户绑定").showError();
                    }
                }
            });


        }

    }
}
