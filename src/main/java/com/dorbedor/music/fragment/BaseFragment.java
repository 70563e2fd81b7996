/*
 * Base fragment that stores the host Activity as soon as it is attached, and offers an empty
 * deletion hook that subclasses may override to react.
 */
package com.dorbedor.music.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dorbedor.music.entity.Music;

/**
 * Base of the app's plain (non-swipe-back) fragments.
 */
public class BaseFragment extends Fragment {

	/**
	 * Set in onAttach, so it can already be read in onCreate.
	 */
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Called by DownloadedPageDialog after a song was deleted; the downloaded-music pages override it.
	 */
	public void callbackDelete(Music music) {
	}
}
