/*
 * Builds the "mine" tab: it inflates one cached root view, shows the current user's avatar, a
 * blurred header background and the user name (or a login prompt), and sends taps on each row to
 * login, radio, gene, favourites, downloads, followed musicians or the musician home. onResume
 * runs the login check and the download-tip check again, so a login or download made on another
 * screen shows when the tab returns. The download tip's state is shared with other screens through
 * one reused ShowTipEvent, which is posted on EventBus only when the state flips.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.DialogProxy;
import com.dorbedor.music.entity.FM;
import com.dorbedor.music.entity.Radio;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.FastBlur;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.view.RecyclingImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment {

	/*
	 * 我的心情电台，我的基因，我的本地音乐，我的喜欢的音乐
	 */
	private RelativeLayout mLayout_myRadio, mLayout_myFavMusic,
			mLayout_myCacheMusic, mLayout_myGene, mLayout_myFollowMusician;

	private Button mBtnEnterMusicianHome;

	/**
	 * Set when the fragment is constructed, but checkLogin reads it again because the current user
	 * can change before the tab is shown.
	 */
	private User mUser = User.getCurrentUser();
	// 头像
	private CircleImageView mIv_minePic;

	private RecyclingImageView mRlHeadPartBackground;

	// 用户名
	private TextView mTv_userName;
	private View mRootView;

	private View mDownLoadingkTip;
	/**
	 * One event instance whose isShow flag remembers the last state posted. downloadingTip posts
	 * only when that state changes, so two resumes with a non-empty download list post once.
	 */
	private MainFragment.ShowTipEvent mShowTipEvent = new MainFragment.ShowTipEvent(
			MainFragment.ShowTipEvent.MINE_TIP, false);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across onDestroyView and onCreateView, so inflating and wiring
		// listeners happen once per fragment instance. Later calls return the same view.
		if (mRootView == null) {
			initView(inflater, container);
		}
		return mRootView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mRootView = inflater.inflate(R.layout.fragment_mine, container, false);

		mIv_minePic = (CircleImageView) mRootView
				.findViewById(R.id.fragment_mine_header_pic);
		// This placeholder avatar stays until checkLogin puts in the user's head bitmap.
		mIv_minePic.setImageResource(R.drawable.ic_people_on);

		mTv_userName = (TextView) mRootView
				.findViewById(R.id.fragment_mine_header_username);

		mBtnEnterMusicianHome = (Button) mRootView
				.findViewById(R.id.enter_musician_home);

		mRlHeadPartBackground = (RecyclingImageView) mRootView
				.findViewById(R.id.ming_head_background_pic);

		mLayout_myRadio = (RelativeLayout) mRootView
				.findViewById(R.id.fragment_mine_my_radio_layout);
		mLayout_myGene = (RelativeLayout) mRootView
				.findViewById(R.id.fragment_mine_my_gene);
		mLayout_myFavMusic = (RelativeLayout) mRootView
				.findViewById(R.id.fragment_mine_my_fav_music_layout);
		mLayout_myCacheMusic = (RelativeLayout) mRootView
				.findViewById(R.id.fragment_mine_my_cache_music_layout);
		mDownLoadingkTip = mRootView.findViewById(R.id.downloading_tip);
		mLayout_myFollowMusician = (RelativeLayout) mRootView
				.findViewById(R.id.fragment_mine_my_follow_musician_layout);

		setClickListener();

		// checkLogin needs every view found above. It runs again on each resume.
		checkLogin();

	}

	private void checkLogin() {
		mUser = User.getCurrentUser();
		if (User.isLogin()) {
			processLogin();

			// The null check guards unboxing of the Integer flag. Only the value 1 shows the
			// musician-home button.
			if (User.USER.getIsMusician() != null && 
					User.USER.getIsMusician() == 1) {
				mBtnEnterMusicianHome.setVisibility(View.VISIBLE);
			} else {
				mBtnEnterMusicianHome.setVisibility(View.GONE);
			}

		} else {
			processUnLogin();
			mBtnEnterMusicianHome.setVisibility(View.GONE);
		}
	}

	private void processLogin() {
		// If a head bitmap is cached, the avatar shows it and the header shows a blurred copy
		// (radius 50). If not, loading is started and both views keep what they show now.
		if (User.userHead != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRlHeadPartBackground.setImageBitmap(FastBlur.doBlur(
							User.userHead, 50, false));
				}
			});
			mIv_minePic.setImageBitmap(User.userHead);
		} else {
			// 异步加载头像
			User.LoadUserHead();
		}

		mTv_userName.setText(mUser.getUserName());
		// When logged in, the name is not clickable, so tapping it does not open the login screen.
		mTv_userName.setClickable(false);

	}

	private void processUnLogin() {
		// TODO 是否清除头像、名称...
		mTv_userName.setText("点击这里登录");
		// Made clickable again so that tapping the login prompt opens LoginActivity.
		mTv_userName.setClickable(true);

		mIv_minePic.clear();
		mIv_minePic.setImageResource(R.drawable.ic_people_on);
	}

	private void setClickListener() {
		// 点击头像跳转到登陆页
		mIv_minePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked again at tap time, so a logged-in user's tap does nothing.
				if (!User.isLogin()) {
					startActivity(new Intent(mActivity, LoginActivity.class));
				}
			}
		});

		// 点击用户名跳到登陆页
		mTv_userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!User.isLogin()) {
					startActivity(new Intent(mActivity, LoginActivity.class));
				}
			}
		});

		// 我的电台
		mLayout_myRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The own radio needs a stored gene; without one, a dialog offers to create it.
				// With a gene, the network is checked before the player opens, and a toast is
				// shown if there is none.
				if (!CommonUtil.mineGeneIsExist()) {
					DialogProxy.showDialog(DialogProxy.GENERATE_GENE_DIALOG, getFragmentManager());
				} else {
					if (NetUtils.isNetworkAvalible()) {
						FM fm = new FM(Radio.TYPE_MYRADIO, R.string.radio_name_mine);
						BasePlayerActivity.showRadioPlayer(fm);
					} else {
						ToastUtil.longtShowText(R.string.no_network_tip);
					}
				}

			}
		});

		// 我的基因
		mLayout_myGene.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gene map is read as a string stored under "gene". A null or empty value
				// counts as not drawn yet and leads to the gene-choosing screen.
				String geneStr = SharedPreferenceUtil.getString("gene", null);
				if (TextUtils.isEmpty(geneStr)) {// 未绘制基因图谱则跳转到选择基因页面
					Intent intent = new Intent();
					intent.setClass(mActivity, ChooseDNAActivity.class);
					mActivity.startActivity(intent);
				} else {// 已经绘制基因图谱，则直接跳转到我的基因图谱
					MainActivity.addFragment(new MineDNAFragment());
				}
			}
		});

		// 我喜欢的音乐
		mLayout_myFavMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favourites need a login. The downloads and followed-musician rows open without
				// one.
				if (!User.isLogin()) {
					ToastUtil.shortShowText("此功能需要登录");
				} else {
					MainActivity.addFragment(new MyFavMusicFragment());
				}
			}
		});

		// 本地音乐
		mLayout_myCacheMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.addFragment(new DownloadFragment());
			}
		});

		mLayout_myFollowMusician.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.addFragment(new MyFollowMusicianFragment());

			}
		});

		mBtnEnterMusicianHome
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The button is visible only for musicians, but the flag is checked again
						// at tap time. The user's id is passed under "musician_id".
						if (User.USER.getIsMusician() == 1) {
							Intent intent = new Intent();
							intent.putExtra("musician_id", User.USER.getUserId());
							intent.setClass(mActivity,
									MusicianHomeActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 检查登录
		checkLogin();
		// 检查是否有新的下载
		downloadingTip();
		// Paired with onPageEnd in onPause, so the analytics page time covers the span from resume
		// to pause.
		MobclickAgent.onPageStart("MineFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old parent so it can be returned and attached again
		// on the next onCreateView. removeAllViews removes every child of that parent, not just
		// this view.
		if (mRootView != null) {
			ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	public void downloadingTip() {
		// A null download list and an empty one both hide the tip.
		if (DownloadControlProxy.getDownloadMusicList() != null
				&& DownloadControlProxy.getDownloadMusicList().size() != 0) {
			if (!mShowTipEvent.isShow) {
				mShowTipEvent.isShow = true;
				EventBus.getDefault().post(mShowTipEvent);
			}
			mDownLoadingkTip.setVisibility(View.VISIBLE);
		} else {
			mDownLoadingkTip.setVisibility(View.GONE);
			if (mShowTipEvent.isShow) {
				mShowTipEvent.isShow = false;
				EventBus.getDefault().post(mShowTipEvent);
			}
		}
	}
}
