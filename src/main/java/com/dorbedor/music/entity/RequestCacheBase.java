/*
 * Stores one cached response: the request url, its data as text, and the times it was requested
 * and expires. updateNotNull merges another entry into this one field by field.
 */
package com.dorbedor.music.entity;

import java.util.Date;

public abstract class RequestCacheBase extends BaseCode {
	/**
	 * database
	 */

	protected String url;

	protected String data;

	protected java.util.Date request_ts;

	protected java.util.Date expired_ts;
	

	public void onBeforeSave() {
	}

	public RequestCacheBase() {
		
	}
	
	public RequestCacheBase(String url,String data,Date request_ts,Date expired_ts) {
		this.url = url;
		this.data = data;
		this.request_ts = request_ts;
		this.expired_ts = expired_ts;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Date getRequest_ts() {
		return request_ts;
	}

	public void setRequest_ts(Date request_ts) {
		this.request_ts = request_ts;
	}

	public Date getExpired_ts() {
		return expired_ts;
	}

	public void setExpired_ts(Date expired_ts) {
		this.expired_ts = expired_ts;
	}
	
	/**
	 * Copies only the fields that are non-null in the given entry, so a partial entry updates this
	 * one without clearing existing values. Passing this same entry returns at once, and a null
	 * argument throws NullPointerException.
	 */
	public void updateNotNull(RequestCache requestCache) {
		if (this == requestCache) return;
		if(requestCache.url != null) this.url = requestCache.url;
		if(requestCache.data != null) this.data = requestCache.data;
		if(requestCache.request_ts != null) this.request_ts = requestCache.request_ts;
		if(requestCache.expired_ts != null)this.expired_ts = requestCache.expired_ts;
	}
}
