package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cocos.push.service.CommMethod;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.model.AppEntry;
import com.pelranor.host.HostRunner;
import com.pelranor.host.HttpStandIn;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.PushServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the push SDK reports over HTTP: the app gather and the analytics events. */
@RunWith(HostRunner.class)
public class ServerReportTest {

	@Test
	public void appsAreGatheredAndEventsUploadedAsAZlibBatch() throws Exception {
		try (PushServer server = new PushServer(); HttpStandIn http = new HttpStandIn(server.port())) {
			Application app = PushHost.startOnline(server);
			// The gather is posted after login, with the app list and the platform.
			assertTrue(LaunchLobby.pumpUntil(() -> !http.received("https://gateway.example/api/gather").isEmpty(), 5000));
			JSONObject gather = new JSONObject(http.received("https://gateway.example/api/gather").get(0));
			assertEquals("app-1", gather.getJSONArray("applist").getJSONObject(0).getString("appid"));
			assertEquals("android", gather.getString("platform"));
			// Once the gather succeeds, the pending device submit task no longer names app-1.
			assertTrue(LaunchLobby.pumpUntil(() -> String.valueOf(CacheManager.readDeviceSubmitTask(app)).indexOf("app-1") < 0, 5000));
			// Every field must match what init reported (appid, pkg, game version, channel, SDK
			// ver) for the recent-success check to hold.
			AppEntry entry = new AppEntry();
			entry.setAppId("app-1");
			entry.setPkg(app.getPackageName());
			entry.setGamever("1.0");
			entry.setChannel("1001");
			entry.setVer("17120");
			assertTrue(CacheManager.hasRecentSuccessDeviceSubmit(app, entry));

			assertTrue(LaunchLobby.pumpUntil(() -> !http.received("events.example/p").isEmpty(), 5000));
			LaunchLobby.pump(1000); // the uploader takes a new batch once it has finished this one
			Map<String, Object> params = new HashMap<>();
			params.put("msgId", "m-5");
			CommMethod.reportEvent("cc_push_show_notification", params, true);
			assertTrue(LaunchLobby.pumpUntil(() -> http.received("events.example/p").toString().contains("cc_push_show_notification"), 5000));
			// Events may be spread over several batches. They are joined in upload order, so the
			// first is the service's oncreate and the last is the event reported above.
			JSONArray events = new JSONArray();
			for (String batch : http.received("events.example/p"))
				for (int i = 0; i < new JSONObject(batch).getJSONArray("events").length(); i++)
					events.put(new JSONObject(batch).getJSONArray("events").get(i));
			assertEquals("cc_push_service_oncreate", events.getJSONObject(0).getString("event"));
			assertEquals("m-5", events.getJSONObject(events.length() - 1).getJSONObject("params").getString("msgId"));
			LaunchLobby.stopServices();
		}
	}
}
