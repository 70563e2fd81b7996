/*
 * Confirm dialog whose right button deletes the files directly inside the music download
 * directory, posts a size-change event on EventBus and then closes.
 */
package com.dorbedor.music.dialog;

import android.view.View;

import com.dorbedor.music.util.SDCardUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 清除缓存确定对话框
 */
public class ClearBufferDialog extends BaseDailog {
	
	@Override
	public void initView() {
		super.initView();
		
		title.setText("清除缓存");
		content.setText("是否清除缓存？");
		leftText.setText("取消");
		rightText.setText("清除缓存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				File dir=new File(SDCardUtil.getMusicDownLoadDir());
				if (dir.exists()) {
					File [] childFiles=dir.listFiles();
					for (int i = 0; i < childFiles.length; i++) {
						childFiles[i].delete();
					}
					// Posted only when the directory existed, so a missing folder closes the
					// dialog without any event.
					EventBus.getDefault().post(new LocalMusicDirSizeChangeEnvent());
				}
				dismiss();
			}
		});
	}
	
	/**
	 * Empty marker event; subscribers react to its type alone.
	 */
	public static class LocalMusicDirSizeChangeEnvent{}
}
