/*
 * Declares hooks for taking a screenshot and for circular reveals, including starting an activity
 * with a reveal.
 */
package com.pellerio.xxczj.interf;

import android.content.Intent;
import android.view.View;

public interface IScreenAnim {
    void takeScreenShot();
    void useCircularReveal(View view);
    void startActivityWithCircularReveal(View v, Intent intent);
}
