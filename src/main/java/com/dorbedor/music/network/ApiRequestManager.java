/*
 * Builds one RequestEntity for each server action. Each entity holds a full URL from spellUrl,
 * plus either a hand-built query string for reads or a parameter map for writes. The RequestEntity
 * constructor that is used decides the HTTP method: a URL alone gives GET, and a URL with a map
 * gives POST. Every result passes through fixSid, which adds sid and android_id to the query
 * string or to the map. The returned entity is ready for HttpLoader or the Volley queue. All
 * methods are static and share no state.
 */
package com.dorbedor.music.network;

import static com.dorbedor.music.network.ApiURL.fixSid;
import static com.dorbedor.music.network.ApiURL.spellUrl;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class ApiRequestManager {

	/**
	 * 简单的Util不需要对外开放方法
	 */
	private ApiRequestManager(){}
	
	/**
	 * 登录请求
	 * @param uName 用户名
	 * @param pwd 密码
	 */
	public static RequestEntity getLoginRequest(String uName,String pwd){

		// Passing a map is what makes this a POST, and fixSid later puts sid and android_id into
		// this same map.
		HashMap<String, String> params = new HashMap<String, String>(3);
		
		params.put("username", uName);
		params.put("password", pwd);
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_LOGIN),params));
	}
	
	/**
	 * 获取广告图片的请求
	 */
	public static RequestEntity getBannerRequest(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_GET_BANNER)));
	}
	
	/**
	 * 获取猜你喜欢列表
	 */
	public static RequestEntity getMayLikeRequest(boolean other){
		// The flag is inverted on the wire: true sends other=0 and false sends other=1. For
		// example, getMayLikeRequest(true) ends in may_like?other=0, and fixSid then appends
		// &sid=...&android_id=....
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_MAY_LIKE)+"?other="+(other?0:1)));
	}
	
	/**
	 * 获取推荐列表
	 */
	public static RequestEntity getRecommendRequest(boolean other){
		// Uses the same inverted mapping as getMayLikeRequest: other=true is sent as 0.
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_RECOMMEND)+"?other="+(other?0:1)));
	}
	
	/**
	 * 值得听
	 */
	public static RequestEntity getNiceRequest(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_NICE)));
	}
	
	public static RequestEntity getRankTitle(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_RANKING_TITLE)));
	}
	
	public static RequestEntity getRankDetailRequest(String type,Long theDate){
		// theDate is written as its decimal digits through Long.toString, and type is appended
		// exactly as given.
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_RANK_DETAIL)+"?type="+type+"&theDate="+theDate.toString()));
	}
	
	public static RequestEntity getMyFavorteRequest(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_MY_FAVORTE)));
	}
	
	public static RequestEntity getRadioRequest(int type,int more) {
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_RADIO)+"?type="+type+"&more="+more));
	}
	
	public static RequestEntity getDelRadioMusicRequest(long mid,int type) {
		
		HashMap<String, String> params = new HashMap<String, String>(3);
		
		// The ids are turned into strings because the map holds only String values.
		params.put("mid", mid+"");
		params.put("type", type+"");
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_DEL_RADIO_MUSIC),params));
	}
	
	public static RequestEntity getFeedRequest(int more){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_FEED)+"?more="+more));
	}
	
	public static RequestEntity getActivityRequest(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_ACTIVITY)));
	}
	
	public static RequestEntity getNextActivityRequest(int uid){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_NEXT_ACTIVITY)+"?uid="+uid));
	}
	
	public static RequestEntity getActivityDetailRequest(String aid){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_ACTIVITY_DETAIL)+"?aid="+aid));
	}
	
	public static RequestEntity getRoomUserListRequest(int roomId,int pno){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_USER_LIST)+"?room_id="+roomId+"&page="+pno));
	}
	
	public static RequestEntity getRoomStatusRequest(int roomId){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_ROOM_STATUS)+"?room_id="+roomId));
	}
	
	public static RequestEntity getRegisterRequest(String uName,String pwd){
		HashMap<String, String> params = new HashMap<String, String>(4);
				
		params.put("username", uName);
		params.put("password", pwd);
		// argee is always sent as "0"; callers have no way to set it.
		params.put("argee", "0");
		
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_REGISTER),params));
	}
	
	public static RequestEntity getCheckUserNameRequest(String uName){
		HashMap<String, String> params = new HashMap<String, String>(2);
		
		params.put("username", uName);
		
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_CHECK_USERNAME),params));
	}
	
	public static RequestEntity getOpenRegisterRequest(String openId,String from,String accessToken,String expireTime,String uName){
		HashMap<String,String> params = new HashMap<String, String>();
		
		params.put("username", uName);
		params.put("openID", openId);
		params.put("login_from", from);
		params.put("accessToken", accessToken);
		params.put("expireTime", expireTime+"");
		
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_REGISTER_OPEN),params));
	}
	
	public static RequestEntity getAllGeneTypesRequest(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_GET_ALL_GENE)));
	}
	
	public static RequestEntity getGeneRequest(){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_GENE)));
	}
	
	public static RequestEntity getSetGenRequest(String type){
		RequestEntity result=null;
		// Returns null when type is null or empty, so callers must check the result. Otherwise it
		// POSTs type_list to the same gene/ path that getGeneRequest reads with GET.
		if(!TextUtils.isEmpty(type)){
			HashMap<String, String> params=new HashMap<String, String>(2);
			params .put("type_list", type);
			result= fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_GENE),params));
		}
		return result;
	}
	
	/**
	 * 喜欢
	 * @param musicIdArray 喜欢的歌曲id
	 */
	public static RequestEntity getDoLikeRequest(long... musicIdArray){
		RequestEntity result=null;
		// A null or empty array gives a null result instead of a request.
		if(musicIdArray!=null&&musicIdArray.length>0){
			HashMap<String, String> params=new HashMap<String, String>(3);
			params.put("action", "0");
			// Turns the array into a comma list with no spaces. For example, {12, 34} gives "[12,
			// 34]" from Arrays.toString, and the regex strips the brackets and spaces to leave
			// "12,34".
			params.put("mid", Arrays.toString(musicIdArray).replaceAll("\\[|\\]| ", ""));
			result= fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_DO_LIKE),params));
		}
		return result;
	}
	
	/**
	 * 不喜欢
	 * @param musicIdArray 不喜欢的歌曲id
	 */
	public static RequestEntity getCancelLikeRequest(long... musicIdArray){
		RequestEntity result=null;
		if(musicIdArray!=null&&musicIdArray.length>0){
			HashMap<String, String> params=new HashMap<String, String>(3);
			// Same endpoint and id format as getDoLikeRequest, and only action differs: 1 here, 0
			// there.
			params.put("action", "1");
			params.put("mid", Arrays.toString(musicIdArray).replaceAll("\\[|\\]| ", ""));
			result= fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_DO_LIKE),params));
		}
		return result;
	}
	
	public static RequestEntity getFollowRequest(int more){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_FOLLOW)+"?more="+more));
	}
	
	public static RequestEntity getMessageRequest(){
		return null;
	}
	
	/**
	 * 检测app版本是否更新
	 */
	public static RequestEntity getVersionRequest(String version_Code){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_VER)+"?ver="+version_Code));
	}
	
	public static RequestEntity getFeedbackRequest(String feedback,String contact){
		HashMap<String, String> params=new HashMap<String, String>(3);
		params.put("option", feedback);
		params.put("connect", contact);
		
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_FEEDBACK),params));
	}
	
	public static RequestEntity getSearchRequest(String words,int langId,int tag,int page,int is_user){
		RequestEntity entity=null;
		
		try {
			// Only one filter is sent, in this order of precedence: keyword if words is non-null,
			// then lang unless langId is -1, then genre unless tag is -1. For example, words null,
			// langId 3 and tag 5 gives ?lang=3&page=..., and the tag is ignored.
			if(words!=null){
				// Only the keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b".
				entity=new RequestEntity(spellUrl(ApiURL.URL_ACTION_SEARCH)+"?keyword="+URLEncoder.encode(words, "UTF-8")+"&page="+page+"&is_user="+is_user);
			}else if(-1 !=langId){
				entity=new RequestEntity(spellUrl(ApiURL.URL_ACTION_SEARCH)+"?lang="+langId+"&page="+page+"&is_user="+is_user);
			}else if(-1!=tag){
				entity=new RequestEntity(spellUrl(ApiURL.URL_ACTION_SEARCH)+"?genre="+tag+"&page="+page+"&is_user="+is_user);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fixSid(entity);
	}
	
	public static RequestEntity getSimilarMusicRequest(long mid,int more){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_SIMILAR_MUSIC)+"?mid="+mid+"&more="+more));
	}
	
	public static RequestEntity getSongRequest(int mid){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_SONG)+"?mid="+mid));
	}
	
	public static RequestEntity getMusicianRequest(int uid){
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_MUSICIAN)+"?uid="+uid));
	}
	
	public static RequestEntity getDoFollowRequest(int uid){
		HashMap<String, String> params=new HashMap<String, String>(3);
		params.put("uid", uid+"");
		// action 0 follows uid; getCancelFollowRequest sends 1 to the same endpoint.
		params.put("action", "0");
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_DO_FOLLOW),params));
	}
	
	public static RequestEntity getCancelFollowRequest(int uid){
		HashMap<String, String> params=new HashMap<String, String>(3);
		params.put("uid", uid+"");
		params.put("action", "1");
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_DO_FOLLOW),params));
	}
	
	public static RequestEntity getLogoutRequest(){
		HashMap<String, String> params=new HashMap<String, String>(1);
		// The empty map is what makes logout a POST, so fixSid puts sid and android_id in the body
		// rather than in the URL.
		return fixSid(new RequestEntity(spellUrl(ApiURL.URL_ACTION_LOGOUT),params));
	}
}
