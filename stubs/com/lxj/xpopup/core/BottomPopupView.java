// Stand-in for XPopup (com.lxj.xpopup, not served): a popup at the bottom of the screen showing the
// layout getImplLayoutId(); its views can be found with findViewById from onCreate() on.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
        gravity = Gravity.BOTTOM;
    }

    @Override
    protected View createPopupContent() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }
}
