// Stand-in for XPopup (com.lxj.xpopup, not served): a popup is a dimmed full-size layer added to the
// activity's content view, holding its own view in a box (centred, or at the bottom for BottomPopupView).
// show()/dismiss() add/remove the layer; a tap on the dim area closes it when dismissOnTouchOutside;
// back closes the soft input, else the popup.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lxj.xpopup.animator.PopupAnimator;

public abstract class BasePopupView extends FrameLayout {
    int gravity = Gravity.CENTER;
    private boolean dismissOnTouchOutside = true;
    private boolean created;
    private boolean showing;
    private PopupAnimator animator;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x7F000000);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    /** Set by XPopup.Builder. */
    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /** The popup's own view; its box is sized from getPopupWidth/Height and getMaxWidth/Height. */
    protected abstract View createPopupContent();

    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, on the first show, after the popup is on screen. */
    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    /** 0 = no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /** 0 = match the screen width (bottom popups) or wrap. */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** null = appear and disappear at once. */
    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        Activity activity = ActivityUtils.getActivityByContext(getContext());
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
        if (showing || activity == null) {
            return this;
        }
        if (!created) {
            FrameLayout box = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    super.onMeasure(limit(widthSpec, getMaxWidth()), limit(heightSpec, getMaxHeight()));
                }
            };
            box.setClickable(true); // taps inside the popup do not reach the dim area
            box.addView(createPopupContent());
            int width = getPopupWidth() > 0 ? getPopupWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = getPopupHeight() > 0 ? getPopupHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(box, new LayoutParams(width, height, gravity));
            animator = getPopupAnimator();
        }
        ViewGroup parent = activity.findViewById(android.R.id.content);
        parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (!created) {
            created = true;
            onCreate();
        }
        if (animator != null) {
            animator.animateShow();
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (animator != null) {
            animator.animateDismiss();
        }
        KeyboardUtils.hideSoftInput(this);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
    }

    protected void dismissOrHideSoftInput() {
        Activity activity = ActivityUtils.getActivityByContext(getContext());
        if (activity != null && KeyboardUtils.isSoftInputVisible(activity)) {
            KeyboardUtils.hideSoftInput(activity);
        } else {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismissOrHideSoftInput();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static int limit(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(spec), max), mode);
    }
}
