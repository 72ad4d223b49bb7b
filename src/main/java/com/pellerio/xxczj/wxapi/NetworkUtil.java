package com.pellerio.xxczj.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * GETs url on a new thread and sends the body to handler as message what, under the Bundle
     * key "result". A network failure is only logged and nothing is sent.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    Message msg = handler.obtainMessage(what);
                    Bundle bundle = new Bundle();
                    // Read as ISO-8859-1: WeChatUtil.getCode then finds that charset in the nickname
                    // and decodes its bytes again as UTF-8.
                    bundle.putString("result", out.toString("ISO-8859-1"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Log.e(TAG, "sendWxAPI failed, what=" + what + ": " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
