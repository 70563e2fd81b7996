/*
 * Shows a near full-screen menu for one downloaded song. newInstance puts the song into the
 * argument bundle and remembers the calling page in a static field; onCreate reads the song back,
 * and onCreateView builds the menu rows. Tapping a row runs processMenuClick, whose switch
 * positions must match the order in which initView adds the rows. The delete action also tells the
 * remembered page to drop the song.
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
import com.dorbedor.music.fragment.BaseFragment;
import com.dorbedor.music.network.SimpleHttpRequestUtil;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;

public class DownloadedPageDialog extends DialogFragment {

	private View mRootView;
	private MusicMenuListAdapater mListAdapater;
	private ListView mMenuListView;

	private Music mMusic;
	private FragmentActivity mActivity;

	/**
	 * Shared by all instances, so it always refers to the page from the most recent newInstance
	 * call.
	 */
	private static BaseFragment baseFragment;

	public static DownloadedPageDialog newInstance(Music music, BaseFragment frag) {
		baseFragment = frag;

		DownloadedPageDialog dialog = new DownloadedPageDialog();
		Bundle bundle = new Bundle();
		// The song travels in the arguments, so a dialog that the system recreates still has it.
		bundle.putSerializable("music", music);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// initView reads mMusic without a null check, so the dialog needs these arguments.
			mMusic = (Music) bundle.getSerializable("music");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept and reused if onCreateView runs again; initView still rebuilds
		// the rows each time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.dialog_music_menu, container, false);
		}
		initView();
		// A tap on the root view, outside the list rows, closes the menu.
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

			// Row 0 is the favourite toggle in both branches. The rows after it are 1 share, 2 add
			// to player, 3 musician page, 4 similar songs and 5 delete, matching the cases in
			// processMenuClick.
			if (mMusic.getIsFav() == 0 && User.isLogin()) {
				list.add(new MenuContent(R.drawable.ic_not_favourite, "取消收藏"));
			} else { // will to fav
				list.add(new MenuContent(R.drawable.ic_favourite, "收藏"));
			}

			list.add(new MenuContent(R.drawable.ic_share, "分享"));
			list.add(new MenuContent(R.drawable.ic_add, "添加到播放器"));
			list.add(new MenuContent(R.drawable.ic_home, "查看音乐人主页"));
			list.add(new MenuContent(R.drawable.ic__likethis, "看见相似歌曲"));
			list.add(new MenuContent(R.drawable.ic_download_clear, "删除"));

			mListAdapater = new MusicMenuListAdapater(getActivity(), list);
			mMenuListView.setAdapter(mListAdapater);

			mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// The activity is fetched at click time because the share, musician and
					// similar-song actions use it.
					mActivity = getActivity();
					processMenuClick(pos);

				}
			});
		} else {
			// With no valid id the name is hidden, and the list gets no rows and no click handler.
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
			// A refused favourite returns before dismiss(), so the menu stays open.
			if (!User.isLogin()) {
				ToastUtil.shortShowText("此功能需要登录");
				return;
			} else if (!NetUtils.isNetworkAvalible()) {
				ToastUtil.shortShowText(R.string.no_network_tip);
				return;
			} else {
				// Flips isFav between 0 and 1 and sends the new state: isFav 0 becomes 1, then
				// doLike(id, false). Other values stay unchanged.
				if (mMusic.getIsFav() == 0) {
					mMusic.setIsFav(1);
					ToastUtil.shortShowText(R.string.unfav_text);
				} else if (mMusic.getIsFav() == 1) {
					mMusic.setIsFav(0);
					ToastUtil.shortShowText(R.string.fav_text);
				}
				SimpleHttpRequestUtil.doLike(mMusic.getMusicId(), mMusic.getIsFav() == 0);
			}
			break;
		case 1:
			ShareBoard.shareMusic(mActivity, mMusic);
			break;
		case 2:
			AudioPlayerProxy.addTempleMusicList(mMusic);
			ToastUtil.shortShowText("已添加到播放列表");
			break;
		case 3:
			Intent intent = new Intent();
			intent.putExtra("musician_id", mMusic.getUserId());
			intent.setClass(mActivity, MusicianHomeActivity.class);
			mActivity.startActivity(intent);
			break;
		case 4:
			similarIntent = new Intent();
			  similarIntent.putExtra("music", this.mMusic);
			  similarIntent.setClass(this.mActivity, SimilaritySongActivity.class);
			  this.mActivity.startActivity(similarIntent);
			break;
		case 5:
			DownloadControlProxy.deleteSong(mMusic);
			// Removes the local copy first, then lets the owning fragment drop the song from its
			// list.
			// A dialog the system restored after the process was gone has no page to tell.
			if (baseFragment != null)
				baseFragment.callbackDelete(mMusic);
			break;
		default:
			break;
		}
		// Every case except a refused favourite reaches this line and closes the menu.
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
