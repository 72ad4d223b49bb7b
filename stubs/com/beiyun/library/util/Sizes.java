// Stand-in for com.beiyun.library (not served): dp to px, handed on to utilcodex's SizeUtils.
package com.beiyun.library.util;

import com.blankj.utilcode.util.SizeUtils;

public class Sizes {

    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
