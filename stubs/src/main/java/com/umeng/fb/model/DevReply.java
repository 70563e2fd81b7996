// Stand-in for the Umeng feedback SDK's DevReply, because the Umeng SDKs are not served.
package com.umeng.fb.model;

import java.util.Date;

/**
 * A reply from the developers.
 */
public class DevReply extends Reply {

	public DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
