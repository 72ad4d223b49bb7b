// Stand-in for com.beiyun.library (not served): starts utilcodex (which also tracks the activity stack)
// and registers @Receiver activities with Events from creation to destruction.
package com.beiyun.library.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.beiyun.library.anot.Receiver;
import com.beiyun.library.util.Events;
import com.blankj.utilcode.util.Utils;

public class ProjectHelper {

    public static void initialize(Application application) {
        Utils.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity.getClass().isAnnotationPresent(Receiver.class)) {
                    Events.register(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Events.unregister(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
