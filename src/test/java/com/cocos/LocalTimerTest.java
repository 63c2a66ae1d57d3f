package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.cocos.push.service.cache2.CacheManager;
import com.pelranor.host.LaunchLobby;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalTimerTest {

	@Test
	public void timerFiresAsNotificationAndCancelPreventsIt() throws Exception {
		Application app = PushHost.startOffline();
		long at = System.currentTimeMillis() + 60000;
		assertEquals(0, CCPush.setLocalTimer(app, false, at, "level=3", "Free draw", "Come back"));
		assertEquals(0, CCPush.setLocalTimer(app, false, at + 1000, "level=4", "Other", "Cancelled"));
		assertEquals(20001, CCPush.setLocalTimer(app, false, System.currentTimeMillis() - 1000, "p", "Late", "Late"));
		LaunchLobby.pump(300);
		assertEquals(2, CacheManager.readLocalTimers(app).size());
		assertEquals(0, CCPush.cancelLocalTimer(app, at + 1000, "level=4", "Other", "Cancelled"));
		LaunchLobby.pump(300);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		LaunchLobby.pump(300);

		Notification shown = LaunchLobby.notification(app, "Free draw");
		assertNotNull(shown);
		assertEquals("Come back", String.valueOf(shadowOf(shown).getContentText()));
		assertNull(LaunchLobby.notification(app, "Other"));
		assertEquals(0, CacheManager.readLocalTimers(app).size());
	}
}
