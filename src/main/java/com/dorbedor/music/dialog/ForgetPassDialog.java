/*
 * Fills the base dialog with the forgotten-password text and hides the left button, leaving the
 * right button to close the dialog.
 */
package com.dorbedor.music.dialog;

import android.view.View;

/**
 * Tells the user how to get a forgotten password back; one button closes it.
 */
public class ForgetPassDialog extends BaseDailog {

	@Override
	public void initView() {
		super.initView();

		title.setText("忘记密码");
		content.setText("请在“更多”页打开“我要反馈”，留下你的账号和联系方式，我们会帮你找回密码。");
		leftBtn.setVisibility(View.GONE);
		rightText.setText("知道了");
	}
}
