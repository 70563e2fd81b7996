/*
 * Shows the charts landing list, made of four fixed chart entries plus an empty fifth entry.
 * Tapping an entry opens a RankFragment for that entry's chart type. All network loads go through
 * LoaderManager with HttpLoader. Loader id 10 fetches the chart pictures; when that load succeeds
 * and the device is online, loaders 0 to 4 prefetch each chart's details into the static
 * dataArray, where the slot number equals the loader id. onResume refreshes when online. When
 * offline, it restores a StateSnap snapshot and reparses the last titles JSON kept in a static
 * field. The static fields are shared by all instances and outlive any one fragment.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.adapter.TopListListAdapter;
import com.dorbedor.music.entity.TopList;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.statesave.StateSnap;
import com.dorbedor.music.util.NetUtils;
import com.markupartist.android.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopListFragment extends MusicSubBaseFragment {
    private View                mRootView;
    private TopListListAdapter  mListAdapter;
    /**
     * The id is kept outside 0 to 4, the range used by the detail loaders, so onLoadFinished can
     * tell the titles response apart from the detail responses.
     */
    private static final int REQUEST_ID_TOP_LIST = 10;
    /**
     * It has five slots, one per detail loader id; for example, the week chart's loader 3 stores
     * its response in dataArray[3].
     */
    public static String[] dataArray = new String[]{"", "", "", "",""};
    /**
     * After initView the list holds five entries; the capacity of 4 is only a starting size.
     */
    private ArrayList<TopList> mTopListArr = new ArrayList<TopList>(4);
    /**
     * The raw titles JSON from the last successful load is kept here, so it can be reparsed
     * offline.
     */
    private static String mNetDataSnap = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListAdapter = new TopListListAdapter(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only while mRootView is null; onDestroyView clears it so that the next
        // call rebuilds the view.
        if (mRootView == null) {
            initView(inflater, container);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListView is null until a view has been built, so nothing is refreshed before then.
        if(mListView != null){
        	if(NetUtils.isNetworkAvalible()){
        		mListView.refreshManual();
        	}else{
        		// When offline, the saved snapshot is restored and the cached titles JSON is
        		// reparsed, so the pictures are filled in without the network.
        		StateSnap.getDefault().reStore(this, mActivity);
                parseNetData(mNetDataSnap);
        	}
        }
        // This Umeng page start is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("TopListFragment");
    }

    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("TopListFragment");
    }
    
    @Override
    public void requestNetData() {
        // 请求热门排行的列表
        Bundle b = new Bundle();
        b.putSerializable("param_request", ApiRequestManager.getRankTitle());
        // restartLoader replaces any loader with the same id, so each call starts a fresh request
        // instead of returning cached data.
        getLoaderManager().restartLoader(REQUEST_ID_TOP_LIST, b, this);
    }

    @Override
    public void parseNetData(String data) {
        super.parseNetData(data);
        try {
            JSONObject jobj = new JSONObject(data);
            // The indices follow the order of entries in initView (0 day, 1 week, 2 month, 3 new),
            // so initView must run before this; optString gives "" for any missing key.
            mTopListArr.get(0).mPicUrl =  jobj.optString("day_rank");
            mTopListArr.get(1).mPicUrl = jobj.optString("week_rank");
            mTopListArr.get(2).mPicUrl = jobj.optString("month_rank");
            mTopListArr.get(3).mPicUrl = jobj.optString("new_rank");
            mListAdapter.notifyDataSetChanged();
            // 预加载各排行榜详情
            if (NetUtils.isNetworkAvalible()) {
                request(1);
                request(4);
                request(2);
                request(0);
                request(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_top_list, container, false);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.recommend_listview);

        // The entries belong to the fragment instance, so a rebuilt view reuses them instead of
        // adding duplicates.
        if (mTopListArr.size() == 0) {
            // 添加榜单页各项内容
            TopList dayRank = new TopList();
            dayRank.mTitle = "24小时热门榜";
            dayRank.mDesc = "过去24小时播放次数最多的\n单曲及音乐人";
            // The type codes are 1 day, 3 week, 4 month and 2 new; the same numbers serve as
            // detail loader ids and as dataArray slots.
            dayRank.mMusicListType = 1;
            mTopListArr.add(dayRank);

            TopList weekRank = new TopList();
            weekRank.mTitle = "7天热门榜";
            weekRank.mDesc = "过去7天播放次数最多的\n单曲及音乐人";
            weekRank.mMusicListType = 3;
            mTopListArr.add(weekRank);

            TopList monthRank = new TopList();
            monthRank.mTitle = "30天热门榜";
            monthRank.mDesc = "过去30天播放次数最多的\n单曲及音乐人";
            monthRank.mMusicListType = 4;
            mTopListArr.add(monthRank);

            TopList newRank = new TopList();
            newRank.mTitle = "首发榜";
            newRank.mDesc = "最新首发的20首单曲\n和最新入驻的音乐人";
            newRank.mMusicListType = 2;
            mTopListArr.add(newRank);

            // The fifth entry has no fields set here and is still added to the list.
            TopList emptyRank = new TopList();
            mTopListArr.add(emptyRank);
        }
        mListAdapter.setDataList(mTopListArr);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header row, so one is subtracted to get the entry.
                TopList topList = mListAdapter.getItem(position - 1);
                if (topList != null) {
                    RankFragment f = new RankFragment();
                    f.setMusicListType(topList.mMusicListType);
                    MainActivity.addFragment(f);
                }
            }
        });
        // Pull-to-refresh gestures are handled by this fragment itself.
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
        // 缓存数据
        StateSnap.getDefault().snap(this, mActivity);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HttpLoader(mActivity, args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Every finished load, including detail prefetches, stops the refresh spinner.
        mListView.onRefreshComplete();
        if (data != null) {
            // Any id other than 10 is stored raw in dataArray; id 10 is cached in mNetDataSnap and
            // parsed, which starts the detail loads. A null result is ignored.
            if (loader != null && loader.getId() != REQUEST_ID_TOP_LIST) {
                dataArray[loader.getId()] = data;
            } else {
                mNetDataSnap = data;
                parseNetData(mNetDataSnap);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    private void request(int id) {
        Bundle b = new Bundle();
        b.putSerializable(
                "param_request",
                ApiRequestManager.getRankDetailRequest(getStringType(id),
                        Long.valueOf(System.currentTimeMillis()) / 1000));
        getLoaderManager().restartLoader(id, b, this);
    }

    /**
     * This maps a chart type code to the server's string: 0 gives "", and any unknown code falls
     * back to "day".
     */
    private String getStringType(int musicListType) {
        // 需要提交给服务器的排行榜的类型
        String type;
        switch (musicListType) {
            case 1:
                type = "day";
                break;
            case 2:
                type = "new";
                break;
            case 4:
                type = "month";
                break;
            case 3:
                type = "week";
                break;
            case 0:
                type = "";
                break;
            default:
                type = "day";
                break;
        }
        return type;
    }
}
