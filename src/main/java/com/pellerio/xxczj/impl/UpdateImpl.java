/*
 * Receives the result of a Bmob update check. It logs the raw response together with the status,
 * then shows a short toast for each known status code. It keeps no state beyond the context it was
 * built with.
 */
package com.pellerio.xxczj.impl;

import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.UpdateResponse;

import com.beiyun.library.util.Logs;

public class UpdateImpl implements BmobUpdateListener {
    /**
     * This is used only as the toast context, so it must stay valid for as long as the check can
     * report back.
     */
    private Context context;
    public UpdateImpl(Context context){
        this.context = context;
    }
    @Override
    public void onUpdateReturned(int status, UpdateResponse updateInfo) {
        /* 参数updateInfo为版本的信息
               0:检测到新版本
               1:当前已是最新版本
               2:请检查你AppVersion表的必填项，1、target_size（文件大小）是否填写；2、path或者android_url两者必填其中一项。
               3:该版本已被忽略更新
               4:请检查target_size填写的格式，请使用file.length()方法获取apk大小。
               -1: 查询出错或查询超时
             */
        Logs.e(updateInfo+"-----------------------------------"+status);
        // Any status other than 0 to 4 or -1 falls through every branch and shows nothing. Status
        // 0 only shows a toast here and starts no further action.
        if (status == 0) {
            Toast.makeText(context,"版本有更新",Toast.LENGTH_SHORT).show();

        } else if (status == 1) {
            Toast.makeText(context,"版本无更新",Toast.LENGTH_SHORT).show();
        } else if (status == 2) {
              Toast.makeText(context,"请检查你AppVersion表的必填项，1、target_size（文件大小）是否填写；2、path或者android_url两者必填其中一项。",Toast.LENGTH_SHORT).show();
        } else if (status == 3) {
            Toast.makeText(context,"该版本已被忽略更新",Toast.LENGTH_SHORT).show();
        } else if (status == 4) {
            Toast.makeText(context,"请检查target_size填写的格式，请使用file.length()方法获取apk大小。",Toast.LENGTH_SHORT).show();

        } else if (status == -1) {
            Toast.makeText(context,"查询出错或查询超时",Toast.LENGTH_SHORT).show();

        }
    }
}
