// Stand-in for StatusBarUtil (com.jaeger.library, not served): the three calls the app makes on an
// activity's status bar; light mode and translucency are handed on to utilcodex's BarUtils.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarUtil {

    /**
     * Status bar in the colour darkened by alpha (0 = the colour itself, 255 = black). The window's own
     * bar colour is set, so the layout stays below the bar (BarUtils.setStatusBarColor would lay it under).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        float a = 1 - alpha / 255f;
        int blended = Color.rgb((int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blended);
    }

    /** Dark status bar icons. */
    public static void setLightMode(Activity activity) {
        BarUtils.setStatusBarLightMode(activity, true);
    }

    /** Content drawn under a transparent status bar with a half-dark (alpha 112) strip over it. */
    public static void setTranslucent(Activity activity) {
        BarUtils.setStatusBarColor(activity, Color.argb(112, 0, 0, 0), true);
    }
}
