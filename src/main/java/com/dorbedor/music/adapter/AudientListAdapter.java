/*
 * List adapter for audience entries, where each row shows a head picture loaded through the shared
 * Volley image loader and a nickname.
 */
package com.dorbedor.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.AudientListActivity;
import com.dorbedor.music.entity.Audient;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class AudientListAdapter extends BaseAdapter {

	protected ArrayList<Audient> mDataList;
	private LayoutInflater mLayoutInflater;

	public AudientListAdapter(AudientListActivity context, ListView listView) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * The first list given is kept by reference. Later calls copy the new contents into it, so
	 * that first caller's list is cleared and refilled as well.
	 */
	public void setAudientList(ArrayList<Audient> list) {
		if (mDataList != null) {
			mDataList.clear();
			mDataList.addAll(list);
		} else {
			mDataList = list;
		}
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Audient getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is inflated anew rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_audient,
					parent, false);
			holder = new ViewHolder();
			holder.mAudient_HeadImage = (NetworkImageView) convertView.findViewById(R.id.audient_head);
			// The placeholder image is used both while loading and when loading fails.
			holder.mAudient_HeadImage.setDefaultImageResId(R.drawable.default_image);
			holder.mAudient_HeadImage.setErrorImageResId(R.drawable.default_image);
			holder.mAudient_NickName = (TextView) convertView.findViewById(R.id.audient_nick_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		// A position past the end is clamped to the last item; for example, position 5 with 3
		// items shows item 2.
		Audient audient = mDataList.get(position >= mDataList.size() ? mDataList.size() - 1 : position);
		holder.mAudient_HeadImage.setImageUrl(audient.mUser_pic, VolleyQueue.getImageLoader());
		
		holder.mAudient_NickName.setText(audient.mUser_name);
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView mAudient_HeadImage;// 头像
		TextView mAudient_NickName;// 昵称
	}

}
