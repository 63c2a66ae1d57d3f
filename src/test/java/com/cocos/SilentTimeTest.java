package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.ReceiveManager;
import com.pelranor.host.LaunchLobby;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SilentTimeTest {

	@Test
	public void silentTimeIsSavedDeletedAndAnswered() throws Exception {
		Application app = PushHost.startOffline();
		// 22:00 to 07:00 crosses midnight and is refused with 20001. So is a window whose start
		// equals its end.
		assertEquals(20001, CCPush.setSilentTime(app, 22, 0, 7, 0));
		assertEquals(20001, CCPush.setSilentTime(app, 12, 30, 12, 30));
		// The call returns 0 at once. Saving and the 602 answer follow asynchronously.
		assertEquals(0, CCPush.setSilentTime(app, 12, 30, 14, 0));
		assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.RECEIVE") != null, 5000));
		assertEquals(14, CacheManager.readOneSilentTime(app, app.getPackageName()).getEndHour());
		Intent answer = LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.RECEIVE");
		assertEquals(602, answer.getIntExtra("msg_id", 0));
		assertEquals(0, answer.getIntExtra("error_code", -1));
		// silentTimeOperateType is 1 for a set and 2 for a delete.
		assertEquals(1, answer.getIntExtra("silentTimeOperateType", 0));

		// a window within one hour holds only its own minutes
		Calendar now = Calendar.getInstance();
		// The minute is taken from the other half of the hour, so the window never holds the
		// current time. For example, at 12:10 the window is 12:45 to 12:55; at 12:40 it is 12:05
		// to 12:15.
		int minute = now.get(Calendar.MINUTE) < 30 ? 45 : 5;
		shadowOf(app).clearBroadcastIntents();
		assertEquals(0, CCPush.setSilentTime(app, now.get(Calendar.HOUR_OF_DAY), minute, now.get(Calendar.HOUR_OF_DAY), minute + 10));
		assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.RECEIVE") != null, 5000));
		// A check on hours alone would count the current time as quiet.
		assertFalse(ReceiveManager.getInstance(app).isInQuietTime(app.getPackageName()));

		shadowOf(app).clearBroadcastIntents();
		assertEquals(0, CCPush.delSilentTime(app));
		assertTrue(LaunchLobby.pumpUntil(() -> LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.RECEIVE") != null, 5000));
		assertEquals(2, LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.RECEIVE").getIntExtra("silentTimeOperateType", 0));
		assertNull(CacheManager.readOneSilentTime(app, app.getPackageName()));
	}
}
