/*
 * Robolectric tests of the settings screen, each starting from a phone login made through
 * TestSupport. The private helpers drive the screen through its views: open builds a fresh
 * activity into screen, enter clicks a row and answers its popup, up presses the toolbar's
 * navigation button, and toast and shown read back what the user would see. Tests check the saved
 * Bmob user, the activity's result code (5 after a saved change, 6 after logout), whether it is
 * finishing, and the events posted to a registered EventLog.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beiyun.library.anot.Subscribe;
import com.beiyun.library.util.Events;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.person.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobUser;

import static com.pellerio.xxczj.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Collects every Integer event delivered to it once registered with Events, in delivery order,
     * so a test can assert exactly which events were posted.
     */
    public static class EventLog {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(Integer event) {
            events.add(event);
        }
    }

    /**
     * Replaced by each call to open; the other helpers always act on the latest activity.
     */
    private SettingActivity screen;

    private View root() {
        return screen.getWindow().getDecorView();
    }

    private void open() {
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none; a null result is how the tests see that a popup has closed.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Idling after the click lets the popup appear before its input is looked up; the text then
     * goes into the first EditText under the decor view, and "确定" confirms it.
     */
    private void enter(int row, String text) {
        screen.findViewById(row).performClick();
        idle();
        input(root()).setText(text);
        click(root(), "确定");
    }

    /**
     * Every ImageButton child of the toolbar is clicked; the navigation (up) button is an
     * ImageButton child of the androidx Toolbar.
     */
    private void up() {
        Toolbar toolbar = screen.findViewById(R.id.setting_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    /**
     * Idles first so a toast posted to the looper is shown; throws a NullPointerException if no
     * toast has been shown at all.
     */
    private static String toast() {
        idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Nickname and signature entered in their popups are saved on back, with result 5. */
    @Test
    public void profileSavedOnBack() {
        login("13800000041");
        open();
        enter(R.id.setting_nickname_layout, "小明");
        enter(R.id.setting_sign_layout, "床前明月光");
        assertEquals("小明", shown(R.id.setting_nickname_text));
        assertEquals("床前明月光", shown(R.id.setting_sign_text1));
        // Once a signature is set, the label beside it reads "修改".
        assertEquals("修改", shown(R.id.setting_sign_text));
        screen.onBackPressed();
        idle();
        User saved = BmobUser.getCurrentUser(User.class);
        assertEquals("小明", saved.getNickName());
        assertEquals("床前明月光", saved.getSign());
        assertEquals(5, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("信息已保存", toast());
    }

    /** Empty or too long input is refused with a toast and the popup stays; the limits themselves pass. */
    @Test
    public void inputLimits() {
        login("13800000042");
        open();
        enter(R.id.setting_nickname_layout, "");
        assertEquals("没有输入任何文字", toast());
        // The popup stayed open after the empty input, so input(root()) still finds its field;
        // eleven characters exceed the limit, while ten at 125 are accepted.
        input(root()).setText("一二三四五六七八九十一");
        click(root(), "确定");
        assertEquals("字数超出限制", toast());
        assertEquals("", shown(R.id.setting_nickname_text));
        input(root()).setText("一二三四五六七八九十");
        click(root(), "确定");
        assertEquals("一二三四五六七八九十", shown(R.id.setting_nickname_text));
        // Accepting the input closed the popup, so no EditText remains.
        assertNull(input(root()));
        String hundred = String.join("", Collections.nCopies(100, "字"));
        // 101 characters are refused, and exactly 100 are accepted at 131.
        enter(R.id.setting_sign_layout, hundred + "多");
        assertEquals("字数超出限制", toast());
        assertEquals("", shown(R.id.setting_sign_text1));
        input(root()).setText(hundred);
        click(root(), "确定");
        assertEquals(hundred, shown(R.id.setting_sign_text1));
    }

    /** Up leaves quietly without a change, and with one saves it, answers 5 and posts event 5. */
    @Test
    public void upWithoutAndWithChange() {
        login("13800000043");
        EventLog log = new EventLog();
        Events.register(log);
        open();
        // Nothing changed yet, so up finishes with RESULT_CANCELED and posts no event.
        up();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(log.events.isEmpty());
        // A fresh activity; screen now points to it.
        open();
        enter(R.id.setting_nickname_layout, "小红");
        up();
        assertEquals(5, shadowOf(screen).getResultCode());
        // Exactly one event is posted, and its value is 5.
        assertEquals(Collections.singletonList(5), log.events);
        assertEquals("小红", BmobUser.getCurrentUser(User.class).getNickName());
        Events.unregister(log);
    }

    /** When saving fails the screen still closes, with a toast and without result 5. */
    @Test
    public void failedSaveLeavesWithoutResult() {
        login("13800000044");
        open();
        enter(R.id.setting_nickname_layout, "小刚");
        // Logging out before back makes the save fail.
        BmobUser.logOut();
        screen.onBackPressed();
        idle();
        assertEquals("信息保存失败", toast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** Logout asks first, then logs out and answers 6. */
    @Test
    public void logoutAfterConfirm() {
        login("13800000045");
        open();
        click(root(), "退出登录");
        // The confirmation dialog's message appears exactly once before the logout is confirmed.
        assertEquals(1, texts(root(), "确定要退出该账户的登录状态吗？退出后需要重新登录").size());
        click(root(), "退出");
        assertFalse(BmobUser.isLogin());
        assertEquals(6, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
