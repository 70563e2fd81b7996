/*
 * Opens a live room for the Live passed in the "live" extra. The title shows the activity name, a
 * ChatFragment for room mUserId is added once, and a room status request through an HttpLoader
 * fills in the audience count. The audience button passes the same room id on to
 * AudientListActivity, and the more-info button passes the whole Live to ChatMoreInfoActivity.
 */
package com.dorbedor.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.entity.LiveRoomUserList;
import com.dorbedor.music.fragment.ChatFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 直播间 for the Live in the "live" extra: the chat, the room's head count, and entries to the
 * live's details and the audience. The room is the musician's (Live.mUserId).
 */
public class LiveActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<String> {
	private Live mLive;
	private Button mBtn_back, mBtn_audient, mBtn_moreInfo;
	private TextView mTv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		// The extra is required: initView and every later step read mLive, so this assignment must
		// come first.
		mLive = (Live) getIntent().getSerializableExtra("live");
		initView();

		if (savedInstanceState == null) {
			// The fragment is added only on first creation. After a recreation the fragment
			// manager restores the existing ChatFragment, and adding it again would stack a second
			// one. The room id is passed as a string, so user 42 becomes "42".
			getSupportFragmentManager().beginTransaction()
					.add(R.id.live_chat_container, ChatFragment.newInstance(mLive.mUserId + "")).commit();
		}

		Bundle b = new Bundle();
		b.putSerializable("param_request", ApiRequestManager.getRoomStatusRequest(mLive.mUserId));
		getSupportLoaderManager().restartLoader(0, b, this);
	}

	private void initView() {
		mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mTv_title.setText(mLive.mActivityName);
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		mBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		mBtn_audient = (Button) findViewById(R.id.live_audient_btn);
		mBtn_audient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveActivity.this, AudientListActivity.class);
				intent.putExtra("room_id", mLive.mUserId);
				startActivity(intent);
			}
		});
		mBtn_moreInfo = (Button) findViewById(R.id.live_more_info_btn);
		mBtn_moreInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveActivity.this, ChatMoreInfoActivity.class);
				intent.putExtra("live", mLive);
				startActivity(intent);
			}
		});
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// room_status: { guest_num, musician_num, user_num }. A null reply leaves the button as it is.
		if (data != null) {
			// The reply is parsed with the shared Gson straight into LiveRoomUserList, and only
			// mUserCount is shown; for example, a count of 12 gives "观众 12".
			LiveRoomUserList status = DorbedorApplication.GSON.fromJson(data, LiveRoomUserList.class);
			if (status != null) {
				mBtn_audient.setText("观众 " + status.mUserCount);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}
}
