// Stand-in for the Bmob SDK (not runnable here: it needs Android-native libbmob and Bmob's cloud).
// initialize opens the local store that does the cloud's work (see LocalStore).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.QueryListener;

public class Bmob {
    public static void initialize(Context context, String appId) {
        LocalStore.open(context);
    }

    /** Answers the seconds since the epoch, now. */
    public static void getServerTime(QueryListener<Long> listener) {
        long seconds = System.currentTimeMillis() / 1000L;
        LocalStore.post(() -> listener.done(seconds, null));
    }
}
