/*
 * Pager adapter that serves a fixed list of fragments, one page per list entry in list order.
 */
package com.ixrodor.elvito.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the home tabs, in list order.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list is kept by reference, so later changes to it change what the pages return.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
