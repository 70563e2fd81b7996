/*
 * Shows song search results in a pull-to-refresh list, and the hosting SearchActivity drives the
 * paging. The activity is registered as the refresh listener and feeds results back through the
 * public methods: init for a fresh query, appendData for further pages, loadComplete to end the
 * spinner and forbidLoad to stop further pulls. A tap on a row plays that song, and a long press
 * or the row's menu button opens a MusicMenuDialog for it. The public methods touch mListView, so
 * onCreateView must have run before the activity calls them.
 */
package com.dorbedor.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.SearchActivity;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class SearchResultMusicListFragment extends BaseFragment {

    private View                     mRootView;
    private PullToRefreshListView    mListView;
    private MusicListAdapter          mListAdapater;
    private SearchActivity              mSearchActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The host must be a SearchActivity, because it also serves as the refresh listener; any
        // other host makes this cast throw ClassCastException.
        mSearchActivity = (SearchActivity) mActivity;
        // A fresh adapter is made on every onCreateView, so a rebuilt view starts with no rows
        // until init is called again.
        mListAdapater = new MusicListAdapter(mActivity);
        initView(inflater);

        return mRootView;
    }


    private void initView(LayoutInflater inflater) {
        if (mRootView == null) {
            // The layout is inflated with no parent, so no parent layout parameters are applied to
            // the root here.
            mRootView = inflater.inflate(R.layout.fragment_search_result, null);
        }
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.result_listview);
        mListView.setAdapter(mListAdapater);
        // Only a pull upward at the end of the list triggers a refresh, which the activity uses to
        // load the next page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The underlying ListView counts a header row ahead of the data, so data row n
                // arrives as position n+1.
                Music music = mListAdapater.getItem(position-1);
                if (music != null) {
                    // The tapped song goes to AudioPlayerProxy to be played.
                    AudioPlayerProxy.addTempleMusicListThenPlay(music);
                }
            }
        });
        
        // The long-press listener sits on the inner ListView, whose positions also include the
        // header row, so the same minus-one offset applies.
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Music m = mListAdapater.getDataList().get(position - 1);
				if(m != null){
					MusicMenuDialog dialog = MusicMenuDialog.newInstance(m);
					dialog.show(getFragmentManager(), "");
				}
				// Returning true consumes the long press, so no ordinary click is delivered
				// afterwards.
				return true;
			}
		});

        // Pull gestures are passed to SearchActivity, which fetches the next page and calls back
        // into this fragment.
        mListView.setOnRefreshListener(mSearchActivity);

    }


    /**
     * Replaces all results for a new query, jumps back to the top and lets a pull load more again.
     */
    public void init(ArrayList<Music> musicList) {
        mListAdapater.setDataList(musicList);
        mListView.getRefreshableView().setSelection(0);
        // This re-enables pulling in case forbidLoad switched it off during the previous query.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    public void appendData(ArrayList<Music> musicList) {
        // The refresh spinner is not stopped here, so the caller must also call loadComplete after
        // appending.
        mListAdapater.appendDataList(musicList);
    }

    public int dataSize() {
        // The count comes from this adapter, not from the header-wrapped list, so the header row
        // is not included.
        return mListAdapater.getCount();
    }

    public void loadComplete() {
        mListView.onRefreshComplete();
    }

    public void forbidLoad() {
        // DISABLED stops the pull gesture, for example when no more results remain; the next init
        // turns it back on.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }





    class MusicListAdapter extends BaseListViewAdapter<Music> {

        public MusicListAdapter(Context context) {
            super(context);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled view without a holder tag is treated like a missing view and inflated
            // afresh.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();

                convertView = mLayoutInflater.inflate(R.layout.item_normal_music, null);

                viewHolder.mIv_musicPic = (NetworkImageView) convertView
                        .findViewById(R.id.item_list_musiclist_pic);
                // The same placeholder image shows while the picture loads and when loading fails.
                viewHolder.mIv_musicPic.setDefaultImageResId(R.drawable.default_image);
                viewHolder.mIv_musicPic.setErrorImageResId(R.drawable.default_image);

                viewHolder.mTv_musicName = (TextView) convertView
                        .findViewById(R.id.item_list_musiclist_musicname);

                viewHolder.mTv_Songer = (TextView) convertView
                        .findViewById(R.id.item_list_musiclist_songer);

                viewHolder.mBtn_menu = (Button) convertView
                        .findViewById(R.id.item_list_musiclist_menu);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The item is declared final so the menu button's listener below can capture it.
            final Music music = getItem(position);

            // Volley's NetworkImageView drops a pending request for a different URL, so a recycled
            // row does not end up showing the previous song's picture.
            viewHolder.mIv_musicPic.setImageUrl(music.getUserPic(), VolleyQueue.getImageLoader());
            viewHolder.mTv_musicName.setText(music.getMusicName());
            viewHolder.mTv_Songer.setText(music.getUserName());
            // A new listener is set on each bind and replaces the old one, so a recycled row opens
            // the menu for its current song.
            viewHolder.mBtn_menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
					dialog.show(getFragmentManager(), "");
				}
			});

            return convertView;
        }

        /**
         * The holder caches the child views, so findViewById runs only when a row is first
         * inflated.
         */
        class ViewHolder {
            NetworkImageView mIv_musicPic;
            TextView         mTv_musicName;
            TextView         mTv_Songer;
            Button           mBtn_menu;
        }

    }
}
