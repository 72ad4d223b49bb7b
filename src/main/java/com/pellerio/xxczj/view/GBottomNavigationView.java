/*
 * Bottom navigation bar subclass whose three constructors each pass their arguments to the
 * Material parent and then call an init hook with an empty body, so it behaves exactly like the
 * parent.
 */
package com.pellerio.xxczj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class GBottomNavigationView extends BottomNavigationView {

    public GBottomNavigationView(Context context) {
        super(context);
        init(context);
    }

    public GBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }


}
