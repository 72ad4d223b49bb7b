/*
 * Feeds the home view pager two tabs, one per mTitles entry. Each position gets a TabItemFragment
 * built from that position's title, and the same string is the tab label.
 */
package com.pellerio.xxczj.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pellerio.xxczj.ui.home.TabItemFragment;

public class HomeFragPagerAdapter extends FragmentPagerAdapter {
    /**
     * Positions index this array, so its length sets the tab count.
     */
    private String[] mTitles = new String[]{"诗词","随笔"};

    public HomeFragPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TabItemFragment.newInstance(mTitles[position]);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
