/*
 * Home tab: inflates its layout, then in onViewCreated fills a ViewPager with the pages of
 * HomeFragPagerAdapter, ties the tab strip to it, and opens SearchActivity from the search icon.
 */
package com.pellerio.xxczj.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.adapter.HomeFragPagerAdapter;
import com.pellerio.xxczj.base.BaseFragment;
import com.pellerio.xxczj.view.GImageView;

//首页Fragment
public class HomeFragment extends BaseFragment {

    private HomeFragPagerAdapter homeFragPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        tabs = view.findViewById(R.id.tabs);

        // Runs after both views are found, since initData uses them directly.
        initData();

        GImageView search = view.findViewById(R.id.home_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the search view along with the intent to the two-argument startActivity
                // of the base fragment.
                startActivity(new Intent(mainActivity, SearchActivity.class), search);
            }
        });
    }

    private void initData() {
        // Pages are held by this fragment's own manager, so a recreated view gets its pages back
        // in its own pager.
        homeFragPagerAdapter = new HomeFragPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(homeFragPagerAdapter);
        // Builds one tab per adapter page from the adapter's page titles and keeps tab selection
        // and page swipes in step.
        tabs.setupWithViewPager(viewPager);

    }
}
