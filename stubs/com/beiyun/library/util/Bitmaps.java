// Stand-in for com.beiyun.library (not served): bitmap file I/O, handed on to utilcodex's ImageUtils.
package com.beiyun.library.util;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

import java.io.File;

public class Bitmaps {

    /** The decoded file, or null when it is missing or not an image. */
    public static Bitmap getBitmap(File file) {
        return ImageUtils.getBitmap(file);
    }

    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        return ImageUtils.save(bitmap, file, format);
    }
}
