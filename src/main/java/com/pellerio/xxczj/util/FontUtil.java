/*
 * Loads the DejaVuSerif font from assets once and returns that same Typeface on later calls; the
 * first caller's context supplies the assets.
 */
package com.pellerio.xxczj.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            synchronized (FontUtil.class) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSerif.ttf");
                }
            }
        }
        return typeface;
    }
}
