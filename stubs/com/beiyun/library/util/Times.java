// Stand-in for com.beiyun.library (not served): current time, years and formatted dates.
package com.beiyun.library.util;

import com.beiyun.library.entity.TimeType;
import com.blankj.utilcode.util.TimeUtils;

import java.util.Calendar;

public class Times {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getYear() {
        return getYear(currentTimeMillis());
    }

    public static int getYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    /** e.g. CN_yyyy_MM_dd gives "2026年12月17日". */
    public static String getTime(long millis, TimeType type) {
        return TimeUtils.millis2String(millis, type.pattern);
    }
}
