/*
 * Lazily created singleton that owns one XMPP connection and passes group-chat traffic on to
 * registered OnChatListener objects. login first calls conServer, which closes any still-connected
 * previous connection. conServer then builds a compressed, TLS-required configuration with a trust
 * store suited to the platform, connects and pings, after which login authenticates with PLAIN.
 * joinRoom must follow a successful login: it joins a MultiUserChat on the current connection and
 * turns room messages and participant changes into notifyMessage calls. getIntance uses no
 * locking.
 */
package com.dorbedor.music.xmpp;

import android.os.Build;

import com.dorbedor.music.DorbedorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;

public class XMPPManager {
	private static XMPPManager mInstance;
	private XMPPConnection connection;
	private ArrayList<OnChatListener> mListenerList = new ArrayList<OnChatListener>();
	static {
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private XMPPManager() {
	}

	public static XMPPManager getIntance() {
		if (mInstance == null) {
			mInstance = new XMPPManager();
		}
		return mInstance;
	}

	/**
	 * Returns false only when connect or ping throws XMPPException; the previous connection is
	 * replaced even then.
	 */
	public boolean conServer() {
		boolean isSucess = true;
		SmackAndroid.init(DorbedorApplication.getContext());
		ConnectionConfiguration config = new ConnectionConfiguration(
				"test-xmpp.chat.example");
		config.setSASLAuthenticationEnabled(true);

		config.setCompressionEnabled(true);// 如果需要压缩
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setReconnectionAllowed(true);
		// From Ice Cream Sandwich on, the system CA store needs no path or password. Older
		// releases read a BKS file from javax.net.ssl.trustStore or, if that is unset,
		// java.home/etc/security/cacerts.bks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			config.setTruststoreType("AndroidCAStore");
			config.setTruststorePassword(null);
			config.setTruststorePath(null);
		} else {
			config.setTruststoreType("BKS");
			String path = System.getProperty("javax.net.ssl.trustStore");
			if (path == null)
				path = System.getProperty("java.home") + File.separator + "etc"
						+ File.separator + "security" + File.separator
						+ "cacerts.bks";
			config.setTruststorePath(path);
		}

		// A connection from an earlier call is closed before it is replaced.
		logout();
		connection = new XMPPConnection(config);

		try {
			connection.connect();
			PingManager manager = PingManager.getInstanceFor(connection);
			System.out.println(manager.ping(""));
		} catch (XMPPException e) {
			e.printStackTrace();
			isSucess = false;
		}
		return isSucess;
	}

	public boolean login(String roomId, String pwd) {
		if (conServer()) {
			try {
				// Registering PLAIN at preference index 0 makes it the first SASL mechanism tried.
				SASLAuthentication.supportSASLMechanism("PLAIN", 0);
				connection.login(roomId, pwd);
				return true;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Returns the room object even if join threw; in that case no listeners were attached to it.
	 */
	public MultiUserChat joinRoom(String roomId, String user, String pwd) {
		final MultiUserChat muc = new MultiUserChat(connection, roomId);
		connection.isConnected();
		try {
			muc.join(user);
			muc.addMessageListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Only Message packets reach the listeners; other packet types from the room
					// are dropped.
					if (packet instanceof Message) {
						notifyMessage((Message) packet);
					}
				}
			});

			// On every participant presence change, posts one synthetic message per member that
			// getMembers lists, not only for the participant who changed.
			muc.addParticipantListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					try {
						System.out.println(muc.getAdmins());
						System.out.println(muc.getMembers());
						Collection<Affiliate> list = muc.getMembers();
						for (Affiliate a : list) {
							Message msg = new Message();
							msg.setBody(a.getNick() + "!! 加入房间!");
							notifyMessage(msg);
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return muc;
	}

	public void logout() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	public ChatManager getChatManager() {
		return connection != null ? connection.getChatManager() : null;
	}

	public XMPPConnection getConnection() {
		return connection != null ? connection : null;
	}

	/**
	 * Duplicates are allowed, so a listener registered twice receives each message twice;
	 * unregister removes one occurrence.
	 */
	public void registerOnChatListener(OnChatListener listener) {
		mListenerList.add(listener);
	}

	public void unregisterOnChatListener(OnChatListener listener) {
		mListenerList.remove(listener);
	}

	/**
	 * Listeners are called in registration order, on whatever thread delivers the packet.
	 */
	private void notifyMessage(Message msg) {
		int count = mListenerList.size();
		for (int i = 0; i < count; i++) {
			mListenerList.get(i).onMessage(msg);
		}
	}
}
