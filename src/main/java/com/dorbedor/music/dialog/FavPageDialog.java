/*
 * Shows a near full-screen menu for one song on a favourites page. newInstance stores the song in
 * the arguments and sets the calling page as the target fragment, and onCreateView builds rows
 * whose positions processMenuClick switches on. The favourite action also passes the song to the
 * target page through callbackDelete. The download row's label depends on whether the song is
 * already stored locally.
 */
package com.dorbedor.music.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SimilaritySongActivity;
import com.dorbedor.music.adapter.MusicMenuListAdapater;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.MenuContent;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.fragment.BaseFragmentPage;
import com.dorbedor.music.network.SimpleHttpRequestUtil;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;

public class FavPageDialog extends DialogFragment {

	private View mRootView;
	private MusicMenuListAdapater mListAdapater;
	private ListView mMenuListView;

	private Music mMusic;
	private FragmentActivity mActivity;

	/**
	 * The page of the latest newInstance call. The callback goes to the dialog's target
	 * fragment, which the fragment manager restores with the dialog.
	 */
	private static BaseFragmentPage baseFragment;

	public static FavPageDialog newInstance(Music music, BaseFragmentPage frag) {
		baseFragment = frag;

		FavPageDialog dialog = new FavPageDialog();
		// The request code is never read; only getTargetFragment() is used, and it is cast to
		// BaseFragmentPage.
		dialog.setTargetFragment(frag, 0);
		Bundle bundle = new Bundle();
		// Kept in the arguments, so a recreated dialog still has the song.
		bundle.putSerializable("music", music);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mMusic = (Music) bundle.getSerializable("music");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is reused if onCreateView runs again; initView still rebuilds the rows
		// each time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.dialog_music_menu, container, false);
		}
		initView();
		mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		getDialog().getWindow().setLayout(2000, 2000);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onViewCreated, so the window keeps this size: full screen width by
		// screen height minus the status bar.
		getDialog().getWindow().setLayout(DorbedorApplication.SCREEN_WIDTH,
				DorbedorApplication.SCREEN_HEIGHT - DorbedorApplication.STATUS_HEIGHT);
	}

	private void initView() {
		mMenuListView = (ListView) mRootView.findViewById(R.id.music_menu_list);
		TextView mTv_musicName = (TextView) mRootView.findViewById(R.id.music_menu_music_name);
		ArrayList<MenuContent> list = new ArrayList<MenuContent>();

		if (mMusic.getMusicId() > 0) { // 兼容其他界面调用，此界面需要音乐非空
			mTv_musicName.setText(mMusic.getMusicName());
			mTv_musicName.setText(mMusic.getMusicName());

			// Rows run 0 favourite, 1 download state, 2 share, 3 add to player, 4 similar songs, 5
			// musician page. This order differs from DownloadedPageDialog and must match the cases
			// in processMenuClick.
			if (mMusic.getIsFav() == 0 && User.isLogin()) {
				list.add(new MenuContent(R.drawable.ic_not_favourite, "取消收藏"));
			} else { // will to fav
				list.add(new MenuContent(R.drawable.ic_favourite, "收藏"));
			}

			 // The label only shows the stored state; the click on row 1 checks it again before
			 // downloading.
			 if (DownloadControlProxy.isDownloadedMusic(mMusic)) {
			 list.add(new MenuContent(R.drawable.ic_downloaded, "已缓存到本地"));
			 } else {
				 list.add(new MenuContent(R.drawable.ic_download, "缓存至本地"));
			 }

			list.add(new MenuContent(R.drawable.ic_share, "分享"));
			list.add(new MenuContent(R.drawable.ic_add, "添加到播放器"));
			list.add(new MenuContent(R.drawable.ic__likethis, "看见相似歌曲"));
			list.add(new MenuContent(R.drawable.ic_home, "查看音乐人主页"));

			mListAdapater = new MusicMenuListAdapater(getActivity(), list);
			mMenuListView.setAdapter(mListAdapater);

			mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// The activity is fetched at click time because the share, similar-song and
					// musician actions use it.
					mActivity = getActivity();
					processMenuClick(pos);

				}
			});
		} else {
			mTv_musicName.setVisibility(View.GONE);
		}

	}

	/**
	 * 处理菜单项点击
	 * 
	 * @param pos
	 */
	private void processMenuClick(int pos) {
        Intent similarIntent;

		switch (pos) {
		case 0:
			// Refused attempts return before dismiss(), leaving the menu open.
			if (!User.isLogin()) {
				ToastUtil.shortShowText("此功能需要登录");
				return;
			} else if (!NetUtils.isNetworkAvalible()) {
				ToastUtil.shortShowText(R.string.no_network_tip);
				return;
			} else {
				// Same toggle as the downloaded menu: isFav 1 becomes 0, then doLike(id, true),
				// and the target page receives the song through callbackDelete.
				if (mMusic.getIsFav() == 0) {
					mMusic.setIsFav(1);
					ToastUtil.shortShowText(R.string.unfav_text);
				} else if (mMusic.getIsFav() == 1) {
					mMusic.setIsFav(0);
					ToastUtil.shortShowText(R.string.fav_text);
				}
				SimpleHttpRequestUtil.doLike(mMusic.getMusicId(), mMusic.getIsFav() == 0);
				((BaseFragmentPage) getTargetFragment()).callbackDelete(mMusic);
			}
			break;
		case 1:
			// A song that is already stored only gets a message. Otherwise a download starts only
			// when a network is available.
			if (!DownloadControlProxy.isDownloadedMusic(mMusic)) {
				if (NetUtils.isNetworkAvalible()) {
					DownloadControlProxy.downloadMusic(mMusic);
					ToastUtil.shortShowText("已添加到下载列表");
				} else {
					ToastUtil.shortShowText(R.string.no_network_tip);
				}
			} else {
				ToastUtil.shortShowText("这首歌已经在本地");
			}
			break;
		case 2:
			ShareBoard.shareMusic(mActivity, mMusic);
			break;
		case 3:
			AudioPlayerProxy.addTempleMusicList(mMusic);
			break;
		case 4:
			similarIntent = new Intent();
			  similarIntent.putExtra("music", this.mMusic);
			  similarIntent.setClass(this.mActivity, SimilaritySongActivity.class);
			  this.mActivity.startActivity(similarIntent);
			break;
		case 5:
			Intent intent = new Intent();
			intent.putExtra("musician_id", mMusic.getUserId());
			intent.setClass(mActivity, MusicianHomeActivity.class);
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}
		// Every position reaches this line except refused favourite attempts, including unknown
		// positions through default.
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before any content is attached. The transparent
		// background lets the layout fill the window.
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return dialog;
	}
}
