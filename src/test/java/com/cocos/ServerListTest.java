package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.net.ServerListFetcher;
import com.pelranor.host.HttpStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

	@Test
	public void fetchedServerListIsSavedInOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Mounted, so that the shared storage path below can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try (HttpStandIn http = new HttpStandIn(9091)) {
			ServerListFetcher.getInstance(app).fetchServerList();
			// The server list request carries ver=1.
			assertTrue(http.received("gateway.example/api/push_intf").get(0).contains("ver=1"));
		}
		// shared storage, which any app may write, names no server
		File shared = new File(Environment.getExternalStorageDirectory(), "joyCache/push/serverList");
		shared.getParentFile().mkdirs();
		// Written after the fetch. A reader that took this file would return elsewhere.example
		// here.
		Files.write(shared.toPath(), "#elsewhere.example;7000".getBytes(StandardCharsets.UTF_8));
		List<ServerAddress> list = CacheManager.readServerList(app);
		assertEquals("127.0.0.1", list.get(0).getHost());
		assertEquals(9091, list.get(0).getPort());
	}
}
