/*
 * Serializable holder of a request's URL, Volley method and parameters, so it can travel in a
 * Bundle. The constructor chosen sets the method: GET for a URL alone, POST when a map is given.
 */
package com.dorbedor.music.network;

import com.android.volley.Request.Method;

import java.io.Serializable;
import java.util.HashMap;

/**<p>描述:网络请求实体类</p>
 */
public class RequestEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	/**请求URL*/
	public String mUrl;
	/**请求的类型/方式 @see Method*/
	public int mMethod;
	/**请求参数*/
	public HashMap<String, String> mParams;
	
	public RequestEntity(String url){
		mUrl=url;
		mMethod=Method.GET;
	}

	public RequestEntity(String url,HashMap<String, String> params){
		mUrl=url;
		mMethod=Method.POST;
		mParams=params;
	}
}
