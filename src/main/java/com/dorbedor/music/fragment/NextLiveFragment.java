/*
 * Shows one musician's next live event: picture, title, event name, time and performer.
 * newInstance stores the musician id in the arguments and onCreate reads it back. Creating the
 * view starts loader 0 with the next-activity request for that id. onLoadFinished parses the JSON
 * into a Live and fills the views.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.volley.VolleyQueue;

public class NextLiveFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<String> {

	private NetworkImageView mIv_activityPic;
	private TextView mTv_activityName;
	private TextView mTv_activityTime;
	private TextView mTv_musicianName;
	private TextView mTv_title;
	private int mUserId;
	private View mRootView;

	/**
	 * Use this factory: onCreate reads "musician_id" from getArguments() and would find no
	 * arguments otherwise.
	 */
	public static NextLiveFragment newInstance(int userId) {
		NextLiveFragment f = new NextLiveFragment();
		Bundle args = new Bundle();
		args.putInt("musician_id", userId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getArguments().getInt("musician_id");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so the next onCreateView inflates a fresh view instead of reusing one that is
		// already detached.
		mRootView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater);
		return mRootView;
	}

	private void initView(LayoutInflater inflater) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_next_live, null);
			mTv_title = (TextView) mRootView.findViewById(R.id.next_live_title);
			mTv_activityName = (TextView) mRootView
					.findViewById(R.id.next_live_name);
			mTv_activityTime = (TextView) mRootView
					.findViewById(R.id.next_live_time);
			mTv_musicianName = (TextView) mRootView
					.findViewById(R.id.next_live_musician);
			mIv_activityPic = (NetworkImageView) mRootView
					.findViewById(R.id.next_live_pic);
		}
		// initLoader reuses loader 0 when it already exists and redelivers its last result, so
		// recreating the view does not refetch.
		Bundle b = new Bundle();
		b.putSerializable("param_request", ApiRequestManager.getNextActivityRequest(mUserId));
		getLoaderManager().initLoader(0, b, this);
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		Live current = Live.getLiveFromJson(data);
		// A null parse leaves the views as inflated; the title is the performer name followed by a
		// fixed suffix.
		if(current!=null){
			mIv_activityPic.setImageUrl(current.mActivityPic, VolleyQueue.getImageLoader());
			mTv_title.setText(new StringBuilder().append(current.mUserName).append("的下一场直播").toString());
			mTv_activityName.setText(current.mActivityName);
			mTv_activityTime.setText(current.getDisplayNextLiveTimeStr());
			mTv_musicianName.setText("演出："+current.mUserName);
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

}
