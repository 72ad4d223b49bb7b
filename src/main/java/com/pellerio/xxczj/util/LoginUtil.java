/*
 * Reports the Bmob login state, and opens LoginChooseActivity from the current activity with
 * request code 8, the code that activity's result handler receives.
 */
package com.pellerio.xxczj.util;

import android.content.Intent;

import cn.bmob.v3.BmobUser;

import com.beiyun.library.util.Apps;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;

public class LoginUtil {
    public static boolean isLogin() {
        return BmobUser.isLogin();
    }

    public static void goToLogin() {
        Intent login = new Intent(Apps.getCurrentActivity(), LoginChooseActivity.class);
        Apps.getCurrentActivity().startActivityForResult(login, 8);
    }
}
