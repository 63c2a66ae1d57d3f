package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.LocalTimerManager;
import com.cocos.push.service.model.LocalTimer;
import com.pelranor.host.LaunchLobby;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalTimerTest {

	@Test
	public void timerFiresAsNotificationWhoseClickHandsItsParamAndCancelPreventsIt() throws Exception {
		Application app = PushHost.startOffline();
		// The service runs in the foreground, so it has set a foreground notification id.
		assertNotEquals(0, shadowOf(LaunchLobby.service(CCPushService.class.getName())).getLastForegroundNotificationId());
		// The second timer below is due at 61 s. Advancing 62 s later passes both, so a missing
		// "Other" notification shows the cancel held.
		long at = System.currentTimeMillis() + 60000;
		assertEquals(0, CCPush.setLocalTimer(app, false, at, "level=3", "Free draw", "Come back"));
		assertEquals(0, CCPush.setLocalTimer(app, false, at + 1000, "level=4", "Other", "Cancelled"));
		// A time already past is refused at once with 20001 and never cached, which is why the
		// cache settles at 2.
		assertEquals(20001, CCPush.setLocalTimer(app, false, System.currentTimeMillis() - 1000, "p", "Late", "Late"));
		assertTrue(LaunchLobby.pumpUntil(() -> CacheManager.readLocalTimers(app).size() == 2, 5000));
		// The cancel gives the same time, param, title and text that the timer was set with.
		assertEquals(0, CCPush.cancelLocalTimer(app, at + 1000, "level=4", "Other", "Cancelled"));
		assertTrue(LaunchLobby.pumpUntil(() -> CacheManager.readLocalTimers(app).size() == 1, 5000));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.notification(app, "Free draw") != null, 5000));

		Notification shown = LaunchLobby.notification(app, "Free draw");
		assertNotNull(shown);
		assertEquals("Come back", String.valueOf(shadowOf(shown).getContentText()));
		assertNull(LaunchLobby.notification(app, "Other"));
		shown.contentIntent.send();
		LaunchLobby.pump(300);
		// Clicking starts an activity that carries the timer's param as the customParam extra.
		assertEquals("level=3", shadowOf(app).getNextStartedActivity().getStringExtra("customParam"));
		// A timer that has fired is dropped from the stored list.
		assertTrue(LaunchLobby.pumpUntil(() -> CacheManager.readLocalTimers(app).isEmpty(), 5000));

		// cancelling all of this game's timers leaves another game's timer pending
		LocalTimer other = new LocalTimer();
		other.setGamePkg("com.other.game");
		other.setTime(System.currentTimeMillis() + 60000);
		other.setNotifyTitle("Other game");
		// Scheduled directly under another package, which the app API cannot do.
		LocalTimerManager.getInstance(app).scheduleTimer(other);
		assertEquals(0, CCPush.setLocalTimer(app, false, System.currentTimeMillis() + 60000, "level=5", "Mine", "Mine"));
		// Wait until both timers are held in memory before cancelling, or cancel-all could run
		// first.
		assertTrue(LaunchLobby.pumpUntil(() -> LocalTimerManager.cacheList.size() == 2, 5000));
		assertEquals(0, CCPush.cancelAllLocalTimer(app));
		assertTrue(LaunchLobby.pumpUntil(() -> CacheManager.readLocalTimers(app).size() == 1, 5000));
		// Only the other package's timer is left, both in the stored list and in memory.
		assertEquals(Arrays.asList(other), LocalTimerManager.cacheList);
	}
}
