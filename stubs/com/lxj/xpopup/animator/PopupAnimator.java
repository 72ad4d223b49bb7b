// Stand-in for XPopup (com.lxj.xpopup, not served): an optional show/dismiss animation of a popup's content.
package com.lxj.xpopup.animator;

import android.view.View;

public abstract class PopupAnimator {
    protected View targetView;

    public PopupAnimator(View targetView) {
        this.targetView = targetView;
    }

    public abstract void animateShow();

    public abstract void animateDismiss();
}
