/*
 * Wraps a single EditText that the constructor builds and adds itself, so no layout file is
 * involved. The digit keyboard and a 6-character filter shape what the user can enter, and
 * setVerifyCode fills the same field from code.
 */
package com.pellerio.xxczj.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input for the 6-character SMS code: one EditText built in code, capped at 6 characters. The
 * listener hears the whole text after every change.
 */
public class VerifyCodeView extends LinearLayout {
    private EditText editText;
    private VerifyCodeListener listener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter also applies to setText, so pasted or set text longer than 6
        // characters is truncated; for example, "12345678" becomes "123456".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(24);
        editText.setLetterSpacing(0.5f);
        editText.setHint("6位验证码");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after every edit, including deletions and setVerifyCode, so the listener also
            // sees partial and empty codes and has to check the length itself.
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onVerifyCode(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnVerifyCodeListener(VerifyCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the input, e.g. from the clipboard; text past 6 characters is cut off.
     */
    public void setVerifyCode(String code) {
        editText.setText(code);
        // Moves the cursor to the end. editText.length() is read after filtering, so the position
        // stays within the text.
        editText.setSelection(editText.length());
    }

    public interface VerifyCodeListener {
        void onVerifyCode(String content);
    }
}
