package com.cocos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cocos.push.service.CCPushService;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.PushServer;

import org.robolectric.RuntimeEnvironment;

/** Starts the push SDK as the game does (init, then the service the host starts). */
final class PushHost {

	/** With no network, so that no push server is reached. */
	static Application startOffline() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network, the SDK sees no connection at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CCPush.init(app, "app-1", "1001", false);
		// init starts the service asynchronously, so wait until it exists.
		assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.service(CCPushService.class.getName()) != null, 5000));
		// Cleared so that a test sees only the broadcasts it causes itself.
		shadowOf(app).clearBroadcastIntents();
		return app;
	}

	/** Against the push stand-in, until the app is registered and logged in. */
	static Application startOnline(PushServer server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LaunchLobby.pointPushAt(app, server.port());
		CCPush.init(app, "app-1", "1001", false);
		CCPush.startPush(app);
		// Two 1003 packets arrive in turn: register, then login.
		assertTrue(LaunchLobby.pumpUntil(() -> server.received(1003).size() >= 2, 10000));
		// A short pump lets the answers to login arrive before the test starts.
		LaunchLobby.pump(200);
		return app;
	}
}
