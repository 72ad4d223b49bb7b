// Stand-in for com.beiyun.library (not served): date patterns for Times.getTime.
package com.beiyun.library.entity;

public enum TimeType {
    CN_yyyy_MM_dd("yyyy年MM月dd日");

    public final String pattern;

    TimeType(String pattern) {
        this.pattern = pattern;
    }
}
