// Stand-in for XPopup (com.lxj.xpopup, not served): a centred popup with title, content, cancel and
// confirm, built in code. Confirm calls the listener, then closes; cancel calls its listener, then closes.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends BasePopupView {
    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean hideCancel;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean hideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = TextUtils.isEmpty(cancelText) ? "取消" : cancelText;
        this.confirmText = TextUtils.isEmpty(confirmText) ? "确定" : confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.hideCancel = hideCancel;
    }

    @Override
    protected View createPopupContent() {
        int pad = SizeUtils.dp2px(20);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(SizeUtils.dp2px(10));
        body.setBackground(bg);
        if (!TextUtils.isEmpty(title)) {
            TextView t = text(title, 18, Color.BLACK);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            body.addView(t);
        }
        if (!TextUtils.isEmpty(content)) {
            TextView c = text(content, 15, Color.DKGRAY);
            c.setPadding(0, pad / 2, 0, 0);
            body.addView(c);
        }
        addInput(body);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad / 2, 0, 0);
        TextView cancel = text(cancelText, 16, Color.GRAY);
        TextView confirm = text(confirmText, 16, Color.parseColor("#1E88E5"));
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setPadding(pad, pad / 2, 0, pad / 2);
        cancel.setVisibility(hideCancel ? GONE : VISIBLE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                // Both cancel and confirm close the popup in this stub, whatever else is set. In
                // XPopup, the close after either click depends on the popup's autoDismiss option,
                // which is on by default.
                dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        body.addView(buttons);
        return body;
    }

    /** Extra views between the content and the buttons. */
    protected void addInput(LinearLayout body) {
    }

    protected void onConfirmClick() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        dismiss();
    }

    /** About 4/5 of the screen width. */
    @Override
    protected int getMaxWidth() {
        return ScreenUtils.getScreenWidth() * 4 / 5;
    }

    private TextView text(CharSequence s, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }
}
