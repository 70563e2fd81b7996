/*
 * Builds a recommendation list from three parallel loads (recommended musicians, selected tracks
 * and banners) and splices each result into a fixed-layout list backed by one adapter. The list
 * starts with placeholder rows: a gene-start row at index 0, a title at 1, one musician row at 2,
 * a title at 3 and track rows from 4 on, and replaceRecommendList relies on these positions. Each
 * recommended musician triggers a further load, and its result fills that musician's track list in
 * place. Raw responses are kept in static fields, so onResume without a network can call
 * StateSnap.reStore and parse them again; onDestroy hands the fragment to StateSnap.snap.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.adapter.RecommendListAdapter;
import com.dorbedor.music.entity.Banner;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.Recommend;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.statesave.StateSnap;
import com.dorbedor.music.util.NetUtils;
import com.markupartist.android.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendFragment extends MusicSubBaseFragment implements LoaderManager.LoaderCallbacks<String>,PullToRefreshListView.OnRefreshListener {
    private static final int LOADERID_RECOMMENDMUSICIAN = 1;//推荐音乐家
    private static final int LOADERID_NICEMUSIC = 2;//精选曲目
    private static final int LOADERID_BANNER = 3;//广告条
    /**
     * Ids 4 to 9 are all musician detail loads, one per displayed musician, since the
     * recommendation keeps at most six.
     */
    private static final int LOADERID_GETMUSICIAN = 4;//音乐家资料
    
    private RecommendListAdapter mListAdapter;
    
    private View mRootView;

    private ArrayList<Recommend> mRecommendList = new ArrayList<Recommend>();
    /**
     * These hold the last raw responses and are static, so they outlive the instance. The musician
     * and track responses are stored even when parsing yields nothing; the banner response is
     * stored only after a successful parse.
     */
    private static String mNetDataOfRecommendMUsicianSnap = "";
    private static String mNetDataOfNiceMusicSnap = "";
    private static String mNetDataOfBannerSnap = "";
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance.
     */
    private static RecommendFragment insatnce;
    
    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insatnce = this;
        // The adapter must exist before initOldRecommendList runs, because that method ends by
        // handing the list to it.
        mListAdapter = new RecommendListAdapter((BasePlayerActivity)mActivity, getFragmentManager(),this);
        initOldRecommendList();
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //有网络使用网络数据
        if (NetUtils.isNetworkAvalible()) {
            mListView.refreshManual();
        }else{
            //使用持久化中保存的数据
            StateSnap.getDefault().reStore(this,mActivity);
            parseNetData(mNetDataOfRecommendMUsicianSnap, LOADERID_RECOMMENDMUSICIAN);
            parseNetData(mNetDataOfNiceMusicSnap, LOADERID_NICEMUSIC);
            parseNetData(mNetDataOfBannerSnap, LOADERID_BANNER);
        }
        MobclickAgent.onPageStart("RecommendFragment");
        // Banner playback runs only while the fragment is resumed; onPause stops it.
        mListAdapter.startBannerPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommendFragment");
        mListAdapter.stopBannerPlay();
    }
    
    public static RecommendFragment getInstance() {
        return insatnce;
    }
    
    /**
     * EventBus calls this on the main thread when the gene choice changes, and the rows are
     * redrawn from the adapter's current data.
     */
    public void onEventMainThread(ChooseDNAActivity.GeneChangeEvent event) {
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Fills the placeholder rows in the layout replaceRecommendList expects: index 0 gene start, 1
     * title, 2 a musician row with six dummy musicians, 3 title, and 4 to 13 ten track rows. All
     * ten track rows share one Music object with id -1.
     */
    private void initOldRecommendList(){
        Recommend recommend = new Recommend();
        recommend.mType = R.id.recommend_viewtype_gene_start;
        mRecommendList.add(recommend);
        
        recommend = new Recommend();
        recommend.mTitle = "今日推荐";
        recommend.mType = R.id.recommend_viewtype_title;
        mRecommendList.add(recommend);

        ArrayList<Musician> musicianList = new ArrayList<Musician>(4);
        Musician m = null;
        for(int i=0; i<6; i++){
            m = new Musician();
            m.mUserName = "艺术家";
            musicianList.add(m);
        }
        recommend = new Recommend();
        recommend.mType = R.id.recommend_viewtype_musician;
        recommend.mMusicianList = musicianList;
        mRecommendList.add(recommend);

        recommend = new Recommend();
        recommend.mTitle = "精选单曲";
        recommend.mType = R.id.recommend_viewtype_title;
        mRecommendList.add(recommend);
        
        Music tm = new Music();
        tm.setMusicName("未知音乐");
        tm.setUserName("艺术家");
        tm.setMusicId(-1L);
        for(int i=0; i<10; i++){
            recommend = new Recommend();
            recommend.mType = R.id.recommend_viewtype_music;
            recommend.mMusic = tm;
            mRecommendList.add(recommend);
        }
        mListAdapter.setDataList(mRecommendList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only while mRootView is null; onDestroyView clears it, so the next
        // call inflates again. On the first view, onCreate has already registered, and the check
        // keeps that registration from being repeated.
        if (mRootView == null) {
            initView(inflater, container);
        }
        // onDestroyView unregistered it; a view made again listens again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return mRootView;
    }
    
    private void initView(LayoutInflater inflater, ViewGroup container){
        mRootView = inflater.inflate(R.layout.fragment_recommend, container,false);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.recommend_listview);
        mListView.setAdapter(mListAdapter);
        mListAdapter.registerOnClickListener(mListView);
        mListView.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StateSnap.getDefault().snap(this, mActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void requestNetData() {
        // Each load uses restartLoader, so a refresh discards any earlier result under the same id
        // and fetches again.
        Bundle args = new Bundle();
        args.putSerializable("param_request",ApiRequestManager.getRecommendRequest(false));
        getLoaderManager().restartLoader(LOADERID_RECOMMENDMUSICIAN, args,this);
        
        args = new Bundle();
        args.putSerializable("param_request",ApiRequestManager.getNiceRequest());
        getLoaderManager().restartLoader(LOADERID_NICEMUSIC, args,this);
        
        args = new Bundle();
        args.putSerializable("param_request",ApiRequestManager.getBannerRequest());
        getLoaderManager().restartLoader(LOADERID_BANNER, args,this);
    }

    @Override
    public void parseNetData(String data,int requestId) {
        super.parseNetData(data);
        if (requestId == LOADERID_RECOMMENDMUSICIAN){
            ArrayList<Musician> musicianList = Musician.getMusicianListFromJson(data);
            // A null parse leaves the placeholder musician row in place.
            if (musicianList != null) {
                // 最多保留6个音乐家
                while (musicianList.size() > 6) {
                    // Trimming from the end keeps the first six, which also keeps the detail
                    // loader ids within 4 to 9.
                    musicianList.remove(musicianList.size() - 1);
                }
                ArrayList<Recommend> tRecommendList = new ArrayList<Recommend>();
                Recommend tRecommend = new Recommend();
                tRecommend.mType = R.id.recommend_viewtype_musician;
                tRecommend.mMusicianList = musicianList;
                tRecommendList.add(tRecommend);

                replaceRecommendList(tRecommendList);

                // With six musicians this starts loaders 4 to 9, each asking for one musician's
                // profile by mUserId.
                for (int i = 0; i < tRecommend.mMusicianList.size(); i++) {
                    Bundle args = new Bundle();
                    args.putSerializable("param_request",ApiRequestManager.getMusicianRequest(tRecommend.mMusicianList.get(i).mUserId));
                    getLoaderManager().restartLoader(LOADERID_GETMUSICIAN + i, args,
                            RecommendFragment.this);
                }
            }
            mNetDataOfRecommendMUsicianSnap = data;
        }else if(requestId == LOADERID_NICEMUSIC){
            ArrayList<Music> musicList = Music.getMusicListFromJson(data);
            if (musicList != null) {
                Recommend tRecommend;
                int size = musicList.size();
                ArrayList<Recommend> tRecommendList = new ArrayList<Recommend>(size);
                // Each track becomes its own row; replaceRecommendList drops every row from index
                // 4 on and appends these.
                for (int i = 0; i < size; i++) {
                    tRecommend = new Recommend();
                    tRecommend.mType = R.id.recommend_viewtype_music;
                    tRecommend.mMusic = musicList.get(i);
                    tRecommendList.add(tRecommend);
                }
                replaceRecommendList(tRecommendList);
            }
            mNetDataOfNiceMusicSnap= data;
        }else if(requestId == LOADERID_BANNER){
            // An empty or unparsable banner response returns early, so the adapter is not notified
            // and the banner snapshot keeps its previous value.
            if (!TextUtils.isEmpty(data)) {
                ArrayList<Banner> list = Banner.getBannerListFromJson(data);
                if (list == null) {
                    return;
                }
                mListAdapter.setBannerFragmentList(list);
                mNetDataOfBannerSnap = data;
            }
        }else if(requestId >= LOADERID_GETMUSICIAN && requestId < LOADERID_GETMUSICIAN + 6){//获取音乐家资料
            Musician musician = Musician.getMusicianFromJson(data);
            if (musician != null) {
                // The detail result is matched by mUserId against the musicians in the row at
                // index 2, and only its track list is copied over, so the row order stays as the
                // recommendation gave it.
                ArrayList<Musician> musicianList = mRecommendList.get(2).mMusicianList;
                for(int i=0; i<musicianList.size(); i++){
                    if (musicianList.get(i).mUserId == musician.mUserId) {
                        musicianList.get(i).mMusicList = musician.mMusicList;
                        
                    }
                }
            }
        }
        
        // Redraws after any non-null response, even one that parsed to nothing.
        if (data != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HttpLoader(mActivity, args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        parseNetData(data, loader.getId());
        // Every load, each musician detail load included, calls onRefreshComplete, so the
        // pull-to-refresh indicator ends when the first load finishes.
        mListView.onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    /**
     * Splices by the type of the first new row: a subscription row replaces index 0, a musician
     * row replaces index 2, and track rows replace everything from index 4 on. With the 14
     * placeholder rows, the track branch removes index 4 ten times, leaving 4 rows, then appends
     * the new tracks. A null or empty list changes nothing.
     */
    private synchronized void replaceRecommendList(ArrayList<Recommend> recommendList){
        if (recommendList != null && recommendList.size() > 0) {
            int type = recommendList.get(0).mType;
            if (type == R.id.recommend_viewtype_subscription) {
                mRecommendList.remove(0);
                mRecommendList.addAll(0, recommendList);
            } else if (type == R.id.recommend_viewtype_musician) {
                mRecommendList.remove(2);
                mRecommendList.addAll(2, recommendList);
            } else if (type == R.id.recommend_viewtype_music) {
                int size = mRecommendList.size();
                for (int i = 0; i < size - 4; i++) {
                    mRecommendList.remove(4);
                }
                mRecommendList.addAll(4, recommendList);
            }
            mListAdapter.notifyDataSetChanged();
        }
    }
    
}
