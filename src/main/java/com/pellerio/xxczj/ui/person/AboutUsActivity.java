/*
 * About screen whose toolbar navigation button closes the activity and whose link text view reacts
 * to mail links by copying the address to the clipboard and confirming with a snackbar.
 */
package com.pellerio.xxczj.ui.person;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.SnackbarUtils;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.about_us_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        // Declared final so the anonymous listener below can anchor its snackbar to this view.
        final QMUILinkTextView linkTextView = findViewById(R.id.about_us_link);
        linkTextView.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {
            @Override
            public void onTelLinkClick(String phoneNumber) {

            }

            @Override
            public void onMailLinkClick(String mailAddress) {
                //复制到剪切板
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The first argument is only the clip's label; the content placed on the clipboard
                // is the tapped mail address.
                ClipData clip = ClipData.newPlainText("推广码", mailAddress);
                clipboardManager.setPrimaryClip(clip);
                // The snackbar is attached through the link view and uses the primary color as
                // background with white text.
                SnackbarUtils.with(linkTextView)
                        .setBgResource(R.color.colorPrimary)
                        .setMessageColor(Color.WHITE)
                        .setMessage("邮箱已复制").show();
            }

            @Override
            public void onWebUrlLinkClick(String url) {

            }
        });
    }
}
