/*
 * Hosts three child fragments in one container and switches between them with three tab buttons.
 * onInitView adds all three children in a single transaction, hides two of them, then shows the
 * downloaded tab. Each tab click hides mCurrentFragment, shows the chosen child, and swaps the
 * button styles through mCurrentBtn. The back button asks MainActivity to remove this fragment.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;

public class DownloadFragment extends BaseFragmentPage {

	private Button mBtn_downloaded;
	private Button mBtn_listening_downloaded;
	private Button mBtn_downloading;

	/**
	 * The three children are created together with this fragment and kept for its whole lifetime,
	 * so switching tabs reuses the same child instances instead of recreating them.
	 */
	private DownloadedMusicFragment mDownloadedFragment = new DownloadedMusicFragment();
	private DownloadedAndPlayingMusicFragment mListeningDownloadedFragment = new DownloadedAndPlayingMusicFragment();
	private DownloadingMusicFragment mDownloadingFragment = new DownloadingMusicFragment();

	private Button mCurrentBtn;
	private Fragment mCurrentFragment;
	/**
	 * Holds the most recent transaction. Each switch begins a new transaction, so a committed one
	 * is never reused.
	 */
	private FragmentTransaction mFragmentTransaction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCustomCreateView(inflater, container, savedInstanceState, R.layout.activity_download_list);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each child's onDestroy, and onDestroyView below, is also called directly from this
		// fragment's own callback.
		mDownloadedFragment.onDestroy();
		mListeningDownloadedFragment.onDestroy();
		mDownloadingFragment.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mDownloadedFragment.onDestroyView();
		mListeningDownloadedFragment.onDestroyView();
		mDownloadingFragment.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		mBtn_downloaded = (Button) mRootView.findViewById(R.id.download_list_btn_downloaded);
		mBtn_listening_downloaded = (Button) mRootView.findViewById(R.id.download_list_btn_listening_downloaded);
		mBtn_downloading = (Button) mRootView.findViewById(R.id.download_list_btn_downloading);
		mBtnBack = (Button) mRootView.findViewById(R.id.titlebar_back);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.removeFragment(DownloadFragment.this);
			}
		});

		mBtn_downloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFragment(mDownloadedFragment, mCurrentFragment);
				setButtonFocus(mBtn_downloaded, mCurrentBtn);
			}
		});

		mBtn_listening_downloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFragment(mListeningDownloadedFragment, mCurrentFragment);
				setButtonFocus(mBtn_listening_downloaded, mCurrentBtn);
			}
		});

		mBtn_downloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFragment(mDownloadingFragment, mCurrentFragment);
				setButtonFocus(mBtn_downloading, mCurrentBtn);
			}
		});

		setTitle("我缓存的音乐");

		// All three children are attached at once and two are hidden. Later tab switches therefore
		// only toggle visibility instead of adding or replacing fragments.
		mFragmentTransaction = getChildFragmentManager().beginTransaction();
		mFragmentTransaction.add(R.id.download_list_fragment_container, mDownloadedFragment);
		mFragmentTransaction.add(R.id.download_list_fragment_container, mListeningDownloadedFragment);
		mFragmentTransaction.add(R.id.download_list_fragment_container, mDownloadingFragment);
		mFragmentTransaction.hide(mListeningDownloadedFragment);
		mFragmentTransaction.hide(mDownloadingFragment);
		mFragmentTransaction.commitAllowingStateLoss();
		// mCurrentBtn is still null on this first setup, so only the downloaded button's style
		// changes here.
		setButtonFocus(mBtn_downloaded, mCurrentBtn);
		toggleFragment(mDownloadedFragment, mDownloadingFragment);

	}

	private void toggleFragment(Fragment showFragment, Fragment hideFragment) {
		mFragmentTransaction = getChildFragmentManager().beginTransaction();
		// A fragment that is already hidden is skipped. If the same fragment is passed as both
		// arguments, it ends up shown because show is queued after hide.
		if (hideFragment != null && !hideFragment.isHidden()) {
			mFragmentTransaction.hide(hideFragment);
		}
		if (showFragment != null) {
			mFragmentTransaction.show(showFragment);
			// onResume is called directly because showing a hidden fragment does not resume it.
			// For DownloadedAndPlayingMusicFragment, this call re-runs its database query.
			showFragment.onResume();
		}
		mFragmentTransaction.commitAllowingStateLoss();
		// Recorded after commit so that the next click knows which child to hide.
		mCurrentFragment = showFragment;
	}

	private void setButtonFocus(Button focusButton, Button otherButton) {
		focusButton.setBackgroundResource(R.drawable.selector_rank_btn);
		focusButton.setTextColor(getResources().getColor(R.color.rank_button_text));
		// The previously focused button gets the other style, and passing the same button twice
		// only restyles it as focused. For example, going from downloaded to downloading gives
		// downloading selector_rank_btn and downloaded selector_rank_btn_focus.
		if (otherButton != null && otherButton != focusButton) {
			otherButton.setBackgroundResource(R.drawable.selector_rank_btn_focus);
			otherButton.setTextColor(getResources().getColor(R.color.rank_focus_button_text));
		}
		mCurrentBtn = focusButton;
	}

}
