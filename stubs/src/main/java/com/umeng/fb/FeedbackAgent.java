// Stand-in for the Umeng feedback SDK's FeedbackAgent, because the Umeng SDKs are not served.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Gives the one feedback conversation the app has, kept for the life of the process.
 */
public class FeedbackAgent {

	private static final Conversation DEFAULT_CONVERSATION = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return DEFAULT_CONVERSATION;
	}
}
