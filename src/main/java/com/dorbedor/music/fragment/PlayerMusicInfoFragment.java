/*
 * Shows the track that is playing in one of two layouts: a music layout with a seek bar,
 * previous/next and a menu, or a radio layout with a remaining-time bar, delete and skip. Playback
 * events arrive through PlayerListener and redraw the layout chosen by
 * BasePlayerActivity.getPlayerType(). Click handlers read the current track from AudioPlayerProxy
 * and toggle playback, download, share or open the musician page. Favourite and delete requests go
 * out as HttpLoader loaders, and their results return to onLoadFinished. Views are inflated once
 * and kept until onDestroyView, and skip or delete on the radio asks the activity for another page
 * of tracks once fewer than 8 remain.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.core.PlayerListener;
import com.dorbedor.music.dialog.PlayerMenuDialog;
import com.dorbedor.music.dialog.ShareBoard;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.volley.VolleyQueue;

/**
 * Serves as both the player listener and the loader callback, so this same instance is passed to
 * every restartLoader call it makes on its own LoaderManager.
 */
public class PlayerMusicInfoFragment extends BaseFragment implements
		PlayerListener, LoaderManager.LoaderCallbacks<String> {
	/**
	 * 非暂停
	 */
	private static final boolean PLAY_BUTTON_PLAYING = false;

	/**
	 * 暂停状态
	 */
	private static final boolean PLAY_BUTTON_PAUSE = true;
	private RelativeLayout mRlMusicPlayerViewRoot;
	private CircleImageView mCiMusicianHeadImage;

	private Button mBtnMusicFavorite;
	private Button mBtnMusicDownload;
	private Button mBtnMusicShare;
	private Button mBtnMusicMenu;
	private SeekBar mSbMusicProgress;
	private TextView mTvMusicPlayCurrentTime;
	private TextView mTvMusicTotalTime;
	private Button mBtnMusicNext;

	private RelativeLayout mRlRadioPlayerViewRoot;
	private NetworkImageView mNiRadioMusicianHeadImage;

	private CheckBox mBtnRadioplay;

	private TextView mTvRadioMusicName;
	private TextView mTvRadioMusicianName;

	private Button mBtnRadiohome;
	private Button mBtnRadiodownLoad;
	private Button mBtnRadioshare;

	private ProgressBar mPbRadioProgress;
	private TextView mTvRadioMusicTotalTime;
	private Button mBtnRadiodelete;
	private Button mBtnRadiofavorite;

	private Button mBtnMusicPre;
	private CheckBox mBtnMusicPlay;

	private Button mBtnRadionext;

	// ====================base=====================

	private ViewGroup mRootView;

	/**
	 * Set while the user drags the seek bar; onProgress leaves the bar alone during the drag so
	 * the thumb does not jump back under the finger.
	 */
	private boolean mIsTouching;

	/**
	 * Last track read from AudioPlayerProxy; each handler reloads it before use, and the favourite
	 * handlers change its isFav flag locally before the server answers.
	 */
	private Music mMusic;
	private TextView mTv_playerNoSong;

	/**
	 * Ids for loaders on this fragment's own LoaderManager; onLoadFinished picks the toast and the
	 * icon by id.
	 */
	private static final int LOADER_ID_RADIO_LIKE = 0;
	private static final int LOADER_ID_RADIO_DISLIKE = 1;
	private static final int LOADER_ID_RADIO_DELETE = 3;
	private static final int LOADER_ID_MUSIC_LIKE = 4;
	private static final int LOADER_ID_MUSIC_DISLIKE = 5;

	/**
	 * True between onResume and onPause; music-mode progress updates are drawn only while it is
	 * set.
	 */
	private boolean mIsShowing;
	/**
	 * Next page number to request for each radio id, starting at 1 and raised after each refill
	 * request; being static, the counts carry over to later fragment instances, and the radio id
	 * used as index must be below 8.
	 */
	public static int[] radioMore = { 1, 1, 1, 1, 1, 1, 1, 1 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the views already built in initView when mRootView is still set.
		initView(inflater, container);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the root here makes the next onCreateView inflate and wire a fresh layout.
		mRootView = null;
	}

	@Override
	public void onResume() {
		// Both avatars are sized to half the screen width on every resume, e.g. 1080 px wide gives
		// 540 x 540.
		mCiMusicianHeadImage.getLayoutParams().height = DorbedorApplication.SCREEN_WIDTH / 2;
		mCiMusicianHeadImage.getLayoutParams().width = DorbedorApplication.SCREEN_WIDTH / 2;
		mNiRadioMusicianHeadImage.getLayoutParams().height = DorbedorApplication.SCREEN_WIDTH / 2;
		mNiRadioMusicianHeadImage.getLayoutParams().width = DorbedorApplication.SCREEN_WIDTH / 2;
		super.onResume();
		// Turned off again in onPause.
		mIsShowing = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsShowing = false;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// Inflation and listener wiring happen only once per view lifetime; showMusicPlayerPage
		// below runs on every call.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_musicplayer_musicinfo, container, false);

			mTv_playerNoSong = (TextView) mRootView
					.findViewById(R.id.player_no_song);

			// ==========music
			mRlMusicPlayerViewRoot = (RelativeLayout) mRootView
					.findViewById(R.id.musicplayer_viewroot);
			mCiMusicianHeadImage = (CircleImageView) mRootView
					.findViewById(R.id.music_player_music_info_pic);
			// An alpha of 4 out of 255 gives a 4 px border that is almost transparent.
			mCiMusicianHeadImage.setBorderColor(Color.argb(4, 0, 0, 0));
			mCiMusicianHeadImage.setBorderWidth(4);

			mBtnMusicFavorite = (Button) mRootView
					.findViewById(R.id.music_player_music_info_like_btn);
			mBtnMusicDownload = (Button) mRootView
					.findViewById(R.id.music_player_music_info_download_btn);
			mBtnMusicShare = (Button) mRootView
					.findViewById(R.id.music_player_music_info_share_btn);
			mBtnMusicMenu = (Button) mRootView
					.findViewById(R.id.music_player_music_info_more);
			mSbMusicProgress = (SeekBar) mRootView
					.findViewById(R.id.music_player_music_info_seekbar);
			mTvMusicPlayCurrentTime = (TextView) mRootView
					.findViewById(R.id.music_player_music_info_played_time);
			mTvMusicTotalTime = (TextView) mRootView
					.findViewById(R.id.music_player_music_info_total_time);
			mBtnMusicNext = (Button) mRootView
					.findViewById(R.id.music_player_music_controler_next_btn);

			// ========radio
			mRlRadioPlayerViewRoot = (RelativeLayout) mRootView
					.findViewById(R.id.radioplayer_viewroot);
			mNiRadioMusicianHeadImage = (NetworkImageView) mRootView
					.findViewById(R.id.musician_head_image);

			mBtnRadioplay = (CheckBox) mRootView.findViewById(R.id.btn_play);
			mTvRadioMusicName = (TextView) mRootView
					.findViewById(R.id.music_name);

			mTvRadioMusicianName = (TextView) mRootView
					.findViewById(R.id.musician_name);

			mBtnRadiohome = (Button) mRootView.findViewById(R.id.music_home);
			mBtnRadiodownLoad = (Button) mRootView
					.findViewById(R.id.music_download);
			mBtnRadioshare = (Button) mRootView
					.findViewById(R.id.music_share_test);

			mPbRadioProgress = (ProgressBar) mRootView
					.findViewById(R.id.fm_controler_play_progress);
			mTvRadioMusicTotalTime = (TextView) mRootView
					.findViewById(R.id.music_totaltime);
			mBtnRadiodelete = (Button) mRootView.findViewById(R.id.radio_delete);

			mBtnRadiofavorite = (Button) mRootView.findViewById(R.id.radio_like);

			mBtnMusicPre = (Button) mRootView
					.findViewById(R.id.music_player_music_controler_pre_btn);
			mBtnMusicPlay = (CheckBox) mRootView
					.findViewById(R.id.music_player_music_controler_play_btn);
			mBtnRadionext = (Button) mRootView.findViewById(R.id.radio_next);

			mBtnMusicFavorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Login is checked before network, so a logged-out user with no network sees
					// only the login toast.
					if (!User.isLogin())// 判载登陆
					{
						ToastUtil.shortShowText("请先登录");
					} else if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic == null) {
							ToastUtil.shortShowText("当前没有歌曲播放");
						} else if (1 == mMusic.getIsFav().intValue()) {
							Bundle args = new Bundle();
							args.putSerializable(
									"param_request",
									ApiRequestManager.getDoLikeRequest(mMusic
											.getMusicId()));
							// restartLoader drops any earlier request that used the same id, so
							// only the latest tap under each id delivers a result.
							getLoaderManager().restartLoader(
									LOADER_ID_MUSIC_DISLIKE, args,
									PlayerMusicInfoFragment.this);
							mMusic.setIsFav(0);
						} else if (mMusic.getIsFav().intValue() == 0) {
							Bundle args = new Bundle();
							args.putSerializable("param_request",
									ApiRequestManager
											.getCancelLikeRequest(mMusic
													.getMusicId()));
							getLoaderManager().restartLoader(
									LOADER_ID_MUSIC_LIKE, args,
									PlayerMusicInfoFragment.this);
							mMusic.setIsFav(1);
						}
					}
				}
			});

			mBtnMusicShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic != null) {
							ShareBoard.shareMusic(mActivity, mMusic);
						} else {
							ToastUtil.shortShowText("当前没有歌曲正在播放");
						}
					}
				}
			});

			mBtnMusicDownload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic != null) {
							// An already downloaded track is not queued again; otherwise the
							// download is handed to DownloadControlProxy.
							if (DownloadControlProxy.isDownloadedMusic(mMusic)) {
								ToastUtil.shortShowText("这首歌已经下载了");
							} else {
								DownloadControlProxy.downloadMusic(mMusic);
								ToastUtil.shortShowText("添加到下载");
							}
						} else {
							ToastUtil.shortShowText("当前没有歌曲播放");
						}
					}
				}
			});

			mBtnMusicMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
					if (mMusic != null) {
						PlayerMenuDialog dialog = PlayerMenuDialog
								.newInstance(mMusic);
						// Opens the menu dialog for the current track with an empty fragment tag.
						dialog.show(getFragmentManager(), "");
					} else {
						ToastUtil.shortShowText("当前没有歌曲播放");
					}
				}
			});

			mSbMusicProgress
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							mIsTouching = false;
							// The seek position is the bar's progress value, the same scale that
							// onProgress writes (per times 100).
							AudioPlayerProxy.seekTo(seekBar.getProgress());
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							mIsTouching = true;
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

						}
					});

			mBtnMusicPre.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Has no network or null-track check; AudioPlayerProxy handles the move.
					AudioPlayerProxy.prev(true);
				}
			});

			// On the radio layout, tapping the avatar works like the play button.
			mNiRadioMusicianHeadImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AudioPlayerProxy.toggle();
				}
			});
			mBtnMusicPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AudioPlayerProxy.toggle();
				}
			});

			mBtnMusicNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AudioPlayerProxy.next(true);
				}
			});

			mBtnRadiohome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic != null) {
							Intent intent = new Intent();
							// Passes the track's user id to the musician page as the "musician_id"
							// extra.
							intent.putExtra("musician_id", mMusic.getUserId());
							intent.setClass(mActivity,
									MusicianHomeActivity.class);
							mActivity.startActivity(intent);
						} else {
							ToastUtil.shortShowText("当前没有歌曲播放");
						}
					}
				}
			});

			mBtnRadiodownLoad.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic != null) {
							if (DownloadControlProxy.isDownloadedMusic(mMusic)) {
								ToastUtil.shortShowText("这首歌已经下载了");
							} else {
								DownloadControlProxy.downloadMusic(mMusic);
								ToastUtil.shortShowText("添加到下载");
							}
						} else {
							ToastUtil.shortShowText("当前没有歌曲播放");
						}
					}
				}
			});

			mBtnRadioshare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic != null) {
							ShareBoard.shareMusic(mActivity, mMusic);
						} else {
							ToastUtil.shortShowText("当前没有歌曲播放");
						}
					}
				}
			});

			mBtnRadiodelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic == null) {
							ToastUtil.shortShowText("当前没有歌曲播放");
						} else {

							// The track is captured before next() moves the player on, so the
							// removal and the delete request target the track that was playing.
							Music music = AudioPlayerProxy
									.getCurrentPlayingMusic();
							AudioPlayerProxy.next(false);
							AudioPlayerProxy.removeMusicFromPlayList(music);
							Bundle args = new Bundle();
							// The delete request carries the track id and the current radio id.
							args.putSerializable("param_request",
									ApiRequestManager.getDelRadioMusicRequest(
											mMusic.getMusicId(),
											BasePlayerActivity
													.getCurrentRadioId()));
							getLoaderManager()
									.restartLoader(LOADER_ID_RADIO_DELETE,
											args, PlayerMusicInfoFragment.this);
							// Refill threshold: fewer than 8 tracks left in the play list triggers
							// a request for another page.
							if (AudioPlayerProxy.getPlayList().size() < 8) {
								Bundle radioArgs = new Bundle();
								int radioType = BasePlayerActivity
										.getCurrentRadioId();
								radioArgs.putSerializable(
										"param_request",
										ApiRequestManager.getRadioRequest(radioType,
												radioMore[radioType]));
								// Runs on the activity's LoaderManager with the activity as
								// callback, so id 4 there is separate from LOADER_ID_MUSIC_LIKE on
								// this fragment.
								BasePlayerActivity
										.getInstance()
										.getSupportLoaderManager()
										.restartLoader(LOADER_ID_MUSIC_LIKE,
												radioArgs,
												BasePlayerActivity.getInstance());
								// Raised after sending, so radio 2's first refill asks for page 1
								// and the next one asks for page 2.
								radioMore[radioType]++;
							}
						}
					}
				}
			});

			// Same toggle pattern as the music favourite button, using the radio loader ids so
			// onLoadFinished updates the radio icon.
			mBtnRadiofavorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!User.isLogin())// 判载登陆
					{
						ToastUtil.shortShowText("请先登录");
					} else if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						mMusic = AudioPlayerProxy.getCurrentPlayingMusic();
						if (mMusic == null) {
							ToastUtil.shortShowText("当前没有歌曲播放");
						} else if (1 == mMusic.getIsFav().intValue()) {
							Bundle args = new Bundle();
							args.putSerializable(
									"param_request",
									ApiRequestManager.getDoLikeRequest(mMusic
											.getMusicId()));
							getLoaderManager().restartLoader(
									LOADER_ID_RADIO_DISLIKE, args,
									PlayerMusicInfoFragment.this);
							mMusic.setIsFav(0);
						} else if (mMusic.getIsFav().intValue() == 0) {
							Bundle args = new Bundle();
							args.putSerializable("param_request",
									ApiRequestManager
											.getCancelLikeRequest(mMusic
													.getMusicId()));
							getLoaderManager().restartLoader(
									LOADER_ID_RADIO_LIKE, args,
									PlayerMusicInfoFragment.this);
							mMusic.setIsFav(1);
						}
					}
				}
			});

			// Skips to the next track and drops the current one from the local play list; no
			// delete request is sent to the server.
			mBtnRadionext.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {

					Music music = AudioPlayerProxy.getCurrentPlayingMusic();
					AudioPlayerProxy.next(true);
					AudioPlayerProxy.removeMusicFromPlayList(music);
					if (AudioPlayerProxy.getPlayList().size() < 8) {
						Bundle radioArgs = new Bundle();
						int radioType = BasePlayerActivity.getCurrentRadioId();
						radioArgs.putSerializable(
								"param_request",
								ApiRequestManager.getRadioRequest(radioType,
										radioMore[radioType]));
						BasePlayerActivity
								.getInstance()
								.getSupportLoaderManager()
								.restartLoader(LOADER_ID_MUSIC_LIKE, radioArgs,
										BasePlayerActivity.getInstance());
						radioMore[radioType]++;
					}
				}
			});

			// The checkbox state is not set here; onPlay, onMusicPause and onContinuePlay set it
			// as the player reports.
			mBtnRadioplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AudioPlayerProxy.toggle();
				}
			});
		}

		// Runs on every onCreateView, so a reused view starts again on the music layout whatever
		// the player type.
		showMusicPlayerPage();
	}

	/**
	 * Each child is made visible one by one because showNullPage hides the music children
	 * individually.
	 */
	public void showMusicPlayerPage() {
		// Does nothing before the fragment is attached, when mActivity is still null.
		if (mActivity != null) {
			mRlMusicPlayerViewRoot.setVisibility(View.VISIBLE);
			final int len = mRlMusicPlayerViewRoot.getChildCount();
			for (int i = 0; i < len; i++) {
				mRlMusicPlayerViewRoot.getChildAt(i).setVisibility(
						View.VISIBLE);
			}
			mRlRadioPlayerViewRoot.setVisibility(View.GONE);
			final int radioLen = mRlRadioPlayerViewRoot.getChildCount();
			for (int i = 0; i < radioLen; i++) {
				mRlRadioPlayerViewRoot.getChildAt(i).setVisibility(View.GONE);
			}
			mTv_playerNoSong.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of showMusicPlayerPage: hides the music layout and its children, shows the radio one,
	 * and hides the no-song text.
	 */
	public void showRadioPlayerPage() {
		if (mActivity != null) {
			mRlMusicPlayerViewRoot.setVisibility(View.GONE);
			final int len = mRlMusicPlayerViewRoot.getChildCount();
			for (int i = 0; i < len; i++) {
				mRlMusicPlayerViewRoot.getChildAt(i).setVisibility(View.GONE);
			}
			mRlRadioPlayerViewRoot.setVisibility(View.VISIBLE);
			final int radioLen = mRlRadioPlayerViewRoot.getChildCount();
			for (int i = 0; i < radioLen; i++) {
				mRlRadioPlayerViewRoot.getChildAt(i).setVisibility(View.VISIBLE);
			}
			mTv_playerNoSong.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示音乐详情
	 * 
	 * @param music
	 */
	public void showMusicInfo(Music music) {
		if (mActivity != null) {// 电台界面
			// Only the layout for the current player type is updated; any other type leaves the
			// views unchanged.
			if (BasePlayerActivity.PLAYER_TYPE_RADIO == BasePlayerActivity.getPlayerType()) {
				mTvRadioMusicName.setText(music.getMusicName());
				mTvRadioMusicianName.setText(music.getUserName());
				mNiRadioMusicianHeadImage.setImageUrl(music.getUserPic(),
						VolleyQueue.getImageLoader());

				// The empty heart shows only when isFav is 0 and the user is logged in, so
				// logged-out users always see the filled icon.
				if ((music.getIsFav().intValue() == 0) && User.isLogin()) {
					mBtnRadiofavorite
							.setBackgroundResource(R.drawable.ic_not_favourite);
				} else {
					mBtnRadiofavorite
							.setBackgroundResource(R.drawable.ic_favourite_on);
				}

				if (DownloadControlProxy.isDownloadedMusic(music)) {
					mBtnRadiodownLoad
							.setBackgroundResource(R.drawable.ic_downloaded);
				} else {
					mBtnRadiodownLoad
							.setBackgroundResource(R.drawable.ic_download_on);
				}

				// A new track resets the bar to 0 until the next onProgress call.
				if (mPbRadioProgress != null) {
					mPbRadioProgress.setProgress(0);
				}
			} else if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC) {
				mCiMusicianHeadImage.setImageUrl(music.getUserPic(),
						VolleyQueue.getImageLoader());

				if ((music.getIsFav().intValue() == 0) && User.isLogin()) {
					mBtnMusicFavorite
							.setBackgroundResource(R.drawable.ic_not_favourite);
				} else {
					mBtnMusicFavorite
							.setBackgroundResource(R.drawable.ic_favourite_on);
				}

				if (DownloadControlProxy.isDownloadedMusic(music)) {
					mBtnMusicDownload
							.setBackgroundResource(R.drawable.ic_downloaded);
				} else {
					mBtnMusicDownload
							.setBackgroundResource(R.drawable.ic_download_on);
				}

				// The music layout also resets the elapsed time to "00:00".
				if (mSbMusicProgress != null) {
					mSbMusicProgress.setProgress(0);
					mTvMusicPlayCurrentTime.setText(toTime((long) 0));
				}
			}
		}
	}

	/**
	 * 进度条 拖动timer
	 */
	@Override
	public void onProgress(float per, long playTime) {
		if (mActivity != null) {
			// per is the played fraction, scaled to a percentage, e.g. 0.375 gives 37.
			int progress = (int) (per * 100);
			if (BasePlayerActivity.PLAYER_TYPE_RADIO == BasePlayerActivity.getPlayerType()) {
				if (mPbRadioProgress != null) {
					mPbRadioProgress.setProgress(progress);
				}
				// Radio shows time remaining: per 0.25 with playTime 200000 gives 150000 ms, shown
				// as "02:30".
				mTvRadioMusicTotalTime.setText(toTime((int) ((1 - per) * playTime)));
			} else if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC
					&& mIsShowing == true) {
				if (!mIsTouching) {
					if (mSbMusicProgress != null) {
						mSbMusicProgress.setProgress(progress);
					}
				}
				// Music shows elapsed time: per 0.5 with playTime 200000 gives "01:40".
				mTvMusicPlayCurrentTime.setText(toTime((long) (per * playTime)));
			}
		}
	}

	@Override
	public void onBuffing(int percent) {

	}

	/**
	 * 设置音乐总时长
	 */
	@Override
	public void onPlay(Music music) {
		if (mActivity != null) {
			if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC) {
				// Unchecked means playing; onMusicPause sets the box back to checked.
				if (mBtnMusicPlay != null && mBtnMusicPlay.isChecked()) {
					mBtnMusicPlay.setChecked(false);
				}
				// A track with no duration shows "--" in place of a time.
				if (music.getPlayTime() == null) {
					mTvMusicTotalTime.setText("--");
				} else {
					mTvMusicTotalTime
							.setText(toTime(music.getPlayTime().intValue()));
				}
			} else if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_RADIO) {

				if (music.getPlayTime() == null) {
					mTvRadioMusicTotalTime.setText("--");
				} else {
					mTvRadioMusicTotalTime
							.setText(toTime(music.getPlayTime().intValue()));
				}
				if (mBtnRadioplay != null && mBtnRadioplay.isChecked()) {
					mBtnRadioplay.setChecked(false);
				}
			}
		}
	}

	@Override
	public void onMusicPause() {
		// Unlike onPlay this has no mActivity check; it only checks each checkbox for null before
		// setting it to the paused, checked state.
		if (BasePlayerActivity.PLAYER_TYPE_RADIO == BasePlayerActivity.getPlayerType()) {
			if (mBtnRadioplay != null && !mBtnRadioplay.isChecked()) {
				mBtnRadioplay.setChecked(true);
			}
		} else if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC) {
			if (mBtnMusicPlay != null && !mBtnMusicPlay.isChecked()) {
				mBtnMusicPlay.setChecked(true);
			}

		}

	}

	/**
	 * 设置至播放状态
	 */
	@Override
	public void onContinuePlay() {
		// Returns the checkbox of the current layout to the playing, unchecked state after a
		// resume.
		if (BasePlayerActivity.PLAYER_TYPE_RADIO == BasePlayerActivity.getPlayerType()) {
			if (mBtnRadioplay != null && mBtnRadioplay.isChecked()) {
				mBtnRadioplay.setChecked(false);
			}
		} else if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC) {
			if (mBtnMusicPlay != null && mBtnMusicPlay.isChecked()) {
				mBtnMusicPlay.setChecked(false);
			}

		}

	}

	@Override
	public void onIdle() {

	}

	@Override
	public void onOneSongComplete() {

	}

	// 当歌单中没有歌曲时呈现
	public void showNullPage(boolean doesExist) {
		// With doesExist true, the music layout is shown and then all its children are hidden,
		// leaving only the no-song text and the avatar with a placeholder image.
		if (mActivity != null) {
			if (doesExist) {
				showMusicPlayerPage();
				// This must come after showMusicPlayerPage, which makes every child visible.
				final int len = mRlMusicPlayerViewRoot.getChildCount();
				for (int i = 0; i < len; i++) {
					mRlMusicPlayerViewRoot.getChildAt(i).setVisibility(
							View.GONE);
				}
				mTv_playerNoSong.setVisibility(View.VISIBLE);
				// The avatar is made visible again after the loop hid it, so the placeholder
				// picture shows beside the no-song text.
				mCiMusicianHeadImage.setVisibility(View.VISIBLE);
				mCiMusicianHeadImage
						.setImageResource(R.drawable.player_null_avatar);
			} else if (BasePlayerActivity.getPlayerType() == BasePlayerActivity.PLAYER_TYPE_MUSIC) {
			} else if (BasePlayerActivity.PLAYER_TYPE_RADIO == BasePlayerActivity.getPlayerType()) {
			}
		}
	}

	@Override
	public Loader<String> onCreateLoader(int loaderId, Bundle args) {
		// Every loader is an HttpLoader built from the bundle's "param_request" entry, whatever
		// its id.
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// When data is null there is no toast and no icon change, but the isFav flag flipped at
		// click time stays as it is.
		if (data != null) {
			if (loader.getId() == LOADER_ID_RADIO_DELETE) {
				ToastUtil.shortShowText("删除成功");
			} else if (loader.getId() == LOADER_ID_RADIO_LIKE) {
				// The LIKE ids, sent when isFav was 0, show R.string.unfav_text with the filled
				// icon; the DISLIKE ids show R.string.fav_text with the empty icon.
				ToastUtil.shortShowText(R.string.unfav_text);
				mBtnRadiofavorite
						.setBackgroundResource(R.drawable.ic_favourite_on);
			} else if (loader.getId() == LOADER_ID_RADIO_DISLIKE) {
				ToastUtil.shortShowText(R.string.fav_text);
				mBtnRadiofavorite
						.setBackgroundResource(R.drawable.ic_not_favourite);
			} else if (loader.getId() == LOADER_ID_MUSIC_LIKE) {
				ToastUtil.shortShowText(R.string.unfav_text);
				mBtnMusicFavorite
						.setBackgroundResource(R.drawable.ic_favourite_on);
			} else if (loader.getId() == LOADER_ID_MUSIC_DISLIKE) {
				ToastUtil.shortShowText(R.string.fav_text);
				mBtnMusicFavorite
						.setBackgroundResource(R.drawable.ic_not_favourite);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}

	/**
	 * Converts milliseconds to a zero-padded "mm:ss" string, e.g. 125000 becomes 125 s, or 2 min 5
	 * s, shown as "02:05"; minutes are not capped at 59.
	 */
	public String toTime(long time) {
		time /= 1000;
		long minute = time / 60;
		long second = time % 60;
		return String.format("%02d:%02d", minute, second);
	}

}
