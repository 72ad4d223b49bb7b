/*
 * Success screen shown after a login or after binding a number. onCreate reads the bindMobile
 * flag, swaps the texts and posts a "bindMobile" event through Events in bind mode, then plays a
 * scale animation on the image. When the animation ends, finishPrePage closes LoginChooseActivity,
 * MainActivity and ArticleDetailActivity in login mode. The button runs the same cleanup and opens
 * a new MainActivity in login mode, and only finishes this screen in bind mode.
 */
package com.pellerio.xxczj.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.beiyun.library.util.Apps;
import com.beiyun.library.util.Events;
import com.beiyun.library.util.Logs;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.pellerio.xxczj.view.GButton;
import com.pellerio.xxczj.view.GTextView;

public class LoginResultActivity extends BaseActivity implements View.OnClickListener {

    AppCompatImageView loginResultImage;
    GButton loginResultGo;
    private GTextView text1;
    private GTextView text2;
    /**
     * Read from the intent; false for both login flows shown, which start this screen without the
     * extra.
     */
    private boolean bindMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_result);
        loginResultImage = findViewById(R.id.login_result_image);
        loginResultGo = findViewById(R.id.login_result_go);
        text1 = findViewById(R.id.login_result_text1);
        text2 = findViewById(R.id.login_result_text2);
        loginResultGo.setOnClickListener(this);

        bindMobile = getIntent().getBooleanExtra("bindMobile", false);
        if (bindMobile) {
            text1.setText("绑定成功");
            text2.setText("手机号已经成功绑定，之后可用手机号码登录账户");
            loginResultGo.setText("返回页面");
            // Posted once each time the screen is created, only in bind mode.
            Events.post("bindMobile");
        }

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_biger);
        // Started through post, so it runs on the UI thread after onCreate has returned rather
        // than inside it.
        loginResultImage.post(new Runnable() {
            @Override
            public void run() {
                loginResultImage.startAnimation(animation);
            }
        });
        // The runnable above has been queued but not yet run when this listener is set, so
        // onAnimationEnd still fires for this animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Earlier screens are closed only after the animation, so they stay behind it
                // until then. After a tap this screen is finishing, and the tap closed them.
                if (!isFinishing()) finishPrePage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    private void finishPrePage() {
        if (bindMobile) {
            // In bind mode the screens behind this one are left open.
            return;
        }
        // Each screen is looked up through Apps.getActivity, skipped if absent or destroyed, and
        // finished otherwise; any exception is logged, which stops the remaining lookups but keeps
        // this screen running.
        try {
            LoginChooseActivity loginActivity = (LoginChooseActivity) Apps.getActivity(LoginChooseActivity.class);
            if (loginActivity != null && !loginActivity.isDestroyed()) {
                loginActivity.finish();
            }
            MainActivity mainActivity = (MainActivity) Apps.getActivity(MainActivity.class);
            if (mainActivity != null && !mainActivity.isDestroyed()) {
                mainActivity.finish();
            }
            ArticleDetailActivity articleActivity = (ArticleDetailActivity) Apps.getActivity(ArticleDetailActivity.class);
            if (articleActivity != null && !articleActivity.isDestroyed()) {
                articleActivity.finish();
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Login mode closes the earlier screens, in case the animation has not ended yet, and
        // opens a fresh MainActivity. Bind mode just closes this screen.
        if (!bindMobile) {
            finishPrePage();
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
