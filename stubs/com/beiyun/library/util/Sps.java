// Stand-in for com.beiyun.library (not served): one object per class kept as JSON in shared preferences
// (utilcodex SPUtils + GsonUtils), keyed by the class name.
package com.beiyun.library.util;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;

public class Sps {

    public static void save(Object object) {
        SPUtils.getInstance().put(object.getClass().getName(), GsonUtils.toJson(object));
    }

    /** The object last saved for this class, or null. */
    public static <T> T get(Class<T> cls) {
        String json = SPUtils.getInstance().getString(cls.getName(), null);
        return json == null ? null : GsonUtils.fromJson(json, cls);
    }
}
