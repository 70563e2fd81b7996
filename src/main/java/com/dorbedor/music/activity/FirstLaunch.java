/*
 * Shows the welcome layout. Its start button only finishes this activity, which returns to
 * whatever started it.
 */
package com.dorbedor.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorbedor.music.R;

/**
 * 首次启动的欢迎页. MainActivity starts it once and writes the flag.
 */
public class FirstLaunch extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_launch);
		Button start = (Button) findViewById(R.id.first_launch_start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
