/*
 * Shows a list of Music with three bulk actions (play all, add all to the play queue, download
 * all), plays a row on tap and opens MusicMenuDialog from each row's menu button. The list comes
 * from the "music_list" argument in onCreate or later from setNewDataList. The bulk buttons read
 * mMusicList when clicked. The root view is inflated once and reused, but its listeners, adapter
 * and list binding are set again on every onCreateView. Rows keep a ViewHolder as the view's tag
 * and load cover images through the Volley image loader.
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
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class DNAMusicListFragment extends BaseFragment{
	private ListView mListView;
	private MusicListListAdapater mListAdapater;
	private ArrayList<Music> mMusicList;
	private LinearLayout mBtn_downloadAll;
	private LinearLayout mBtn_addAll;
	private LinearLayout mBtn_playAll;
	private View mRootView;
	
	/*********************************************
	 * life circle
	 ********************************************/
	public static DNAMusicListFragment newInstance(ArrayList<Music> musicList) {
		Bundle b = new Bundle();
		// Putting the list in the arguments lets it be restored in onCreate when the fragment is
		// recreated.
		b.putSerializable("music_list", musicList);
		DNAMusicListFragment f = new DNAMusicListFragment();
		f.setArguments(b);
		return f;
	}
	
	/**
	 * 替换ListView的数据
	 * @param musicList
	 */
	public void setNewDataList(ArrayList<Music> musicList){
		// The bulk buttons act on the list shown.
		mMusicList = musicList;
		// Before the view exists the adapter is null and only mMusicList changes; initView later
		// passes it to the new adapter.
		if (mListAdapater != null) {
			mListAdapater.setDataList(musicList);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// Unchecked cast; the list must have been stored under "music_list" as an
			// ArrayList<Music>.
			mMusicList = (ArrayList<Music>) b.getSerializable("music_list");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass result is ignored; this fragment's own root is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		initView(inflater);
		return mRootView;
	}
	
	/******************
	 * view inflater
	 ******************/
	private void initView(LayoutInflater inflater){
		if (mRootView == null) {
			// Inflated with no parent and reused on later calls; the lookups below run every time.
			mRootView = inflater.inflate(R.layout.fragment_dna_music_list, null);
		}
		mBtn_playAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_play_all);
		mBtn_addAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_add_all);
		mBtn_downloadAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_cache_all);
		
		mBtn_playAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each bulk button checks for a null or empty list at click time and shows a toast
				// instead.
				if (mMusicList == null || mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
				}else {
					//开始播放
					AudioPlayerProxy.addTempleMusicListThenPlay(mMusicList);
				}
			}
		});
		
		mBtn_downloadAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMusicList == null || mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
				}else {
					// Downloads are queued only when NetUtils reports a network; otherwise the
					// no-network tip is shown.
					if (NetUtils.isNetworkAvalible()) {
						DownloadControlProxy.downloadMusicList(mMusicList);
						ToastUtil.shortShowText("已添加到下载列表");
					}else{
						ToastUtil.shortShowText(R.string.no_network_tip);
					}
					
				}
			}
		});
		
		mBtn_addAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMusicList == null || mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
				}else {
					AudioPlayerProxy.addTempleMusicList(mMusicList);
					ToastUtil.shortShowText("已添加到播放列表");
				}
			}
		});
		
		// Must be assigned before the adapter is built, because the adapter's constructor attaches
		// the item click listener to mListView.
		mListView = (ListView) mRootView.findViewById(R.id.musiclist_listview);
		// A new adapter is made on every initView and filled from the current mMusicList.
		mListAdapater = new MusicListListAdapater(mActivity);
		mListAdapater.setDataList(mMusicList);
		mListView.setAdapter(mListAdapater);
		
	}
	
	/**
	 * 歌单列表
	 */
	public class MusicListListAdapater extends BaseListViewAdapter<Music>{
		public MusicListListAdapater(Context context) {
			super(context);
			// Uses the outer fragment's mListView, so the adapter must be created after that field
			// is set.
			setOnItemClickListener(mListView);
		}
		
		/**
		 * 播放该音频
		 * @param listView
		 */
		private void setOnItemClickListener(ListView listView){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Music music = getItem(position);
					if (music != null) {
						 // Plays the tapped song through the single-Music overload.
						 AudioPlayerProxy.addTempleMusicListThenPlay(music);
					}
					
				}
			});
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A recycled row with no tag gets a new holder and a new inflation as well.
			if(convertView == null || convertView.getTag() == null){
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_normal_music, null);
				holder.mIv_musicPic = (NetworkImageView) convertView.findViewById(R.id.item_list_musiclist_pic);
				holder.mIv_musicPic.setDefaultImageResId(R.drawable.default_image);
				holder.mIv_musicPic.setErrorImageResId(R.drawable.default_image);
				holder.mTv_musicName = (TextView) convertView.findViewById(R.id.item_list_musiclist_musicname);
				holder.mTv_Songer = (TextView) convertView.findViewById(R.id.item_list_musiclist_songer);
				holder.mBtn_menu = (Button) convertView.findViewById(R.id.item_list_musiclist_menu);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final Music music = getItem(position);
			//set data
			holder.mIv_musicPic.setImageUrl(music.getUserPic(), VolleyQueue.getImageLoader());
			holder.mTv_musicName.setText(music.getMusicName());
			holder.mTv_Songer.setText(music.getUserName());
			holder.mBtn_menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
					// Shown with the outer fragment's FragmentManager and an empty tag.
					dialog.show(getFragmentManager(), "");
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			NetworkImageView mIv_musicPic;
			TextView mTv_musicName;
			TextView mTv_Songer;
			Button mBtn_menu;
		}
	}
}
