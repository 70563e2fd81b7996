/*
 * Opens the single app database and keeps its session in a static field.
 */
package com.dorbedor.music.database;

import android.content.Context;

/**
 * The one DAO session of the process, opened by DorbedorApplication before any screen or service
 * runs.
 */
public class DatabaseManager {

	private static final String DB_NAME = "dorbedor-db";

	public static DaoSession session;

	public static void init(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
		// Getting a writable database runs onCreate or onUpgrade first; session stays null until
		// init has run.
		session = new DaoMaster(helper.getWritableDatabase()).newSession();
	}
}
