/*
 * Keeps the rows in one ArrayList that getCount, getItem and getItemId read. Every mutator calls
 * notifyDataSetChanged right after changing it, so the list view redraws. Subclasses supply
 * getView and read their rows through getItem and mLayoutInflater.
 */
package com.dorbedor.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one data list; subclasses only build the rows in getView.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected LayoutInflater mLayoutInflater;
    /**
     * The list starts empty and is never null, because setDataList turns null into a new list.
     */
    protected ArrayList<T> mDataList = new ArrayList<T>();

    public BaseListViewAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Shows the given list itself (an ArrayList is kept, not copied, so a caller that changes it and
     * calls notifyDataSetChanged sees the change); null shows no rows.
     */
    public void setDataList(List<T> list) {
        if (list == null) {
            mDataList = new ArrayList<T>();
        } else if (list instanceof ArrayList) {
            mDataList = (ArrayList<T>) list;
        } else {
            mDataList = new ArrayList<T>(list);
        }
        notifyDataSetChanged();
    }

    public void appendDataList(ArrayList<T> list) {
        // Existing rows are kept: for example, 20 rows plus 10 appended show 30.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataItem(T item) {
        mDataList.add(item);
        notifyDataSetChanged();
    }

    /**
     * The list the rows are drawn from; changes to it show after notifyDataSetChanged.
     */
    public ArrayList<T> getDataList() {
        return mDataList;
    }

    /**
     * Same as getDataList; both names are called.
     */
    public ArrayList<T> gettDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        // For example, position 5 on a 5-row list returns null instead of throwing.
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position, not the item, when the
        // list changes.
        return position;
    }
}
