package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cocos.push.service.PushMessage;
import com.cocos.push.service.cache2.CacheManager;
import com.pelranor.host.LaunchLobby;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {

	@Test
	public void invalidTagIsAnsweredAtOnceAndRequestsAreCachedUntilSent() throws Exception {
		// With no network, every request below stays on the device.
		Application app = PushHost.startOffline();
		// "bad tag!" is refused locally. The answer broadcast comes at once, with send_flag 1,
		// error 20001 and the request id 1004.
		CCPush.setTags(app, Arrays.asList("vip", "bad tag!"));
		Intent answer = LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.RECEIVE");
		assertEquals(1, answer.getIntExtra("send_flag", 0));
		assertEquals(20001, answer.getIntExtra("error_code", 0));
		assertEquals(1004, answer.getIntExtra("msg_id", 0));
		assertEquals("set", new JSONObject(answer.getStringExtra("package_body")).getString("cmd"));

		// Requests made offline are cached in this order: the account request 1005 comes before
		// the login 1003 from startPush.
		CCPush.startPush(app);
		CCPush.setAccount(app, "alice");
		CCPush.startPush(app);
		assertTrue(LaunchLobby.pumpUntil(() -> CacheManager.loadCachePackages(app).size() == 2, 5000));
		List<PushMessage> cached = CacheManager.loadCachePackages(app);
		assertEquals(2, cached.size());
		assertEquals(1005, cached.get(0).getMsgId());
		assertEquals("alice", new JSONObject(cached.get(0).getBody()).getString("alias"));
		assertEquals(1003, cached.get(1).getMsgId());
		assertEquals("login", new JSONObject(cached.get(1).getBody()).getString("action"));

		// a body holding the file's separators comes back whole, and so do the others
		cached.add(0, new PushMessage(1005, "{\"alias\":\"a#1005;b\"}"));
		// The list written back ends up in the same order when read again.
		CacheManager.saveCachePackages(app, new ArrayList<>(cached));
		cached = CacheManager.loadCachePackages(app);
		assertEquals(3, cached.size());
		assertEquals("{\"alias\":\"a#1005;b\"}", cached.get(0).getBody());
		assertEquals("login", new JSONObject(cached.get(2).getBody()).getString("action"));
	}
}
