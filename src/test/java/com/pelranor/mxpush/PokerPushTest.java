package com.pelranor.mxpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelranor.host.LaunchLobby;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local push: the receiver starts PokerPushService, whose poller reminds an absent player in the evening. */
@RunWith(RobolectricTestRunner.class)
public class PokerPushTest {

	@Test
	public void unlockStartsTheServiceWhichRemindsInTheEvening() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TimeZone zone = TimeZone.getDefault();
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			LaunchLobby.pump(100);
			assertNotNull(LaunchLobby.service(PokerPushService.class.getName()));
			assertNotNull(PokerPushService.pushClient);

			app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			LaunchLobby.pump(100);
			assertNull(shadowOf(app).getNextStartedService());

			long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
			long offset = ((20 * 60 + 30) - utcMinutes + 1440) % 1440;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
			wakePoller();
			assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.notification(app, "您还有免费抽奖的机会哦") != null
					&& PreferenceManager.getDefaultSharedPreferences(app).getInt("int_key_LastUnloginPush", 0) > 0, 5000));
			Notification reminder = LaunchLobby.notification(app, "您还有免费抽奖的机会哦");
			assertEquals("com.pelranor.lobby.lobby", shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			TimeZone.setDefault(zone);
			LaunchLobby.stopServices();
		}
	}

	/** Ends the poller's 90-second sleep now, as if that time had passed. */
	private static void wakePoller() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : e.getValue())
				if (frame.getClassName().equals(TCPClientReadThread.class.getName()))
					e.getKey().interrupt();
	}
}
