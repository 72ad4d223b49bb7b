// Stand-in for com.beiyun.library (not served): size and clearing of the app's internal and external
// cache directories (utilcodex FileUtils / CleanUtils / ConvertUtils).
package com.beiyun.library.util;

import android.content.Context;

import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

public class AppCaches {

    /** e.g. "1.25MB". */
    public static String getTotalCacheSize() {
        Context context = Utils.getApp();
        // getLength is -1 for a missing directory
        long size = Math.max(0, FileUtils.getLength(context.getCacheDir()));
        if (context.getExternalCacheDir() != null
                && android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            size += Math.max(0, FileUtils.getLength(context.getExternalCacheDir()));
        }
        return ConvertUtils.byte2FitMemorySize(size, 2);
    }

    public static void clearAllCache() {
        CleanUtils.cleanInternalCache();
        CleanUtils.cleanExternalCache();
    }
}
