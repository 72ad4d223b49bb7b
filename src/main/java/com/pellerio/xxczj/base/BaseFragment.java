/*
 * Base fragment that binds to its host when attached. The host must implement
 * OnFragmentInteractionListener and is also cast to MainActivity, which the transition helpers
 * pass as the activity for scene animations. The start helpers mirror those in BaseActivity,
 * building shared-element options from views and their transition names on API 21 and later.
 * finishPage closes the host after any reverse transition.
 */
package com.pellerio.xxczj.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.pellerio.xxczj.ui.MainActivity;

public class BaseFragment extends Fragment {
    public OnFragmentInteractionListener mListener;
    public MainActivity mainActivity;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int keyCode);

        void onScrolled(int dx, int dy);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before the listener check, so a host that is not a MainActivity fails here
        // with ClassCastException.
        mainActivity = (MainActivity) getActivity();
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time rather than later, when a callback would first be needed.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the host; code calling mListener after
        // detach must check it for null.
        mListener = null;
    }

    public void startActivity(Intent intent, View... view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair[] pairs = new Pair[view.length];
            for (int i = 0; i < view.length; i++) {
                pairs[i] = Pair.create(view[i], view[i].getTransitionName());
            }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mainActivity, pairs);
            ActivityCompat.startActivity(mainActivity, intent, options.toBundle());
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
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mainActivity, pairs);
            // Uses the fragment's own startActivityForResult overload, so the result is delivered
            // to this fragment's onActivityResult. The startActivity helpers, by contrast, launch
            // through the host activity.
            startActivityForResult(intent, requestCode, options.toBundle());
        } else {
            startActivityForResult(intent,requestCode);
        }
    }

    public void startActivity(Intent intent, View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mainActivity, view, view.getTransitionName());
            ActivityCompat.startActivity(mainActivity, intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    public void finishPage() {

        ActivityCompat.finishAfterTransition(mainActivity);
    }
}
