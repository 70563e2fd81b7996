/*
 * Base for child pages of MusicFragment: it records the parent MusicFragment, turns a
 * pull-to-refresh into a call to requestNetData, and leaves the network and loader hooks empty for
 * subclasses to override.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * @description: MusicFragment子Fragment的基类
 * 
 */

public class MusicSubBaseFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<String>, PullToRefreshListView.OnRefreshListener {
	protected PullToRefreshListView mListView;// listview
	protected MusicFragment mMusicFragment;

	protected void requestNetData() {
	}

	protected void parseNetData(String data, int requestID) {
		if (TextUtils.isEmpty(data))
			return;
	}

	protected void parseNetData(String data) {
		if (TextUtils.isEmpty(data))
			return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast means this fragment must be added as a child of a MusicFragment; returning null
		// gives it no view of its own.
		mMusicFragment = (MusicFragment) getParentFragment();
		return null;
	}

	public void smoothScrollToTop(int absListViewTop, int gapPosition) {

	}


	public void syncListViewScroll(int absListViewTop, int gapPosition) {
		if (null != mListView) {
			int first = mListView.getFirstVisiblePosition();
			// 仅在第一个可见项为1时同步位置
			if(1 == first ){
				// Passes absListViewTop as the row position and gapPosition as that row's pixel
				// offset from the list's top.
				mListView.setSelectionFromTop(absListViewTop, gapPosition);
			}
	
		}
	}

	// 下拉刷新时重新请求数据
	@Override
	public void onRefresh() {
		requestNetData();
	}
    
	@Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
		return null;
    }
	
	 @Override
    public void onLoadFinished(Loader<String> loader, String data) {
	        
	 }
		
	@Override
	public void onLoaderReset(Loader<String> loader) {
	        
	}

}
