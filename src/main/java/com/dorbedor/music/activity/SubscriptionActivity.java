/*
 * Shows the user's subscriptions as either a song list or a musician list, switching two fragments
 * inside one container with two buttons. The lists and the starting tab come from the intent
 * extras "music_list", "musician_list" and "subscription_focus". toggleFragment adds a fragment
 * the first time it is shown and afterwards only hides or shows it, so each fragment keeps its
 * view between switches.
 */
package com.dorbedor.music.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.fragment.MusicListFragment;
import com.dorbedor.music.fragment.MusicianListFragment;

import java.util.ArrayList;

public class SubscriptionActivity extends BasePlayerActivity {
	private ArrayList<Music> mMusicList;// 歌曲数据
	private ArrayList<Musician> mMusicianList;// 音乐人数据

	private MusicListFragment mMusicListFragment;
	private MusicianListFragment mMusicianListFragment;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Read from "subscription_focus"; 0 (SUBSCRIPTION_FOCUS_MUSICLIST) opens the song list, and
	 * any other value opens the musician list.
	 */
	private int mFocus = 0;
	public static final int SUBSCRIPTION_FOCUS_MUSICLIST = 0;
	public static final int SUBSCRIPTION_FOCUS_MUSICIANLIST = 1;
	private Button mBtn_musicList;
	private Button mBtn_musicianList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rank);
		super.onCreate(savedInstanceState);
		initView();
		setTitle();
	}

	private void initView() {
		// Expects the launching intent to carry extras.
		Bundle bundle = getIntent().getExtras();
		mMusicList = (ArrayList<Music>) bundle.getSerializable("music_list");
		mMusicianList = (ArrayList<Musician>) bundle
				.getSerializable("musician_list");
		mFocus = bundle.getInt("subscription_focus");
		mMusicListFragment = MusicListFragment.newInstance(mMusicList);
		mMusicianListFragment = MusicianListFragment.newInstance(
				mMusicianList);

		mBtn_musicList = (Button) findViewById(R.id.rank_btn_music);
		mBtn_musicianList = (Button) findViewById(R.id.rank_btn_musician);
		mBtn_musicList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFragment(mMusicListFragment,
						mMusicianListFragment);

			}
		});
		mBtn_musicianList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFragment(mMusicianListFragment,
						mMusicListFragment);

			}
		});
		// Shows the starting tab through the same path as the buttons, which also adds that
		// fragment on this first call.
		if (mFocus == 0) {
			toggleFragment(mMusicListFragment,
					mMusicianListFragment);
		} else {
			toggleFragment(mMusicianListFragment,
					mMusicListFragment);
		}

	}

	private void toggleFragment(Fragment showFragment,
			Fragment hideFragment) {
		mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// The other fragment is hidden only if it is on screen; on the first call it has not been
		// added yet.
		if (hideFragment != null // 判断是否为null
				&& hideFragment.isAdded() && !hideFragment.isHidden()) {
			mFragmentTransaction.hide(hideFragment);
		}
		if (showFragment != null) {
			// The first show adds the fragment to the container; later shows reuse the added
			// instance.
			if (!showFragment.isAdded()) { // 先判断是否被add过
				mFragmentTransaction.add(R.id.rank_fragment_container,
						showFragment); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				mFragmentTransaction.show(showFragment); // 隐藏当前的fragment，显示下一个
			}
		}

		// Lets the switch commit even after the activity's state has been saved, accepting that
		// this change may be lost on restore.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	private void setTitle() {
		super.setTitle("我的订阅");
	}

}
