/*
 * Opens screens with a circular reveal drawn over a screenshot of the previous one. The calling
 * screen first runs takeScreenShot, which writes its root view as a JPEG into a cache file. Then
 * startActivityWithCircularReveal saves the centre of the tapped view through Sps and flags the
 * intent. In the new screen, setContentView sees the flag and stacks the real layout, hidden, over
 * a layer showing that screenshot. useCircularReveal then grows the layout from the saved centre,
 * deletes the file and hides the screenshot layer; the screenshot must already be written when the
 * target's setContentView reads it.
 */
package com.pellerio.xxczj.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beiyun.library.util.Bitmaps;
import com.beiyun.library.util.Files;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Sps;
import com.beiyun.library.util.Windows;
import com.pellerio.xxczj.entity.Location;
import com.pellerio.xxczj.interf.IScreenAnim;

import java.io.File;

public class CircularRevealActivity extends BaseActivity implements IScreenAnim {
    /**
     * Assigned in onCreate, so subclasses must call setContentView only after super.onCreate, or
     * the screenshot path is still null.
     */
    File bitmapFile;
    private LinearLayout convertView;
    /**
     * The same key is written by startActivityWithCircularReveal and read back by setContentView.
     */
    private String USE_CIRCULAR_REVEAL = "useCircularReveal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmapFile = new File(getCacheDir(), "screen.jpg");
    }

    private Bitmap getScreenBitmap() {
        return Bitmaps.getBitmap(bitmapFile);
    }

    @Override
    public void useCircularReveal(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Shown before the null check, so with no saved Location the layout appears at
                // once without animation, the screenshot layer stays beneath it and the file is
                // kept.
                view.setVisibility(View.VISIBLE);
                final Location location = (Location) Sps.get(Location.class);
                if (location == null) {
                    return;
                }
                // The end radius is the longer window side; a 1080 by 1920 window gives 1920.
                float finalRadius = Math.max(Windows.getWindowWidth(), Windows.getWindowHeight()) * 1f;
                Logs.e("BaseActivity useCircularReveal:" + location.getCenterX() + "---" + location.getCenterY() + "---" + location.getStartRadius() + "---" + finalRadius);
                // Runs inside view.post so the view is attached before the animator is created;
                // the reveal grows from the saved centre, starting at radius 0.
                Animator animator = ViewAnimationUtils.createCircularReveal(view, location.getCenterX(), location.getCenterY(), location.getStartRadius(), finalRadius);
                animator.setDuration(2000).setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once the reveal has covered the screen, the screenshot layer and its
                        // file are no longer needed.
                        Files.deleteFile(bitmapFile);
                        convertView.setVisibility(View.GONE);

                    }
                });

            }
        });

    }

    /**
     * 获取并保存视图的位置
     */
    private void saveViewLocation(View v) {
        int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        Location location = new Location();
        // The centre is in screen coordinates with integer halving: a view at (100, 400) sized 201
        // by 80 gives (200, 440).
        location.setCenterX(startingLocation[0] + v.getWidth() / 2);
        location.setCenterY(startingLocation[1] + v.getHeight() / 2);
        location.setStartRadius(0);
        Sps.save(location);
    }

    @Override
    public void setContentView(int layoutResID) {

        if (getIntent().getBooleanExtra(USE_CIRCULAR_REVEAL, false)) {
            ConstraintLayout frameLayout = new ConstraintLayout(this);
            // -1 is MATCH_PARENT for both width and height.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            convertView = new LinearLayout(this);
            // Inflated with no parent, so the layout root's own params are dropped and replaced by
            // the MATCH_PARENT params given when it is added below.
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            view.setVisibility(View.GONE);
            convertView.setBackground(new BitmapDrawable(getResources(), getScreenBitmap()));
            // Added first so it draws beneath the real layout, which stays GONE until the reveal
            // makes it visible.
            frameLayout.addView(convertView, new ConstraintLayout.LayoutParams(-1, -1));
            frameLayout.addView(view, new ConstraintLayout.LayoutParams(-1, -1));
            super.setContentView(frameLayout);
            useCircularReveal(view);
        } else {
            super.setContentView(layoutResID);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logs.e("CircularRevealActivity onResume:");
    }

    @Override
    public void startActivityWithCircularReveal(View view, Intent intent) {
        saveViewLocation(view);
        intent.putExtra(USE_CIRCULAR_REVEAL, true);
        startActivity(intent);
        // Replaces the default window animation with a fade while the reveal runs in the new
        // screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void takeScreenShot() {
        final View view = getWindow().getDecorView().getRootView();

        Logs.e("CircularRevealActivity takeScreenShot:" + view);
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted so the decor view has been measured; if its width or height is still
                    // zero, createBitmap throws, the exception is printed and nothing is saved.
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);

                    Bitmaps.save(bitmap, bitmapFile, Bitmap.CompressFormat.JPEG);
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
