/*
 * Adds nothing to MusicControlerPagerAdapter and pages through whatever fragment list
 * setFragmentList gives it.
 */
package com.dorbedor.music.adapter;

import android.support.v4.app.FragmentManager;

/**
 * Pages of the live room's info screen: a fragment list like the player panel's.
 */
public class ChatInfoPageAdapter extends MusicControlerPagerAdapter {

	public ChatInfoPageAdapter(FragmentManager fm) {
		super(fm);
	}
}
