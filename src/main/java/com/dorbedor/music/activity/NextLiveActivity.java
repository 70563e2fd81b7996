/*
 * Shows one upcoming live event. onCreate reads the event id from the launching intent and starts
 * loader 0 with a detail request built from that id. onLoadFinished parses the returned JSON into
 * a Live and fills the name, time, picture and title views. The HTML description is parsed on a
 * worker thread whose image getter downloads each embedded image, and the finished text is posted
 * back to the UI thread.
 */
package com.dorbedor.music.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.volley.VolleyQueue;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NextLiveActivity extends BasePlayerActivity implements LoaderManager.LoaderCallbacks<String>{
	private TextView mTv_musicianName,mTv_liveName,mTv_liveTime,mTv_detail;
	private CircleImageView mIv_musicianPic;
	private NetworkImageView mActivity_pic;
	
	private String mLiveId;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_next_live);
		super.onCreate(savedInstanceState);
		
		// initView must run before the request is built, because it is what sets mLiveId; swapping
		// the order would build the request with a null id.
		initView();
		
		Bundle b = new Bundle();
		b.putSerializable("param_request", ApiRequestManager.getActivityDetailRequest(mLiveId));
		
		// restartLoader drops any earlier loader 0 and its cached result, so every creation of the
		// activity fetches the detail again; the request travels to HttpLoader inside the bundle
		// under "param_request".
		getSupportLoaderManager().restartLoader(0, b, this);
		
		//android4.0以上联网不能再UI线程
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The relaxed policy applies only to the thread that calls it, here the main thread, and
		// it is set after the loader has already been started.
		StrictMode.setThreadPolicy(policy);
	}
	
	private void initView(){
		// getExtras() returns null when the intent carries no extras, so starting this activity
		// without a "live_id" extra throws a NullPointerException here.
		mLiveId = getIntent().getExtras().getString("live_id");
		mActivity_pic = (NetworkImageView)findViewById(R.id.activity_pic);
		mTv_musicianName = (TextView)findViewById(R.id.next_live_musician_name);
		mTv_liveName = (TextView)findViewById(R.id.next_live_live_name);
		mTv_liveTime = (TextView)findViewById(R.id.next_live_live_time);
		mIv_musicianPic = (CircleImageView)findViewById(R.id.next_live_musician_pic);
		mTv_detail = (TextView)findViewById(R.id.next_live_detail_text);
		setTitle("直播预告");
	}
	

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(this, args);
	}

	
	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A failed request (null data) or JSON that Live cannot parse leaves every view as laid
		// out, with no message to the user.
		if(data != null){
			final Live live = Live.getLiveFromJson(data);
			if(live != null){
				mTv_musicianName.setText("演出："+live.mUserName);
				mTv_liveName.setText(live.mActivityName);
				mTv_liveTime.setText(live.getDisplayNextLiveTimeStr());
				mIv_musicianPic.setImageUrl(live.mUserPic, VolleyQueue.getImageLoader());
				mActivity_pic.setImageUrl(live.mActivityPic, VolleyQueue.getImageLoader());
				
				String mDetailText="Just for test How a kick-ass red lipstick began one editor's beauty awakening: http://marie.cl/6017UQCZ  @sampleuser 有更新 方想 03-27 [奇幻玄幻] 不败战神 [VIP] 第六百八十节 意外来客 有更新 方想 09-18 | 更多>>书架更新作品类别 书名/章节 有无更新 作者 更新时间...";
				
				mDetailText = mDetailText + mDetailText + mDetailText + mDetailText + mDetailText + mDetailText + mDetailText;
				
				// The description's images are fetched off the UI thread, then the text is shown.
				new Thread() {
					@Override
					public void run() {
				// Html.fromHtml calls getDrawable synchronously for each img tag, so every image
				// is downloaded one after another on this worker thread before detail is returned.
				final Spanned detail = Html.fromHtml(live.mLiveDesc, new Html.ImageGetter(){

					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
						 InputStream in = new URL(source).openStream();
						 drawable = Drawable.createFromStream(in, source);
						 in.close();
						} catch (MalformedURLException e) {
						 e.printStackTrace();
						} catch (IOException e) {
						 e.printStackTrace();
						}
						// A drawable with no bounds draws at zero size, so it is sized to its
						// intrinsic pixels; a failed download returns null and is passed back
						// unchanged.
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						}
						return drawable;
					}
				
				}, null);
				// The TextView may only be changed on the UI thread, so the spanned text built on
				// the worker thread is handed over here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTv_detail.setText(detail);
					}
				});
					}
				}.start();
			}
		}
		
	}

	/**
	 * Loader data is only read inside onLoadFinished and no reference to it is kept, so there is
	 * nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}

}
