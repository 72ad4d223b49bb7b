/*
 * Drives the login flows end to end under Robolectric: the choice screen, phone number entry, SMS
 * code verification, the result screen, and binding a phone number from the settings. Each screen
 * is built from the intent the previous screen started, which
 * shadowOf(...).getNextStartedActivity() returns, so the chain follows the same path the app
 * takes. The tests share state through the Bmob current user and the TestSupport helpers. idle()
 * runs between taps so that queued work has run before the next assertion.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.login.LoginByPhoneActivity;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;
import com.pellerio.xxczj.ui.login.LoginPhoneVerifyActivity;
import com.pellerio.xxczj.ui.login.LoginResultActivity;
import com.pellerio.xxczj.ui.person.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import static com.pellerio.xxczj.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The choice screen opens the phone login; WeChat without its app asks to install it. */
    @Test
    public void choiceOffersPhoneAndWeChat() {
        LoginChooseActivity choose = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        View screen = choose.getWindow().getDecorView();
        TestSupport.click(screen, "手机号登录");
        // getNextStartedActivity removes and returns the newest queued start, so the phone login
        // must be what the phone button started.
        assertEquals(LoginByPhoneActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(screen, "微信登录");
        // The WeChat button starts nothing here and ends in the install toast, which is what the
        // test expects when the WeChat app is absent.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** Number → SMS code → copied code fills the input → sign up → result screen closes the earlier screens, opens main. */
    @Test
    public void phoneLoginSignsUpAndOpensMain() {
        // A main screen and the choice screen are live before the flow starts, so the test can
        // check later that the result screen finishes both.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginChooseActivity choose = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        // An empty intent runs the plain login path; bindsMobileFromSettings passes the intent
        // from the settings screen instead.
        LoginPhoneVerifyActivity verify = verifyScreen(new Intent(), "13800000021");
        ((ClipboardManager) verify.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("sms", TestSupport.smsCode("13800000021")));
        // The idle after the clip is set lets the verify screen pick up the copied code into its
        // input before continue is tapped.
        idle();
        verify.findViewById(R.id.login_verify_continue).performClick();
        idle();
        // A successful sign-up leaves the entered number on the Bmob current user.
        assertEquals("13800000021", BmobUser.getCurrentUser(User.class).getMobilePhoneNumber());

        // Building the result screen from the verify screen's started intent keeps any extras the
        // verify screen put on it.
        LoginResultActivity result = Robolectric.buildActivity(LoginResultActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        assertTrue(main.isFinishing());
        assertTrue(choose.isFinishing());
        TestSupport.click(result.getWindow().getDecorView(), "开始阅读");
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    /** A tap on the result screen before its animation ends closes the earlier screens; the new main screen stays. */
    @Test
    public void resultTapBeforeAnimationEnds() {
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only create() runs, so the button is tapped before the result screen has started, and so
        // before its animation has run.
        ActivityController<LoginResultActivity> result = Robolectric.buildActivity(LoginResultActivity.class).create();
        result.get().findViewById(R.id.login_result_go).performClick();
        assertTrue(old.isFinishing());
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class,
                shadowOf(result.get()).getNextStartedActivity()).setup().get();
        // Starting, resuming and showing the screen and then idling 1000 lets the animation run
        // out. The main screen that the tap already opened must not be finished by it.
        result.start().resume().visible();
        idle(1000);
        assertFalse(fresh.isFinishing());
    }

    /** Rules: "next" only for an 11-digit mobile number; the code needs 6 characters; a wrong code logs nobody in. */
    @Test
    public void phoneLoginChecksNumberAndCode() {
        LoginByPhoneActivity phone = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.login_by_phone_phoneNumber);
        View next = phone.findViewById(R.id.login_by_phone_next);
        // The next button is enabled only for the mobile number rule: "13800000022" has 11 digits
        // and starts with 1, so it passes. "1380000002" has only 10 digits and "23800000022"
        // starts with 2, so both are refused.
        number.setText("13800000022");
        assertTrue(next.isEnabled());
        number.setText("1380000002");
        assertFalse(next.isEnabled());
        number.setText("23800000022");
        assertFalse(next.isEnabled());

        LoginPhoneVerifyActivity verify = verifyScreen(new Intent(), "13800000022");
        View go = verify.findViewById(R.id.login_verify_continue);
        // The wrong code is picked to differ from the real one: if the real code were "000000",
        // "111111" is used instead.
        String wrong = "000000".equals(TestSupport.smsCode("13800000022")) ? "111111" : "000000";
        code(verify).setText(wrong);
        assertTrue(go.isEnabled());
        // Five characters are one short of the six the continue button needs.
        code(verify).setText("12345");
        assertFalse(go.isEnabled());
        code(verify).setText(wrong);
        go.performClick();
        idle();
        // The failed login shows a toast that starts with the failure text and error code 207, and
        // no user is left logged in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("手机号注册或登录失败：207"));
        assertFalse(BmobUser.isLogin());
    }

    /** A WeChat user binds a phone from the settings, which then show the masked number. */
    @Test
    public void bindsMobileFromSettings() {
        // Logs in as a third-party user with no phone number; the listener ignores the outcome,
        // and the idle lets the login complete.
        BmobUser.loginWithAuthData(new BmobUser.BmobThirdUserAuth("weixin", "token", "7200", "openid-23"),
                new LogInListener<JSONObject>() {
                    @Override
                    public void done(JSONObject user, BmobException e) {
                    }
                });
        idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView mobile = settings.findViewById(R.id.setting_mobile_text);
        settings.findViewById(R.id.setting_mobile_layout).performClick();
        // The intent started by the settings row puts the verify screen in bind mode, so its
        // continue button shows the verify label rather than the login one.
        LoginPhoneVerifyActivity verify = verifyScreen(shadowOf(settings).getNextStartedActivity(), "13800000023");
        TextView go = verify.findViewById(R.id.login_verify_continue);
        assertEquals("验证手机号", go.getText().toString());
        code(verify).setText(TestSupport.smsCode("13800000023"));
        go.performClick();
        idle();
        assertEquals("13800000023", BmobUser.getCurrentUser(User.class).getMobilePhoneNumber());

        LoginResultActivity result = Robolectric.buildActivity(LoginResultActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // The settings screen shows the bound number masked: the first 3 and last 4 digits stay
        // and the middle 4 become asterisks.
        assertEquals("138****0023", mobile.getText().toString());
        assertFalse(settings.isFinishing());
        TestSupport.click(result.getWindow().getDecorView(), "返回页面");
        // A null here means the back button on the result screen only closes it and starts
        // nothing.
        assertNull(shadowOf(result).getNextStartedActivity());
        assertTrue(result.isFinishing());
    }

    /**
     * Opens the phone login screen with the given start intent and types the number. It asserts
     * that next is enabled, taps it, then builds the verify screen from the intent that the phone
     * screen started.
     */
    private LoginPhoneVerifyActivity verifyScreen(Intent start, String phoneNumber) {
        Activity phone = Robolectric.buildActivity(LoginByPhoneActivity.class, start).setup().get();
        ((EditText) phone.findViewById(R.id.login_by_phone_phoneNumber)).setText(phoneNumber);
        View next = phone.findViewById(R.id.login_by_phone_next);
        assertTrue(next.isEnabled());
        next.performClick();
        idle();
        return Robolectric.buildActivity(LoginPhoneVerifyActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
    }

    /**
     * The code input is read as the first child of the login_verify_view group, so that layout
     * must keep the EditText at index 0.
     */
    private EditText code(Activity verify) {
        return (EditText) ((ViewGroup) verify.findViewById(R.id.login_verify_view)).getChildAt(0);
    }
}
