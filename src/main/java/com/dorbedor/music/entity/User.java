/*
 * Keeps the logged-in user in the static USER, mirrored from the first row of the local user
 * table. localLogin parses a login response, stores its session id and the user's genre ids, saves
 * the user to the database and reloads USER. isLogin, getCurrentUser and LoadUserHead also reload
 * USER from the database before reading it, and localLogout deletes the row and clears the
 * session. The profile picture is fetched through Volley into the static userHead.
 */
package com.dorbedor.music.entity;

import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.database.UserDao;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends UserBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by paddingUser from the database; null means the user table is empty.
	 */
	public static User USER;

	public static Bitmap userHead = null;

	/**
	 * 用户喜欢音乐的流派
	 */
	private static String userGene = "";

	public static String getGene() {

		// The per-user key is "uid_" plus the id, so id 42 uses "uid_42". With no user or a
		// negative id, the shared key "uid_-1" is used.
		if (USER != null && USER.userId > -1) {
			return SharedPreferenceUtil.getString("uid_" + String.valueOf(USER.userId), "");
		} else {
			return SharedPreferenceUtil.getString("uid_-1", "");
		}

	}

	public static void setGene(String gene) {

		if (USER != null && USER.userId > -1) {
			SharedPreferenceUtil.put("uid_" + String.valueOf(USER.userId), gene);
		} else {
			SharedPreferenceUtil.put("uid_-1", gene);
		}

	}

	/**
	 * 喜欢的流派
	 */
	public int[] type_list;

	/**
	 * 是否收藏该音乐人
	 */
	@SerializedName("is_fav")
	public int mIsFav;

	/**
	 * Empty constructor
	 */
	public User() {
		super();
	}

	/**
	 * Constructor with all fields
	 * 
	 * @param userId
	 * @param userName
	 * @param isMusician
	 * @param userPic
	 * @param userEmail
	 */
	public User(Integer userId, String userName, Integer isMusician, String userPic, String userEmail) {
		super(userId, userName, isMusician, userPic, userEmail);
	}

	/**
	 * Returns true only when the response has status 0 and insertOrReplace returns a row id above
	 * 0. Every other path, including a constraint exception, returns false.
	 */
	public static boolean localLogin(String text) {
		if (text != null) {

			SharedPreferenceUtil.put("gene", "");
			User user = User.getUserFromJson(text);
			try {
				// A missing or malformed "sid" is only logged, and the login continues without
				// updating the session id.
				DorbedorApplication.SID = new JSONObject(text).getString("sid");
				CommonUtil.saveSessionId(DorbedorApplication.SID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringBuilder sb = new StringBuilder();
			// Joins type_list with commas, so {2, 5} builds "2,5,".
			if (user != null && null != user.type_list) {
				for (int i = 0; i < user.type_list.length; i++) {
					sb.append(user.type_list[i]).append(",");
				}
			}
			// With no user or no genres, the "gene" key is removed instead of being left as the
			// empty string.
			if (sb.length() == 0) {
				SharedPreferenceUtil.delete("gene");
			} else {
				// Drops the trailing comma, so "2,5," becomes "2,5".
				String genStr = sb.substring(0, sb.length() - 1);
				SharedPreferenceUtil.put("gene", genStr);
			}
			if (user != null) {
				if (user.mStatus == 0) {
					// Save user if login success
					try {
						// insertOrReplace returns the row id, and a positive id counts as saved;
						// USER is then reloaded from the table.
						boolean saveOk = (DatabaseManager.session.getUserDao().insertOrReplace(user) > 0L);
						if (saveOk) {
							paddingUser();
						}
						return saveOk;
					} catch (SQLiteConstraintException e) {
						// Already in database
					}

				} else {
					// A non-zero status passes the error code to CommonUtil, and the method ends
					// with false.
					CommonUtil.processErrorCode(user.mErrorCode);
				}

				// Reached only when the save did not return, that is after an error status or a
				// constraint exception. The picture is requested for whatever USER currently
				// holds.
				if (User.USER != null) {
					VolleyQueue.getImageRequestQueue().add(
							new ImageRequest(User.USER.getUserPic(), new Response.Listener<Bitmap>() {

								@Override
								public void onResponse(Bitmap bitmap) {
									User.userHead = bitmap;

								}
							}, 0, 0, Bitmap.Config.ARGB_8888, null));
				}
			}
		}
		return false;

	}

	/**
	 * 初始化userHead
	 */
	public static void LoadUserHead() {
		// Reloads USER first so the picture belongs to the stored user.
		paddingUser();
		if (USER != null) {
			VolleyQueue.getImageRequestQueue().add(
					new ImageRequest(User.USER.getUserPic(), new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap bitmap) {
							User.userHead = bitmap;

						}
					}, 0, 0, Bitmap.Config.ARGB_8888, null));
		}

	}

	/** 本地登出 */
	public static void localLogout() {
		SharedPreferenceUtil.put("gene", "");
		User.userHead = null;
		// isLogin reloads USER, so the delete targets the stored user's id. The gene preference
		// and userHead are cleared even when no user is stored.
		if (User.isLogin()) {
			DatabaseManager.session.getUserDao().queryBuilder().where(UserDao.Properties.UserId.eq(USER.getUserId()))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			CommonUtil.saveSessionId("");
			USER = null;
		}
	}

	public static boolean isLogin() {
		paddingUser();
		return USER != null;
	}

	public static User getCurrentUser() {
		paddingUser();
		return USER;
	}

	/**
	 * Takes the first row of an unordered query; with several rows, whichever comes first wins. An
	 * empty table clears USER.
	 */
	private static void paddingUser() {
		UserDao userDao = DatabaseManager.session.getUserDao();
		List<User> users = userDao.queryBuilder().list();
		if (users != null && users.size() > 0) {
			USER = users.get(0);
		} else {
			USER = null;
		}
	}

	/**
	 * Returns null on null input, invalid JSON or a missing "user_list" array; otherwise Gson maps
	 * each element to a User.
	 */
	public static ArrayList<User> getUserListFromJson(String jsonString) {
		ArrayList<User> list = null;
		if (jsonString != null) {
			try {
				JSONObject jobj = new JSONObject(jsonString);
				if (jobj != null) {
					list = DorbedorApplication.GSON.fromJson(jobj.getJSONArray("user_list").toString(),
							new TypeToken<ArrayList<User>>() {
							}.getType());

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
