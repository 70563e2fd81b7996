/*
 * Loader that sends one RequestEntity through the shared Volley queue and returns the reply text
 * through deliverResult. The entity is either set on mEntity or read from the Bundle under
 * "param_request". A success is first written to the request cache, keyed by the full URL, and
 * then delivered. A failure is stored in mFailReason and null is delivered, so a null result means
 * callers should read mFailReason.
 */
package com.dorbedor.music.network;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.entity.RequestCache;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.Date;
import java.util.Map;

public class HttpLoader extends Loader<String> {
	public RequestEntity mEntity;
	public Exception mFailReason;
	private boolean isLoaded;
	public HttpLoader(Context context) {
		super(context);
	}
	public HttpLoader(Context context,Bundle bundle) {
		super(context);
		if(bundle!=null){
			mEntity=(RequestEntity) bundle.get("param_request");
		}
	}
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// isLoaded becomes true only on success. After an error, a later start sends the request
		// again; after a success, it sends nothing.
		if(!isLoaded)
			forceLoad();
	}
	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		loadInBackground();
	}
	/**
	 * Despite its name, this only enqueues the request and returns. If mEntity is null, nothing is
	 * sent and no result is ever delivered.
	 */
	public void loadInBackground() {
		if(mEntity!=null){
			class MyListener implements Response.Listener<String>{
				@Override
				public void onResponse(String response) {
					// For GET requests the cache key includes the sid and android_id that fixSid
					// appended to the URL.
					DatabaseManager.session.getRequestCacheDao().insertOrReplace(new RequestCache(mEntity.mUrl, response, new Date(),new Date()));
					deliverResult(response);
					isLoaded=true;
				}
			} 
			
			StringRequest request = new StringRequest(mEntity.mMethod, mEntity.mUrl, new MyListener(), new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					mFailReason=error;
					CommonUtil.processNetWorkError(getContext(), error);
					deliverResult(null);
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
				
			};
			// Sets a 60 s timeout with one retry. Volley grows the timeout by the 1.0 multiplier,
			// so the retry waits up to 120 s.
			request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
			VolleyQueue.getRequestQueue().add(request);
		}
	}
}
