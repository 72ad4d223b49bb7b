/*
 * Runs once at process start to initialise the Bmob SDK with its app id, the ProjectHelper
 * utilities, and crash reporting with its debug flag off.
 */
package com.pellerio.xxczj.base;

import android.app.Application;

import cn.bmob.v3.Bmob;

import com.beiyun.library.base.ProjectHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        ProjectHelper.initialize(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
