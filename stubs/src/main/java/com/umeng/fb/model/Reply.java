// Stand-in for the Umeng feedback SDK's Reply, because the Umeng SDKs are not served.
package com.umeng.fb.model;

import java.util.Date;

/**
 * One message in a feedback conversation.
 */
public class Reply {

	private final String mContent;
	private final Date mDatetime;

	public Reply(String content, Date datetime) {
		mContent = content;
		mDatetime = datetime;
	}

	public String getContent() {
		return mContent;
	}

	public Date getDatetime() {
		return mDatetime;
	}
}
