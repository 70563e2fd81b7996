/*
 * Shows a ranked music list: each row has a picture, the music name, the user name, a 1-based rank
 * and a menu button that opens MusicMenuDialog. With a list view given, a tap queues and plays the
 * song through AudioPlayerProxy.addTempleMusicListThenPlay, and a long press opens the same menu.
 * The setMusicList overloads copy the given songs into the adapter's own list and notify.
 * appendMusicList adds to the end. The four-argument constructor instead adopts the caller's list.
 */
package com.dorbedor.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;
import java.util.List;

public class MusicListListAdapater extends BaseAdapter {
	private Fragment mFragment;
	private LayoutInflater mInflater;
	private ArrayList<Music> mDataList;

	static class ViewHolder {
		NetworkImageView mIv_musicPic;
		TextView mTv_musicName;
		TextView mTv_Songer;
		TextView mTv_Rank_NO;
		Button mBtn_menu;
	}

	private FragmentManager mFragmentManager;

	/**
	 * Registers no click handlers; rows still get their menu buttons.
	 */
	public MusicListListAdapater(Fragment fragment, LayoutInflater inflater) {
		mFragment = fragment;
		mInflater = inflater;

		// The fragment manager is read once here and used for every dialog shown later.
		this.mFragmentManager = fragment.getFragmentManager();
	}

	public MusicListListAdapater(Fragment fragment, LayoutInflater inflater,
			ListView listView) {
		mFragment = fragment;
		mInflater = inflater;

		this.mFragmentManager = fragment.getFragmentManager();
		// A null list view just skips registering the tap and long-press handlers.
		if (listView != null) {
			setOnItemClickListener(listView);
		}
	}

	public MusicListListAdapater(Fragment fragment, LayoutInflater inflater,
			ListView listView, ArrayList<Music> musicList) {
		this(fragment, inflater, listView);
		// Adopts musicList without copying, so later setMusicList calls clear and refill the
		// caller's object.
		this.mDataList = musicList;
	}

	private void setOnItemClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null only while no data has been set.
				final Music music = getItem(position);

				if (music != null) {
					AudioPlayerProxy.addTempleMusicListThenPlay(music);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Music music = mDataList.get(position);
				if (music != null) {
					MusicMenuDialog musicMenuDialog = MusicMenuDialog
							.newInstance(music);
					musicMenuDialog.show(mFragmentManager, "");
				}
				// Returning true marks the long press as consumed.
				return true;
			}
		});
	}

	/**
	 * 通过此方法设置数据
	 * 
	 * @param musicList
	 */
	public void setMusicList(ArrayList<Music> musicList) {
		// A null musicList leaves the adapter empty, and the list is still notified.
		if (mDataList == null) {
			mDataList = new ArrayList<Music>(musicList != null ? musicList.size() : 0);
		} else {
			mDataList.clear();
		}

		if (musicList != null) {
			mDataList.addAll(musicList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike the ArrayList overload, this one has no null check, so musicList must be non-null.
	 */
	public void setMusicList(List<Music> musicList) {
		if (mDataList == null) {
			mDataList = new ArrayList<Music>(musicList.size());
		} else {
			mDataList.clear();
		}

		mDataList.addAll(musicList);
		notifyDataSetChanged();
	}

	/**
	 * musicList must be non-null. Items go to the end and ranks continue: 20 rows plus 10 appended
	 * show ranks 21 to 30.
	 */
	public void appendMusicList(ArrayList<Music> musicList) {
		if (mDataList == null) {
			mDataList = new ArrayList<Music>(musicList.size());
		}
		mDataList.addAll(musicList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, not a copy; edits through it reach the screen only after a
	 * change notification.
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row without a holder tag is treated like no row at all and re-inflated.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_rank_music, null);

			holder.mIv_musicPic = (NetworkImageView) convertView
					.findViewById(R.id.item_list_musiclist_pic);
			// Placeholder and error images are set once per inflated row, so recycled rows keep
			// them.
			holder.mIv_musicPic.setDefaultImageResId(R.drawable.default_image);
			holder.mIv_musicPic.setErrorImageResId(R.drawable.default_image);

			holder.mTv_musicName = (TextView) convertView
					.findViewById(R.id.item_list_musiclist_musicname);

			holder.mTv_Songer = (TextView) convertView
					.findViewById(R.id.item_list_musiclist_songer);
			holder.mTv_Rank_NO = (TextView) convertView
					.findViewById(R.id.music_rank);

			holder.mBtn_menu = (Button) convertView
					.findViewById(R.id.item_list_musiclist_menu);

			holder.mBtn_menu = (Button) convertView
					.findViewById(R.id.item_list_musiclist_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Music music = getItem(position);
		holder.mIv_musicPic.setImageUrl(music.getUserPic(),
				VolleyQueue.getImageLoader());
		holder.mTv_musicName.setText(music.getMusicName());
		holder.mTv_Songer.setText(music.getUserName());
		// Rank is the 1-based position: position 0 shows "1".
		holder.mTv_Rank_NO.setText(String.valueOf(position + 1));
		// The listener is reset on each bind so the menu opens for the song now in this row.
		holder.mBtn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicMenuDialog musicMenuDialog = MusicMenuDialog
						.newInstance(music);
				musicMenuDialog.show(mFragmentManager, "");
			}
		});

		return convertView;
	}
}
