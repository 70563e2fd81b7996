/*
 * Screen with two swipeable pages about one live session, built from the Live object passed in the
 * intent extra "live": the first page is a detail fragment keyed by the live id, the second lists
 * the host's next session keyed by the user id.
 */
package com.dorbedor.music.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dorbedor.music.R;
import com.dorbedor.music.adapter.ChatInfoPageAdapter;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.fragment.LiveDetailFragment;
import com.dorbedor.music.fragment.NextLiveFragment;

import java.util.ArrayList;

public class ChatMoreInfoActivity extends FragmentActivity{
	
	protected ViewPager mChatInfoViewPage;
	
	private ChatInfoPageAdapter mChatInfoPageAdapter;
	private ArrayList<Fragment> mChatFragmentList;
	private Live mLive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and initView runs after it, so the pager is in
		// place when it is looked up.
		this.setContentView(R.layout.activity_chatmoreinfo);
		// The extra is required, since initView reads the live id and user id from it.
		mLive = (Live) getIntent().getSerializableExtra("live");
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		mChatInfoViewPage = (ViewPager)findViewById(R.id.chat_info_view_pager);
		mChatInfoPageAdapter = new ChatInfoPageAdapter(getSupportFragmentManager());
		mChatFragmentList = new ArrayList<Fragment>();
		// The adapter receives the list before the pager is given the adapter, so the pages exist
		// when the pager first asks for them.
		mChatFragmentList.add(LiveDetailFragment.newInstance(mLive.mLiveId));
		mChatFragmentList.add(NextLiveFragment.newInstance(mLive.mUserId));
		mChatInfoPageAdapter.setFragmentList(mChatFragmentList);
		mChatInfoViewPage.setAdapter(mChatInfoPageAdapter);
	}
	
}
