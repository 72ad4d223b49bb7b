/*
 * Checks the splash screen's timing and outcome under Robolectric: with a phone user logged in, no
 * activity has started after 500 ms of looper time, and after 8000 ms more the main activity has
 * started, the splash is finishing and the user is still logged in.
 */
package com.pellerio.xxczj;

import android.content.Intent;

import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.login.Qidong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The splash runs its animations, refreshes the logged-in user, then opens the main screen. */
    @Test
    public void splashOpensMainAfterItsAnimations() {
        TestSupport.login("13800000001");
        ActivityController<Qidong> splash = Robolectric.buildActivity(Qidong.class).setup();
        // Half a second in, the animations are still running, so nothing has been started yet.
        TestSupport.idle(500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        TestSupport.idle(8000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(BmobUser.isLogin());
    }
}
