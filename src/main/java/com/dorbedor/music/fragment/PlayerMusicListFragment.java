/*
 * Shows two switchable panels inside the player screen: the current play queue held by
 * AudioPlayerProxy, and a fixed list of radio channels. initView inflates the layout once, wires
 * the cache-all and clear-queue buttons, builds the queue adapter, fills mRadioList with seven FM
 * entries, marks the one matching BasePlayerActivity.getCurrentRadioId, and then shows the music
 * panel. showMusicPlayerPage and showRadioPlayerPage switch between the panels, and the radio one
 * also moves the radio highlight. The playing song's row is tracked in mLastCurrentIdx, which
 * getView and showCurrentItem keep up to date, and refershMusicList reloads the queue from
 * AudioPlayerProxy.
 */
package com.dorbedor.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.FM;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Radio;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

/**
 * 播放界面内的音乐列表与电台列表
 */
public class PlayerMusicListFragment extends BaseFragment {

    /**音乐列表的根布局View*/
    private View mRootView;
    /**当前播放音乐在音乐列表中的索引*/
    private int mLastCurrentIdx = -1;
    /**
     * Index in mRadioList of the entry whose isCurrentRadio flag is set; setCurrentPlayFM uses it
     * to find and clear the old flag before setting the new one.
     */
    private int mRadioCurrentShowItem = 0;
    private int mLastCurrenRadiotIdx = -1;

    private ListView mLv_musicList;
    private TextView mTv_totalSong;
    private LinearLayout mLlCacheAll, mLlClearQueue;
    private ListView mLvRadioListView;
    
    private LinearLayout mRlRadioPlayerViewRoot;
    private RelativeLayout mRlMusicPlayerViewRoot;
    
    /**
     * Rebuilt on every initView call, even when the inflated root view is reused.
     */
    private PlayerMusicListListAdapater mListAdapter;

    private RadioItemAdapter mAdRadioItemAdapter;

    /**
     * The same list object is handed to mAdRadioItemAdapter, so it is cleared and refilled in
     * initView rather than replaced, which also keeps repeated calls from duplicating entries.
     */
    private ArrayList<FM> mRadioList = new ArrayList<FM>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        initView(inflater, container);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root view makes the next onCreateView inflate a new layout and look up
        // every widget again, instead of reusing views from the destroyed hierarchy.
        mRootView = null;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // Only the first build inflates the layout, finds the widgets and creates the radio
        // adapter; the click listeners, the queue adapter and the radio list below are set again
        // on every call.
        if (mRootView == null) {
            //加载布局文件
            mRootView = inflater.inflate(R.layout.fragment_musicplayer_musiclist, container, false);
            //获取布局文件中的控件对象
            mRlMusicPlayerViewRoot = (RelativeLayout) mRootView.findViewById(R.id.musicplayer_list_viewroot);
            mLv_musicList = (ListView) mRootView.findViewById(R.id.music_player_music_list_listview);
            mTv_totalSong = (TextView) mRootView.findViewById(R.id.total_song);
            
            mLlCacheAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_cache_all);
            mLlClearQueue = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_clear_queue);

            mRlRadioPlayerViewRoot = (LinearLayout) mRootView.findViewById(R.id.radioplayer_list_viewroot);
            mLvRadioListView = (ListView) mRootView.findViewById(R.id.radio_list);
            
            mAdRadioItemAdapter = new RadioItemAdapter(mActivity);
            mLvRadioListView.setAdapter(mAdRadioItemAdapter);
        }

        //缓存所有列表内音乐
        mLlCacheAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty queue only shows a toast; otherwise the whole queue is handed to
                // DownloadControlProxy in one call.
                if (AudioPlayerProxy.getPlayList() == null || AudioPlayerProxy.getPlayList().size() == 0) {
                    ToastUtil.shortShowText("当前没有歌曲可以缓存");
                } else {
                    DownloadControlProxy.downloadMusicList(AudioPlayerProxy.getPlayList());
                    ToastUtil.shortShowText("添加至缓存列表");
                }
            }
        });
        
        //清空播放列表
        mLlClearQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioPlayerProxy.getPlayList() == null || AudioPlayerProxy.getPlayList().size() == 0) {
                    ToastUtil.shortShowText("当前列表已经为空");
                } else {
                    // The proxy queue is cleared first so refershMusicList reads an empty list,
                    // sets the count to 0 and sends the activity back to the player; playback is
                    // stopped afterwards.
                    AudioPlayerProxy.clearPlayList();
                    mListAdapter.setDataList(null);
                    refershMusicList();
                    AudioPlayerProxy.stop();
                    ToastUtil.shortShowText("清空成功");
                }
            }
        });
        
        //电台列表点击事件
        mLvRadioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a radio row opens the radio player for that FM through the activity's
                // static method.
                FM fm = mAdRadioItemAdapter.getItem(position);
                BasePlayerActivity.showRadioPlayer(fm);
            }
        });

        //设置音乐列表适配器
        mListAdapter = new PlayerMusicListListAdapater((BasePlayerActivity) mActivity);
        mLv_musicList.setAdapter(mListAdapter);
        refershMusicList();//刷新音乐列表
        
        mRadioList.clear();
        // The first entry depends on CommonUtil.mineGeneIsExist: the personal radio when it
        // returns true, otherwise the public selection radio. Six genre radios follow, giving
        // seven entries in all.
        if (CommonUtil.mineGeneIsExist()) {
            mRadioList.add(new FM(Radio.TYPE_MYRADIO, R.string.radio_name_mine, R.drawable.bg_radio_mine));
        } else {
            mRadioList.add(new FM(Radio.TYPE_CHOICENESS, R.string.radio_name_gonggong, R.drawable.bg_radio_public));
        }
        mRadioList.add(new FM(Radio.TYPE_POP, R.string.radio_name_liuxing, R.drawable.bg_radio_pop));
        mRadioList.add(new FM(Radio.TYPE_ROCK, R.string.radio_name_yaogong, R.drawable.bg_radio_rock));
        mRadioList.add(new FM(Radio.TYPE_FLOK, R.string.radio_name_minyao, R.drawable.bg_radio_folk));
        mRadioList.add(new FM(Radio.TYPE_HIPPOP, R.string.radio_name_shuochang, R.drawable.bg_radio_rap));
        mRadioList.add(new FM(Radio.TYPE_ELECTRONIC, R.string.radio_name_dianzi, R.drawable.bg_radio_ele));
        mRadioList.add(new FM(Radio.TYPE_OTHER, R.string.radio_name_other, R.drawable.bg_radio_other));
        
        mAdRadioItemAdapter.setDataList(mRadioList);
        
        // Linear search for the activity's current radio id. If nothing matches, the loop ends
        // with currentPosition equal to the list size and is reset to 0, so the first radio is
        // marked instead; with seven entries and no match, currentPosition reaches 7 and becomes
        // 0.
        int fmId = BasePlayerActivity.getCurrentRadioId();
        int currentPosition;
        for (currentPosition = 0; currentPosition < mRadioList.size(); ++currentPosition) {
            FM fm = mRadioList.get(currentPosition);
            if (fmId == fm.mFMId) {
                break;
            }
        }
        if (currentPosition >= mRadioList.size()) {
            currentPosition = 0;
        }
        FM fm = mRadioList.get(currentPosition);
        // The flag is set on the FM object itself with no notifyDataSetChanged; the radio rows
        // read it when they are next drawn.
        fm.isCurrentRadio = true;
        mRadioCurrentShowItem = currentPosition;
        
        // reset view state
        showMusicPlayerPage();
    }

    /**
     * Does nothing when position is already the marked one. Otherwise it clears the old entry's
     * flag, sets the new one's, records the new index and redraws the list; each FM is changed
     * only if getItem returns it non-null.
     */
    private void setCurrentPlayFM(int position) {
        if (mRadioCurrentShowItem != position) {
            FM oldFM = mAdRadioItemAdapter.getItem(mRadioCurrentShowItem);
            if (oldFM != null) {
                oldFM.isCurrentRadio = false;
            }

            mRadioCurrentShowItem = position;
            FM newFM = mAdRadioItemAdapter.getItem(mRadioCurrentShowItem);
            if (newFM != null) {
                newFM.isCurrentRadio = true;
            }
            mAdRadioItemAdapter.notifyDataSetChanged();
        }
    }

    public void updateCurrentMusicIdx() {
    }

    /**
     * On the first call, while mLastCurrentIdx is still -1, this only records the playing index
     * and redraws nothing. Later calls reset the previously highlighted row to white with its
     * avatar hidden, record the new playing index, and highlight that row. Rows are found by
     * offset from the first visible position: with first visible 10, old index 12 maps to child 2
     * and new index 13 to child 3. If the old row is off screen, nothing changes here and getView
     * records the index when the playing row is drawn.
     */
    private void showCurrentItem() {
        if (-1 == mLastCurrentIdx) {
            mLastCurrentIdx = AudioPlayerProxy.getCurrentPlayingIndex();
            return;
        }

        // getChildAt counts the ListView's attached child views, so the position is taken from the
        // first visible one.
        RelativeLayout convertView = (RelativeLayout) mLv_musicList.getChildAt(mLastCurrentIdx - mLv_musicList.getFirstVisiblePosition());
        
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.mNi_headImage.setVisibility(View.GONE);
            viewHolder.mTv_musicName.setTextColor(getResources().getColor(R.color.white));
            viewHolder.mTv_Songer.setTextColor(getResources().getColor(R.color.white));
            
            
            // The index is updated only after the old row has been reset, since the old value is
            // what located that row.
            mLastCurrentIdx = AudioPlayerProxy.getCurrentPlayingIndex();
            convertView = (RelativeLayout) mLv_musicList.getChildAt(mLastCurrentIdx - mLv_musicList.getFirstVisiblePosition());
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.mNi_headImage.setVisibility(View.VISIBLE);
                // The avatar of the highlighted row comes from the currently playing Music through
                // the Volley image loader.
                viewHolder.mNi_headImage.setImageUrl(AudioPlayerProxy.getCurrentPlayingMusic().getUserPic(), VolleyQueue.getImageLoader());
                viewHolder.mTv_musicName.setTextColor(getResources().getColor(R.color.topbar_background_color));
                viewHolder.mTv_Songer.setTextColor(getResources().getColor(R.color.topbar_background_color));
                return;
            }
        }
    }

    public void showMusicPlayerPage() {
        // Returns early when called before initView has found both panel roots. Each root and each
        // of its direct children is shown or hidden explicitly.
        if (mRlMusicPlayerViewRoot == null || mRlRadioPlayerViewRoot == null) {
            return;
        }
        mRlMusicPlayerViewRoot.setVisibility(View.VISIBLE);
        int count = mRlMusicPlayerViewRoot.getChildCount();
        for (int i = 0; i < count; ++i) {
            mRlMusicPlayerViewRoot.getChildAt(i).setVisibility(View.VISIBLE);
        }

        mRlRadioPlayerViewRoot.setVisibility(View.GONE);
        count = mRlRadioPlayerViewRoot.getChildCount();
        for (int i = 0; i < count; ++i) {
            mRlRadioPlayerViewRoot.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showMusicPlayerPage. It then moves the radio highlight to match the activity's
     * current radio id each time the radio page is shown.
     */
    public void showRadioPlayerPage() {
        if (mRlMusicPlayerViewRoot == null || mRlRadioPlayerViewRoot == null) {
            return;
        }
        mRlMusicPlayerViewRoot.setVisibility(View.GONE);
        int count = mRlMusicPlayerViewRoot.getChildCount();
        for (int i = 0; i < count; ++i) {
            mRlMusicPlayerViewRoot.getChildAt(i).setVisibility(View.GONE);
        }

        mRlRadioPlayerViewRoot.setVisibility(View.VISIBLE);
        count = mRlRadioPlayerViewRoot.getChildCount();
        for (int i = 0; i < count; ++i) {
            mRlRadioPlayerViewRoot.getChildAt(i).setVisibility(View.VISIBLE);
        }

        int fmId = BasePlayerActivity.getCurrentRadioId();
        int currentPosition;
        for (currentPosition = 0; currentPosition < mRadioList.size(); ++currentPosition) {
            FM fm = mRadioList.get(currentPosition);
            if (fmId == fm.mFMId) {
                break;
            }
        }
        setCurrentPlayFM(currentPosition);
    }

    /**当前播放歌曲的信息发生变化时调用这个方法*/
    public void showMusicInfo(Music music) {
        // Row highlighting is refreshed only while the activity reports the music player type.
        if (BasePlayerActivity.PLAYER_TYPE_RADIO != BasePlayerActivity.getPlayerType()
                && BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC) {
            showCurrentItem();
        }
    }

    /**刷新音乐列表*/
    public void refershMusicList() {
        // Does nothing before initView has built the adapter. The count label reads "共N首歌"; with
        // an empty queue the activity is sent back to the player, so deleting the last song or
        // clearing the queue leaves this list.
        if (mListAdapter != null) {
            mListAdapter.setDataList(AudioPlayerProxy.getPlayList());
            mTv_totalSong.setText("共" + String.valueOf(mListAdapter.getCount()) + "首歌");
            if(mListAdapter.getCount() == 0){
            	BasePlayerActivity.getInstance().backToPlayer();
            }
        }
    }
    
    /**
     * 音乐播放器的音乐列表适配器
     */
    public class PlayerMusicListListAdapater extends BaseListViewAdapter<Music>{

        /**
         * create an adapter for PlayerMusicListListAdapater.java
         * @param context 上下文context
         */
        public PlayerMusicListListAdapater(Context context) {
            super(context);
            // Runs after super(context) and attaches the item click listener to the outer
            // fragment's queue ListView; a tap plays the tapped Music through
            // AudioPlayerProxy.playSpecifiedMusic with true.
            setOnItemClickListener(mLv_musicList);
        }
        
        private void setOnItemClickListener(ListView listView) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Music music = getItem(position);
                    if (music != null) {
                        AudioPlayerProxy.playSpecifiedMusic(music, true);
                    }
                } 
            });
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // A recycled view without a tag is also inflated again, so every row returned carries
            // a ViewHolder that showCurrentItem can cast.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_list_player_music_list, null);
                holder.mRlBackground = (RelativeLayout) convertView;
                holder.mNi_headImage = (NetworkImageView) convertView.findViewById(R.id.music_musician_head_image);
                holder.mTv_musicName = (TextView) convertView.findViewById(R.id.item_list_musiclist_musicname);
                holder.mTv_Songer = (TextView) convertView.findViewById(R.id.item_list_musiclist_songer);
                holder.mBtn_delete = (Button) convertView.findViewById(R.id.item_list_musiclist_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Music music = getItem(position);
            holder.mTv_musicName.setText(music.getMusicName());
            holder.mTv_Songer.setText(music.getUserName());
            // The delete listener is re-bound on every getView so that it captures the Music shown
            // in this row now, not the one the recycled view held before.
            holder.mBtn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both indexes are read before removal, because removing a song changes the
                    // queue. If the deleted song was the one playing, for example index 2 of five
                    // with playback at 2, playback restarts on whatever getCurrentPlayingMusic
                    // returns after the removal.
                    int existIDX = mDataList.indexOf(music);
                    int curIDX = AudioPlayerProxy.getCurrentPlayingIndex();

                    AudioPlayerProxy.removeMusicFromPlayList(music);
                    
                    refershMusicList();
                    if (existIDX == curIDX) {
                        AudioPlayerProxy.playSpecifiedMusic(AudioPlayerProxy.getCurrentPlayingMusic(), true);
                    }
                    
                    ToastUtil.shortShowText("删除成功");
                    notifyDataSetChanged();
                }
            });

            // The playing row is highlighted and its position stored in mLastCurrentIdx, so
            // showCurrentItem knows which row to reset at the next song change; all other rows are
            // set back to white, because views are recycled.
            if (position == AudioPlayerProxy.getCurrentPlayingIndex()) {
                mLastCurrentIdx = position;
                holder.mNi_headImage.setVisibility(View.VISIBLE);
                holder.mNi_headImage.setImageUrl(music.getUserPic(), VolleyQueue.getImageLoader());
                holder.mTv_musicName.setTextColor(getResources().getColor(R.color.topbar_background_color));
                holder.mTv_Songer.setTextColor(getResources().getColor(R.color.topbar_background_color));
            } else {
                holder.mNi_headImage.setVisibility(View.GONE);
                holder.mTv_musicName.setTextColor(getResources().getColor(R.color.white));
                holder.mTv_Songer.setTextColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }
        
    }
    
    /**
     * Row holder for the queue list, stored as each row's tag; showCurrentItem reads it back from
     * visible children to recolor rows.
     */
    public class ViewHolder {
        RelativeLayout mRlBackground;
        NetworkImageView mNi_headImage;//头像
        TextView mTv_musicName;//歌曲名
        TextView mTv_Songer;//创作者名字
        Button mBtn_delete;//删除按钮
    }

    /**
     * Lists the FM channels from mRadioList. Its inner ViewHolder shadows the fragment-level one
     * inside this adapter.
     */
    private class RadioItemAdapter extends BaseListViewAdapter<FM> {

          /**
           * new a adapter
           * @param context 上下文context
           */
        public RadioItemAdapter(Context context) {
            super(context);
        }

        /**
         * Description: 获取视图的方法 <br/>
         *
         * @param position 该视图在Adapter中的索引值
         * @param convertView 创建视图的view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            // Unlike the queue adapter, a recycled view is reused whenever it is non-null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_radio, parent, false);
                holder.mTv_FM_name = (TextView) convertView.findViewById(R.id.radio_name);
                holder.mBtn_play = (Button) convertView.findViewById(R.id.radio_play);
                holder.mNi_headImage = (NetworkImageView) convertView.findViewById(R.id.radio_musician_head_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Both the FM and the name lookup clamp the position to the last index: with seven
            // items, position 8 uses index 6.
            FM fm = getItem(position < getCount() ? position : getCount() - 1);
            holder.mTv_FM_name.setText(mDataList.get(position >= mDataList.size() ? (mDataList.size() - 1) : position).mNameID);
            holder.mNi_headImage.setDefaultImageResId(fm.mBackgroundResourceId);
            
            // Only the marked radio shows its icon and play button and uses the highlight color;
            // every other row hides both and uses white.
            if (fm.isCurrentRadio) {
                holder.mNi_headImage.setVisibility(View.VISIBLE);
                holder.mBtn_play.setVisibility(View.VISIBLE);
                holder.mTv_FM_name.setTextColor(getResources().getColor(R.color.topbar_background_color));
            } else {
                holder.mNi_headImage.setVisibility(View.GONE);
                holder.mBtn_play.setVisibility(View.GONE);
                holder.mTv_FM_name.setTextColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }

        class ViewHolder {
            NetworkImageView mNi_headImage;//电台图标
            TextView mTv_FM_name;//电台名称
            Button mBtn_play;//播放按钮
        }
    }
}
