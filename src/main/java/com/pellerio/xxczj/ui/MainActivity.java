/*
 * Runs the main screen: a bottom bar with two tabs and a publish button that swap three fragments
 * inside one container. Each switch goes through setChioceItem, which in one transaction resets
 * every tab tint, hides every fragment created so far and then adds or shows the chosen one.
 * onButtonClick1 toggles the publish panel and uses the fb flag to know which state is showing. It
 * also records the current tab in preIndex so that closing the panel returns to it. Fragment
 * references survive recreation through the saved-instance bundle, and the back key needs two
 * presses within two seconds to exit.
 */
package com.pellerio.xxczj.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beiyun.library.util.Apps;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Sizes;
import com.beiyun.library.util.Windows;
import com.google.android.material.appbar.AppBarLayout;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.ui.fabu.AddArticleFragment;
import com.pellerio.xxczj.ui.home.HomeFragment;
import com.pellerio.xxczj.ui.person.PersonFragment;
import com.pellerio.xxczj.update.UpdateUtil;

/**
 * Hosts three fragments in R.id.content: index 1 is homeFragment, 2 is personFragment, 3 is
 * addArticleFragment. Each is added once and then only shown or hidden, so its state survives
 * switching.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the bundle keys under which onSaveInstanceState stores the fragments and onCreate
     * reads them back, so each fragment must use the same key on both sides.
     */
    public static final String HOME_FRAGMENT_KEY = "HomeFragment";
    public static final String PERSON_FRAGMENT_KEY = "PersonFragment";
    public static final String ADD_ARTICLE_FRAGMENT_KEY = "AddArticleFragment";
    private FragmentManager fragmentManager;

    private LinearLayout bottomLayout;

    private ImageView secondImage, thirdImage, fb_image;

    private RelativeLayout secondLayout, thirdLayout;

    /**
     * Holds the tab index last passed to setChioceItem: 1 is home, 2 is person and 3 is publish.
     */
    private int selectIndex;

    private HomeFragment homeFragment;
    private AddArticleFragment addArticleFragment;
    private PersonFragment personFragment;

    /**
     * True while the publish panel (index 3) is showing; it is flipped at the end of each branch
     * in onButtonClick1.
     */
    boolean fb = false;//是否发布


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FrameLayout fakeStatusBarView = findViewById(R.id.main_fake_statusBar);

        // Sizes the placeholder frame to exactly the status bar's height.
        fakeStatusBarView.setLayoutParams(new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Windows.getStatusBarHeight()));
        // After recreation the fragment manager already holds the old fragments. Restoring the
        // references here lets setChioceItem show them instead of adding second copies.
        if (savedInstanceState != null) {
            homeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT_KEY);
            personFragment = (PersonFragment) getSupportFragmentManager().getFragment(savedInstanceState, PERSON_FRAGMENT_KEY);
            addArticleFragment = (AddArticleFragment) getSupportFragmentManager().getFragment(savedInstanceState, ADD_ARTICLE_FRAGMENT_KEY);
        }
        // This must be set before initView, because initView selects tab 1 and that opens a
        // transaction on this manager.
        fragmentManager = getSupportFragmentManager();
        initView();
        checkVersion();
    }

    private void checkVersion() {
        UpdateUtil.update();
    }

    @Override
    public void onFragmentInteraction(int startFid) {
        super.onFragmentInteraction(startFid);
        // Only id 3 is handled. It calls the same toggle as the publish button, so it closes the
        // panel when fb is true and opens it otherwise.
        if (startFid == 3) {
            //返回首页
            onButtonClick1(null);
            Logs.d("返回首页");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only fragments created so far are saved. Null ones stay null after a restore and are
        // built lazily on their first selection.
        if (homeFragment != null)
            getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT_KEY, homeFragment);
        if (personFragment != null)
            getSupportFragmentManager().putFragment(outState, PERSON_FRAGMENT_KEY, personFragment);
        if (addArticleFragment != null)
            getSupportFragmentManager().putFragment(outState, ADD_ARTICLE_FRAGMENT_KEY, addArticleFragment);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        secondImage = findViewById(R.id.second_image);
        thirdImage = findViewById(R.id.third_image);
        fb_image = findViewById(R.id.fb_image);
        secondLayout = findViewById(R.id.second_layout);
        thirdLayout = findViewById(R.id.third_layout);
        bottomLayout = findViewById(R.id.main_bottom_layout);

        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);

        //默认选择查看的页面
        setChioceItem(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.second_layout:
                setChioceItem(1);
                break;
            case R.id.third_layout:
                setChioceItem(2);
                break;
        }
    }


    /**
     * Every tint goes gray first, then the chosen tab is tinted, and its fragment is added on
     * first use or shown afterwards. An index outside 1 to 3 leaves every tab gray and every
     * fragment hidden.
     */
    private void setChioceItem(int index) {
        selectIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearChioce();
        hideFragments(transaction);

        switch (index) {

            case 1://查看
                secondImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                if (null == homeFragment) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 2:
                thirdImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                if (null == personFragment) {
                    personFragment = new PersonFragment();
                    transaction.add(R.id.content, personFragment);
                } else {
                    transaction.show(personFragment);
                }
                break;
            case 3:
                fb_image.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                if (null == addArticleFragment) {
                    addArticleFragment = new AddArticleFragment();
                    transaction.add(R.id.content, addArticleFragment);
                } else {
                    transaction.show(addArticleFragment);
                }
                break;
        }
        // commit schedules the change rather than applying it at once, so the fragments update on
        // a later pass of the main thread.
        transaction.commit();
    }


    /**
     * 清除选择
     */
    private void clearChioce() {
        secondImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightgray)));
        thirdImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightgray)));
        fb_image.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightgray)));
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments are created lazily, so one that was never selected has no reference to hide.
        if (null != homeFragment) {
            transaction.hide(homeFragment);
        }
        if (null != personFragment) {
            transaction.hide(personFragment);
        }
        if (null != addArticleFragment) {
            transaction.hide(addArticleFragment);
        }
    }

    /**
     * Toggles the publish panel. The view argument is never read, so callers such as
     * onFragmentInteraction and AddArticleFragment pass null. The work is posted to bottomLayout
     * so it runs on the UI thread after the current event.
     */
    public void onButtonClick1(View view) {
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!fb) {//点击+
                    // Opening: the bar loses its shadow, and the icon turns 45 degrees over 300
                    // ms. fillAfter keeps the icon turned after the animation ends.
                    bottomLayout.setElevation(0);
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 45,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(300);

                    rotateAnimation.setFillAfter(true);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    rotateAnimation.setInterpolator(linearInterpolator);
                    fb_image.startAnimation(rotateAnimation);
                    // This is saved before setChioceItem(3) overwrites selectIndex. For example,
                    // opening the panel from the person tab sets preIndex to 2, and closing
                    // returns there.
                    preIndex = selectIndex;
                    secondLayout.setVisibility(View.INVISIBLE);
                    thirdLayout.setVisibility(View.INVISIBLE);
                    // The hidden tabs are also made unclickable, so no tab switch can happen while
                    // the panel is open.
                    secondLayout.setClickable(false);
                    thirdLayout.setClickable(false);
                    setChioceItem(3);
                    fb = true;
                } else {
                    // Closing: this restores the 6 dp shadow, turns the icon from 45 back to 0
                    // degrees and reselects the saved tab.
                    bottomLayout.setElevation(Sizes.dp2px(6));
                    RotateAnimation rotateAnimation = new RotateAnimation(45, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(300);

                    rotateAnimation.setFillAfter(true);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    rotateAnimation.setInterpolator(linearInterpolator);
                    fb_image.startAnimation(rotateAnimation);
                    secondLayout.setVisibility(View.VISIBLE);
                    thirdLayout.setVisibility(View.VISIBLE);
                    secondLayout.setClickable(true);
                    thirdLayout.setClickable(true);
                    setChioceItem(preIndex);

                    fb = false;
                }
            }
        });


    }

    int preIndex;


    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means no such press
     * yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. A first press at 10000 ms is more than 2000 after
        // 0, so it shows the hint and stores 10000. A second press at 11500 is only 1500 later, so
        // it calls Apps.exit(). Returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再返回一次退出", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                Apps.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
