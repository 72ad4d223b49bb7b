/*
 * Shows the publish panel, which has two entries that open FBActivity with a type extra. The panel
 * replays its entrance animations each time it is created or shown again. Both entries require
 * login first. Tapping the background, or getting result code 3 back from FBActivity, calls the
 * host's onButtonClick1 to toggle the panel.
 */
package com.pellerio.xxczj.ui.fabu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beiyun.library.util.Events;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseFragment;
import com.pellerio.xxczj.util.LoginUtil;

public class AddArticleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both are kept as fields because onHiddenChanged replays their animations. They are set in
     * onViewCreated, so they are non-null whenever the view exists.
     */
    private LinearLayout ms_layout, root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_article, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ms_layout = view.findViewById(R.id.ms_layout);
        LinearLayout xs_layout = view.findViewById(R.id.xs_layout);
        LinearLayout sw_layout = view.findViewById(R.id.sw_layout);

        root = view.findViewById(R.id.anim_layout);
        xs_layout.setOnClickListener(this);
        sw_layout.setOnClickListener(this);

        // The container runs R.anim.tran_anim while ms_layout fades from 0 to 1 over 600 ms.
        root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tran_anim));

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(600);
        ms_layout.startAnimation(alpha);

        RelativeLayout relativeLayout = view.findViewById(R.id.add_article_root);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onButtonClick1(null);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host only shows and hides this fragment and does not re-add it, so onViewCreated
        // runs once and the animations are replayed here each time the fragment becomes visible.
        if (!hidden) {
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(600);
            ms_layout.startAnimation(alpha);
            root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tran_anim));
        }
    }

    @Override
    public void onClick(View view) {

        // This is checked before the intent is built, so neither entry opens FBActivity without a
        // logged-in user.
        if (!LoginUtil.isLogin()) {
            LoginUtil.goToLogin();
            return;
        }

        Intent intent = new Intent(getActivity(), FBActivity.class);

        switch (view.getId()) {
            case R.id.xs_layout:
                intent.putExtra("type", "诗词");
                break;
            case R.id.sw_layout:
                intent.putExtra("type", "随笔");
                break;
        }
        // Uses request code 3; onActivityResult below checks only the result code, not this
        // request code.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3) {
            // Posts the value 3 through Events and then toggles the panel through the host.
            Events.post(3);
            mainActivity.onButtonClick1(null);
        }
    }

}
