/*
 * Serves a list of fragments to a view pager: the page at a position is the fragment at that
 * index, and the page count is the list's size when asked.
 */
package com.quamevel.envoy.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the given fragments in order.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept, not copied, and getItem throws for a position outside it.
     */
    private final List<Fragment> _fragments;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        _fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }
}
