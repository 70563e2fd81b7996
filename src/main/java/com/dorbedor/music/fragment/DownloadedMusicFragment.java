/*
 * Shows the music rows whose DownloadType is 1 and that DownloadControlProxy still reports as
 * downloaded, and shows an empty-page panel when none remain. onCreateView builds the view and a
 * new adapter. Each onResume queries the database again through greenDAO, filters the result and
 * pushes it into that adapter, so the list is rebuilt every time the fragment comes back to the
 * foreground. The play-all and add-all controls pass the adapter's current list to
 * AudioPlayerProxy. callbackDelete lets the adapter drop one row in place without a new query.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.DeleteDownloadActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.adapter.DownloadedMusicListAdapater;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.database.MusicDao;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.ToastUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DownloadedMusicFragment
 * @Description: 已下载音乐
 */
public class DownloadedMusicFragment extends BaseFragment{

    private View mRootView;
    private TextView mTv_download_edit;
    private Button mBtnDiscover;
    private ListView mLv_downloadedMusic;

    private DownloadedMusicListAdapater mListAdapater;
    
    private RelativeLayout mRl_nullPage;
    
    private LinearLayout mLl_playAll;
    private LinearLayout mLl_addAll;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // 拿到已下载的音乐列表
        MusicDao musicDao = DatabaseManager.session.getMusicDao();
        // greenDAO builds the query lazily, and list() runs it and returns a list that can be
        // modified.
        QueryBuilder<Music> qb = musicDao.queryBuilder();
        qb.where(MusicDao.Properties.DownloadType.eq(1));
        List<Music> musicList = qb.list();
        
        // Removing an item shifts the later ones left, so i-- makes the next pass read the same
        // index again. For example, with [a, b, c] and b dropped at i = 1, c moves to index 1 and
        // is checked rather than skipped.
        for(int i = 0; i < musicList.size();i++){
            Music music = musicList.get(i);
            if(!DownloadControlProxy.isDownloadedMusic(music)){
                musicList.remove(music);
                i--;
            }
        }
        
        // Before onCreateView has run, the adapter does not exist and nothing is shown. The empty
        // case still hands the empty list to the adapter, so old rows are cleared.
        if (mListAdapater != null) {
            if (musicList == null || musicList.size() == 0) {
                showNullPage(true);
                mListAdapater.setMusicList(musicList);
            } else {
                showNullPage(false);
                mListAdapater.setMusicList(musicList);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initView(inflater, container);
        return mRootView;
    }
    
    private void initView(LayoutInflater inflater, ViewGroup container){
        // The root view is inflated once and kept for the fragment's whole life. The child lookups
        // and a new adapter are still set up on every onCreateView call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_downloaded_music, null);
        }
        
        mTv_download_edit = (TextView) mRootView.findViewById(R.id.download_edit);
        mLv_downloadedMusic = (ListView) mRootView.findViewById(R.id.downloaded_listview);
        // The adapter receives this fragment, which is how callbackDelete below is reached. The
        // cast requires the host activity to be a BasePlayerActivity.
        mListAdapater = new DownloadedMusicListAdapater((BasePlayerActivity)mActivity, this, mLv_downloadedMusic);
        mListAdapater.setListView(mLv_downloadedMusic);
        mLv_downloadedMusic.setAdapter(mListAdapater);
        mBtnDiscover = (Button)mRootView.findViewById(R.id.discover_follow);
        mRl_nullPage = (RelativeLayout) mRootView.findViewById(R.id.null_page);

        mLl_playAll = (LinearLayout)mRootView.findViewById(R.id.musiclist_controler_play_all);
        mLl_addAll = (LinearLayout)mRootView.findViewById(R.id.musiclist_controler_add_all);

        // Stays hidden until onResume decides from the query result.
        mRl_nullPage.setVisibility(View.GONE);
        
        mTv_download_edit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the delete screen with page 0. Any rows deleted there disappear from this
                // list at the next onResume, after the user returns.
                Intent itent = new Intent();
                itent.putExtra("delete_page_no", 0);
                itent.setClass(mActivity, DeleteDownloadActivity.class);
                startActivity(itent);
                
            }
        });

        mLl_playAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // getCount is checked as well as null, so an empty list shows the toast and never
                // reaches the player.
                if(mListAdapater.getDataList() != null && mListAdapater.getCount() != 0){
                    // Passes the whole list to the player and starts playback. The add-all handler
                    // below only adds the list and confirms with a toast.
                    AudioPlayerProxy.addCacheMusicListThenPlay(mListAdapater.getDataList());
                }else{
                    ToastUtil.shortShowText("此列表为空");
                }
            }
        });
        
        mLl_addAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mListAdapater.getDataList() != null && mListAdapater.getCount() != 0){
                    AudioPlayerProxy.addTempleMusicList(mListAdapater.getDataList());
                    ToastUtil.shortShowText("已添加到播放列表");
                }else{
                    ToastUtil.shortShowText("此列表为空");
                }
            }
        });
        
        mBtnDiscover.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Pushes a new RankFragment through MainActivity, with the list type set before it
                // is shown.
                RankFragment fragment = new RankFragment();
                fragment.setMusicListType(1);
                MainActivity.addFragment(fragment);
                
            }
        });

    }
    
    
    private void showNullPage(boolean show) {
        if (show) {
            mRl_nullPage.setVisibility(View.VISIBLE);
        } else {
            mRl_nullPage.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the item from the adapter's own list using equals-based indexOf, then redraws. An
     * item that is not in the list still causes a redraw, and an empty list skips both steps. The
     * empty-page panel is not updated here, so it only appears at the next onResume.
     */
    @Override
    public void callbackDelete(Music music) {
        // 先将数据源从adapter里去掉
        ArrayList<Music> musicList = mListAdapater.getDataList();
        if (musicList != null && musicList.size() != 0) {
            int existIdx = musicList.indexOf(music);
            if (existIdx != -1) {
                musicList.remove(existIdx);
            }
            mListAdapater.notifyDataSetChanged();
        }
    }
    
  
}
