// Stand-in for com.beiyun.library (not served): screen sizes and bars of the current activity
// (utilcodex ScreenUtils / BarUtils).
package com.beiyun.library.util;

import android.app.Activity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class Windows {

    public static int getWindowWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getWindowHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static int getStatusBarHeight() {
        return BarUtils.getStatusBarHeight();
    }

    /** Colours the current activity's status bar; the layout is left where it is. */
    public static void setStatusBarColor(int colorRes) {
        Activity activity = Apps.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().setStatusBarColor(ColorUtils.getColor(colorRes));
        }
    }

    public static void hideNavBar() {
        Activity activity = Apps.getCurrentActivity();
        if (activity != null) {
            BarUtils.setNavBarVisibility(activity, false);
        }
    }
}
