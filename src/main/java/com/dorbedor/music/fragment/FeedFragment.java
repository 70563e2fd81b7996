/*
 * Shows a pull-to-refresh list of feed entries fetched from the server through an HttpLoader. When
 * the network is available, onResume starts a manual refresh. When it is not, onResume restores
 * saved state through StateSnap and parses again the last response kept in the static
 * mNetDataSnap. Each loader result is stored in that field, parsed into Feed objects and given to
 * the adapter. onDestroy takes a StateSnap snapshot so that an offline return can restore it.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.adapter.FeedListAdapter;
import com.dorbedor.music.entity.Feed;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.statesave.StateSnap;
import com.dorbedor.music.util.NetUtils;
import com.markupartist.android.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @ClassName: FeedFragment
 * @Description: 我的朋友们的作品
 */
public class FeedFragment extends MusicSubBaseFragment {

    private FeedListAdapter mListAdapter;

    private View mRootView;

    /**
     * Static, so the last response is shared by all instances and outlives any single fragment for
     * as long as the process runs.
     */
    private static String mNetDataSnap = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetUtils.isNetworkAvalible()) {
            // With a network, the list starts its own refresh, which reports back through the
            // refresh listener set in initView.
            mListView.refreshManual();
        } else {
            // Offline, saved state is restored before the cached response is parsed, so the list
            // shows the last data received.
            StateSnap.getDefault().reStore(this, mActivity);
            parseNetData(mNetDataSnap);
        }

        MobclickAgent.onPageStart("FeedFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class's view is created first, and its return value is ignored in favour of
        // mRootView.
        super.onCreateView(inflater, container, savedInstanceState);

        if (mRootView == null) {
            initView(inflater, container);
        }

        return mRootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_feed, container, false);

        mListView = (PullToRefreshListView) mRootView
                .findViewById(R.id.feed_listview);

        mListAdapter = new FeedListAdapter(mActivity, mListView,
                (BasePlayerActivity) getActivity());
        mListView.setAdapter(mListAdapter);
        
        // Pulling the list down calls back into this fragment, whose base class handles the
        // refresh.
        mListView.setOnRefreshListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Taken in onDestroy, so the snapshot reflects the state at the end of the fragment's
        // life.
        StateSnap.getDefault().snap(this, mActivity);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HttpLoader(mActivity, args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // A null result leaves both the cache and the list unchanged, but the refresh indicator is
        // still stopped below.
        if (data != null) {
            // 数据刷新完成
            mNetDataSnap = data;
            parseNetData(mNetDataSnap);
        }
        mListView.onRefreshComplete();

    }

    @Override
    public void requestNetData() {
        Bundle args = new Bundle();
        args.putSerializable("param_request",
                ApiRequestManager.getFeedRequest(1));
        // restartLoader with id 0 replaces any earlier loader under that id, so only the latest
        // page-1 response reaches onLoadFinished.
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void parseNetData(String data) {
        super.parseNetData(data);
        ArrayList<Feed> feedList = Feed.getFeedListFromJson(data);
        // Only a non-null, non-empty result replaces the rows, so an empty parse keeps what is
        // already shown.
        if (feedList != null && feedList.size()>0) {
            mListAdapter.setDataList(feedList);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

}
