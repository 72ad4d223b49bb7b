/*
 * Runs the account settings screen, where the signed-in user edits a nickname and sign, sees a
 * masked phone number, links a WeChat account and logs out. Nickname and sign edits only change
 * on-screen labels; saveInfo later compares those labels with the cached user and uploads any
 * difference when the user leaves through the toolbar or the back key. WeChat linking takes two
 * asynchronous callbacks, the auth link and the profile fetch, in either order, and writes the
 * profile only once both have arrived. Phone binding happens in LoginByPhoneActivity, and a
 * "bindMobile" string delivered to bindMobile refreshes the number shown here.
 */
package com.pellerio.xxczj.ui.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.anot.Receiver;
import com.beiyun.library.anot.Subscribe;
import com.beiyun.library.util.Events;
import com.beiyun.library.util.Logs;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.login.LoginByPhoneActivity;
import com.pellerio.xxczj.view.GTextView;
import com.pellerio.xxczj.wxapi.WXTokenInfo;
import com.pellerio.xxczj.wxapi.WXUserInfo;
import com.pellerio.xxczj.wxapi.WeChatUtil;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

@Receiver
public class SettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private QMUIRoundLinearLayout mobileLayout;
    private GTextView weChatText;
    private GTextView nickname;
    private GTextView mobile;
    /**
     * Cached current user that the click handlers and saveInfo read; onCreate sets it, and it is
     * reloaded after phone binding and after a successful WeChat profile update.
     */
    private User user;
    /**
     * Becomes true only when associateWithAuthData succeeds; together with a non-null mWxUserInfo
     * it lets updateUserInfo write, so the write happens on whichever callback arrives second.
     */
    private boolean hasSignDone;
    private WXUserInfo mWxUserInfo;
    private GTextView signTextDetail;

    /**
     * Acts only on the string "bindMobile", rereading the current user so that setMobileNumber
     * shows the newly bound number; any other string is ignored.
     */
    @Subscribe
    public void bindMobile(String str) {
        if ("bindMobile".equals(str)) {
            user = BmobUser.getCurrentUser(User.class);
            setMobileNumber();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Saves before leaving: success returns result 5 and posts 5 through Events, while
        // noneChange and fail just finish, so a failed save still closes the screen after its
        // toast.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo(new SaveInfoListener() {
                    @Override
                    public void success() {
                        setResult(5);
                        Events.post(5);
                        finish();
                    }

                    @Override
                    public void noneChange() {
                        finish();
                    }

                    @Override
                    public void fail() {
                        finish();
                    }
                });
            }
        });
        // The screen assumes a signed-in user, since every label below and each click handler
        // dereferences this object without a null check.
        user = BmobUser.getCurrentUser(User.class);
        QMUIRoundLinearLayout nicknameLayout = findViewById(R.id.setting_nickname_layout);
        QMUIRoundLinearLayout signLayout = findViewById(R.id.setting_sign_layout);
        nickname = findViewById(R.id.setting_nickname_text);
        GTextView sign = findViewById(R.id.setting_sign_text);
        signTextDetail = findViewById(R.id.setting_sign_text1);
        if (user.getNickName() != null) {
            nickname.setText(user.getNickName());
        }
        // With a stored sign the button reads "修改" and the detail label shows and reveals the
        // text; otherwise the detail label keeps whatever the layout gives it.
        if (user.getSign() != null) {
            sign.setText("修改");
            signTextDetail.setText(user.getSign());
            signTextDetail.setVisibility(View.VISIBLE);
        }
        GTextView quit = findViewById(R.id.setting_login_out);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm the session is cleared and result 6 returned, and saveInfo is not
                // called, so unsaved nickname or sign edits are dropped.
                new XPopup.Builder(SettingActivity.this)
                        .asConfirm("退出登录", "确定要退出该账户的登录状态吗？退出后需要重新登录",
                                "取消", "退出", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                BmobUser.logOut();
                                setResult(6);
                                finish();
                            }
                        }, null, false)
                        .show();
            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            // Kept as a field so the confirm callback can dismiss the popup itself, which it does
            // only for accepted input.
            private InputConfirmPopupView popupView;

            @Override
            public void onClick(View v) {
                popupView = new XPopup.Builder(SettingActivity.this)
                        .asInputConfirm("设置昵称", "昵称会展示在你发布的文章及评论上", "输入10个字以内",
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        if (TextUtils.isEmpty(text)) {
                                            ToastUtils.showShort("没有输入任何文字");
                                        } else {
                                            // Length is counted in Java chars: 10 characters are
                                            // accepted, 11 show the over-limit toast and the popup
                                            // is not dismissed.
                                            if (text.length() > 10) {
                                                ToastUtils.showShort("字数超出限制");
                                            } else {
                                                // Only the label changes here; saveInfo reads it
                                                // back later and uploads it.
                                                nickname.setText(text);
                                                popupView.dismiss();
                                            }
                                        }
                                    }
                                });
                popupView.show();
            }
        });
        signLayout.setOnClickListener(new View.OnClickListener() {
            InputConfirmPopupView popupView;

            @Override
            public void onClick(View v) {
                popupView = new XPopup.Builder(SettingActivity.this)
                        .asInputConfirm("设置签名", "签名展示在你发布的文章上", "输入100个字以内",
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        if (TextUtils.isEmpty(text)) {
                                            ToastUtils.showShort("没有输入任何文字");
                                        } else {
                                            // Same rule as the nickname with a limit of 100: 100
                                            // characters pass, 101 are rejected.
                                            if (text.length() > 100) {
                                                ToastUtils.showShort("字数超出限制");
                                            } else {
                                                // The sign is staged in signTextDetail, which is the
                                                // label saveInfo reads; the sign button only
                                                // switches to "修改".
                                                signTextDetail.setText(text);
                                                signTextDetail.setVisibility(View.VISIBLE);
                                                sign.setText("修改");
                                                popupView.dismiss();
                                            }
                                        }
                                    }
                                });
                popupView.show();
            }
        });
        mobileLayout = findViewById(R.id.setting_mobile_layout);
        mobile = findViewById(R.id.setting_mobile_text);
        // Called before the listener is set so an already bound number is shown masked as soon as
        // the screen opens.
        setMobileNumber();
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound number cannot be changed here; otherwise the phone screen opens in bind
                // mode via the "bindMobile" extra, and its outcome returns through the bindMobile
                // subscriber rather than an activity result.
                if (user.getMobilePhoneNumber() != null) {
                    SnackbarUtils.with(mobile)
                            .setBgResource(R.color.colorPrimary)
                            .setMessageColor(Color.WHITE)
                            .setMessage("手机号已绑定，暂不支持解绑")
                            .show();
                } else {
                    Intent intent = new Intent(SettingActivity.this, LoginByPhoneActivity.class);
                    intent.putExtra("bindMobile", true);
                    startActivity(intent);
                }
            }
        });
        QMUIRoundLinearLayout weChatLayout = findViewById(R.id.setting_weChat_layout);
        weChatText = findViewById(R.id.setting_weChat_text);
        if (user.getUnionid() != null) {
            weChatText.setText("已绑定");
        }
        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getUnionid() != null) {
                    SnackbarUtils.with(mobile)
                            .setBgResource(R.color.colorPrimary)
                            .setMessageColor(Color.WHITE)
                            .setMessage("微信已绑定，暂不支持解绑")
                            .show();
                } else {
                    // The token callback starts associate and the profile callback stores the
                    // profile and tries updateUserInfo; the profile is saved only after both,
                    // whatever their order.
                    WeChatUtil.sendAuth(SettingActivity.this, new WeChatUtil.WeChatListener() {
                        @Override
                        public void onUserInfo(WXUserInfo userInfo) {
                            mWxUserInfo = userInfo;
                            updateUserInfo();
                        }

                        @Override
                        public void onTokenInfo(WXTokenInfo wxToken) {
                            associate("weixin", wxToken.getAccessToken(), wxToken.getExpiresIn(),
                                    wxToken.getOpenId());
                        }
                    });
                }
            }
        });
    }

    // Shows the bound number with its middle digits masked
    private void setMobileNumber() {
        // Keeps the first 3 and last 4 characters, so "12345678901" becomes "123****8901".
        if (user.getMobilePhoneNumber() != null) {
            String phoneNumber = user.getMobilePhoneNumber();
            String replace = phoneNumber.substring(0, 3) + "****" +
                    phoneNumber.substring(phoneNumber.length() - 4);
            mobile.setText(replace);
        }
    }


    /**
     * Copies the WeChat profile onto a fresh copy of the current user and uploads it; it does
     * nothing until the account link has succeeded and the profile has arrived.
     */
    private void updateUserInfo() {
        if (hasSignDone && mWxUserInfo != null) {
            User newUser = BmobUser.getCurrentUser(User.class);
            newUser.setCity(mWxUserInfo.getCity());
            newUser.setCountry(mWxUserInfo.getCountry());
            newUser.setAvatarUrl(mWxUserInfo.getHeadimgurl());
            // A nickname the user already has is kept; the WeChat nickname only fills an empty
            // one.
            if (newUser.getNickName() == null) {
                newUser.setNickName(mWxUserInfo.getNickname());
            }
            newUser.setProvince(mWxUserInfo.getProvince());
            newUser.setSex(mWxUserInfo.getSex());
            newUser.setUnionid(mWxUserInfo.getUnionid());
            newUser.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // The cached user and the "已绑定" label are refreshed once the profile is
                    // saved.
                    Logs.e("LoginChooseActivity done:" + e);
                    // On failure the label stays unchanged and the cached user is not reloaded,
                    // though hasSignDone stays true.
                    if (e != null) return;
                    user = BmobUser.getCurrentUser(User.class);
                    weChatText.setText("已绑定");
                }
            });
        }
    }

    /**
     * Links WeChat auth data to the current account under the platform name passed in; on success
     * it sets hasSignDone and calls updateUserInfo in case the profile arrived first.
     */
    private void associate(String plat, String token, String expiresIn, String openId) {
        BmobUser.BmobThirdUserAuth authInfo = new BmobUser.BmobThirdUserAuth(plat,
                token, expiresIn, openId);
        BmobUser.associateWithAuthData(authInfo, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    hasSignDone = true;
                    SnackbarUtils.with(toolbar)
                            .setBgResource(R.color.colorPrimary)
                            .setMessageColor(Color.WHITE)
                            .setMessage("微信绑定成功")
                            .show();
                    updateUserInfo();
                } else {
                    Logs.e("BMOB" + e.toString());
                    SnackbarUtils.with(toolbar)
                            .setMessage("微信绑定失败" + e.getMessage())
                            .showError();
                }
            }
        });
    }

    /**
     * Reads both labels, builds a User holding only the non-empty values, and uploads it unless
     * nothing differs from the cached user; when a listener is given, exactly one of its three
     * methods is called for each call.
     */
    public void saveInfo(SaveInfoListener listener) {
        String nicknameT = nickname.getText().toString().trim();
        // The sign comes from the detail label, not from the button whose text is "修改".
        String signT = signTextDetail.getText().toString().trim();
        User user1 = new User();
        if (!TextUtils.isEmpty(nicknameT)) {
            user1.setNickName(nicknameT);
        }
        if (!TextUtils.isEmpty(signT)) {
            user1.setSign(signT);
        }
        // Counts as unchanged when each label is empty or equal to the stored value: stored
        // nickname "Tom", label "Tom" and an empty sign label give noneChange with no request, and
        // label "Tim" triggers an upload.
        if ((TextUtils.isEmpty(nicknameT) || nicknameT.equals(user.getNickName())) &&
                (TextUtils.isEmpty(signT) || signT.equals(user.getSign()))) {
            if (listener != null) {
                listener.noneChange();
            }
        } else {
            // Updates by the cached user's object id; only the fields set above were given values
            // on user1.
            user1.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    Logs.e("修改用户信息", e);
                    if (e == null) {
                        // Refreshes the locally stored current user after the server update, so
                        // later getCurrentUser calls return the new nickname and sign; the success
                        // toast appears only when a listener is present.
                        User.fetchUserInfo(new FetchUserInfoListener<BmobUser>() {
                            @Override
                            public void done(BmobUser bmobUser, BmobException e) {
                                Logs.e("修改本地用户信息" + bmobUser + e);
                                if (e == null) {
                                    if (listener != null) {
                                        listener.success();
                                        ToastUtils.showShort("信息已保存");
                                    }
                                } else {
                                    ToastUtils.showShort("信息保存失败");
                                    if (listener != null) {
                                        listener.fail();
                                    }
                                }
                            }
                        });

                    } else {
                        if (listener != null) {
                            listener.fail();
                        }
                        ToastUtils.showShort("信息保存失败");
                    }
                }
            });
        }
    }

    /**
     * Reports the result of saveInfo so that callers decide how to leave: result code 5 only on
     * success, a plain exit otherwise.
     */
    interface SaveInfoListener {
        void success();

        void noneChange();

        void fail();
    }

    /**
     * Defers the default back handling until the save finishes; unlike the toolbar path, success
     * sets result 5 but posts no event.
     */
    @Override
    public void onBackPressed() {
        saveInfo(new SaveInfoListener() {
            @Override
            public void success() {
                setResult(5);
                SettingActivity.super.onBackPressed();
            }

            @Override
            public void noneChange() {
                SettingActivity.super.onBackPressed();
            }

            @Override
            public void fail() {
                SettingActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }
}
