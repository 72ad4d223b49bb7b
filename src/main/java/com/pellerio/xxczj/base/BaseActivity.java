/*
 * Base screen for the app's activities. On creation it tints the status bar white in light mode.
 * It relays scroll events from hosted BaseFragment instances, through
 * OnFragmentInteractionListener, to whichever single listener setOnEventListener stored last. It
 * keeps the latest activity result in public fields and offers start and finish helpers that run
 * shared-element transitions from API 21 on.
 */
package com.pellerio.xxczj.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.beiyun.library.util.Logs;
import com.jaeger.library.StatusBarUtil;

public class BaseActivity extends AppCompatActivity implements BaseFragment.OnFragmentInteractionListener {

    /**
     * Only one listener is held; each call to setOnEventListener replaces the previous one, and
     * passing null turns forwarding off.
     */
    private BaseEventListener eventListener;
    /**
     * Written by onActivityResult and overwritten by each later result, so subclasses reading this
     * and resultData see only the most recent one.
     */
    public int resultCode;
    public Intent resultData;

    public interface BaseEventListener {
        void onScrolled(int dx, int dy);
    }

    public void setOnEventListener(BaseEventListener listener) {
        eventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"), 0);
        StatusBarUtil.setLightMode(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Scrolls reported before any listener is registered are dropped silently.
        if (eventListener != null) {
            eventListener.onScrolled(dx, dy);
        }
    }

    //吐丝通知
    public void toast(CharSequence charSequence) {
        Toast.makeText(this, charSequence, Toast.LENGTH_LONG).show();
    }


    /**
     * Pairs each view with its own transition name for a multi-element scene transition. A call
     * with exactly one View binds to the single-View overload below instead, because Java prefers
     * the non-varargs method. Below API 21 the views are ignored and a plain start is made.
     */
    public void startActivity(Intent intent, View... view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair[] pairs = new Pair[view.length];
            for (int i = 0; i < view.length; i++) {
                pairs[i] = Pair.create(view[i], view[i].getTransitionName());
            }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs);
            ActivityCompat.startActivity(this, intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    public void startActivityForResult(Intent intent,int requestCode, View... view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair[] pairs = new Pair[view.length];
            for (int i = 0; i < view.length; i++) {
                pairs[i] = Pair.create(view[i], view[i].getTransitionName());
            }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs);
            // The result comes back to this activity's onActivityResult with the same requestCode,
            // where it is stored in resultCode and resultData.
            ActivityCompat.startActivityForResult(this, intent, requestCode, options.toBundle());
        } else {
            startActivityForResult(intent,requestCode);
        }
    }

    public void startActivity(Intent intent, View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, view.getTransitionName());
            ActivityCompat.startActivity(this, intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    public void finishPage() {
        // Plays the reverse shared-element transition when one ran on entry, otherwise finishes
        // normally.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onFragmentInteraction(int keyCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.resultCode = resultCode;
        this.resultData = data;
        Logs.e("BaseActivity---onActivityResult--requestCode=" + requestCode + "   resultCode=" + resultCode + "   data=" + data);
    }
}
