package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelranor.host.HostRunner;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The push connection comes back after the server drops it or falls silent. */
@RunWith(HostRunner.class)
public class ReconnectTest {

	@Test
	public void droppedOrSilentConnectionIsReconnectedWithANewInit() throws Exception {
		try (PushServer server = new PushServer()) {
			server.setStrategy(1, 2, 1);
			PushHost.startOnline(server);
			// Four heartbeats on a single connection show the link stays up while heartbeats are
			// answered.
			assertTrue(LaunchLobby.pumpUntil(() -> server.received(1002).size() >= 4, 15000));
			assertEquals(1, server.connections());

			server.dropConnections();
			// After the drop, the client opens a new connection that starts again with a 1001
			// init.
			assertTrue(LaunchLobby.pumpUntil(() -> server.received(1001).size() >= 2, 15000));
			assertEquals(2, server.connections());

			// Once heartbeats go unanswered, the client gives the link up and reconnects again.
			server.setAnswerHeartbeats(false);
			assertTrue(LaunchLobby.pumpUntil(() -> server.received(1001).size() >= 3, 15000));
			assertEquals(3, server.connections());
			LaunchLobby.stopServices();
		}
	}
}
