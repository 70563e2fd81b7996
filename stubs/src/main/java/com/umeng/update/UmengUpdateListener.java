// Stand-in for the Umeng update SDK's UmengUpdateListener, because the Umeng SDKs are not served.
package com.umeng.update;

/**
 * Receives the result of an update check: status 0 update, 1 no update, 2 no Wi-Fi, 3 time out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
