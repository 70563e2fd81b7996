/*
 * Concrete cache entry that adds nothing to RequestCacheBase's fields and constructors.
 */
package com.dorbedor.music.entity;

import java.util.Date;

public class RequestCache extends RequestCacheBase {
	
	public RequestCache() {
		
	}
	
	public RequestCache(String Url, String data, Date request_ts, Date expired_ts) {
		super(Url, data, request_ts, expired_ts);
		
	}
}
