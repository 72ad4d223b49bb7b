/*
 * Time helpers over Bmob data. One method logs the server clock. Two turn a stored time into
 * display text: a relative age, or a date that drops the year when it matches the current year.
 * The last checks whether 30 days have passed since a stored millisecond time. Both text methods
 * parse through DateUtil.ConverToDate and return empty text for null or unparseable input.
 */
package com.pellerio.xxczj.util;

import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.beiyun.library.entity.TimeType;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Times;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobUtil {
    public static void getServerTime() {
        //获取服务器时间
        Bmob.getServerTime(new QueryListener<Long>() {

            @Override
            public void done(Long time, BmobException e) {
                if (e == null) {
                    // The callback's value is treated as seconds and scaled by 1000 for Date;
                    // getServerTime returns nothing, so the time is only logged once the
                    // asynchronous callback runs.
                    Log.i("bmob", "当前服务器时间为:" + new SimpleDateFormat("yyyy-MM-dd HH:mm")
                            .format(new Date(time * 1000L)));
                } else {
                    Log.i("bmob", "获取服务器时间失败:" + e.getMessage());
                }
            }
        });
    }

    //对时间进行转换
    public static String parseTime(String date) {
        if (date == null) {
            return "";
        }
        String time = "";
        // A string that does not parse gives null here, and the method then returns "".
        Date create = DateUtil.ConverToDate(date);
        if (create != null) {
            // A creation time in the future makes this negative, which falls into the minute < 5
            // branch and shows "刚刚".
            long now = Times.currentTimeMillis() - create.getTime();
            // Each unit floors the one before, so a month is 30 days and a year is 12 such months,
            // 360 days.
            long minute = now / 1000L / 60L;
            long hour = minute / 60L;
            long day = hour / 24L;
            long week = day / 7L;
            long month = day / 30L;
            long year = month / 12L;
            // Example: 190 minutes gives hour 3, so "3小时前"; 45 days gives week 6 and month 1, the
            // week branch fails because day ≥ 30, so "1个月前".
            if (minute < 5) {
                time = "刚刚";
            } else if (minute < 60) {
                time = minute + "分钟前";
            } else if (hour >= 1 && hour < 24) {
                time = hour + "小时前";
            } else if (day >= 1 && day < 7) {
                time = day + "天前";
            } else if (week >= 1 && day < 30) {
                time = week + "周前";
            } else if (month >= 1 && month < 12) {
                time = month + "个月前";
            } else if (year >= 1) {
                time = year + "年前";
            }
        }
        return time;
    }

    //直接显示日期
    public static String parseTime2(BmobDate date) {
        if (date == null) {
            return "";
        }
        String time = "";
        Date create = DateUtil.ConverToDate(date.getDate());
        if (create != null) {
            // A different year from Times.getYear() gives the full CN_yyyy_MM_dd date; the same
            // year gives only month and day.
            int year1 = Times.getYear(create.getTime());
            int year2 = Times.getYear();
            if (year1 != year2) {
                time = Times.getTime(create.getTime(), TimeType.CN_yyyy_MM_dd);
            } else {
                time = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(create);
            }
        }
        return time;
    }

    //是否可以更新？时间是否到一个月
    public static boolean compareUpdateDate(Long update) {
        // No stored time counts as due, so the first check always returns true.
        if (update == null) {
            return true;
        } else {
            Logs.e("BmobUtil compareUpdateDate:" + update);
            long update_time = Times.currentTimeMillis() - update;
            // 2592000000 ms is 30 × 24 × 3600 × 1000, exactly 30 days; reaching it exactly already
            // returns true.
            boolean needUpdate = update_time >= 2592000000L;
            Logs.e("LoginActivity 更新时间:" + update_time);
            Logs.e("LoginActivity 一个月时间:" + 2592000000L);
            Logs.e("LoginActivity compareUpdateDate:" + needUpdate);
            return needUpdate;
        }
    }
}
