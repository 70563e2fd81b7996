/*
 * Draws each chart row from a TopList. The picture loads through the shared Volley ImageLoader
 * into a NetworkImageView, the title and description are plain text, and the views are cached in a
 * ViewHolder tag.
 */
package com.dorbedor.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.entity.TopList;
import com.dorbedor.music.volley.VolleyQueue;

/**
 * Chart list rows: picture, title and description of each TopList.
 */
public class TopListListAdapter extends BaseListViewAdapter<TopList> {

    public TopListListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_toplist, parent, false);
            holder.mIv_pic = (NetworkImageView) convertView.findViewById(R.id.item_toplist_pic);
            // The default is set once per inflated row and is shown while the picture is loading.
            holder.mIv_pic.setDefaultImageResId(R.drawable.default_image);
            holder.mTv_title = (TextView) convertView.findViewById(R.id.item_toplist_title);
            holder.mTv_desc = (TextView) convertView.findViewById(R.id.item_toplist_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopList topList = getItem(position);
        // Setting a new URL on a recycled row replaces the request the row had pending, so an
        // earlier row's picture does not land in the reused row.
        holder.mIv_pic.setImageUrl(topList.mPicUrl, VolleyQueue.getImageLoader());
        holder.mTv_title.setText(topList.mTitle);
        holder.mTv_desc.setText(topList.mDesc);
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView mIv_pic;
        TextView mTv_title;
        TextView mTv_desc;
    }
}
