/*
 * Shows the activity_fm_choose layout as a plain Activity, setting content before super.onCreate
 * and then calling initView.
 */
package com.dorbedor.music.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorbedor.music.R;

public class ChooseFMActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fm_choose);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
    }
}
