package com.dorbedor.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the live room's "more info" screen, in list order.
 */
public class ChatInfoPageAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	public ChatInfoPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragmentList(ArrayList<Fragment> list) {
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
