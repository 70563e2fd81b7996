/*
 * Settings screen: it shows and toggles two download preferences held in static Config fields and
 * saved through SharedPreferenceUtil, shows the size of the download folder and the app version,
 * and opens update, cache clearing, feedback, rating, about and login or logout. Logout takes two
 * steps: SignOutDialog posts a LogOutEnvent on EventBus, the handler restarts loader 0 with the
 * logout request, and onLoadFinished logs out locally. The feedback tip compares the newest
 * reply's time with a stored timestamp and mirrors its state to other screens through a MORE_TIP
 * ShowTipEvent. The EventBus registration made in onActivityCreated lasts until onDestroy.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.AboutUsActivity;
import com.dorbedor.music.activity.FeedbackActivity;
import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.dialog.ClearBufferDialog;
import com.dorbedor.music.dialog.DialogProxy;
import com.dorbedor.music.dialog.SignOutDialog;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.FileUtils;
import com.dorbedor.music.util.SDCardUtil;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 关于我们 + 反馈 + 设置
 */
public class MoreFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<String>{
	// 2g/3g网络下仅在wifi下下载
	private CheckBox mCb_useOnWifi;
	
	// 下载并播放
	private CheckBox mCb_downloadAndPlay;

	// 清除缓存
	private RelativeLayout mBtn_clearcache;

	// 我要反馈
	private RelativeLayout mBtn_feedback;

	// 给我好评
	private RelativeLayout mBtn_mark;

	// 关于我们
	private RelativeLayout mBtn_aboutus;

	// 检查版本
	private RelativeLayout mBtn_checkupdate;

	// 设备已占用空间
	private TextView mTvSpaceSize;
	// 安装版本号
	private TextView mTvVersionName;

	private Button mBtn_loginStatus;
	
	private View mRootView;
	
	/**
	 * A dot shown when the newest feedback reply is an unseen developer reply.
	 */
	private View mFeedBackTip;
	/**
	 * Set only by feedBackTip(true). The hide path reads it to record the seen time and skips that
	 * step while it is still null.
	 */
	private Conversation conversation;
	
	/**
	 * Remembers the last tip state posted, so show and hide events go out only when the state
	 * changes.
	 */
	private MainFragment.ShowTipEvent mShowTipEvent = new MainFragment.ShowTipEvent(MainFragment.ShowTipEvent.MORE_TIP,false);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The isRegistered check keeps this fragment registered at most once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so setup and the first feedback sync happen once per fragment
		// instance.
		if (mRootView == null) {
			initView(inflater, container);
			onCreate(savedInstanceState);
			// Passing true starts a feedback sync whose listener may show the tip.
			feedBackTip(true);// 是否有新的回复
		}
		
		return mRootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 保存设置
		SharedPreferenceUtil.put("download_type",
				Config.IS_DOWNLOAD_WITH_PLAY);
		SharedPreferenceUtil.put("connect_net_type",
				Config.IS_DOWNLOAD_ONLY_ON_WIFI);
		SharedPreferenceUtil.put("support_head_set",
				Config.IS_HEAD_SET_CONTROLER);
		// Destroying loader 0 stops a pending logout result from reaching the callbacks once the
		// view is gone.
		getLoaderManager().destroyLoader(0);
		// The root view is detached from its old parent so the cached view can be attached again
		// later.
		if (mRootView != null) {
			ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLogin();
		// 重新设置本地占用空间
		mTvSpaceSize.setText(FileUtils.FormetFileSize((FileUtils
				.getFileSize(SDCardUtil.getMusicDownLoadDir()))));
		
		MobclickAgent.onPageStart("MoreFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreFragment");
	}

	private void checkLogin() {
		if (User.isLogin()) {
			// Only the label changes here. The click handler checks isLogin again to choose
			// between logout and login.
			mBtn_loginStatus.setText("注销");
		} else {
			mBtn_loginStatus.setText("登录");
		}
	}
	

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mRootView = inflater.inflate(R.layout.fragment_more, container, false);
		// 仅在wifi状态下下载/播放
		mCb_useOnWifi = (CheckBox) mRootView
				.findViewById(R.id.preference_btn_only_use_net_on_wifi);

		// 下载并播放
		mCb_downloadAndPlay = (CheckBox) mRootView
				.findViewById(R.id.preference_btn_download_with_play);

		// 检查更新
		mBtn_checkupdate = (RelativeLayout) mRootView
				.findViewById(R.id.preference_layout_check_version);
		mTvVersionName = (TextView) mRootView
				.findViewById(R.id.preference_version_name);
		// 清除缓存
		mBtn_clearcache = (RelativeLayout) mRootView
				.findViewById(R.id.preference_layout_clear_cache);
		mTvSpaceSize = (TextView) mRootView
				.findViewById(R.id.preference_txt_space_size);

		// 反馈
		mBtn_feedback = (RelativeLayout) mRootView
				.findViewById(R.id.preference_layout_feedback);
		mFeedBackTip = mRootView.findViewById(R.id.feed_back_tip);

		// 给好评
		mBtn_mark = (RelativeLayout) mRootView
				.findViewById(R.id.preference_layout_grade);

		// 关于我们
		mBtn_aboutus = (RelativeLayout) mRootView
				.findViewById(R.id.preference_layout_about_us);

		mBtn_loginStatus = (Button) mRootView
				.findViewById(R.id.preference_btn_login_status);
		setClickListener();

		checkLogin();
		// 初始化下载方式
		mCb_downloadAndPlay.setChecked(Config.IS_DOWNLOAD_WITH_PLAY);
		mCb_useOnWifi.setChecked(Config.IS_DOWNLOAD_ONLY_ON_WIFI);

		mTvVersionName.setText("当前版本 " + DorbedorApplication.localVersion);
	}

	private void setClickListener() {

		// 检查更新
		mBtn_checkupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forced update runs only when DorbedorApplication.isNeedUpdate is set.
				// Otherwise a toast says the app is current.
				if (DorbedorApplication.isNeedUpdate) {
					UmengUpdateAgent.forceUpdate(getActivity());
				} else {
					ToastUtil.shortShowText("当前已经是最新版本");
				}
			}
		});

		// 清除缓存
		mBtn_clearcache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogProxy.showDialog(DialogProxy.CLEAR_BUFFER_DIALOG,getFragmentManager());
			}
		});

		// 反馈
		mBtn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, FeedbackActivity.class);
				startActivity(intent);
				// Opening feedback counts as reading the replies: the tip is hidden and the newest
				// reply time is stored as seen.
				feedBackTip(false);
			}
		});

		// 给好评
		mBtn_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens this package's store page. If no app handles the market URI, startActivity
				// throws and the tap does nothing.
				String address = "market://details?id="
						+ mActivity.getPackageName();
				Intent marketIntent = new Intent("android.intent.action.VIEW");
				marketIntent.setData(Uri.parse(address));
				try {
					startActivity(marketIntent);
				} catch (Exception e) {
				}
			}
		});

		// 关于我们
		mBtn_aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity,
						AboutUsActivity.class));
			}
		});

		// 登录/注销
		mBtn_loginStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已登录
				if (User.isLogin()) {
					// Logged in: a confirmation dialog is shown, and the logout goes on in
					// onEventMainThread(LogOutEnvent).
					DialogProxy.showDialog(DialogProxy.SIGN_OPUT_DIALOG,getFragmentManager());
				} else {// 未登录
					startActivityForResult(new Intent(mActivity,
							LoginActivity.class), 0);
				}
			}
		});

		// 仅在wifi下使用
		mCb_useOnWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static flag is updated and saved at once, so it takes effect before
				// onDestroyView saves it again.
				Config.IS_DOWNLOAD_ONLY_ON_WIFI = mCb_useOnWifi.isChecked();
				SharedPreferenceUtil.put(
						"connect_net_type",
						Config.IS_DOWNLOAD_ONLY_ON_WIFI);

				if (mCb_useOnWifi.isChecked()) {
					ToastUtil.shortShowText("已开启，2G/3G不消耗流量");
				} else {
					ToastUtil.shortShowText("已关闭，2G/3G可正常收听");
				}
			}
		});

		// 设置下载模式
		mCb_downloadAndPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.IS_DOWNLOAD_WITH_PLAY = mCb_downloadAndPlay.isChecked();
				SharedPreferenceUtil.put(
						"download_type",
						Config.IS_DOWNLOAD_WITH_PLAY);
			}
		});

	}
	
	public void feedBackTip(boolean isHasNewFeedBackMess){
		if(isHasNewFeedBackMess){
			// Only onSendUserReply looks at the reply list. The developer-reply callback does
			// nothing.
			Conversation.SyncListener listener = new Conversation.SyncListener() {
				@Override
				public void onReceiveDevReply(List<DevReply> devReplyList) {
				}
				
				@Override
				public void onSendUserReply(List<Reply> replyList) {
					// The last list element is treated as the newest reply; only a developer's
					// reply shows the tip. The stored time defaults to 0, so with nothing saved,
					// any such reply (for example one at 1000 ms) shows it.
					List<Reply> replyLists = conversation.getReplyList();
					if(replyLists != null && replyLists.size() > 0){
						Reply reply = replyLists.get(replyLists.size()-1);
						long replyTime = reply.getDatetime().getTime();
						long seenTime = SharedPreferenceUtil.getLong("last_update_feedback_timestamp", 0L);
						if(replyTime > seenTime && reply instanceof DevReply){
							mFeedBackTip.setVisibility(View.VISIBLE);
							if(!mShowTipEvent.isShow){
								mShowTipEvent.isShow = true;
								EventBus.getDefault().post(mShowTipEvent);
							}
						}
					}
				}
			};
			// conversation is assigned before sync starts, because the listener reads this field.
			FeedbackAgent feedBackAgent = new FeedbackAgent(mActivity);
			conversation = feedBackAgent.getDefaultConversation();
			conversation.sync(listener);
		}else{
			// The tip is hidden and, if it was showing, a hide event is posted.
			mFeedBackTip.setVisibility(View.GONE);
			if(mShowTipEvent.isShow){
				mShowTipEvent.isShow = false;
				EventBus.getDefault().post(mShowTipEvent);
			}
			if(null != conversation){
				List<Reply> replyList = conversation.getReplyList();
				if(replyList != null && replyList.size() > 0){
					Reply reply = replyList.get(replyList.size()-1);
					long replyTime = reply.getDatetime().getTime();
					long seenTime = SharedPreferenceUtil.getLong("last_update_feedback_timestamp", 0L);
					// The timestamp is stored only if it is later, so it never goes back: with
					// 5000 stored and a newest reply at 4000, 5000 stays. The time of any reply
					// type is stored here, not only developer replies.
					if(replyTime > seenTime){
						SharedPreferenceUtil.put("last_update_feedback_timestamp", replyTime);
					}
				}
			}
		}
	}
	
	/**
	 * Posted after the cache-clearing dialog runs. The folder size is computed again on the main
	 * thread.
	 */
	public void onEventMainThread(ClearBufferDialog.LocalMusicDirSizeChangeEnvent env){
		// 清缓存后，重置本地音乐占用空间
		mTvSpaceSize.setText(FileUtils.FormetFileSize((FileUtils
				.getFileSize(SDCardUtil.getMusicDownLoadDir()))));

		ToastUtil.shortShowText("清除成功");
	}
	
	// 去注销
	public void onEventMainThread(SignOutDialog.LogOutEnvent env) {
		Bundle b = new Bundle();
		// The logout request goes into the Bundle under "param_request", and onCreateLoader passes
		// that Bundle to HttpLoader.
		b.putSerializable("param_request", ApiRequestManager.getLogoutRequest());
		// restartLoader drops an earlier loader 0, so every logout sends a fresh request.
		getLoaderManager().restartLoader(0, b, this);
	}
	
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Every id gets an HttpLoader built from the Bundle's request. Only id 0 is used here.
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A null response changes nothing. For any non-null response the loader is destroyed, the
		// button label is reset and the user is logged out locally. Only the success toast depends
		// on error code 20000.
		if (data != null) {
			BaseCode code = BaseCode.getCommonCodeFromString(data);
			if (code != null && code.mErrorCode == 20000) {
				ToastUtil.shortShowText("注销成功");
				User.localLogout();
			}
			getLoaderManager().destroyLoader(0);
			mBtn_loginStatus.setText("登录");
			User.localLogout();
		}

	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

}
