package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelranor.host.HttpStandIn;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.PushServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push from the push stand-in: its feedback, the notification, and the click reported to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

	@Test
	public void serverPushIsAcknowledgedShownAndItsClickReported() throws Exception {
		try (PushServer server = new PushServer(); HttpStandIn http = new HttpStandIn(server.port())) {
			Application app = PushHost.startOnline(server);
			server.push(new JSONObject("{\"appid\":\"app-1\",\"pkg\":\"" + app.getPackageName() + "\",\"context\":\"ctx-9\","
					+ "\"msg\":{\"msgid\":\"m-77\",\"content\":{\"title\":\"Daily bonus\",\"msg\":\"Collect 500 coins\"}},"
					+ "\"options\":{\"params\":{\"room\":7}}}"));

			assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.notification(app, "Daily bonus") != null && !server.received(1006).isEmpty(), 5000));
			assertEquals(1001, server.received(1006).get(0).seq);
			JSONObject feedback = server.received(1006).get(0).json();
			assertEquals("m-77", feedback.getJSONObject("msg").getString("msgid"));
			assertEquals("ctx-9", feedback.getString("context"));

			LaunchLobby.notification(app, "Daily bonus").contentIntent.send();
			assertTrue(LaunchLobby.pumpUntil(() -> !http.received("feedback.example/api/push_gather").isEmpty(), 5000));
			JSONObject report = new JSONObject(http.received("feedback.example/api/push_gather").get(0));
			assertEquals("m-77", report.getString("msgid"));
			assertEquals("app", report.getJSONObject("gather").getString("openType"));
			Intent launched = shadowOf(app).getNextStartedActivity();
			assertEquals(7, CCPush.getParams(launched).getInt("room"));
			LaunchLobby.stopServices();
		}
	}
}
