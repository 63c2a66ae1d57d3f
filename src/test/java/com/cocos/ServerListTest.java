package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.net.ServerListFetcher;
import com.pelranor.host.HttpStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

	@Test
	public void fetchedServerListIsSavedInOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (HttpStandIn http = new HttpStandIn(9091)) {
			ServerListFetcher.getInstance(app).fetchServerList();
			assertTrue(http.received("gateway.example/api/push_intf").get(0).contains("ver=1"));
		}
		List<ServerAddress> list = CacheManager.readServerList(app);
		assertEquals("127.0.0.1", list.get(0).getHost());
		assertEquals(9091, list.get(0).getPort());
	}
}
