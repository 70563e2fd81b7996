/*
 * Confirm dialog whose right button only posts ConfirmToDeleteSongEnvent on EventBus and closes;
 * the deletion itself is left to whoever subscribes.
 */
package com.dorbedor.music.dialog;

import android.view.View;

import de.greenrobot.event.EventBus;

public class DeleteSongConfirm extends BaseDailog {
	@Override
	public void initView() {
		super.initView();

		title.setText("删除缓存");
		content.setText("确定将所选音乐删除吗？");
		leftText.setText("取消");
		rightText.setText("确认");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ConfirmToDeleteSongEnvent());
				dismiss();
			}
		});
	}

	/**
	 * Empty marker event that carries no song data.
	 */
	public static class ConfirmToDeleteSongEnvent{
	}
}
