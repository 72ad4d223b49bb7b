// Stand-in for com.beiyun.library (not served): simple mobile check (11 digits starting with 1),
// handed on to utilcodex's RegexUtils.
package com.beiyun.library.util;

import com.blankj.utilcode.util.RegexUtils;

public class Regexs {

    public static boolean isMobileSimple(CharSequence input) {
        return RegexUtils.isMobileSimple(input);
    }
}
