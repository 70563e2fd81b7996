/*
 * Builds a sign-out confirmation from the inherited title, content and two button views. The left
 * button only closes it. The right button posts a LogOutEnvent on the default EventBus and then
 * closes.
 */
package com.dorbedor.music.dialog;

import android.view.View;

import de.greenrobot.event.EventBus;

public class SignOutDialog extends BaseDailog {

	@Override
	public void initView() {
		super.initView();
		title.setText("注销账号");
		content.setText("你的音乐基因及收藏歌曲将被清空，是否继续？");
		leftText.setText("取消");
		rightText.setText("确定");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new LogOutEnvent());
				dismiss();
			}
		});
	}

	public static class LogOutEnvent {

	}
}
