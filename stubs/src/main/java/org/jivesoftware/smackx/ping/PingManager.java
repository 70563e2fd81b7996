// Stand-in for Smack's XEP-0199 PingManager, because the served Smack 3.2.1 jars lack it.
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends XMPP pings (urn:xmpp:ping) over one connection.
 */
public class PingManager {

	private static final Map<Connection, PingManager> INSTANCES = new WeakHashMap<Connection, PingManager>();

	private final Connection mConnection;

	/**
	 * Registers nothing on the connection, so incoming pings get no reply and nothing pings on a
	 * schedule, unlike Smack's PingManager.
	 */
	private PingManager(Connection connection) {
		mConnection = connection;
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = INSTANCES.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			INSTANCES.put(connection, manager);
		}
		return manager;
	}

	/**
	 * Pings jid and waits up to Smack's reply timeout. True only for a result reply; false on an
	 * error reply or on no reply. Like Smack's, it throws IllegalStateException ("Not connected to
	 * server.", from sendPacket) before the connection is connected.
	 */
	public boolean ping(String jid) {
		IQ ping = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		};
		ping.setType(IQ.Type.GET);
		ping.setTo(jid);
		PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		mConnection.sendPacket(ping);
		Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.RESULT;
	}
}
