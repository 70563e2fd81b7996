/*
 * Inflates a two-button dialog layout and looks up its views. onCreateView inflates first and only
 * then calls initView, so an overriding initView runs once the fields are filled by super.initView
 * and before the view is returned for display. Both buttons start out wired to dismiss, and a
 * subclass replaces that by setting its own listener.
 */
package com.dorbedor.music.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorbedor.music.R;

/**
 * Confirmation dialog: a title, a message and two buttons. Subclasses fill the texts and wire the
 * buttons in initView after calling super.initView(); a button left unwired just closes the dialog.
 */
public class BaseDailog extends DialogFragment {

	protected Activity activity;
	protected TextView title;
	protected TextView content;
	protected TextView leftText;
	protected TextView rightText;
	protected View leftBtn;
	protected View rightBtn;
	protected View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for subclasses; onAttach runs before onCreateView, so the field is set by the time
		// initView runs.
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removing the title bar must happen before the dialog's content view is set, which the
		// fragment does only after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dialog_base, container, false);
		initView();
		return mRootView;
	}

	public void initView() {
		title = (TextView) mRootView.findViewById(R.id.dialog_base_title);
		content = (TextView) mRootView.findViewById(R.id.dialog_base_content);
		leftText = (TextView) mRootView.findViewById(R.id.dialog_base_left_text);
		rightText = (TextView) mRootView.findViewById(R.id.dialog_base_right_text);
		leftBtn = mRootView.findViewById(R.id.dialog_base_left_btn);
		rightBtn = mRootView.findViewById(R.id.dialog_base_right_btn);

		// Both buttons share one listener; setting a new listener on a button replaces it.
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		leftBtn.setOnClickListener(dismissListener);
		rightBtn.setOnClickListener(dismissListener);
	}
}
