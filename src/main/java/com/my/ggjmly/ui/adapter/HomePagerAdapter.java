/*
 * Gives a caller-supplied list of fragments to a FragmentPagerAdapter, which asks for each
 * fragment by position. setFragments replaces the list and tells the pager to refresh.
 */
package com.my.ggjmly.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The home screen's pages, one fragment per bottom tab.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is stored by reference and must not be null, since getCount reads its size without
     * a check.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
