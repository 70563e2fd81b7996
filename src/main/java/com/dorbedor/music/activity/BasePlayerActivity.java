/*
 * Base screen for activities that carry the slide-up music player: a collapsed control bar with
 * play and next buttons, and a panel that expands into a two-page pager, where page 0 shows song
 * info and page 1 the play list. onCreate builds the views, registers for playback callbacks and
 * notification broadcasts, and binds the player and download services; the player service is
 * handed on to AudioPlayerProxy. Every live instance is kept in a static list, and the static
 * show* methods fan out to all of them. The player mode (music or radio) and the current station
 * id are static, so every screen shares them. Only the first instance in the list loads radio
 * songs through the loader callbacks and answers notification play and next buttons.
 */
package com.dorbedor.music.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.adapter.MusicControlerPagerAdapter;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.PlayerListener;
import com.dorbedor.music.entity.FM;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.fragment.PlayerMusicInfoFragment;
import com.dorbedor.music.fragment.PlayerMusicListFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.service.AudioPlayerService;
import com.dorbedor.music.service.DownloadService;
import com.dorbedor.music.util.FastBlur;
import com.dorbedor.music.util.NotificationUtil;
import com.dorbedor.music.view.HexagonImageView;
import com.dorbedor.music.view.RecyclingImageView;
import com.dorbedor.music.volley.VolleyQueue;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Class des: 带音乐控制条的baseactivity
 * 
 */
public class BasePlayerActivity extends SwipeBackActivity implements SlidingUpPanelLayout.PanelSlideListener, PlayerListener,
		ViewPager.OnPageChangeListener,LoaderManager.LoaderCallbacks<String> {

	public static final int PLAYER_TYPE_MUSIC = 0;
	public static final int PLAYER_TYPE_RADIO = 1;// 电台 （播放器稍有不同）
	
	private static final int REQUEST_FM = 0;
	
	private static final int REQUEST_FIRST_RADIO_DATA = 3;
	private static final int REQUEST_ADD_RADIO_DATA = 4;
	
	/**
	 * Shared by all instances; radio mode changes the info panel to a station title and makes
	 * finished songs drop from the list and trigger more fetches.
	 */
	private static int playerType = PLAYER_TYPE_MUSIC;// 当前播放器类型：默认为音乐播放器
	/**
	 * Id of the current radio station, shared by all instances; _showRadioPlayer replaces it with
	 * fm.mFMId and uses it to index radio lists and request counters.
	 */
	private static int mFmType = 7;

	/**
	 * True only while the panel is expanded; it is set in onPanelExpanded and cleared on collapse,
	 * anchor or hide.
	 */
	public boolean isNeedUpdate = false;

	// 标题栏部分
	protected TextView mTv_title;

	private Button mBtn_menu;
	private Button mBtn_slideDown;

	// 音乐播放器控制条
	protected RelativeLayout mLayout_playerControlerHeader;
	private CheckBox mBtn_play;
	private Button mBtn_next;
	protected RecyclingImageView mRiMusicPlayerBackground;// 播放器背景
	protected ViewPager mMusicControlerViewPager;

	// 音乐播放器内容
	private SlidingUpPanelLayout mMusicPlayerLayout;
	private TextView mTvBodyMusicName;
	private TextView mTvBodyMusicianName;
	private TextView mTvRadioTitle;
	protected TextView mTvCtlHeadMusicName;
	protected TextView mTvCtlHeadMusicianName;
	private HexagonImageView mPlayerCtlheaderMusicianImage;
	protected MusicControlerPagerAdapter mMusicControlerPagerAdapter;// playerfragment适配器
	protected PlayerMusicListFragment mPlayerMusicListFragment;
	protected PlayerMusicInfoFragment mPlayerMusicInfoFragment;

	/**
	 * Pager pages in order: index 0 is the info fragment and index 1 the list fragment, which is
	 * what the getCurrentItem checks of 0 and 1 rely on.
	 */
	private ArrayList<Fragment> mMusicPlayerFragmentList = new ArrayList<Fragment>(2);

	/**
	 * In dp; _showMusicInfo multiplies it by the screen density, so a density of 2.0 gives a 112
	 * px bar.
	 */
	private int mPanelHeight = 56;

	private AudioPlayerService mAudioPlayerService;
	private BasePlayerActivity mActivity;
	/**
	 * Creation order is kept: add appends and onDestroy removes, so index 0 is always the oldest
	 * screen still alive.
	 */
	private static ArrayList<BasePlayerActivity> mPlayerInstatance = new ArrayList<BasePlayerActivity>();

	private NotificationReceiver mNotificationReceiver;
	/**
	 * When false, onCreate skips initBaseView and the player views stay null.
	 */
	protected boolean mIsContentViewSeted = true;
	private DownloadService mDownloadService;
	protected Button mBtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initBaseView looks views up by id, so the layout must already be set when super.onCreate
		// returns.
		if (mIsContentViewSeted) {
			initBaseView();
		}
		mActivity = this;
		// Registering here makes this screen a target of showRadioPlayer, showMusicPlayer and
		// showMusicInfo.
		mPlayerInstatance.add(mActivity);

		mNotificationReceiver = new NotificationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com_dorbedor_music_notification_action_play");
		intentFilter.addAction("com_dorbedor_music_notification_action_next");
		intentFilter.addAction("com_dorbedor_music_notification_action_delete");
		// Notification actions reach every live player screen; NotificationReceiver decides which
		// one acts.
		registerReceiver(mNotificationReceiver, intentFilter);

		Intent intent = new Intent(this, AudioPlayerService.class);
		// The proxy gets the player service only once onServiceConnected runs, which is after
		// onCreate returns.
		bindService(intent, conn, BIND_AUTO_CREATE);
		Intent downloadIntent = new Intent(this, DownloadService.class);
		bindService(downloadIntent, downloadConn, BIND_AUTO_CREATE);
	}

	/** 标题栏部分 **/
	protected void initBaseView() {
		setBackButton();
		mTv_title = (TextView) findViewById(R.id.titlebar_title);

		mTvCtlHeadMusicName = (TextView) findViewById(R.id.music_controler_music_name);
		mTvCtlHeadMusicianName = (TextView) findViewById(R.id.music_controler_musician_name);
		mTvRadioTitle = (TextView) findViewById(R.id.radio_player_music_info_music_name);

		mLayout_playerControlerHeader = (RelativeLayout) findViewById(R.id.music_controler_head);
		mBtn_play = (CheckBox) findViewById(R.id.music_controler_button_play);
		mBtn_next = (Button) findViewById(R.id.music_controler_button_next);
		mRiMusicPlayerBackground = (RecyclingImageView) findViewById(R.id.music_controler_pic);
		mMusicControlerViewPager = (ViewPager) findViewById(R.id.music_controler_music_viewpager);

		mBtn_menu = (Button) findViewById(R.id.music_player_music_info_menu_btn);
		mBtn_slideDown = (Button) findViewById(R.id.music_player_music_info_collaps_btn);
		mTvBodyMusicName = (TextView) findViewById(R.id.music_player_music_info_music_name);
		mTvBodyMusicianName = (TextView) findViewById(R.id.music_player_music_info_musician_name);
		mPlayerCtlheaderMusicianImage = (HexagonImageView) findViewById(R.id.music_controler_music_pic);

		mPlayerMusicInfoFragment = new PlayerMusicInfoFragment();
		mPlayerMusicListFragment = new PlayerMusicListFragment();

		mMusicControlerPagerAdapter = new MusicControlerPagerAdapter(getSupportFragmentManager());
		mMusicControlerViewPager.setAdapter(mMusicControlerPagerAdapter);

		mMusicPlayerFragmentList.add(mPlayerMusicInfoFragment);
		mMusicPlayerFragmentList.add(mPlayerMusicListFragment);
		// The adapter reads this list, so its order sets the page indices.
		mMusicControlerPagerAdapter.setFragmentList(mMusicPlayerFragmentList);

		mBtn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox itself is not changed here; onPlay, onMusicPause and onContinuePlay
				// set it from the player's callbacks, with checked meaning paused.
				AudioPlayerProxy.toggle();
			}
		});

		mBtn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioPlayerProxy.next(true);
			}
		});

		mMusicControlerViewPager.setOnPageChangeListener(this);

		// Must run before any panel use, since it assigns mMusicPlayerLayout.
		setMusicPlayerView();

		// From here this screen receives progress, play, pause and completion callbacks until
		// onDestroy unregisters it.
		AudioPlayerProxy.registerPlayerListener(this);

		mBtn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page 1 is the play list; the menu button only opens it.
				if (1 != mMusicControlerViewPager.getCurrentItem()) {
					mMusicControlerViewPager.setCurrentItem(1);
				}
			}
		});

		mBtn_slideDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the list page the button acts as back to the info page; on the info page it
				// collapses the panel.
				if (1 == mMusicControlerViewPager.getCurrentItem()) {
					mMusicControlerViewPager.setCurrentItem(0);
				} else {
					// With nothing queued, onIdle drops the panel height to 0 before collapsing,
					// so the bar disappears rather than showing a blank song.
					if (AudioPlayerProxy.getPlayList().size() == 0) {
						onIdle();
					}
					mMusicPlayerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
			}
		});
	}

	/**
	 * 音乐播放器该收起时候调用, 以防空引用
	 */
	public void backToPlayer() {
		// Only acts when the list page is showing: it returns to the info page and makes that page
		// show its empty state.
		if (1 == mMusicControlerViewPager.getCurrentItem()) {
			mMusicControlerViewPager.setCurrentItem(0);
			mPlayerMusicInfoFragment.showNullPage(true);
		}
	}

	@Override
	protected void onDestroy() {
		// The list removal happens in this method, so a screen being destroyed is never returned
		// by getInstance afterwards.
		super.onDestroy();
		AudioPlayerProxy.unregisterPlayerListener(this);
		mPlayerInstatance.remove(mActivity);
		unregisterReceiver(mNotificationReceiver);
		// Music stops with the last player screen, not with each one that closes.
		if (mPlayerInstatance.isEmpty())
			AudioPlayerProxy.stop();
		// The service fields are set only once a connection has been made, so a screen that never
		// connected does not unbind.
		if (null != mAudioPlayerService)
			unbindService(conn);
		if (null != mDownloadService)
			unbindService(downloadConn);
	}

	/**
	 * 返回按钮监听试 set this layout id titlebar_back in your layout file if
	 * want to use this button
	 */
	public void setBackButton() {
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		if (mBtn_back != null)
			mBtn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes through the swipe-back layout's own finish path rather than a direct
					// finish call.
					scrollToFinishActivity();
				}
			});
	}

	private void setMusicPlayerView() {
		// A layout without the sliding panel leaves mMusicPlayerLayout null, and every
		// panel-dependent step is skipped.
		mMusicPlayerLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		if (null != mMusicPlayerLayout) {
			mMusicPlayerLayout.setPanelSlideListener(this);
		}

	}

	protected void setTitle(String title) {
		if (mTv_title != null) {
			mTv_title.setText(title);
		}
	}

	/**
	 * Opens the next screen with the slide-in animation; finish below plays the matching pair when
	 * a screen closes.
	 */
	public void startActivityWithAnimation(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_activity_left_slide, R.anim.anim_activity_sink);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_activity_float, R.anim.anim_activity_right_slide);
	}

	/**
	 * Skips the closing animation that the overridden finish adds.
	 */
	public void finishWithoutAnimation() {
		super.finish();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on an expanded panel only collapses it and the event is consumed; in every
			// other case the activity handles back normally.
			if (mMusicPlayerLayout != null && mMusicPlayerLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				mMusicPlayerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// 取最早创建且仍存在的实例
	public static BasePlayerActivity getInstance() {
		// Returns null when no player screen is alive, so callers compare instances against it
		// instead of calling methods on it.
		return mPlayerInstatance.size() == 0 ? null : mPlayerInstatance.get(0);
	}

	public static void showRadioPlayer(FM fm) {
		// playerType and mFmType are static, so each instance is shown them as they were before
		// the switch and switches its own views; only the first one fetches the songs.
		int type = playerType, fmType = mFmType;
		for (int i = 0, len = mPlayerInstatance.size(); i < len; i++) {
			if (mPlayerInstatance.get(i) != null) {
				playerType = type;
				mFmType = fmType;
				mPlayerInstatance.get(i)._showRadioPlayer(fm);
			}
		}
	}

	public static void showMusicPlayer() {
		for (int i = 0, len = mPlayerInstatance.size(); i < len; i++) {
			if (mPlayerInstatance.get(i) != null)
				mPlayerInstatance.get(i)._showMusicPlayer();
		}
	}

	/**
	 * Reaches every registered instance, including ones whose layout has no panel; _showMusicInfo
	 * skips those.
	 */
	public static void showMusicInfo(Music music) {
		for (int i = 0, len = mPlayerInstatance.size(); i < len; i++) {
			mPlayerInstatance.get(i)._showMusicInfo(music);
		}
	}

	private void _showRadioPlayer(FM fm) {
		if (fm != null) {

			// Same station already playing in radio mode: the panel is just expanded and moved to
			// the info page, and no songs are fetched.
			if (playerType == PLAYER_TYPE_RADIO && mFmType == fm.mFMId) {
				if (mMusicPlayerLayout != null) {
					mMusicPlayerLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					if (mMusicControlerViewPager.getCurrentItem() == 1) {
						mMusicControlerViewPager.setCurrentItem(0);
					}
				}
			} else {
				// The station changes first, so the loader callback and the cache lookup below use
				// the new id.
				mFmType = fm.mFMId;
				if (mTvRadioTitle != null) {
					mTvRadioTitle.setVisibility(View.VISIBLE);
					mTvBodyMusicName.setVisibility(View.GONE);
					mTvBodyMusicianName.setVisibility(View.GONE);
					// Radio mode shows one station title in place of the song and singer lines.
					mTvRadioTitle.setText(fm.mNameID);
				}
				playerType = PLAYER_TYPE_RADIO;

				if (mPlayerMusicInfoFragment != null) {
					mPlayerMusicInfoFragment.showRadioPlayerPage();
					mPlayerMusicListFragment.showRadioPlayerPage();
				}
				if (mMusicPlayerLayout != null) {
					mMusicPlayerLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
				// 获取样例音乐
				if (mActivity == getInstance()) {
					// Pages still on their way belong to the station before.
					mActivity.getSupportLoaderManager().destroyLoader(REQUEST_FIRST_RADIO_DATA);
					mActivity.getSupportLoaderManager().destroyLoader(REQUEST_ADD_RADIO_DATA);
					// Songs already cached for this station are reused: the station list becomes
					// the play list and its first song starts, with no request.
					if (AudioPlayerProxy.getRadioList(mFmType).size() > 0) {
						AudioPlayerProxy.setPlayerList(mFmType);
						AudioPlayerProxy.playSpecifiedMusic(AudioPlayerProxy.getRadioList(mFmType).get(0), true);
					} else {
						Bundle param = new Bundle();
						param.putSerializable("param_request",
								ApiRequestManager.getRadioRequest(fm.mFMId, PlayerMusicInfoFragment.radioMore[fm.mFMId]));
						// restartLoader discards any earlier load with this id and starts a new
						// one with the new request.
						mActivity.getSupportLoaderManager().restartLoader(REQUEST_FIRST_RADIO_DATA, param, mActivity);
						PlayerMusicInfoFragment.radioMore[fm.mFMId]++;
					}
				}
			}

		}

	}

	private void _showMusicPlayer() {
		if (mTvRadioTitle != null) {
			mTvRadioTitle.setVisibility(View.GONE);
			mTvBodyMusicName.setVisibility(View.VISIBLE);
			mTvBodyMusicianName.setVisibility(View.VISIBLE);
		}
		// Set on every instance, though the static field only needs one write; each call also
		// resets that screen's own views.
		playerType = PLAYER_TYPE_MUSIC;
		if (mPlayerMusicInfoFragment != null) {
			mPlayerMusicInfoFragment.showMusicPlayerPage();
			mPlayerMusicListFragment.showMusicPlayerPage();
		}
	}

	private void _showMusicInfo(Music music) {
		// Screens without the sliding panel ignore song updates.
		if (music != null && mMusicPlayerLayout != null) {
			mTvCtlHeadMusicName.setText(music.getMusicName());
			mTvCtlHeadMusicianName.setText(music.getUserName());
			mPlayerCtlheaderMusicianImage.setImageUrl(music.getUserPic(), VolleyQueue.getImageLoader());
			FastBlur.setBlurBackground(mRiMusicPlayerBackground, music.getUserPic());
			// 滑块显示
			if (mMusicPlayerLayout.getPanelHeight() == 0) {

				// A height of 0 means onIdle hid the bar; the first song shown afterwards restores
				// it.
				mMusicPlayerLayout.setPanelHeight((int) (mPanelHeight * DorbedorApplication.SCREEN_DENSITY));

			}
			// In radio mode the body shows the station title, so only the bar gets the song name.
			if (playerType == PLAYER_TYPE_MUSIC) {
				mTvBodyMusicName.setText(music.getMusicName());
				mTvBodyMusicianName.setText(music.getUserName());
			}
			mPlayerMusicInfoFragment.showMusicInfo(music);
			mPlayerMusicListFragment.showMusicInfo(music);
		}
	}

	/**
	 * 获取当前播放器类型
	 */
	public static int getPlayerType() {
		return playerType;
	}

	public static int getCurrentRadioId() {
		return mFmType;
	}

	/**
	 * 播放器监听部分
	 */

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// The header bar shows only when the panel is within 1% of collapsed; at an offset of 0.3
		// it is hidden, and the GONE check avoids setting it repeatedly during a slide.
		if (slideOffset < 0.01)
			mLayout_playerControlerHeader.setVisibility(View.VISIBLE);
		else if (mLayout_playerControlerHeader.getVisibility() != View.GONE)
			mLayout_playerControlerHeader.setVisibility(View.GONE);
	}

	@Override
	public void onPanelExpanded(View panel) {
		// The list is refreshed each time the panel opens, so it reflects songs added or removed
		// while it was closed.
		mPlayerMusicListFragment.refershMusicList();
		isNeedUpdate = true;
	}

	@Override
	public void onPanelCollapsed(View panel) {
		isNeedUpdate = false;
	}

	@Override
	public void onPanelAnchored(View panel) {
		isNeedUpdate = false;
	}

	@Override
	public void onPanelHidden(View panel) {
		isNeedUpdate = false;
	}

	@Override
	public void onProgress(float percent, long playTime) {
		mPlayerMusicInfoFragment.onProgress(percent, playTime);
	}

	@Override
	public void onBuffing(int percent) {
	}

	@Override
	public void onPlay(Music music) {
		mPlayerMusicInfoFragment.onPlay(music);

		// Checked means paused, so playing clears it; the check avoids setting a state that is
		// already there.
		if (mBtn_play.isChecked()) {
			mBtn_play.setChecked(false);
		}

		if (playerType == PLAYER_TYPE_MUSIC)
			mPlayerMusicListFragment.showMusicInfo(music);
		// The notification follows the player state along with the screen.
		NotificationUtil.showCurrentPlayingMusic();
	}

	@Override
	public void onMusicPause() {
		mPlayerMusicInfoFragment.onMusicPause();
		
		if (!mBtn_play.isChecked()) {
			mBtn_play.setChecked(true);
		}

		NotificationUtil.pauseMusic();
	}

	@Override
	public void onContinuePlay() {
		mPlayerMusicInfoFragment.onContinuePlay();
		if (mBtn_play.isChecked()) {
			mBtn_play.setChecked(false);
		}
		NotificationUtil.continuePlayMusic();
	}

	@Override
	public void onIdle() {
		// Screens without the panel or fragments have nothing to reset.
		if (mMusicPlayerLayout != null && mPlayerMusicInfoFragment != null) {
			if (mMusicPlayerLayout.getPanelHeight() > 0)
				mMusicPlayerLayout.setPanelHeight(0);
			mPlayerMusicInfoFragment.showNullPage(true);
			mRiMusicPlayerBackground.setImageResource(R.drawable.player_null_bg);
			mTvBodyMusicName.setText("");
			mTvBodyMusicianName.setText("");
			mTvRadioTitle.setText("");
			mPlayerMusicInfoFragment.onIdle();
		}
	}

	@Override
	public void onOneSongComplete() {
		if (playerType == PLAYER_TYPE_RADIO) {
			// The current song is read before next() so that the finished song, not the new one,
			// is removed from the list.
			Music music = AudioPlayerProxy.getCurrentPlayingMusic();
			AudioPlayerProxy.next(true);// 播放下一首音乐
			// 移除当前音乐
			AudioPlayerProxy.removeMusicFromPlayList(music);
			// 如列表不多了，去获得新音乐
			if (AudioPlayerProxy.getPlayList().size() < 5) {
				Bundle param = new Bundle();
				param.putSerializable("param_request",
						ApiRequestManager.getRadioRequest(mFmType, PlayerMusicInfoFragment.radioMore[mFmType]));
				mActivity.getSupportLoaderManager().restartLoader(REQUEST_ADD_RADIO_DATA, param, mActivity);
				PlayerMusicInfoFragment.radioMore[mFmType]++;
			}
		} else {
			// In music mode the list is kept and playback just advances; next is given false here,
			// unlike the next button and radio mode.
			AudioPlayerProxy.next(false);
		}
	}

	class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					// Every player screen receives these; the first one alone works the player.
					if (action.equalsIgnoreCase("com_dorbedor_music_notification_action_play")) {
						// Every screen receives the broadcast, so without this check the play
						// toggle would run once per screen.
						if (BasePlayerActivity.this == getInstance())
							AudioPlayerProxy.toggle();
					} else if (action.equalsIgnoreCase("com_dorbedor_music_notification_action_delete")) {// 关闭应用
						// The close action makes every screen finish itself before
						// SplashActivity.exit runs.
						finish();
						SplashActivity.exit();
					} else if (action.equalsIgnoreCase("com_dorbedor_music_notification_action_next")) {
						if (BasePlayerActivity.this == getInstance())
							AudioPlayerProxy.next(true);
					}
				}
			}
		}
	}

	/**
	 * page监听部分
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 restores the current song's name and singer, which page 1 overwrote with its
		// heading.
		if (0 == position) {
			mBtn_slideDown.setBackgroundResource(R.drawable.ic_down_on);
			mBtn_menu.setVisibility(View.VISIBLE);
			Music music = AudioPlayerProxy.getCurrentPlayingMusic();
			if (music != null) {
				mTvBodyMusicName.setText(music.getMusicName());
				mTvBodyMusicianName.setText(music.getUserName());
			} else {
				mTvBodyMusicName.setText("");
			}
		} else if (1 == position) {
			// On the list page the collapse button turns into a back button and the menu button
			// hides while keeping its space.
			mBtn_slideDown.setBackgroundResource(R.drawable.ic_back_on);
			mBtn_menu.setVisibility(View.INVISIBLE);
			mTvBodyMusicName.setText("播放列表");
			mTvBodyMusicianName.setText("");
		}
	}

	ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mAudioPlayerService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioPlayerService.PlayerServiceBinder audioPlayerServiceBinder = (AudioPlayerService.PlayerServiceBinder) service;
			mAudioPlayerService = audioPlayerServiceBinder.getService();
			// The proxy plays through this service, so playback calls depend on this connection
			// being made.
			AudioPlayerProxy.setPlayerService(mAudioPlayerService);
		}
	};
	
	ServiceConnection downloadConn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadService = ((DownloadService.DownloadServiceBinder) service).getService();
		}
	};

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Both radio request ids use the same loader; the request travels in the args bundle under
		// "param_request".
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// Results that arrive after switching back to music mode are dropped.
		if (data != null && playerType != PLAYER_TYPE_MUSIC) {
			ArrayList<Music> list = Music.getMusicListFromJson(data);
			if (list != null && list.size() > 0) {
				// A first load fills the station list and starts playing; a top-up load only
				// appends, so the song now playing is not interrupted.
				if(loader.getId() == REQUEST_FIRST_RADIO_DATA){
					AudioPlayerProxy.addToRadioListThenPlay(mFmType, list);
				}else if(loader.getId() == REQUEST_ADD_RADIO_DATA){
					AudioPlayerProxy.addToRadioList(mFmType, list);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}

}
