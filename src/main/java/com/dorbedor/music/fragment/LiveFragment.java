/*
 * Shows a pull-to-refresh list of live events loaded from the server. Each resume while online
 * starts a manual refresh. The request runs through a loader that is restarted with id 0 and a
 * serialized request object. When the loader returns, the JSON is parsed into Live items that
 * replace the adapter's list, and the refresh indicator is stopped whether or not data arrived.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.adapter.LiveListAdapter;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.NetUtils;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @ClassName: LiveFragment
 * @Description: 直播：正在直播和即将开播的活动
 */
public class LiveFragment extends MusicSubBaseFragment {

    private LiveListAdapter mListAdapter;

    private View mRootView;

    @Override
    public void onResume() {
        super.onResume();
        // Online resumes start a pull-to-refresh; offline ones keep what the list shows.
        if (NetUtils.isNetworkAvalible()) {
            mListView.refreshManual();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is built only while none is kept; onDestroyView clears it, so a recreated
        // view gets a fresh list view and adapter.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_live, container, false);
            mListView = (PullToRefreshListView) mRootView
                    .findViewById(R.id.live_listview);
            // The cast requires the host activity to be a BasePlayerActivity; any other host makes
            // this throw ClassCastException.
            mListAdapter = new LiveListAdapter((BasePlayerActivity) getActivity(), mListView);
            mListView.setAdapter(mListAdapter);
            mListView.setOnRefreshListener(this);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HttpLoader(mActivity, args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        if (data != null) {
            parseNetData(data);
        }
        // Runs even when data is null, so a failed request still ends the refresh indicator
        // instead of leaving it spinning.
        mListView.onRefreshComplete();
    }

    @Override
    public void requestNetData() {
        Bundle args = new Bundle();
        args.putSerializable("param_request",
                ApiRequestManager.getActivityRequest());
        // restartLoader with the same id drops any loader still running for this fragment, so only
        // the newest answer reaches onLoadFinished.
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void parseNetData(String data) {
        super.parseNetData(data);
        ArrayList<Live> liveList = Live.getLiveListFromJson(data);
        // An unparseable answer leaves the current list unchanged.
        if (liveList != null) {
            mListAdapter.setLiveList(liveList);
            mListAdapter.notifyDataSetChanged();
        }
    }
}
