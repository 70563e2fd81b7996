/*
 * Shows a list of Musician items taken from the arguments bundle under "musician_list" and set on
 * a MusicianListListAdapater. The root view and list view are found once, but each onCreateView
 * builds a new adapter from the current mMusicianList. updateDataList refills the existing adapter
 * without touching that field.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.adapter.MusicianListListAdapater;
import com.dorbedor.music.entity.Musician;

import java.util.ArrayList;

/**
 * 音乐人列表
 * 
 */
public class MusicianListFragment extends BaseFragment {

	private ListView mListView;
	private MusicianListListAdapater mListAdapater;
	private ArrayList<Musician> mMusicianList;
	private View mRootView;
	private Button mBtn_share;

	public static MusicianListFragment newInstance(ArrayList<Musician> musicianList) {
		Bundle b = new Bundle();
		b.putSerializable("musician_list", musicianList);
		MusicianListFragment f = new MusicianListFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Does nothing until onCreateView has created the adapter.
	 */
	public void updateDataList(ArrayList<Musician> musicianList) {
		if (mListAdapater != null) {
			mListAdapater.setMusicList(musicianList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			mMusicianList = (ArrayList<Musician>) b.getSerializable("musician_list");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater);

		return mRootView;
	}

	private void initView(LayoutInflater inflater) {
		// The list view is looked up only together with the first inflation, so later calls reuse
		// the same ListView with a new adapter.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_musician_list, null);
			mListView = (ListView) mRootView.findViewById(R.id.musicianlist_listview);
		}

		//自定义-音乐人列表适配器
		mListAdapater = new MusicianListListAdapater((BasePlayerActivity) mActivity, mMusicianList, mListView);
		mListView.setAdapter(mListAdapater);
	}
}
