/*
 * Hosts the music section as a ViewPager of child fragments from MusicPagerAdapter, with a tab
 * indicator and an underline indicator kept in step with the pager. The root view is inflated once
 * and reused each time the view is recreated; onDestroyView detaches it from its old parent so it
 * can be returned again. Page changes pass from the tab indicator to the underline indicator and
 * then to a listener that pauses the previously shown child and resumes the newly selected one,
 * tracked in mCurrentPage. Page visibility is also reported to MobclickAgent analytics on resume
 * and pause.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbedor.music.R;
import com.dorbedor.music.adapter.MusicPagerAdapter;
import com.dorbedor.music.util.PixUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

/**
 * 音乐界面
 * 
 */
public class MusicFragment extends BaseFragment {

	private View mRootView;
	private ViewPager mViewPager;
	private TabPageIndicator mMusicViewPagerIndicator;
	private UnderlinePageIndicator mUnderlinePageIndicator;// 用来增加下划效果
	private MusicPagerAdapter mMusicPagerAdapter;
	/**
	 * Child fragment last treated as visible; initView sets it to page 0 so the page listener has
	 * a page to pause on the first switch.
	 */
	private Fragment mCurrentPage = null;  // 默认的当前界面

	/**
	 * Both heights are dip values converted to pixels once, when the class is loaded, and
	 * truncated to int.
	 */
	public static final int mIndicatorMinHeight = (int) PixUtil.getRawSize(
			TypedValue.COMPLEX_UNIT_DIP, 48);// 最小的像素高度
	public static final int mIndicatorMaxHeight = (int) PixUtil.getRawSize(
			TypedValue.COMPLEX_UNIT_DIP, 178);// 最大的像素高度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the existing root keeps the pager, its adapter and the child fragments from
		// being rebuilt each time the view is recreated.
		if (mRootView == null) {
			initView(inflater, container);
		}
		return mRootView;
	}

	/**
	 * 移除视图
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mRootView != null) {
			ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
			if (parentViewGroup != null) {
				// A view can have only one parent, so the reused root must leave its old container
				// before onCreateView returns it again; this clears every child of that parent,
				// not only the root.
				parentViewGroup.removeAllViews();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MusicFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MusicFragment");
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mRootView = inflater.inflate(R.layout.fragment_music, container, false);
		mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
		mMusicViewPagerIndicator = (TabPageIndicator) mRootView
				.findViewById(R.id.music_viewpager_indicator);
		mUnderlinePageIndicator = (UnderlinePageIndicator) mRootView
				.findViewById(R.id.music_viewpager_underline_indicator);

		mMusicPagerAdapter = new MusicPagerAdapter(getChildFragmentManager());
		// 预加载的最大页数设置为4
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(mMusicPagerAdapter);
		// 将viewPager与Indicator联系起来
		mUnderlinePageIndicator.setViewPager(mViewPager);
		mMusicViewPagerIndicator.setViewPager(mViewPager);
		mUnderlinePageIndicator.setFades(false);
		// Chains the listeners so that page changes go from the tab indicator to the underline
		// indicator and then to the listener set below.
		mMusicViewPagerIndicator.setOnPageChangeListener(mUnderlinePageIndicator);
		mUnderlinePageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Pages are compared by reference; if the adapter returns the same
						// instance for the selected page, nothing is paused or resumed.
						Fragment currentFragment = mMusicPagerAdapter.getItem(position);
						// 切换页面时暂停原页面并恢复新页面
						if (mCurrentPage != currentFragment) {
							mCurrentPage.onPause();
							currentFragment.onResume();
						}
						mCurrentPage = currentFragment;
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		mCurrentPage = mMusicPagerAdapter.getItem(0);
	}


}
