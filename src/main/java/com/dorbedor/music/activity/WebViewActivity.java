/*
 * Loads the URL from the "webview_url" extra into a WebView and sets the title bar from the loaded
 * page's title. The back button leaves the activity rather than stepping back through the page
 * history.
 */
package com.dorbedor.music.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dorbedor.music.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Shows the page in the "webview_url" extra (a banner's link).
 */
public class WebViewActivity extends SwipeBackActivity {
	private WebView mWebView;
	private Button mBtn_back;
	private TextView mTv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mTv_title = (TextView) findViewById(R.id.titlebar_title);
		mBtn_back = (Button) findViewById(R.id.titlebar_back);
		mBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		// Links open in this view; the title follows the loaded page.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs for every finished page, so following a link inside the view updates
				// the title too.
				mTv_title.setText(view.getTitle());
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("webview_url"));
	}
}
