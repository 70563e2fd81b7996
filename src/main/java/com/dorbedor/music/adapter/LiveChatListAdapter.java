/*
 * Each addMessage appends to the inherited data list and redraws, so messages show in the order
 * they arrive.
 */
package com.dorbedor.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbedor.music.R;

/**
 * Live chat lines, one text row per received message, oldest first.
 */
public class LiveChatListAdapter extends BaseListViewAdapter<String> {

    public LiveChatListAdapter(Context context) {
        super(context);
    }

    public void addMessage(String message) {
        addDataItem(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A recycled row is reused as it is. The text view is looked up again on every call,
        // because no holder is kept.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_live_chat, parent, false);
        }
        tv = (TextView) convertView.findViewById(R.id.item_live_chat_text);
        tv.setText(getItem(position));
        return convertView;
    }
}
