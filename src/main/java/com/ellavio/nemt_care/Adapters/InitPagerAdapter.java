package com.ellavio.nemt_care.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Simple FragmentPagerAdapter that returns the fragments of the given list.
 */
public class InitPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list as given, so the pager's pages follow any later changes to it; every
     * element must be a Fragment or getItem fails on the cast.
     */
    private final List fragments;


    public InitPagerAdapter(FragmentManager fm, List list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return (Fragment) fragments.get(position);

    }

    @Override
    public int getCount() {

        return fragments.size();
    }

}
