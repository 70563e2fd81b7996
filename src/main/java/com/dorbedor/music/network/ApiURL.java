/*
 * Holds the server base address and the path of each action. It also supplies the two helpers
 * every request goes through: spellUrl joins protocol, domain and path, and fixSid attaches the
 * session id and the device id. fixSid branches on the entity's mMethod and changes the entity in
 * place. It must therefore run after the URL or map is final, and it returns the same object.
 */
package com.dorbedor.music.network;

import com.android.volley.Request.Method;
import com.dorbedor.music.DorbedorApplication;

import java.util.HashMap;

public class ApiURL {
	public static final String HTTP_PROTOCOL="https://";
	public static final String DOMAIN="m.tunesite.example/m/";
	
	public static final String URL_ACTION_LOGIN="login";
	public static final String URL_ACTION_GET_BANNER="get_banner";
	public static final String URL_ACTION_MAY_LIKE="may_like";
	public static final String URL_ACTION_RECOMMEND="recommend";
	public static final String URL_ACTION_NICE="nice";
	public static final String URL_ACTION_RANKING_TITLE="ranking_title";
	public static final String URL_ACTION_RANK_DETAIL="rank_detail";
	public static final String URL_ACTION_MY_FAVORTE="my_favorte";
	public static final String URL_ACTION_SIMILAR_MUSIC="similar_music";
	public static final String URL_ACTION_RADIO="radio";
	public static final String URL_ACTION_FEED="feed";
	public static final String URL_ACTION_ACTIVITY="activity";
	public static final String URL_ACTION_NEXT_ACTIVITY="next_activity";
	public static final String URL_ACTION_ACTIVITY_DETAIL="activity_detail";
	public static final String URL_ACTION_USER_LIST="room/user_list";
	public static final String URL_ACTION_ROOM_STATUS="room_status";
	public static final String URL_ACTION_SONG="song";
	public static final String URL_ACTION_REGISTER="register";
	public static final String URL_ACTION_CHECK_USERNAME="check_username";
	public static final String URL_ACTION_CHANGE_AVATAR="change_avatar";
	public static final String URL_ACTION_REGISTER_OPEN="register_open";
	/**
	 * A few paths end in '/', so a query added to them reads as get_all_genre/?sid=....
	 */
	public static final String URL_ACTION_GET_ALL_GENE="get_all_genre/";
	public static final String URL_ACTION_GENE="gene/";
	public static final String URL_ACTION_SET_GENE="gene";
	public static final String URL_ACTION_DO_LIKE="do_like";
	public static final String URL_ACTION_DO_FOLLOW="do_follow";
	public static final String URL_ACTION_FOLLOW="follow";
	public static final String URL_ACTION_MESSAGE="message";
	public static final String URL_ACTION_VER="ver";
	public static final String URL_ACTION_FEEDBACK="feedback";
	public static final String URL_ACTION_SEARCH="search";
	public static final String URL_ACTION_MUSICIAN="musician";
	public static final String URL_ACTION_LOGOUT="logout/";
	public static final String URL_ACTION_DEL_RADIO_MUSIC = "del_radio_music/";
	
	/**
	 * 拼接URL,协议头和地址
	 * @param path 地址
	 * @return 拼接后的地址
	 */
	public static String spellUrl(String path){
		// Plain concatenation with no separator added, which relies on DOMAIN ending in '/' and
		// path having no leading '/'.
		return HTTP_PROTOCOL+DOMAIN+path;
	}
	
	/**
	 * 拼接SID和android_id
	 */
	public static RequestEntity fixSid(RequestEntity request){
		//无论是否需要SID都加上吧
				if(request.mMethod==Method.POST){
					// A POST entity has a null map if null was passed to its constructor, so one
					// is created before the puts below.
					if(request.mParams==null){
						request.mParams=new HashMap<String, String>();
					}
					// Both values are read from DorbedorApplication at call time, so an entity
					// built before SID is set carries the older value.
					request.mParams.put("sid", DorbedorApplication.SID);
					request.mParams.put("android_id", DorbedorApplication.ANDROID_ID);
					 
				}else{
					// For example, ...feed?more=2 becomes ...feed?more=2&sid=S, while ...nice
					// becomes ...nice?sid=S. The values are appended without URL encoding.
					if(request.mUrl.contains("?")){
						request.mUrl+="&sid="+DorbedorApplication.SID;
					}else{
						request.mUrl+="?sid="+DorbedorApplication.SID;
					}
					// By this point the URL always contains '?', so android_id is always joined
					// with '&'.
					request.mUrl+="&android_id="+DorbedorApplication.ANDROID_ID;
				}
		return request;
	}
	
	
}
