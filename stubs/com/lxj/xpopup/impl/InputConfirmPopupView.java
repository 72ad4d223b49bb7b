// Stand-in for XPopup (com.lxj.xpopup, not served): the confirm popup with an input. Confirm hands the
// text to the listener and leaves closing to it (call dismiss()); cancel closes.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {
    private final CharSequence hint;
    private final OnInputConfirmListener inputListener;
    private EditText input;

    public InputConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence hint,
                                 OnInputConfirmListener inputListener) {
        super(context, title, content, null, null, null, null, false);
        this.hint = hint;
        this.inputListener = inputListener;
    }

    @Override
    protected void addInput(LinearLayout body) {
        input = new EditText(getContext());
        input.setHint(hint);
        input.setSingleLine(true);
        body.addView(input);
    }

    @Override
    protected void onConfirmClick() {
        if (inputListener != null) {
            inputListener.onConfirm(input.getText().toString().trim());
        }
    }
}
