// Stand-in for com.beiyun.library (not served): the activity stack, handed on to utilcodex's ActivityUtils
// (kept up to date by the lifecycle callbacks Utils.init registers).
package com.beiyun.library.util;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;

public class Apps {

    /** The top live (not finishing, not destroyed) activity, or null. */
    public static Activity getCurrentActivity() {
        return ActivityUtils.getTopActivity();
    }

    /** A live instance of the class, the most recent first, or null. */
    public static Activity getActivity(Class<?> cls) {
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass() == cls && ActivityUtils.isActivityAlive(activity)) {
                return activity;
            }
        }
        return null;
    }

    /** Finishes all of the app's activities. */
    public static void exit() {
        ActivityUtils.finishAllActivities();
    }

    public static int getColor(int colorRes) {
        return ColorUtils.getColor(colorRes);
    }
}
