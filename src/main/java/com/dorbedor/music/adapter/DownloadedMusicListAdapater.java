/*
 * Lists downloaded songs: tapping a row plays it, long-pressing opens the general song menu, and
 * each row's menu button opens a downloaded-page dialog tied to the owning fragment. setMusicList
 * refills the adapter's own mDataList by copying, while addMusic and removeMusic edit it in place.
 * Each change calls notifyDataSetChanged, which also prints a line to standard output. Click
 * listeners are attached to the ListView either in the constructor or later through setListView.
 */
package com.dorbedor.music.adapter;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.dialog.DownloadedPageDialog;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DownloadedMusicListAdapater extends BaseAdapter {

	private ArrayList<Music> mDataList;
	private LayoutInflater mInflater;
	private BasePlayerActivity mContext;
	private FragmentManager mFragmentManager;
	/**
	 * Passed to each DownloadedPageDialog so the dialog can act on the owning fragment.
	 */
	private BaseFragment baseFragment;

	public DownloadedMusicListAdapater(BasePlayerActivity context,
			BaseFragment frag, ListView listView) {
		super();
		this.baseFragment = frag;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mFragmentManager = mContext.getSupportFragmentManager();
		// Without a ListView here, setListView must be called later for row taps and long presses
		// to work.
		if (listView != null)
			setOnItemClickListener(listView);
	}

	/**
	 * Keeps the given list by reference instead of copying it as setMusicList does.
	 */
	public DownloadedMusicListAdapater(BasePlayerActivity context,
			BaseFragment frag, ListView listView, ArrayList<Music> musicList) {
		this(context, frag, listView);

		mDataList = musicList;
	}

	public DownloadedMusicListAdapater(BasePlayerActivity context, BaseFragment frag) {
		this(context, frag, null);
	}

	public void setListView(ListView listView) {
		if (listView != null)
			setOnItemClickListener(listView);
	}

	private void setOnItemClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null when no list is set, so the tap is then ignored.
				Music music = getItem(position);
				if (music != null)
					AudioPlayerProxy.addTempleMusicListThenPlay(music);

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads mDataList directly instead of through getItem.
				Music music = mDataList.get(position);
				if (music != null) {
					MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
					dialog.show(mFragmentManager, "");
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	/**
	 * Copies the contents, so later changes to the caller's list do not show until this is called
	 * again; a new list starts with the incoming size as its capacity.
	 */
	public void setMusicList(ArrayList<Music> musicList) {
		if (mDataList == null)
			mDataList = new ArrayList<Music>(musicList.size());
		else
			mDataList.clear();

		mDataList.addAll(musicList);
		notifyDataSetChanged();
	}

	/**
	 * Same behavior for any List; an ArrayList argument selects the overload above at compile
	 * time.
	 */
	public void setMusicList(List<Music> musicList) {
		if (mDataList == null)
			mDataList = new ArrayList<Music>(musicList.size());
		else
			mDataList.clear();
		mDataList.addAll(musicList);
		notifyDataSetChanged();
	}

	public ArrayList<Music> getDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Music getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a tag is inflated anew rather than cast.
		if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_downloaded_music,
						null);
				holder.mTv_musicName = (TextView) convertView
						.findViewById(R.id.item_list_musiclist_musicname);
				holder.mTv_Songer = (TextView) convertView
						.findViewById(R.id.item_list_musiclist_songer);
				holder.mBtn_menu = (Button) convertView
						.findViewById(R.id.item_list_musiclist_menu);

				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Music music = getItem(position);
		holder.mTv_musicName.setText(music.getMusicName());
		holder.mTv_Songer.setText(music.getUserName());
		// A new listener is set on every bind and captures this row's music, so a recycled button
		// opens the dialog for the song now shown.
		holder.mBtn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DownloadedPageDialog dialog = DownloadedPageDialog.newInstance(music, baseFragment);
				dialog.show(DownloadedMusicListAdapater.this.mFragmentManager,
						"");
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView mTv_musicName;// 歌名
		TextView mTv_Songer;// 歌曲所属用户
		Button mBtn_menu;// 歌曲菜单
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		System.out.println("DownloadMusicListAdapater: notify()");
	}

	/**
	 * Removes the first element that Music.equals matches; if none matches, the list is unchanged
	 * but the view is still notified.
	 */
	public void removeMusic(Music music) {
		mDataList.remove(music);
		notifyDataSetChanged();
	}

	/**
	 * Creates the list on the first add and appends each song at the end.
	 */
	public void addMusic(Music music) {
		if (mDataList == null) {
			mDataList = new ArrayList<Music>();
		}
		mDataList.add(music);
		notifyDataSetChanged();
	}
	

}
