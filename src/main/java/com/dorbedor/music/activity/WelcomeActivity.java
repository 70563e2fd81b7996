/*
 * Activity that only shows the feedback layout on top of the player base activity.
 */
package com.dorbedor.music.activity;

import android.os.Bundle;

import com.dorbedor.music.R;

public class WelcomeActivity extends BasePlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
	}

}
