/*
 * Shows a list of Music items passed in through the arguments bundle and offers play-all,
 * download-all and add-to-playlist buttons over that same list. newInstance stores the list under
 * "music_list", onCreate reads it back into mMusicList, and onCreateView builds the list adapter
 * from it. The adapter can later be refilled through updateDataList or setMusicList; only
 * setMusicList also replaces mMusicList, which is the list the three buttons act on.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorbedor.music.R;
import com.dorbedor.music.adapter.MusicListListAdapater;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;

/**
 * 音乐列表
 * 
 */
public class MusicListFragment extends BaseFragment {

	private View mRootView;
	private ListView mListView;// 列表
	private MusicListListAdapater mListAdapater;// 列表适配器
	private LinearLayout mBtn_playAll;// 控制按钮-播放全部
	private LinearLayout mBtn_downloadAll;// 控制按钮-下载全部
	private LinearLayout mBtn_addAll;// 控制按钮-加入列表
	private ArrayList<Music> mMusicList;// 音乐数据列表

	public static MusicListFragment newInstance(ArrayList<Music> musicList) {
		Bundle b = new Bundle();
		b.putSerializable("music_list", musicList);
		MusicListFragment f = new MusicListFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Does nothing until onCreateView has created the adapter, and leaves mMusicList unchanged, so
	 * the buttons keep using the earlier list.
	 */
	public void updateDataList(ArrayList<Music> musicList) {
		if (mListAdapater != null) {
			mListAdapater.setMusicList(musicList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			mMusicList = (ArrayList<Music>) b.getSerializable("music_list");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// initView runs on every view creation: the root is inflated only once, but the button
		// listeners and the adapter are rebuilt each time from the current mMusicList.
		initView(inflater);

		return mRootView;
	}

	private void initView(LayoutInflater inflater) {
		
		if (mRootView == null) {
			// Inflated with a null parent, so no container is used to resolve the layout's root
			// layout parameters.
			mRootView = inflater.inflate(R.layout.fragment_music_list, null);
		}

		mBtn_playAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_play_all);
		mBtn_addAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_add_all);
		mBtn_downloadAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_cache_all);
		
		//设置播放,下载,加入播放列表,的点击事件
		mBtn_playAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty list stops here with a toast, before anything is queued.
				if (mMusicList == null || mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}

				// Queues the whole list and starts playback, while the add-all button below only
				// queues it.
				AudioPlayerProxy.addTempleMusicListThenPlay(mMusicList);
				ToastUtil.shortShowText("已添加到播放列表");
			}
		});
		mBtn_downloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMusicList == null || mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}

				// Downloads are queued only when a network is available; otherwise the no-network
				// string resource is shown.
				if (NetUtils.isNetworkAvalible()) {
					DownloadControlProxy.downloadMusicList(mMusicList);
					ToastUtil.shortShowText("已添加到下载列表");
				} else {
					ToastUtil.shortShowText(R.string.no_network_tip);
				}
			}
		});
		mBtn_addAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMusicList == null || mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}

				AudioPlayerProxy.addTempleMusicList(mMusicList);
				ToastUtil.shortShowText("已添加到播放列表");
			}
		});

		mListView = (ListView) mRootView.findViewById(R.id.musiclist_listview);
		//新建音乐列表适配器
		mListAdapater = new MusicListListAdapater(this, 
				inflater,
				mListView, 
				mMusicList);
		mListView.setAdapter(mListAdapater);
	}

	// 主要用于更新列表
	public void setMusicList(ArrayList<Music> musicList) {
		// Must be called after onCreateView, since the adapter is used without a null check.
		mMusicList = musicList;
		mListAdapater.setMusicList(mMusicList);
	}

}
