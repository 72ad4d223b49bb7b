// Stand-in for com.beiyun.library (not served): marks an activity whose @Subscribe methods get Events while it lives.
package com.beiyun.library.anot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Receiver {
}
