/*
 * Supplies six tab pages to a ViewPager. getItem returns the prebuilt fragment at a position and
 * getPageTitle the title at the same index, so TITLE and mFragments must stay equal in length and
 * order. The page count follows the fragment array's length.
 */
package com.dorbedor.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorbedor.music.fragment.DiscoveryFragment;
import com.dorbedor.music.fragment.FMFragment;
import com.dorbedor.music.fragment.FeedFragment;
import com.dorbedor.music.fragment.LiveFragment;
import com.dorbedor.music.fragment.RecommendFragment;
import com.dorbedor.music.fragment.TopListFragment;

/**
 * Fixed six-page pager. Fragment instances are built once, in the constructor, and reused.
 */
public class MusicPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Index-aligned with mFragments: position 0's title belongs to RecommendFragment, position 5's
	 * to LiveFragment.
	 */
	private final static String[] TITLE = new String[] { "精选", "榜单", "电台", "探索",
			"邂逅", "直播" };
	public Fragment[] mFragments;

	public MusicPagerAdapter(FragmentManager fm) {
		super(fm);

		mFragments = new Fragment[] { new RecommendFragment(),
				new TopListFragment(), new FMFragment(),
				new DiscoveryFragment(), new FeedFragment(), new LiveFragment() };
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLE[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		System.out.println(container);
		// FragmentPagerAdapter reuses a fragment already added under this position's tag and calls
		// getItem only when none is found.
		return super.instantiateItem(container, position);
	}
}
