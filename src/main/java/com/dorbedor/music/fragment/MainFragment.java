/*
 * Hosts three tab pages (music, mine, more) in one container and switches between them by hiding
 * and showing, never replacing, while highlighting the chosen tab row and its text. The root view
 * and the three children are built once per instance on the first onCreateView and reused after
 * that. The selected tab is tracked by three fields, mCurrentFragment, mLlCurrentTab and
 * mTvCurrentTabText, which showFragment updates together. Other code can ask for a tab through the
 * static setCurrentTab, and that request is applied on the next onResume. ShowTipEvent objects
 * posted on EventBus turn a tip view on each tab on or off.
 */
package com.dorbedor.music.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MainFragment extends Fragment {

	private RelativeLayout mLlCurrentTab;
	private RelativeLayout mLlMusic;
	private RelativeLayout mLlMine;
	private RelativeLayout mLlMore;
	private TextView mTvCurrentTabText;
	private TextView mTvMusicTabText;
	private TextView mTvMineTabText;
	private TextView mTvMoreTabText;
	private View mMusicTip;
	private View mMineTip;
	private View mMoreTip;
	
	/**
	 * Static, so a request made before this instance resumes is still seen; it is written by
	 * setCurrentTab and read in onResume.
	 */
	private static int currentTabIndx = 0;
	private static boolean isNeedToSetTab = false;

	private ViewGroup mRootView;

	private FragmentTransaction mFragmentTransaction;

	/**
	 * The children live as long as this fragment and are added to the container only once, in
	 * initView.
	 */
	private MusicFragment mMusicFragment = new MusicFragment();
	private MineFragment mMineFragment = new MineFragment();
	private MoreFragment mMoreFragment = new MoreFragment();

	/**
	 * Compared by identity in showFragment, so it must always be one of the three children above.
	 */
	private BaseFragment mCurrentFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept across view recreation, so initView and its add transaction run only
		// once for each instance.
		if(mRootView == null) {
			initView(inflater, container);
		}
		// A view made again for the same fragment finds it registered already.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Index 0, 1 and 2 map to music, mine and more. The flag is cleared afterwards so a later
		// resume does not switch tabs again.
		if(isNeedToSetTab){
			if(currentTabIndx == 0){
				showFragment(mMusicFragment, mLlMusic, mTvMusicTabText);
			}else if(1 == currentTabIndx){
				showFragment(mMineFragment, mLlMine, mTvMineTabText);
			}else if(2 == currentTabIndx){
				showFragment(mMoreFragment, mLlMore, mTvMoreTabText);
			}
			isNeedToSetTab = false;
		}
		// Paired with onPageEnd in onPause so the analytics page time covers only the resumed
		// span.
		MobclickAgent.onPageStart("MainFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// removeAllViews drops every child of the parent, including the cached root, which leaves
		// the root without a parent.
		if(mRootView != null){
			ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
			if(parentViewGroup != null){
				parentViewGroup.removeAllViews();
			}
		}
		// Matches the guarded register in onCreateView.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initView(LayoutInflater inflater, ViewGroup container){
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_fragment, container, false);
		
		mLlMusic = (RelativeLayout)mRootView.findViewById(R.id.music);
		mLlMine = (RelativeLayout)mRootView.findViewById(R.id.mine);
		mLlMore = (RelativeLayout)mRootView.findViewById(R.id.more);
		mTvMusicTabText = (TextView)mRootView.findViewById(R.id.music_tab_text);
		mTvMineTabText = (TextView)mRootView.findViewById(R.id.mine_tab_text);
		mTvMoreTabText = (TextView)mRootView.findViewById(R.id.more_tab_text);
		mMusicTip = mRootView.findViewById(R.id.music_tab_tip);
		mMineTip = mRootView.findViewById(R.id.mine_tab_tip);
		mMoreTip = mRootView.findViewById(R.id.more_tab_tip);
		
		mLlMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(mMusicFragment, mLlMusic, mTvMusicTabText);
			}
		});
		
		mLlMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(mMineFragment, mLlMine, mTvMineTabText);
			}
		});
		
		mLlMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(mMoreFragment, mLlMore, mTvMoreTabText);
			}
		});
		
		// All three children share realtabcontent, and mine and more are hidden, so only music
		// shows at first; commitAllowingStateLoss commits even after state has been saved.
		mFragmentTransaction = getFragmentManager().beginTransaction();
		mFragmentTransaction.add(R.id.realtabcontent, mMusicFragment);
		mFragmentTransaction.add(R.id.realtabcontent, mMineFragment);
		mFragmentTransaction.hide(mMineFragment);
		mFragmentTransaction.add(R.id.realtabcontent, mMoreFragment);
		mFragmentTransaction.hide(mMoreFragment);
		mFragmentTransaction.commitAllowingStateLoss();
		
		// The starting selection must match the transaction above, because showFragment hides
		// whatever mCurrentFragment holds.
		mLlCurrentTab = mLlMusic;
		mTvCurrentTabText = mTvMusicTabText;
		mCurrentFragment = mMusicFragment;
		mLlCurrentTab.setBackgroundResource(R.color.main_tab_color_on);
		mTvCurrentTabText.setTextColor(getResources().getColor(R.color.main_tab_text_color_on));
	}
	
	/**
	 * Does nothing when the requested fragment is already current. Hide and show do not run
	 * onPause or onResume, so this method calls them itself on the outgoing and incoming child.
	 */
	@SuppressLint("NewApi")
	private void showFragment(BaseFragment fragment, RelativeLayout llTabView, TextView tvTabText){
		if(mCurrentFragment != fragment){
			mFragmentTransaction = getFragmentManager().beginTransaction();
			mFragmentTransaction.hide(mCurrentFragment);
			mCurrentFragment.onPause();
			
			mCurrentFragment = fragment;
			
			mFragmentTransaction.show(mCurrentFragment);
			mCurrentFragment.onResume();
			mFragmentTransaction.commitAllowingStateLoss();
			
			// setBackground exists only from API 16, which is why NewApi is suppressed, so older
			// devices clear the background with setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				mLlCurrentTab.setBackgroundDrawable(null);
			}else{
				mLlCurrentTab.setBackground(null);
			}
			mLlCurrentTab = llTabView;
			mLlCurrentTab.setBackgroundResource(R.color.main_tab_color_on);
			// The old text colour must be reset before mTvCurrentTabText is pointed at the new
			// tab.
			mTvCurrentTabText.setTextColor(getResources().getColor(R.color.main_tab_text_color));
			mTvCurrentTabText = tvTabText;
			mTvCurrentTabText.setTextColor(getResources().getColor(R.color.main_tab_text_color_on));
		}
	}
	
	/**
	 * external call set current tab
	 * @param tabIndx
	 */
	public static void setCurrentTab(int tabIndx){
		// Indices outside 0..2 are ignored, and any earlier pending request is left in place.
		if(tabIndx < 3 && tabIndx >= 0){
			currentTabIndx = tabIndx;
			isNeedToSetTab = true;
		}
	}
	
	/**
	 * EventBus delivers ShowTipEvent here by the onEvent method name. Any tipID other than the
	 * three constants changes nothing. The tip views are set in initView.
	 */
	public void onEvent(ShowTipEvent showTipEvent){
		switch (showTipEvent.tipID) {
		case ShowTipEvent.MUSIC_TIP:
			if(showTipEvent.isShow){
				mMusicTip.setVisibility(View.VISIBLE);
			}else{
				mMusicTip.setVisibility(View.GONE);
			}
			break;
		case ShowTipEvent.MINE_TIP:
			if(showTipEvent.isShow){
				mMineTip.setVisibility(View.VISIBLE);
			}else{
				mMineTip.setVisibility(View.GONE);
			}
			break;
		case ShowTipEvent.MORE_TIP:
			if(showTipEvent.isShow){
				mMoreTip.setVisibility(View.VISIBLE);
			}else{
				mMoreTip.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * show/hide tab tip
	 * 
	 */
	public static class ShowTipEvent{
		
		
		/**
		 * These values are the case labels used in onEvent.
		 */
		public static final int MUSIC_TIP = 0;
		public static final int MINE_TIP = 1;
		public static final int MORE_TIP = 2;
		
		/**
		 * -1 matches no case; the constructor always overwrites it.
		 */
		public int tipID = -1;
		public boolean isShow = false;
		
		public ShowTipEvent(int tipNO, boolean isShow){
			this.tipID = tipNO;
			this.isShow = isShow;
		}
	}
	
}
