// Stand-in for the Umeng feedback SDK's Conversation, because the Umeng SDKs are not served.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A feedback conversation, oldest reply first. There is no feedback server: sync brings in the
 * developer replies queued with addDevReply since the last sync, and sends no user replies.
 */
public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> devReplyList);

		void onSendUserReply(List<Reply> replyList);
	}

	private final List<Reply> mReplyList = new ArrayList<Reply>();
	private final List<DevReply> mPendingDevReplies = new ArrayList<DevReply>();

	public List<Reply> getReplyList() {
		return mReplyList;
	}

	/**
	 * Adds the queued developer replies to the conversation, then calls onReceiveDevReply with
	 * them and onSendUserReply with an empty list.
	 */
	public void sync(SyncListener listener) {
		List<DevReply> received = new ArrayList<DevReply>(mPendingDevReplies);
		mPendingDevReplies.clear();
		mReplyList.addAll(received);
		listener.onReceiveDevReply(received);
		listener.onSendUserReply(new ArrayList<Reply>());
	}

	/**
	 * For tests: queues a developer reply, dated now, that the next sync brings in.
	 */
	public void addDevReply(String content) {
		mPendingDevReplies.add(new DevReply(content, new Date()));
	}
}
