/*
 * Shows the fixed menu given at construction. Each row inflates item_music_menu once, caches its
 * icon and label views in a ViewHolder stored as the view's tag, and fills them from the
 * MenuContent at that position.
 */
package com.dorbedor.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.MenuContent;

import java.util.ArrayList;

/**
 * Rows of the song menu dialogs: an icon and a label per MenuContent.
 */
public class MusicMenuListAdapater extends BaseListViewAdapter<MenuContent> {

    public MusicMenuListAdapater(Context context, ArrayList<MenuContent> list) {
        super(context);
        setDataList(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder, so the two findViewById lookups happen only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_music_menu, parent, false);
            holder.mIv_icon = (ImageView) convertView.findViewById(R.id.item_music_menu_icon);
            holder.mTv_label = (TextView) convertView.findViewById(R.id.item_music_menu_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuContent content = getItem(position);
        holder.mIv_icon.setImageResource(content.mResourceId);
        holder.mTv_label.setText(content.mLable);
        return convertView;
    }

    /**
     * The holder is static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        ImageView mIv_icon;
        TextView mTv_label;
    }
}
