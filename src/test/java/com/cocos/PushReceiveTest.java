package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cocos.push.service.CommMethod;
import com.pelranor.host.HostRunner;
import com.pelranor.host.HttpStandIn;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.PushServer;
import com.tellerio.push.message.FeedbackStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A push from the push stand-in: its feedback, the notification, and the click reported to the feedback server. */
@RunWith(HostRunner.class)
public class PushReceiveTest {

	@Test
	public void serverPushIsAcknowledgedShownAndItsClickReported() throws Exception {
		try (PushServer server = new PushServer(); HttpStandIn http = new HttpStandIn(server.port())) {
			Application app = PushHost.startOnline(server);
			server.push(new JSONObject("{\"appid\":\"app-1\",\"pkg\":\"" + app.getPackageName() + "\",\"context\":\"ctx-9\","
					+ "\"msg\":{\"msgid\":\"m-77\",\"content\":{\"title\":\"Daily bonus\",\"msg\":\"Collect 500 coins\"}},"
					+ "\"options\":{\"params\":{\"room\":7}}}"));

			// The notification and the feedback packet may arrive in either order, so wait for
			// both.
			assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.notification(app, "Daily bonus") != null && !server.received(1006).isEmpty(), 5000));
			// The feedback goes back as a 1006 packet with sequence 1001. It echoes the push's
			// msgid and context.
			assertEquals(1001, server.received(1006).get(0).seq);
			JSONObject feedback = server.received(1006).get(0).json();
			assertEquals("m-77", feedback.getJSONObject("msg").getString("msgid"));
			assertEquals("ctx-9", feedback.getString("context"));

			// The click posts a push_gather report for that msgid, with openType "app".
			LaunchLobby.notification(app, "Daily bonus").contentIntent.send();
			assertTrue(LaunchLobby.pumpUntil(() -> !http.received("feedback.example/api/push_gather").isEmpty(), 5000));
			JSONObject report = new JSONObject(http.received("feedback.example/api/push_gather").get(0));
			assertEquals("m-77", report.getString("msgid"));
			assertEquals("app", report.getJSONObject("gather").getString("openType"));
			Intent launched = shadowOf(app).getNextStartedActivity();
			assertEquals(7, CCPush.getParams(launched).getInt("room"));
			// a stored report that is not JSON is still marked for upload on a click, as it is
			FeedbackStore.getInstance(app).saveFeedback("m-79", "not json");
			CommMethod.handleNotificationClick(app, "m-79", true, "");
			assertEquals("not json", FeedbackStore.getInstance(app).getFeedbackContent("m-79"));

			// a push for no package goes out to every app, but only to those holding the SDK's permission
			List<Intent> readByOthers = new ArrayList<>();
			// This receiver holds no permission, so the SDK's broadcast must never reach it.
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					readByOthers.add(intent);
				}
			}, new IntentFilter("com.cocos.push.service.action.MESSAGE_V2"));
			// A push with no pkg and an empty context takes the send-to-every-app path.
			server.push(new JSONObject("{\"appid\":\"app-1\",\"context\":\"\",\"msg\":{\"msgid\":\"m-78\",\"content\":{\"title\":\"All\",\"msg\":\"x\"}}}"));
			assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.MESSAGE_V2") != null, 5000));
			// The extra pump gives any late delivery time to happen before asserting that none
			// came.
			LaunchLobby.pump(200);
			assertTrue(readByOthers.isEmpty());
			// Services are stopped inside the try, while the server is still open.
			LaunchLobby.stopServices();
		}
	}
}
