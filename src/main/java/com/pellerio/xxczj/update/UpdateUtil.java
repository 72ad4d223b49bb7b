/*
 * Checks the Bmob AppVersion table for a newer build and follows one path: query, compare with the
 * installed versionCode, then a dialog or a direct download, then the installer. The single static
 * listener hears ERROR or NO, or it hears YES followed by START_DOWNLOAD and then SUCCESS_DOWNLOAD
 * or FAILED_DOWNLOAD. The download runs on its own thread and hands its result back through a
 * main-looper Handler.
 */
package com.pellerio.xxczj.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compares the newest AppVersion row with the installed versionCode. A newer one offers the
 * download in a popup (or starts it at once in silent mode); the finished apk opens the installer.
 * The listener, when set, hears every status on the main thread.
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    /**
     * Static and shared by every call; setting it again replaces the previous listener, and while
     * it is null the statuses are dropped.
     */
    private static UpdateListener updateListener;

    public static void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Reads the newest row of the AppVersion table (version_i, update_log, path or android_url,
     * target_size).
     */
    public static void update() {
        BmobQuery<JSONArray> query = new BmobQuery<>("AppVersion");
        // Sorting by createdAt descending and keeping one row means only the newest inserted row
        // counts, whatever its version_i.
        query.order("-createdAt");
        query.setLimit(1);
        query.findObjectsByTable(new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray array, BmobException e) {
                UpdateResponse response = new UpdateResponse();
                if (e != null) {
                    response.setError("查询出错或查询超时：" + e.getMessage());
                    notifyListener(UpdateStatus.ERROR, response);
                    return;
                }
                JSONObject row = array.optJSONObject(0);
                // An empty table or an older or equal version_i means nothing to update.
                if (row == null || row.optInt("version_i") <= AppUtils.getAppVersionCode()) {
                    response.setError("当前已是最新版本");
                    notifyListener(UpdateStatus.NO, response);
                    return;
                }
                // When path is a file column its url is used; otherwise android_url is read. For
                // example, a row without a path object yields android_url's text, or null if that
                // is empty.
                JSONObject file = row.optJSONObject("path");
                response.setVersionCode(row.optInt("version_i"));
                response.setUpdateLog(column(row, "update_log"));
                response.setTargetSize(column(row, "target_size"));
                response.setPath(file != null ? column(file, "url") : column(row, "android_url"));
                // update_log may be missing. A row without a download address or size is still
                // reported as ERROR, even though its version is newer.
                if (response.getPath() == null || response.getTargetSize() == null) {
                    response.setError("请检查你AppVersion表的必填项，1、target_size（文件大小）是否填写；2、path或者android_url两者必填其中一项。");
                    notifyListener(UpdateStatus.ERROR, response);
                    return;
                }
                // YES goes out before the dialog or the download starts, so a listener hears YES
                // ahead of any START_DOWNLOAD.
                notifyListener(UpdateStatus.YES, response);
                if (Update.isSilentUpdate()) {
                    download(response);
                } else {
                    showDialog(response);
                }
            }
        });
    }

    /**
     * A column as text, or null when it is missing, null or empty.
     */
    private static String column(JSONObject row, String key) {
        // isNull is true for a missing key and for a JSON null, so neither is read as text; an
        // empty string also comes back as null.
        String value = row.isNull(key) ? null : row.optString(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static void showDialog(final UpdateResponse response) {
        Activity activity = ActivityUtils.getTopActivity();
        // Without a live activity to host it, no dialog appears and the update is dropped for this
        // check, although the listener has already heard YES.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(response.getUpdateLog() == null ? "" : response.getUpdateLog())
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(response);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static void download(final UpdateResponse response) {
        // The external cache can be unavailable, and then the internal cache is used. The fixed
        // name update.apk means each download overwrites the last.
        File dir = Utils.getApp().getExternalCacheDir();
        final File apk = new File(dir != null ? dir : Utils.getApp().getCacheDir(), "update.apk");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        notifyListener(UpdateStatus.START_DOWNLOAD, response);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network and file I/O stay off the main thread; only the boolean result crosses
                // over to the Handler.
                final boolean ok = save(response.getPath(), apk);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            notifyListener(UpdateStatus.SUCCESS_DOWNLOAD, response);
                            // An installer failure is only logged; the listener has already been
                            // told SUCCESS_DOWNLOAD.
                            try {
                                AppUtils.installApp(apk);
                            } catch (Exception e) {
                                Log.e(TAG, "installApp: " + e);
                            }
                        } else {
                            ToastUtils.showShort("下载失败");
                            notifyListener(UpdateStatus.FAILED_DOWNLOAD, response);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Plain GET of url into file; false (and no file) on any failure.
     */
    private static boolean save(String url, File file) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // The limits are 10 s to connect and 30 s for each read, not for the whole file, so a
            // slow but steady download keeps going.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // FileOutputStream truncates an existing update.apk, and try-with-resources closes
            // both streams before true is returned.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download: " + e);
            // A half-written apk is removed, so after a failure the installer is not offered it.
            file.delete();
            return false;
        }
    }

    private static void notifyListener(UpdateStatus status, UpdateResponse response) {
        if (updateListener != null) {
            updateListener.onResponse(status, response);
        }
    }
}
