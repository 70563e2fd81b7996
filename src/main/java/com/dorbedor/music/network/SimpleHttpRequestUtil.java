/*
 * Sends a few requests straight to the shared Volley queue, without a loader. The like and
 * radio-delete calls are fire-and-forget: both listeners are empty, so neither success nor failure
 * reaches the caller. getAllGeneTypes is the only method here that uses its reply, passing the
 * body to GenreConstants.initialGeneList.
 */
package com.dorbedor.music.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorbedor.music.constants.GenreConstants;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.Map;

public class SimpleHttpRequestUtil {

	public static void doLike(long musicId,boolean like){
		// like chooses between the like and cancel-like entity for this single id. Both POST to
		// do_like, with action 0 or 1.
		final RequestEntity mEntity = ApiURL.fixSid(like?ApiRequestManager.getDoLikeRequest(musicId):ApiRequestManager.getCancelLikeRequest(musicId));
		class ResponseListener implements Response.Listener<String>{
			@Override
			public void onResponse(String response) {
			}
		}
		
		StringRequest mStringRequest = new StringRequest(mEntity.mMethod, mEntity.mUrl, new ResponseListener(), new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}		
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley reads this map for the POST body. It holds mid, action, sid and
				// android_id.
				return mEntity.mParams;
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}
			
		};
		
		VolleyQueue.getRequestQueue().add(mStringRequest);
	}
	
	public static void doDelRadioMusic(long musicId,int type) {
		// Builds a POST to del_radio_music/ carrying mid and type, plus sid and android_id.
		final RequestEntity mEntity = ApiURL.fixSid(ApiRequestManager.getDelRadioMusicRequest((int)musicId, type));
		class ResponseListener implements Response.Listener<String>{
			@Override
			public void onResponse(String response) {
			}
		}
		
		VolleyQueue.getRequestQueue().add(new StringRequest(mEntity.mMethod, mEntity.mUrl, new ResponseListener(), new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}		
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return mEntity.mParams;
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}
			
		});
	}

	public static void getAllGeneTypes(){
		// Built as a GET entity, so mParams stays null and sid and android_id go into the URL
		// instead.
		final RequestEntity entity = ApiURL.fixSid(new RequestEntity(ApiURL.spellUrl(ApiURL.URL_ACTION_GET_ALL_GENE)));
		VolleyQueue.getRequestQueue().add(new StringRequest(entity.mMethod, entity.mUrl,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Runs only on success; the error handler below does nothing, so initialGeneList
				// is not called when the request fails.
				GenreConstants.initialGeneList(response);
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return entity.mParams;
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return super.parseNetworkResponse(response);
			}
		});
	}
}
