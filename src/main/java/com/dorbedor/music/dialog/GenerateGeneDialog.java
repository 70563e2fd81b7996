/*
 * Confirm dialog that opens ChooseDNAActivity from the right button and closes on either button.
 */
package com.dorbedor.music.dialog;

import android.content.Intent;
import android.view.View;

import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.util.CommonUtil;

/**
 * 生成基因确定对话框
 */
public class GenerateGeneDialog extends BaseDailog {
	
	@Override
	public void initView() {
		super.initView();
		
		title.setText("电台提示");
		content.setText("订阅你感兴趣的音乐风格后，通过你的音乐基因即可生成个人电台");
		leftText.setText("取消");
		rightText.setText("生成基因");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				Intent intent=new Intent();
				intent.setClass(activity, ChooseDNAActivity.class);
				// The extra back_type 1 is added only when CommonUtil.mineGeneIsExist() returns
				// false; otherwise the intent carries no extras at all.
				if (!CommonUtil.mineGeneIsExist()) {
					intent.putExtra("back_type", 1);
				}
				activity.startActivity(intent);
				// The dialog closes right after the activity start is requested.
				dismiss();
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
