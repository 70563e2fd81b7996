/*
 * Shows a ranking screen with two child lists, one of tracks and one of musicians, both built from
 * the same JSON response and switched by two buttons. The list type, set before the view is built,
 * picks the title, the request type and whether a date spinner appears. That number is also the
 * loader id and the index into TopListFragment.dataArray, so a cached response is shown at once
 * and a fresh one is stored there. Picking a spinner day issues a separate request that is not
 * cached. Every response goes through refreshPage, which creates the child fragments once and
 * afterwards only swaps their data.
 */
package com.dorbedor.music.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.CalendarUtil;

import java.util.ArrayList;

public class RankFragment extends BaseFragmentPage implements LoaderManager.LoaderCallbacks<String> {
	private Spinner mSp_spinner;
	private Button mBtn_musicList;
	private Button mBtn_musicianList;
	private Button mBtn_spinnerButton;
	private SpinnerAdapter mSa_spinnerAdapter;
	private FragmentTransaction mFragmentTransaction;
	private MusicListFragment mMusicListFragment;
	private MusicianListFragment mMusicianListFragment;
	/**
	 * refreshPage reads this to choose the visible child, and toggleFragment rewrites it whenever
	 * it shows a fragment.
	 */
	private int currentBtn = 0; //当前选中的button，0为单曲排行，1为音乐家排行
	/**
	 * Assigned only in setTitle and sent as the rank kind with every request; case 0 of setTitle
	 * does not assign it.
	 */
	private String mRequestType;

	private ArrayList<Music> mMusicList;
	private ArrayList<Musician> mMusicianList;
	
	/**
	 * Serves as the loader id in request and as the index into TopListFragment.dataArray, so it
	 * must be a valid index of that array; a value of 10 would share REQUEST_ID_OTHER's loader and
	 * skip caching.
	 */
	public int mMusicListType;//排行榜类型
	
	private static final int REQUEST_ID_OTHER = 10;//结果不写入排行榜缓存的请求id

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCustomCreateView(inflater, container, savedInstanceState, R.layout.activity_rank);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Takes 0 for the track list or 1 for the musician list; set it before data arrives, since
	 * refreshPage reads it to pick the visible child.
	 */
	public void setCurrentBtn(int type){
		currentBtn = type;
	}
	
	/**
	 * Must be called before onInitView, which reads the value to pick the title, the request type
	 * and the cache slot.
	 */
	public void setMusicListType(int musicListType)
	{
		mMusicListType = musicListType;
	}

	@SuppressLint("NewApi")
	@Override
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		mSp_spinner = (Spinner) mRootView.findViewById(R.id.spinner_list);
		ViewGroup.LayoutParams spinnerParams = mSp_spinner.getLayoutParams();
		// The spinner takes a third of the screen width; a width of 1080 gives 360.
		spinnerParams.width = DorbedorApplication.SCREEN_WIDTH/3;
		mBtn_musicList = (Button) mRootView.findViewById(R.id.rank_btn_music);
		mBtn_musicianList = (Button) mRootView.findViewById(R.id.rank_btn_musician);
		mBtn_spinnerButton = (Button) mRootView.findViewById(R.id.spinner_button);
		mBtn_spinnerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible button only forwards taps, so the spinner's dropdown opens.
				mSp_spinner.performClick();
			}
		});
		mBtn_musicList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonFocus(mBtn_musicList, mBtn_musicianList);
				toggleFragment(mMusicListFragment, mMusicianListFragment);
			}
		});
		mBtn_musicianList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonFocus(mBtn_musicianList, mBtn_musicList);
				toggleFragment(mMusicianListFragment, mMusicListFragment);
			}
		});
		mSa_spinnerAdapter = new SpinnerAdapter(mActivity);
		ArrayList<String> list = new ArrayList<String>();
		// Builds eight labels: today plus the seven days before it, going back one day per step.
		// For example, on day 3 of month 3 the next labels are 3月2日 and 3月1日. Day is then 1, so
		// month and day jump to the previous month's last day (if that is 28, the label is 2月28日),
		// and later steps count down from there.
		int month = CalendarUtil.getCurrentMonth();
		int day = CalendarUtil.getCurrentDayOfMonth();
		list.add("今日榜单");
		for (int i = 0; i < 7; i++) {
			if (day > 1) {
				day--;
				list.add(month + "月" + day
						+ "日");
			} else { // 1号时改为上个月的最后一天
				month = CalendarUtil.getPreviousMonth();
				day = CalendarUtil.getPreviousMonthEnd();
				list.add(month + "月" + day
						+ "日");
			}
		}
		mSa_spinnerAdapter.setDataList(list);
		mSp_spinner.setAdapter(mSa_spinnerAdapter);
		mSp_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果已经创建过fragment，把数据置为null，表示未刷新
						if (mMusicListFragment != null) {
							mMusicListFragment.updateDataList(null);
							mMusicianListFragment.updateDataList(null);
						}
						// Position n means n days back. Position 2 gives now minus 172,800,000 ms,
						// and dividing by 1000 gives seconds, the same unit request uses.
						long timeStamp = (System.currentTimeMillis() - 24 * 60
								* 60 * 1000 * position) / 1000;
						if (position == 0) {
							// Position 0 is the current 24 hours, so it gets the hot-chart title
							// instead of its spinner label.
							RankFragment.super.setTitle("24小时热门榜");
						} else {
							RankFragment.super.setTitle(mSa_spinnerAdapter
									.getItem(position));
						}
						
						Bundle b = new Bundle();
						b.putSerializable("param_request", ApiRequestManager.getRankDetailRequest(mRequestType, timeStamp));
						// restartLoader drops any earlier load with this id. A chosen day's chart
						// is not the rank type's cached chart, so it is not cached.
						RankFragment.this.getLoaderManager().restartLoader(REQUEST_ID_OTHER, b, RankFragment.this);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// setTitle must run before request, because request reads the mRequestType that setTitle
		// assigns.
		setTitle();
		//加载首页排行数据
		String cachedData = TopListFragment.dataArray[mMusicListType];
		// An empty slot means this list type was never loaded; otherwise the cached JSON is shown
		// without a network call.
		if (TextUtils.isEmpty(cachedData)) {
			request(mMusicListType);
		} else{
			refreshPage(cachedData);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mSp_spinner.setPopupBackgroundResource(R.color.rank_spinner_bg);
		}
	}
	
	//设置选中的button样式
	private void setButtonFocus(Button focus, Button cancel){
		focus.setBackgroundResource(R.drawable.selector_rank_btn);
		focus.setTextColor(getResources().getColor(R.color.rank_button_text));
		// cancel may be null, and then only the focused button is restyled.
		if (cancel != null) {
			cancel.setBackgroundResource(R.drawable.selector_rank_btn_focus);
			cancel.setTextColor(getResources().getColor(R.color.rank_focus_button_text));
		}
	}
	
	//切换fragment，显示show并隐藏cancel，同时记录当前选中的button
	private void toggleFragment(Fragment show, Fragment cancel) {
		// Each call needs a new transaction, because a committed transaction cannot be committed
		// again.
		mFragmentTransaction = getFragmentManager().beginTransaction();
		
		// Hiding is skipped for a fragment that is not yet added or is already hidden.
		if (cancel != null && cancel.isAdded() && !cancel.isHidden()) {
			mFragmentTransaction.hide(cancel);
		}
		
		if (show != null) {
			// The first time a child is shown it is added to the container; after that it is only
			// unhidden, so its view and state persist.
			if (!show.isAdded()) {
				mFragmentTransaction.add(R.id.rank_fragment_container, show);
			} else {
				mFragmentTransaction.show(show);
			}
			if (show == mMusicListFragment) {
				currentBtn = 0;
			} else {
				currentBtn = 1;
			}
		}
		// Allowing state loss lets this commit run even after the host's state was saved, which a
		// late load result can cause.
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	//根据类型设置标题
	private void setTitle(){
		mSp_spinner.setVisibility(View.GONE);
		mBtn_spinnerButton.setVisibility(View.GONE);
		String title = "";
		// Only type 1 shows the day spinner; the default branch gives every other number the
		// 24-hour chart.
		switch (mMusicListType) {
		case 0:
			{
				title = "你可能喜欢";
				break;
			} 
		case 1://过去七天排行
			{
				title = "";
				mRequestType = "day";
				mSp_spinner.setVisibility(View.VISIBLE);
				mBtn_spinnerButton.setVisibility(View.VISIBLE);
				break;
			} 
		case 2://首发榜
			{ 
				mRequestType = "new";
				title = "首发榜";
				break;
			}
		case 3://本周榜
			{
				mRequestType = "week";
				title = "最近7天";
				break;
			} 
		case 4://本月榜
			{
				title = "最近30天";
				mRequestType = "month";
				break;
			}
		default:
			{
				//默认为24小时热点榜
				title = "24小时热门榜";
				mRequestType = "day";
				break;
			}
		}
		RankFragment.super.setTitle(title);
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		//如果请求的是排行榜列表数据,把数据保存在缓存中,为切换使用
		if (loader.getId() != REQUEST_ID_OTHER && data != null) {
			TopListFragment.dataArray[loader.getId()] = data;
		}
		refreshPage(data);
	}
	
	//刷新页面
	private void refreshPage(String data){
		if (data != null) {
			// The same response is parsed twice, once for tracks and once for musicians.
			mMusicList = Music.getMusicListFromJson(data);
			mMusicianList = Musician.getMusicianListFromJson(data);
			//如果是第一次加载
			if (mMusicListFragment == null) {
				mMusicListFragment = MusicListFragment.newInstance(mMusicList);
				mMusicianListFragment = MusicianListFragment.newInstance(mMusicianList);
			} else {
				mMusicListFragment.updateDataList(mMusicList);
				mMusicianListFragment.updateDataList(mMusicianList);
			}
			if (currentBtn == 0) {
				setButtonFocus(mBtn_musicList, mBtn_musicianList);
				toggleFragment(mMusicListFragment, mMusicianListFragment);
			} else {
				setButtonFocus(mBtn_musicianList, mBtn_musicList);
				toggleFragment(mMusicianListFragment, mMusicListFragment);
			}
		}else{
			//没有数据时只恢复当前button的选中状态
			if (currentBtn == 0) {
				setButtonFocus(mBtn_musicList, mBtn_musicianList);
			}else{
				setButtonFocus(mBtn_musicianList, mBtn_musicList);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	// 按照传入的rankType进行请求
	private void request(int rankType) {
		Bundle b = new Bundle();
		b.putSerializable("param_request",ApiRequestManager.getRankDetailRequest(mRequestType, Long.valueOf(System.currentTimeMillis())/1000));
		// initLoader reuses a loader already running or finished under this id instead of starting
		// a new one, while the spinner path uses restartLoader.
		this.getLoaderManager().initLoader(rankType, b, this);
	}

	class SpinnerAdapter extends BaseListViewAdapter<String> {
		public SpinnerAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			// Rows are inflated once and then recycled, with the TextView kept in the tag to skip
			// findViewById.
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.item_toplist_spinner, parent, false);
				hold.mTv_content = (TextView) convertView
						.findViewById(R.id.spinner_item);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// 限定position的大小
			position = position >= getCount() ? getCount() - 1 : position;
			hold.mTv_content.setText((CharSequence) this.getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView mTv_content;
		}
	}

}
