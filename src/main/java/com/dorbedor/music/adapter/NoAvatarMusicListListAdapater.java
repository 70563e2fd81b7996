/*
 * Shows a text-only music list: each row has the music name, the user name and a "more" button
 * that opens MusicMenuDialog through the activity's support fragment manager. Both constructors
 * take a list view and register a tap handler that queues and plays the song through
 * AudioPlayerProxy.addTempleMusicListThenPlay. Data is set by copying in setMusicList, or adopted
 * as-is by the three-argument constructor.
 */
package com.dorbedor.music.adapter;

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
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;

import java.util.ArrayList;

public class NoAvatarMusicListListAdapater extends BaseAdapter {
	
	/**
	 * Typed as BasePlayerActivity because getSupportFragmentManager is called on it for the menu
	 * dialog.
	 */
	private BasePlayerActivity mContext;
	private LayoutInflater mInflater;
	private ArrayList<Music> mDataList;

	static class ViewHolder {
		TextView mTv_musicName;
		TextView mTv_Songer;
		Button mBtn_more;
	}
	
	public NoAvatarMusicListListAdapater(BasePlayerActivity context, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		setOnItemClickListener(listView);
	}
	
	private void setOnItemClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Music music = getItem(position);
				// music is null only while no data has been set.
				if (music != null) {
					AudioPlayerProxy.addTempleMusicListThenPlay(music);
				}
			}
		});
	}
	
	/**
	 * musicList must be non-null. The first call copies it into a new list, and later calls clear
	 * and refill the adapter's list; each call notifies.
	 */
	public void setMusicList(ArrayList<Music> musicList) {
		if (mDataList == null) {
			mDataList = new ArrayList<Music>(musicList.size());
		} else {
			mDataList.clear();
		}
		mDataList.addAll(musicList);
		notifyDataSetChanged();
	}
	
	public NoAvatarMusicListListAdapater(BasePlayerActivity context, ListView listView,
			ArrayList<Music> musicList) {
		this(context, listView);
		// Adopts musicList itself, so later setMusicList calls clear and refill the caller's
		// object.
		this.mDataList = musicList;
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
		// A recycled row without a holder tag is re-inflated.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_musiclist_noavatar, null);

			holder.mTv_musicName = (TextView) convertView
					.findViewById(R.id.item_list_musiclist_musicname);
			holder.mTv_Songer = (TextView) convertView
					.findViewById(R.id.item_list_musiclist_musician);

			holder.mBtn_more = (Button) convertView
					.findViewById(R.id.item_ist_musiclist_more);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Music music = getItem(position);
		holder.mTv_musicName.setText(music.getMusicName());
		holder.mTv_Songer.setText(music.getUserName());
		// Reset on each bind so the menu opens for this row's current song.
		holder.mBtn_more.setOnClickListener(new View.OnClickListener() 	{
			@Override
			public void onClick(View v) {
				MusicMenuDialog musicMenuDialog = MusicMenuDialog
						.newInstance(music);
				// The fragment manager is looked up at click time, not cached.
				musicMenuDialog.show(mContext.getSupportFragmentManager(), "");
			}
		});
		return convertView;
	}
}
