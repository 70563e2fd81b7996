// Stand-in for the Umeng update SDK's UpdateResponse, because the Umeng SDKs are not served.
package com.umeng.update;

/**
 * The answer to an update check.
 */
public class UpdateResponse {

	public boolean hasUpdate;
	/** The newest version's name, null when there is no update. */
	public String version;
}
