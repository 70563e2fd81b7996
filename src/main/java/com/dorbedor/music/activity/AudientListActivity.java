/*
 * Lists the audience of one live room. onCreate builds a page-1 room user list request from the
 * "room_id" extra and hands it to an HttpLoader under loader id 0. onLoadFinished turns the
 * returned users into Audient rows for the adapter. Only the first page is ever requested here.
 */
package com.dorbedor.music.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.adapter.AudientListAdapter;
import com.dorbedor.music.entity.Audient;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 直播间观众 of the room in the "room_id" extra (first page of room/user_list).
 */
public class AudientListActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<String> {
	private ListView mLv_audient;
	private AudientListAdapter mAudientListAdapter;
	private Button mBtn_back;
	private TextView mTv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audient_list);
		mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mTv_title.setText("观众");
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		mBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		mLv_audient = (ListView) findViewById(R.id.audient_list);
		mAudientListAdapter = new AudientListAdapter(this, mLv_audient);
		mLv_audient.setAdapter(mAudientListAdapter);

		Bundle b = new Bundle();
		// A missing extra gives room id 0. The request travels in the Bundle under the
		// "param_request" key that is passed on to HttpLoader.
		b.putSerializable("param_request", ApiRequestManager.getRoomUserListRequest(getIntent().getIntExtra("room_id", 0), 1));
		// restartLoader discards any earlier loader with id 0, so each creation of this screen
		// sends a fresh request instead of reusing an old result.
		getSupportLoaderManager().restartLoader(0, b, this);
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// The reply's "user_list" holds users; each row shows a name and a picture.
		ArrayList<User> users = User.getUserListFromJson(data);
		// A null or empty user list leaves the rows as they were, so a failed request never blanks
		// a list that is already shown.
		if (users != null && users.size() > 0) {
			ArrayList<Audient> audients = new ArrayList<Audient>();
			for (User user : users) {
				Audient audient = new Audient();
				audient.mUser_name = user.getUserName();
				audient.mUser_pic = user.getUserPic();
				audients.add(audient);
			}
			mAudientListAdapter.setAudientList(audients);
			mAudientListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}
}
