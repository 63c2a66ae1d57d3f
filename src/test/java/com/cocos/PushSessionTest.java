package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelranor.host.HostRunner;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.PushServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A push session against the push stand-in: init, login, then each client request and its broadcast answer. */
@RunWith(HostRunner.class)
public class PushSessionTest {

	@Test
	public void initLoginAndEveryRequestReachTheServerAndAreAnswered() throws Exception {
		try (PushServer server = new PushServer()) {
			Application app = PushHost.startOnline(server);
			// There is exactly one 1001 init for the single connection.
			assertEquals(1, server.received(1001).size());
			List<PushServer.Packet> state = server.received(1003);
			// Register must come before login.
			assertEquals("register", state.get(0).json().getString("action"));
			assertEquals("app-1", state.get(0).json().getString("appid"));
			assertEquals("login", state.get(1).json().getString("action"));
			
			CCPush.setTags(app, Arrays.asList("vip", "level_3"));
			// Requests go out on another thread, so sent() waits for each one instead of reading
			// once.
			JSONObject tags = sent(server, 1004, "cmd", "set");
			assertEquals("level_3", tags.getJSONArray("tags").getString(1));
			CCPush.delTags(app, Arrays.asList("vip"));
			assertEquals("vip", sent(server, 1004, "cmd", "del").getJSONArray("tags").getString(0));
			CCPush.setAccount(app, "alice");
			assertEquals("app-1", sent(server, 1005, "alias", "alice").getString("appid"));
			CCPush.delAccount(app);
			// delAccount sends the 1005 packet with an empty alias.
			sent(server, 1005, "alias", "");
			// 0 means the IM request was accepted for sending.
			assertEquals(0, CCPush.sendImMessage(app, "alice", "bob", "hi", "x"));
			JSONObject im = sent(server, 1007, "sender", "alice");
			assertEquals("alice", im.getString("sender"));
			assertEquals("bob", im.getJSONArray("receiver_target").getString(0));
			assertEquals("hi", im.getString("msg_content"));

			// Wait for the answer with id 610, then check that the answers to 1003, 1004 and 1005
			// have also come.
			assertTrue(LaunchLobby.pumpUntil(() -> answerIds(app).contains(610), 5000));
			assertTrue(answerIds(app).containsAll(Arrays.asList(1003, 1004, 1005)));
			// Answer bodies travel in package_body. succeed_tags keeps the order the tags were
			// sent in.
			JSONObject tagsAnswer = new JSONObject(answers(app).get(answerIds(app).indexOf(1004)).getStringExtra("package_body"));
			assertEquals("level_3", tagsAnswer.getJSONArray("succeed_tags").getString(1));
			LaunchLobby.stopServices();
		}
	}

	/** Waits for the packet of that msgId whose key has that value. */
	private static JSONObject sent(PushServer server, int msgId, String key, String value) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		JSONObject[] found = new JSONObject[1];
		// On failure, the message lists every packet received, to show what came instead.
		assertTrue(server.received().toString(), LaunchLobby.pumpUntil(() -> {
			// optString defaults to null, so a packet missing the key never matches. When several
			// match, the last one wins.
			for (PushServer.Packet p : server.received(msgId))
				if (value.equals(p.json().optString(key, null)))
					found[0] = p.json();
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	private static List<Integer> answerIds(Application app) {
		List<Integer> ids = new ArrayList<>();
		for (Intent i : answers(app))
			ids.add(i.getIntExtra("msg_id", 0));
		return ids;
	}

	/**
	 * Only RECEIVE broadcasts are answers. The list keeps broadcast order.
	 */
	private static List<Intent> answers(Application app) {
		List<Intent> list = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.cocos.push.service.action.RECEIVE".equals(i.getAction()))
				list.add(i);
		return list;
	}

}
