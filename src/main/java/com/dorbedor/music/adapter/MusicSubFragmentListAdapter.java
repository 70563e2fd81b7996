/*
 * Gives the music tab's adapters the data list handling of BaseListViewAdapter. Its getView
 * returns the recycled view unchanged, or null when none is given.
 */
package com.dorbedor.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the list adapters of the music tab's pages (radio, feed, recommend). Subclasses call
 * super.getView and discard the result, so the base builds no row.
 */
public class MusicSubFragmentListAdapter<T> extends BaseListViewAdapter<T> {

    public MusicSubFragmentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
