/*
 * Callback that XMPPManager invokes with each group-chat message or join notice.
 */
package com.dorbedor.music.xmpp;

import org.jivesoftware.smack.packet.Message;

public interface OnChatListener {
	public void onMessage(Message message);
}
