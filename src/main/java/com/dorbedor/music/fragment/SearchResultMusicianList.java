/*
 * Lists musician search results with the same paging contract as the song results list:
 * SearchActivity handles pull-to-load and calls init, appendData, loadComplete and forbidLoad. The
 * adapter is created in onCreate and the root view is inflated only once, so loaded rows survive a
 * rebuild of the fragment's view. Unlike the song list, appendData stops the refresh spinner
 * itself. Tapping a row opens MusicianHomeActivity for that musician.
 */
package com.dorbedor.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SearchActivity;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

/**
 * 搜索结果音乐人列表
 */
public class SearchResultMusicianList extends BaseFragment {
    private View                     mRootView;
    private PullToRefreshListView    mListView;
    private MusicianListAdapter          mListAdapater;
    private SearchActivity              mSearchActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SearchActivity; any other host makes this cast throw
        // ClassCastException.
        mSearchActivity = (SearchActivity) mActivity;
        // The adapter is made once per fragment instance, so its rows persist across onCreateView
        // calls.
        mListAdapater = new MusicianListAdapter(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        return mRootView;
    }

    private void initView(LayoutInflater inflater) {
        // The root view and list are looked up only on the first call; later calls reuse them and
        // only rebind the adapter and listeners below.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_search_result, null);
            mListView = (PullToRefreshListView) mRootView.findViewById(R.id.result_listview);
        }
        mListView.setAdapter(mListAdapater);
        // This runs on every onCreateView, so rebuilding the view re-enables pulling even after
        // forbidLoad.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions include the list's header row, so one is subtracted to reach the
                // data index.
                Musician musician = mListAdapater.getItem(position - 1);
                if (musician != null) {
                    Intent intent = new Intent();
                    // The musician's mUserId is passed under the "musician_id" extra for
                    // MusicianHomeActivity to read.
                    intent.putExtra("musician_id", musician.mUserId);
                    intent.setClass(mActivity, MusicianHomeActivity.class);
                    mActivity.startActivity(intent);
                }

            }
        });
        // Pull gestures go to SearchActivity, which loads more musicians and calls appendData or
        // forbidLoad.
        mListView.setOnRefreshListener(mSearchActivity);
    }


    /**
     * Replaces the list for a new search, scrolls to the first row and lets a pull load more again.
     */
    public void init(ArrayList<Musician> musicianList) {
        mListAdapater.setDataList(musicianList);
        // This scrolls the inner list back to its top for the new result set.
        mListView.getRefreshableView().setSelection(0);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    public void appendData(ArrayList<Musician> musicianList) {
        mListAdapater.appendDataList(musicianList);
        // The spinner is stopped here, so after appending a page the caller does not also need to
        // call loadComplete.
        mListView.onRefreshComplete();
    }

    public int dataSize() {
        // This counts only the adapter's rows, not the list's header.
        return mListAdapater.getCount();
    }

    public void loadComplete() {
        mListView.onRefreshComplete();
    }

    public void forbidLoad() {
        // DISABLED turns off the pull gesture until init or a view rebuild sets PULL_FROM_END
        // again.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    class MusicianListAdapter extends BaseListViewAdapter<Musician> {

        public MusicianListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a holder tag is treated as unusable and a new row is
            // inflated.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_normal_musician, null);
                viewHolder.mIv_musicianPic = (NetworkImageView) convertView.findViewById(R.id.item_list_musicianlist_pic);
                viewHolder.mIvLocationIcon = (ImageView) convertView.findViewById(R.id.item_list_musicianlist_location_icon);
                viewHolder.mTv_musicianName = (TextView) convertView.findViewById(R.id.item_list_musicianlist_musicname);
                viewHolder.mTv_musicianGenre = (TextView) convertView.findViewById(R.id.item_list_musicianlist_genre);
                viewHolder.mTv_musicianLocation= (TextView) convertView.findViewById(R.id.item_list_musicianlist_location);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Musician musician = getItem(position);
            // Volley's NetworkImageView cancels any pending load for an older URL, so a reused row
            // shows this musician's picture.
            viewHolder.mIv_musicianPic.setImageUrl(musician.mUserPic, VolleyQueue.getImageLoader());
            viewHolder.mTv_musicianName.setText(musician.mUserName);
            // The genre text comes from getGenreString on the musician.
            viewHolder.mTv_musicianGenre.setText(musician.getGenreString());
            viewHolder.mTv_musicianLocation.setText(musician.mUserLocation);
            // TextUtils.isEmpty is true for both null and "", so the pin icon hides whenever there
            // is no location, while the text view is still set.
            if (TextUtils.isEmpty(musician.mUserLocation)) {
                viewHolder.mIvLocationIcon.setVisibility(View.GONE);
            } else {
                // VISIBLE must be set explicitly, because a recycled row may have been hidden for
                // an earlier musician.
                viewHolder.mIvLocationIcon.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * The holder keeps the five child views, so lookups happen once per inflated row.
         */
        class ViewHolder {
            NetworkImageView mIv_musicianPic;
            TextView         mTv_musicianName;
            TextView         mTv_musicianGenre;
            TextView         mTv_musicianLocation;
            ImageView        mIvLocationIcon;
        }

    }

}
