/*
 * Splash screen that hides the navigation bar, makes the status bar translucent and plays a chain
 * of animations: a scale animation on the app-name view, then the same slide animation on four
 * cover text views one after another, each started from the previous one's end callback. When the
 * fourth ends, forward() waits one second. It then asks the Bmob SDK to update a logged-in user,
 * logging out if that fails or no user object is cached, and opens MainActivity without waiting
 * for the update. The view fields filled in onCreate are the only shared state, and they must be
 * set before startAnim runs.
 */
package com.pellerio.xxczj.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.anot.Receiver;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Windows;
import com.jaeger.library.StatusBarUtil;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.MainActivity;
import com.qmuiteam.qmui.widget.QMUIVerticalTextView;

@Receiver
public class Qidong extends AppCompatActivity {

    private String[] chars = {"宠", "辱", "不", "惊", "，", "闲", "看", "庭", "前",
            "花", "开", "花", "落", "；", "去", "留", "无", "意", "，",
            "漫", "随", "天", "外", "云", "卷", "云", "舒", "。"};
    private QMUIVerticalTextView title;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Windows.hideNavBar();
        StatusBarUtil.setTranslucent(this);
        setContentView(R.layout.activity_qidong);
        title = findViewById(R.id.qidong_appName);
        text1 = findViewById(R.id.qidong_cover1);
        text2 = findViewById(R.id.qidong_cover2);
        text3 = findViewById(R.id.qidong_cover3);
        text4 = findViewById(R.id.qidong_cover4);

        // The views must be found first because every animation stage reads these fields, and this
        // chain is the only path that leads to forward().
        startAnim();
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        Animation titleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_qidong);
        // Each cover view gets its own Animation instance because an Animation keeps a single
        // listener, and each stage's listener has to start the next stage.
        final Animation textAnim1 = AnimationUtils.loadAnimation(this, R.anim.trans_qidong);
        final Animation textAnim2 = AnimationUtils.loadAnimation(this, R.anim.trans_qidong);
        final Animation textAnim3 = AnimationUtils.loadAnimation(this, R.anim.trans_qidong);
        final Animation textAnim4 = AnimationUtils.loadAnimation(this, R.anim.trans_qidong);

        title.startAnimation(titleAnim);

        // The listener is attached after startAnimation; that works because the end callback comes
        // in a later draw pass on the main thread, after this method returns.
        titleAnim.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                text1.startAnimation(textAnim1);
                textAnim1.setAnimationListener(new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        text2.startAnimation(textAnim2);
                        textAnim2.setAnimationListener(new AnimListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                text3.startAnimation(textAnim3);
                                textAnim3.setAnimationListener(new AnimListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        text4.startAnimation(textAnim4);
                                        textAnim4.setAnimationListener(new AnimListener() {
                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                forward();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void forward() {
        // Posting on the title view delays the switch by 1000 ms after the last cover animation
        // ends.
        title.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the wait has left the app; the main screen is not opened then.
                if (isFinishing()) return;
                //进入主页之前如果用户是登录状态，则更新用户信息
                if (BmobUser.isLogin()) {
                    User currentUser = BmobUser.getCurrentUser(User.class);
                    if (currentUser != null) {
                        // The update runs asynchronously while the code below starts MainActivity
                        // right away, so its result only changes the login state afterwards.
                        currentUser.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                // Logged for both outcomes, so a successful update prints null.
                                Logs.e("currentUser.update更新用户信息" + e);
                                if (e != null) {
                                    // Any update error ends the local login.
                                    BmobUser.logOut();
                                }
                            }
                        });
                    } else {//如果用户是登录状态，但是拉不到用户信息，则退出登录
                        BmobUser.logOut();
                    }
                }

                // Reached for every login state, including right after a logout above.
                Intent intent = new Intent(Qidong.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash screen, so Back from the main screen does not
                // return to it.
                finish();
            }
        }, 1000);
    }


    /**
     * Base listener with empty start and repeat callbacks, so each stage above only overrides
     * onAnimationEnd.
     */
    abstract static class AnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
