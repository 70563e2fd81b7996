/*
 * Fills a single static Umeng share service with a title, text, image and link, then opens the
 * share panel. The service is shared by every caller, so the panel always shows whatever
 * setContent wrote last. That is why each share method sets all four fields right before calling
 * show.
 */
package com.dorbedor.music.dialog;

import android.app.Activity;

import com.dorbedor.music.entity.Joke;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Share entry points. Each share sets its content on the one share service and opens the share.
 */
public class ShareBoard {

	/**
	 * Created once when the class loads, under one descriptor string, and reused by every share
	 * and by the SSO results activities pass in.
	 */
	private static final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * The share service; activities pass it their SSO results.
	 */
	public static UMSocialService getSocialService() {
		return mController;
	}

	/**
	 * Opens the share with the content set last.
	 */
	public static void show(Activity activity) {
		mController.openShare(activity, false);
	}

	public static void shareMusic(Activity activity, Music music) {
		// For a song named A by user B, the text becomes "A - B", and the link is the song's URL.
		setContent(music.getMusicName(), music.getMusicName() + " - " + music.getUserName(),
				music.getUserPic(), music.getMusicUrl());
		show(activity);
	}

	/**
	 * A null musician (profile not loaded yet) shares nothing.
	 */
	public static void shareMusician(Activity activity, Musician musician) {
		if (musician == null) {
			return;
		}
		setContent(musician.mUserName, musician.mIntroduction, musician.mUserPic, null);
		show(activity);
	}

	public static void shareJoke(Activity activity, Joke joke) {
		setContent(joke.title, joke.content, joke.pic, null);
		show(activity);
	}

	/**
	 * Sets every field, so nothing is left over from an earlier share.
	 */
	private static void setContent(String title, String text, String imageUrl, String link) {
		mController.setShareTitle(title);
		mController.setShareContent(text);
		mController.setShareImage(imageUrl);
		mController.setTargetUrl(link);
	}
}
