/*
 * Collects feedback text and an optional contact, checks only that the text is non-empty, and
 * sends both through an HttpLoader that is restarted under id 0 on each tap. onLoadFinished parses
 * the reply as a BaseCode. An OK code thanks the user and closes the screen, an error code goes to
 * CommonUtil.processErrorCode, and an unparsable reply shows a failure toast.
 */
package com.dorbedor.music.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.ToastUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 我要反馈: the text and an optional contact are sent with the feedback request.
 */
public class FeedbackActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<String> {
	private EditText mEdit_content, mEdit_contact;
	private Button mBtn_back, mBtn_send;
	private TextView mTv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_send);
		mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mTv_title.setText("我要反馈");
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		mBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		mEdit_content = (EditText) findViewById(R.id.feedback_content);
		mEdit_contact = (EditText) findViewById(R.id.feedback_contact);
		mBtn_send = (Button) findViewById(R.id.feedback_send);
		mBtn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEdit_content.getText().toString();
				// Only the content is required; an empty contact is sent as an empty string.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.shortShowText("反馈内容不能为空");
				} else {
					Bundle b = new Bundle();
					b.putSerializable("param_request", ApiRequestManager.getFeedbackRequest(content, mEdit_contact.getText().toString()));
					// Restarting the loader means that a second tap while a request is pending
					// replaces it, so only the latest reply reaches onLoadFinished.
					getSupportLoaderManager().restartLoader(0, b, FeedbackActivity.this);
				}
			}
		});
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(this, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A null reply is a network error, which HttpLoader has already told the user about.
		if (data != null) {
			BaseCode code = BaseCode.getCommonCodeFromString(data);
			// isOKCode alone decides success. A parsed code that carries an error goes to the
			// shared error handler instead of the generic failure toast.
			if (code != null && code.isOKCode()) {
				ToastUtil.shortShowText("感谢您的反馈");
				scrollToFinishActivity();
			} else if (code != null) {
				CommonUtil.processErrorCode(code.mErrorCode);
			} else {
				ToastUtil.shortShowText("反馈失败");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}
}
