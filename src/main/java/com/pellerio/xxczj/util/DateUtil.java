/*
 * Converts server date strings to Date and formats millisecond durations as clock text.
 */
package com.pellerio.xxczj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    //讲Bmob服务器格式的String转为Date
    public static Date ConverToDate(String strDate) {
        // Only the exact "yyyy-MM-dd HH:mm:ss" form parses; other text prints a stack trace and
        // returns null, so callers must check for null.
        SimpleDateFormat farmat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = farmat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getDate(Long time) {
        return new Date(time);
    }

    //将毫秒时长转为 分:秒 或 时:分:秒
    public static String parseLongTime(Long times) {
        if (times == null) {
            return "";
        }
        // Whole seconds only: 45000 ms gives 00:45; 3725000 ms gives 62:05, then 01:02:05 once
        // minutes reach 60.
        long temp = times / 1000;
        String time = "00:" + parseNumber(temp);
        if (temp >= 60) {
            long a = temp % 60;
            long b = (temp - a) / 60;
            time = parseNumber(b) + ":" + parseNumber(a);
            if (b >= 60) {
                long c = b % 60;
                long d = (b - c) / 60;
                time = parseNumber(d) + ":" + parseNumber(c) + ":" + parseNumber(a);
            }
        }
        return time;
    }

    private static String parseNumber(long time) {
        // Pads 0 to 9 with one zero; larger values print unpadded, such as 120 for hours.
        if (time > 9) {
            return String.valueOf(time);
        } else {
            return "0" + time;
        }
    }
}
