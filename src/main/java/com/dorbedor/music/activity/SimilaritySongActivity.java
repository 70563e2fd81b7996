/*
 * Shows the songs similar to one song passed as the launching intent's "music" extra, over a
 * blurred copy of that song's user picture. Both onResume and onNewIntent run updatePage, which
 * compares the extra's music id with the static mMusic. A new id restarts the loader with a
 * similar-music request, and onLoadFinished parses the JSON into the static mAlSimilaritySong and
 * gives it to the list adapter. Because the song, the list and the blurred bitmap are static, a
 * later instance for the same song redraws from them without a new request. The add-all, cache-all
 * and play-all handlers all act on that same static list.
 */
package com.dorbedor.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.dorbedor.music.R;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.FastBlur;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.view.RecyclingImageView;
import com.dorbedor.music.view.SelectorButton;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 类描述:与xxx相似的歌曲
 */
public class SimilaritySongActivity extends SwipeBackActivity implements
		LoaderManager.LoaderCallbacks<String> {
	private ListView mLvSongList;
	private SimiLaritySongAdapter mSsSongListAdapter;
	/**
	 * Static, so it outlives this activity instance; updatePage compares its id with the incoming
	 * extra to decide whether to reload.
	 */
	private static Music mMusic;
	/**
	 * Last blurred background, kept so the same song's page can be redrawn without fetching the
	 * picture again.
	 */
	private static Bitmap mBBackgroud;
	/**
	 * Parsed similar songs. It is null until a response arrives, and updatePage sets it back to
	 * null when the song changes.
	 */
	private static ArrayList<Music> mAlSimilaritySong;
	private RecyclingImageView mRiBackground;
	private TextView mTvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_similarity_song);
		super.onCreate(savedInstanceState);
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		updatePage();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// initView builds a fresh, empty adapter, so the list stays blank until updatePage refills
		// it from the cache or from the new response.
		initView();
		updatePage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// The args bundle carries the "param_request" built in updatePage, and the loaded body
		// comes back as a string in onLoadFinished.
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// Only non-null data is parsed. A parse that yields null or no songs still replaces
		// mAlSimilaritySong but leaves the adapter showing what it had.
		if (data != null && data != "") {
			mAlSimilaritySong = Music.getMusicListFromJson(data);
			if (mAlSimilaritySong != null && mAlSimilaritySong.size() > 0)
				mSsSongListAdapter.setDataList(mAlSimilaritySong);
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	private void initView() {
		mLvSongList = (ListView) findViewById(R.id.song_lists);
		mRiBackground = (RecyclingImageView) findViewById(R.id.similarity_background);
		mTvTitle = (TextView) findViewById(R.id.titlebar_title);
		mSsSongListAdapter = new SimiLaritySongAdapter(this);
		mLvSongList.setAdapter(mSsSongListAdapter);

	}

	public void onAddAllClick(View view) {
		// While a new song's request is pending, mAlSimilaritySong is null, so this and the other
		// bulk buttons only show the empty-list toast.
		if (mAlSimilaritySong == null || mAlSimilaritySong.size() == 0) {
			ToastUtil.shortShowText("此列表为空");
		} else {
			AudioPlayerProxy.addTempleMusicList(mAlSimilaritySong);
			ToastUtil.shortShowText("已添加到播放列表");
		}
	}

	public void onCacheAllClick(View view) {
		if (mAlSimilaritySong == null || mAlSimilaritySong.size() == 0) {
			ToastUtil.shortShowText("此列表为空");
		} else {
			// The network is checked before anything is queued, so nothing is handed to the
			// download proxy while offline.
			if (NetUtils.isNetworkAvalible()) {
				DownloadControlProxy.downloadMusicList(mAlSimilaritySong);
				ToastUtil.shortShowText("已添加到下载列表");
			} else {
				ToastUtil.shortShowText(R.string.no_network_tip);
			}
		}
	}

	public void onPlayAllClick(View view) {
		if (mAlSimilaritySong == null || mAlSimilaritySong.size() == 0) {
			ToastUtil.shortShowText("此列表为空");
		} else {
			AudioPlayerProxy.addTempleMusicListThenPlay(mAlSimilaritySong);
			ToastUtil.shortShowText("已开始播放");
		}
	}

	public void onBackClick(View view) {
		scrollToFinishActivity();
	}

	public void onMenuClick(View view) {
		// getView sets the row's menu button tag to its Music, so the clicked button carries the
		// song the dialog should act on.
		Music music = (Music) view.getTag();
		if (music != null) {
			MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
			dialog.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * Inner class so its constructor can reach mLvSongList; initView assigns mLvSongList before
	 * creating the adapter, otherwise the listener would be set on null.
	 */
	class SimiLaritySongAdapter extends BaseListViewAdapter<Music> {
		public SimiLaritySongAdapter(Context context) {
			super(context);
			setOnItemClickListener(mLvSongList);
		}

		private void setOnItemClickListener(ListView listview) {
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a row plays just that one song through the temporary-list proxy.
					Music music = getItem(position);
					if (music != null) {
						AudioPlayerProxy.addTempleMusicListThenPlay(music);
					}
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates its layout and caches its child views in a
			// ViewHolder tag, and a reused row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.item_similarity_song_list, parent, false);
				holder.mCiMusicianHead = (CircleImageView) convertView
						.findViewById(R.id.item_list_feed_user_pic);
				holder.mTvMusicName = (TextView) convertView
						.findViewById(R.id.music_name);
				holder.mTvMusicianName = (TextView) convertView
						.findViewById(R.id.music_author);
				holder.mSbMenu = (SelectorButton) convertView
						.findViewById(R.id.song_menu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Music music = getItem(position);
			// The default image is set on every bind, so a recycled row shows the placeholder
			// until its own picture loads.
			holder.mCiMusicianHead
					.setDefaultImageResId(R.drawable.default_image);
			holder.mCiMusicianHead.setImageUrl(music.getUserPic(),
					VolleyQueue.getImageLoader());
			holder.mTvMusicName.setText(music.getMusicName());
			holder.mTvMusicianName.setText(music.getUserName());
			holder.mSbMenu.setTag(music);
			return convertView;
		}

		class ViewHolder {
			CircleImageView mCiMusicianHead;
			TextView mTvMusicName;
			TextView mTvMusicianName;
			SelectorButton mSbMenu;
		}

	}

	private void updatePage() {
		// Example: the page opens for song A, then onNewIntent brings song B; the ids differ, so
		// state is reset and loader 0 restarts. A later resume with B again matches, so the else
		// branch is taken.
		Music music = (Music) getIntent().getSerializableExtra("music");
		if (music != null
				&& (mMusic == null || !mMusic.getMusicId().equals(
						music.getMusicId()))) {
			mMusic = music;
			// The last song's list is not this song's; bulk actions wait for the new answer.
			mAlSimilaritySong = null;
			Bundle args = new Bundle();
			args.putSerializable("param_request",
					ApiRequestManager.getSimilarMusicRequest(
							mMusic.getMusicId(), 1));
			// restartLoader, so that another song (onNewIntent) gets its own answer rather than
			// the first song's again.
			getSupportLoaderManager().restartLoader(0, args, this);
			mTvTitle.setText("与《" + mMusic.getMusicName() + "》相似的歌曲");
			// The background picture is fetched separately through Volley at full size (0 for both
			// maximum dimensions means no downscaling). It is then blurred and stored in the
			// static field for reuse.
			VolleyQueue.getImageRequestQueue().add(
					new ImageRequest(music.getUserPic(),
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap bmp) {
									mBBackgroud = FastBlur
											.doBlur(bmp, 50, false);
									mRiBackground.setImageBitmap(mBBackgroud);
								}

							}, 0, 0, Bitmap.Config.ARGB_8888, null));
		} else {
			// Same song, so nothing is requested. If a response was already cached, the list,
			// title and background are redrawn from the statics; if not, onLoadFinished fills the
			// list when it arrives.
			if (mAlSimilaritySong != null) {
				mSsSongListAdapter.setDataList(mAlSimilaritySong);
				mTvTitle.setText("与《" + mMusic.getMusicName() + "》相似的歌曲");
				mRiBackground.setImageBitmap(mBBackgroud);
			}
		}
	}

}
