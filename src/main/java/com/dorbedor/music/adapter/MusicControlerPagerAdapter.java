/*
 * Serves pages from a replaceable fragment list: getItem and getCount read it directly, and
 * setFragmentList swaps in the caller's list and notifies the pager.
 */
package com.dorbedor.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the player panel. It may be set on the pager before its list, so it starts empty.
 */
public class MusicControlerPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	public MusicControlerPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragmentList(ArrayList<Fragment> list) {
		// The caller's list is kept, not copied, so later changes to it appear after another
		// notify.
		mFragmentList = list;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
