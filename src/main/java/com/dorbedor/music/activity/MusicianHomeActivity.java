/*
 * Shows a musician's profile page. It reads the musician id from the launching intent, builds the
 * views and, when online, fetches the profile through a loader; offline, it shows a page that
 * retries when tapped. Two loader ids share one HttpLoader: one fetch fills mMusician and the
 * track list, and the other sends a follow or unfollow request and then flips mIsFan. The bulk
 * play, download and add actions, the follow button and sharing all read mMusician, which stays
 * null until a fetch has been parsed. The inner adapter lists track names, plays a track on tap,
 * and opens a menu dialog on long press or from the row's menu button.
 */
package com.dorbedor.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.dialog.ShareBoard;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.volley.VolleyQueue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 音乐人主页
 * 
 */
public class MusicianHomeActivity extends SwipeBackActivity implements
		LoaderManager.LoaderCallbacks<String> {
	// 常量
	private final int LOADERID_GETMUSICIAN = 0; // 获取数据LoaderId
	/**
	 * Both ids are served by the same onCreateLoader; restarting an id drops that id's earlier
	 * pending request, so a profile fetch and a follow call never cancel each other.
	 */
	private final int LOADERID_OPERTION = 1; // 关注操作LoaderId

	// 私有成员变量
	private int mMusicianId; // 页面获得的音乐人id
	/**
	 * Null until parseNetData succeeds and replaced on every fetch; a successful follow call flips
	 * its mIsFan locally without refetching.
	 */
	private Musician mMusician; // 音乐人包含的音乐信息和信息

	// 控件
	private MusicListListAdapater mListAdapter; // 音乐列表适配器

	private CircleImageView mIv_musicianPic; // 音乐人图片
	private TextView mTv_musicianLocation; // 音乐人地址
	private TextView mTv_musicianGenre; // 音乐人风格
	private TextView mTv_musicianStatus; // 音乐人状态
	private TextView mTvMusicianLocationLable;// 地址标签
	private TextView mTvMusicianGenreLable;// 风格标签
	private TextView mTvMusicianStatusLable;// 状态标签
	private TextView mTvTitle; // 标题栏文字
	private Button mBtnBack; // 标题栏返回按钮

	private ListView mLv_musicList; // 音乐列表

	private LinearLayout mLl_playAll; // 播放全部
	private LinearLayout mLl_downloadAll; // 下载全部
	private LinearLayout mLl_addAll; // 添加全部
	private LinearLayout mLayout_opertion; // 操作的layout

	/**
	 * Shown instead of the details when offline; tapping it runs show() again.
	 */
	private RelativeLayout mRlNoNetWorkPage;

	private Button mBtn_follow; // 关注
	private Button mBtn_share; // 分享

	/* 继承自Activity的方法 ************************************************************************************** */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_musician_home);
		// -1 when the extra is missing; showNoNormal then sends no request, and the page stays
		// empty.
		mMusicianId = getIntent().getIntExtra("musician_id", -1);
		initView();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MusicianHomeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MusicianHomeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/* 设置音乐人ID ****************************************************************************************** */
	/**
	 * 设置音乐人ID
	 * 
	 * @param musicianID
	 *            音乐人ID
	 */
	public void setMusicianId(int musicianID) {
		// Only stores the id; it takes effect the next time show() runs, for example on a tap on
		// the no-network page.
		mMusicianId = musicianID;
	}

	/* findview初始化界面 *************************************************************************************** */
	/**
	 * 首次进入该页面时执行的一些初始化操作
	 */
	public void initView() {
		// 初始化数据
		mLv_musicList = (ListView) findViewById(R.id.musiclist_listview);
		mRlNoNetWorkPage = (RelativeLayout) findViewById(R.id.no_network);
		mIv_musicianPic = (CircleImageView) findViewById(R.id.musician_home_pic);
		mTv_musicianLocation = (TextView) findViewById(R.id.musician_home_musician_location);
		mTvMusicianLocationLable = (TextView) findViewById(R.id.musician_home_musician_location_lable);
		mTv_musicianGenre = (TextView) findViewById(R.id.musician_home_musician_genre);
		mTvMusicianGenreLable = (TextView) findViewById(R.id.musician_home_musician_genre_lable);
		mTv_musicianStatus = (TextView) findViewById(R.id.musician_home_musician_status);
		mTvMusicianStatusLable = (TextView) findViewById(R.id.musician_home_musician_status_lable);
		mTvTitle = (TextView) findViewById(R.id.titlebar_title);
		mBtnBack = (Button) findViewById(R.id.titlebar_back);
		mLl_playAll = (LinearLayout) findViewById(R.id.musiclist_controler_play_all);
		mLl_downloadAll = (LinearLayout) findViewById(R.id.musiclist_controler_cache_all);
		mLl_addAll = (LinearLayout) findViewById(R.id.musiclist_controler_add_all);
		mLayout_opertion = (LinearLayout) findViewById(R.id.musician_home_operation_layout);

		// Looked up inside the operation layout, the same layout that is hidden on the user's own
		// page.
		mBtn_follow = (Button) mLayout_opertion
				.findViewById(R.id.musician_home_operation_follow);

		mListAdapter = new MusicListListAdapater(MusicianHomeActivity.this,
				mLv_musicList);
		mLv_musicList.setAdapter(mListAdapter);

		// 关注
		mBtn_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the profile has loaded are ignored; login is checked before the
				// network, so a signed-out user sees the login hint even offline.
				if (mMusician != null) {
					if (!User.isLogin()) {
						ToastUtil.shortShowText("未登录无法关注");
					} else if (!NetUtils.isNetworkAvalible()) {
						ToastUtil.shortShowText(R.string.no_network_tip);
					} else {
						Bundle args = new Bundle();
						// A value of 1 sends the follow request, matching the "添加关注" label set at
						// 561; any other value sends the cancel request.
						if (mMusician.mIsFan == 1) {
							// 添加关注
							args.putSerializable("param_request",
									ApiRequestManager
											.getDoFollowRequest(mMusicianId));
						} else {
							// 取消关注
							args.putSerializable("param_request",
									ApiRequestManager
											.getCancelFollowRequest(mMusicianId));
						}

						// restartLoader rather than initLoader, so each tap sends a fresh request
						// instead of redelivering the last result.
						getSupportLoaderManager().restartLoader(
								LOADERID_OPERTION, args,
								MusicianHomeActivity.this);
					}
				}
			}
		});

		// 点击分享
		mBtn_share = (Button) findViewById(R.id.musician_home_operation_share);
		mBtn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBoard.shareMusician(MusicianHomeActivity.this, mMusician);
			}
		});

		// 播放所有歌曲
		mLl_playAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same three checks guard each bulk action: not loaded yet, no list, or an
				// empty list all give "此列表为空".
				if (mMusician != null && mMusician.mMusicList != null
						&& mMusician.mMusicList.size() != 0) {
					AudioPlayerProxy
							.addTempleMusicListThenPlay(mMusician.mMusicList);
					ToastUtil.shortShowText("已开始播放");
				} else {
					ToastUtil.shortShowText("此列表为空");
				}
			}
		});

		// 下载所有歌曲
		mLl_downloadAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMusician != null && mMusician.mMusicList != null
						&& mMusician.mMusicList.size() != 0) {
					// Only the download action needs a connection; play-all and add-all work on
					// the already loaded list.
					if (NetUtils.isNetworkAvalible()) {
						DownloadControlProxy
								.downloadMusicList(mMusician.mMusicList);
						ToastUtil.shortShowText("已添加到下载列表");
					} else {
						ToastUtil.shortShowText(R.string.no_network_tip);
					}
				} else {
					ToastUtil.shortShowText("此列表为空");
				}
			}
		});

		// 添加所有歌曲
		mLl_addAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMusician != null && mMusician.mMusicList != null
						&& mMusician.mMusicList.size() != 0) {
					AudioPlayerProxy.addTempleMusicList(mMusician.mMusicList);
					ToastUtil.shortShowText("已添加到播放列表");
				} else {
					ToastUtil.shortShowText("此列表为空");
				}
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the swipe-back base class, so the page slides out before it finishes, just
				// as with a swipe gesture.
				scrollToFinishActivity();
			}
		});

		mRlNoNetWorkPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show();
			}
		});

		// Shown in the circle view until parseNetData gives it the musician's picture URL.
		mIv_musicianPic.setDefaultImageResId(R.drawable.default_image);
		// The first profile request starts here, during onCreate.
		show();
	}

	/* Loader相关的回调接口 *********************************************************************************** */
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// args carries a "param_request" entry built by ApiRequestManager; the loader delivers the
		// response body as a string to onLoadFinished.
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// Null data is ignored, so the page keeps whatever it showed before.
		if (data != null) {
			if (loader.getId() == LOADERID_GETMUSICIAN) {
				parseNetData(data);
			} else if (loader.getId() == LOADERID_OPERTION) {
				// Only an OK code changes anything. Within it, status 0 flips mIsFan between 0 and
				// 1, status 2 stays silent, and every other status shows "操作失败"; the button label
				// is refreshed in all three cases.
				BaseCode code = BaseCode.getCommonCodeFromString(data);

				if (code.isOKCode()) {
					if (code.mStatus == 0) {
						// Example: mIsFan 1 becomes 0, the follow_text toast is shown, and the
						// label becomes "取消关注".
						mMusician.mIsFan = mMusician.mIsFan == 0 ? 1 : 0;

						if (mMusician.mIsFan == 0) {
							ToastUtil.shortShowText(R.string.follow_text);
						} else {
							ToastUtil.shortShowText(R.string.unfollow_text);
						}
					} else {
						if (2 == code.mStatus) {
							// 状态2不提示
						} else {
							ToastUtil.shortShowText("操作失败");
						}
					}

					mBtn_follow.setText(mMusician.mIsFan == 1 ? "添加关注"
							: "取消关注");
				}
			}
		}
	}

	/**
	 * 解析网络数据
	 * 
	 * @param data
	 *            从网络获得的原始数据
	 */
	private void parseNetData(String data) {
		// A null result, or one without a track list, leaves every view as it was.
		mMusician = Musician.getMusicianFromJson(data); // 获得音乐人数据

		if (mMusician != null && mMusician.mMusicList != null) {
			mLayout_opertion.setVisibility(View.VISIBLE);

			mIv_musicianPic.setImageUrl(mMusician.mUserPic,
					VolleyQueue.getImageLoader());
			mTv_musicianLocation.setText(mMusician.mUserLocation);
			mTv_musicianGenre.setText(mMusician.getGenreString());
			mTv_musicianStatus.setText(mMusician.mMusicianStatus);

			// Empty values hide their labels. Genre is checked through its text view because
			// getGenreString is only written there. Hidden labels are made visible again only by
			// showNoNormal.
			if (TextUtils.isEmpty(mMusician.mUserLocation))
				mTvMusicianLocationLable.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(mTv_musicianGenre.getText()))
				mTvMusicianGenreLable.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(mMusician.mMusicianStatus))
				mTvMusicianStatusLable.setVisibility(View.INVISIBLE);

			setTitle(mMusician.mUserName); // 设置歌手名字

			mListAdapter.setMusicList(mMusician.mMusicList);

			// 自己的主页不显示操作栏
			if (User.isLogin()
					&& User.USER.getUserId().intValue() == mMusician.mUserId) {
				mLayout_opertion.setVisibility(View.GONE);
				mBtn_follow.setVisibility(View.GONE);
			} else {
				mLayout_opertion.setVisibility(View.VISIBLE);
				mBtn_follow.setVisibility(View.VISIBLE);
				mBtn_follow.setText(mMusician.mIsFan == 1 ? "添加关注" : "取消关注");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	/**
	 * Called at creation and on taps on the no-network page; it picks between the loaded layout
	 * and the offline layout.
	 */
	public void show() {

		if (NetUtils.isNetworkAvalible()) {
			showNoNormal();
		} else {
			showNoNetwork();
		}
	}

	/**
	 * Hides every detail field and label, and the operation bar, so only the offline page is left
	 * for the user to tap.
	 */
	public void showNoNetwork() {
		mRlNoNetWorkPage.setVisibility(View.VISIBLE);
		mTv_musicianLocation.setVisibility(View.INVISIBLE);
		mTvMusicianLocationLable.setVisibility(View.INVISIBLE);
		mTv_musicianStatus.setVisibility(View.INVISIBLE);
		mTvMusicianStatusLable.setVisibility(View.INVISIBLE);
		mTv_musicianGenre.setVisibility(View.INVISIBLE);
		mTvMusicianGenreLable.setVisibility(View.INVISIBLE);
		mLayout_opertion.setVisibility(View.GONE);
		mBtn_follow.setVisibility(View.GONE);
	}

	/**
	 * 处理数据，界面逻辑控制
	 */
	public void showNoNormal() {
		// Each online call sends a new request, even when a profile is already shown.
		if (mMusicianId != -1) {
			Bundle args = new Bundle();
			args.putSerializable("param_request",
					ApiRequestManager.getMusicianRequest(mMusicianId));
			getSupportLoaderManager().restartLoader(LOADERID_GETMUSICIAN,
					args, this);
		}

		// All labels are made visible here before any data arrives; parseNetData hides the empty
		// ones once the response is parsed.
		mRlNoNetWorkPage.setVisibility(View.GONE);
		mTv_musicianLocation.setVisibility(View.VISIBLE);
		mTvMusicianLocationLable.setVisibility(View.VISIBLE);
		mTv_musicianStatus.setVisibility(View.VISIBLE);
		mTvMusicianStatusLable.setVisibility(View.VISIBLE);
		mTv_musicianGenre.setVisibility(View.VISIBLE);
		mTvMusicianGenreLable.setVisibility(View.VISIBLE);
		mLayout_opertion.setVisibility(View.VISIBLE);
		mBtn_follow.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏文字
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	/* ListView Adapter 音乐列表 Adapter  *********************************************************************** */
	public class MusicListListAdapater extends BaseAdapter {
		private LayoutInflater mInflater; // 布局加载器
		private ArrayList<Music> mDataList; // 列表所使用的数据列表
		/**
		 * Taken once at construction and used for the long-press dialog; the menu button in
		 * getView fetches the manager again.
		 */
		private FragmentManager mFragmentManager; // Fragment管理器

		/**
		 * 音乐列表构造方法
		 * 
		 * @param context
		 *            上下文对象
		 * @param listView
		 *            适配器的listview
		 */
		public MusicListListAdapater(Context context, ListView listView) {
			mInflater = LayoutInflater.from(context);

			if (listView != null) {
				// Item clicks are wired here so they resolve rows through this adapter's own data.
				setOnItemClickListener(listView);
			}

			mFragmentManager = getSupportFragmentManager();
		}

		/**
		 * 音乐列表构造方法
		 * 
		 * @param context
		 *            上下文对象
		 * @param listView
		 *            适配器的listview
		 * @param musicList
		 *            音乐列表数据
		 */
		public MusicListListAdapater(Context context, ListView listView,
				ArrayList<Music> musicList) {
			this(context, listView);
			// Keeps the caller's list itself, whereas setMusicList copies the items into the
			// adapter's own list.
			mDataList = musicList;
		}

		/**
		 * 设置listView
		 * 
		 * @param listView
		 *            音乐列表
		 */
		public void setListView(ListView listView) {
			if (listView != null) {
				setOnItemClickListener(listView);
			}
		}

		/**
		 * 设置listView的点击事件
		 * 
		 * @param listView
		 *            音乐列表
		 */
		private void setOnItemClickListener(ListView listView) {
			// 设置点击事件，点击添加到播放列表并播放
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItem returns null when no data is set, and the tap then does nothing.
					Music music = getItem(position);
					if (music != null) {
						AudioPlayerProxy.addTempleMusicListThenPlay(music);
					}
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					Music music = mDataList.get(position);
					if (music != null) {
						MusicMenuDialog dialog = MusicMenuDialog
								.newInstance(music);
						dialog.show(mFragmentManager, "");
					}
					// Returning true consumes the long press, so no normal item click follows it.
					return true;
				}
			});
		}

		/**
		 * 设置音乐列表数据
		 * 
		 * @param musicList
		 *            音乐列表数据
		 */
		public void setMusicList(ArrayList<Music> musicList) {
			// Both overloads behave the same. The first call allocates a list sized to the input;
			// later calls clear and refill that same list, so the adapter keeps one instance.
			if (mDataList == null) {
				mDataList = new ArrayList<Music>(musicList.size());
			} else {
				mDataList.clear();
			}

			mDataList.addAll(musicList);
			this.notifyDataSetChanged();
		}

		/**
		 * 设置音乐列表数据
		 * 
		 * @param musicList
		 *            音乐列表数据
		 */
		public void setMusicList(List<Music> musicList) {
			if (mDataList == null) {
				mDataList = new ArrayList<Music>(musicList.size());
			} else {
				mDataList.clear();
			}

			mDataList.addAll(musicList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero rows until a list has been set.
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Music getItem(int position) {
			return mDataList != null ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A view is reused only if it carries a holder; otherwise a fresh row is inflated and
			// tagged.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_musician_home_music, null);
				holder.mTv_musicName = (TextView) convertView
						.findViewById(R.id.item_list_musiclist_musicname);
				holder.mBtn_menu = (Button) convertView
						.findViewById(R.id.item_list_musiclist_menu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 数据设置
			final Music music = getItem(position);
			holder.mTv_musicName.setText(music.getMusicName());

			// The listener is replaced on every bind, so a recycled row's menu opens the song now
			// shown in it rather than the one it showed before.
			holder.mBtn_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MusicMenuDialog dialog = MusicMenuDialog
							.newInstance(music);
					dialog.show(getSupportFragmentManager(), "");
				}
			});

			return convertView;
		}

		/**
		 * Keeps one row's view lookups so reused rows skip findViewById.
		 */
		class ViewHolder {
			TextView mTv_musicName; // 歌曲名字
			Button mBtn_menu; // 菜单
		}
	}
}
