/*
 * Shows a list of Music items in a ListView, using a list passed in through the fragment arguments
 * as a serializable ArrayList under the key "music_list". newInstance stores the list, onCreate
 * reads it back into mMusicList, and onCreateView inflates the layout and binds a new adapter to
 * it. setMusicList later pushes new data into that adapter, so it must be called only after
 * onCreateView has run; before then mListAdapater is still null.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.adapter.NoAvatarMusicListListAdapater;
import com.dorbedor.music.entity.Music;

import java.util.ArrayList;

public class NoAvatarMusicListFragment extends BaseFragment {
    
    private View mRootView;
    private ListView mListView;
    private NoAvatarMusicListListAdapater mListAdapater;
    private ArrayList<Music> mMusicList;
    
    public static NoAvatarMusicListFragment newInstance(ArrayList<Music> musicList) {
        Bundle b = new Bundle();
        b.putSerializable("music_list", musicList);
        NoAvatarMusicListFragment f = new NoAvatarMusicListFragment();
        f.setArguments(b);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mMusicList = (ArrayList<Music>) b.getSerializable("music_list");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initView(inflater);
        return mRootView;
    }

    private void initView(LayoutInflater inflater) {
        // mRootView is kept once inflated, so later onCreateView calls reuse the same layout but
        // still build and attach a fresh adapter over the current mMusicList.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_musician_music_list, null);
        }
        mListView = (ListView) mRootView.findViewById(R.id.musiclist_listview);
        mListAdapater = new NoAvatarMusicListListAdapater((BasePlayerActivity) getActivity(), mListView, mMusicList);
        mListView.setAdapter(mListAdapater);
    }
    
    public void setMusicList(ArrayList<Music> musicList) {
        mMusicList = musicList;
        mListAdapater.setMusicList(mMusicList);
    }
}
