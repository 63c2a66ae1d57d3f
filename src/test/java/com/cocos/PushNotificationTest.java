package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cocos.push.service.CommMethod;
import com.cocos.push.service.PushMessage;
import com.cocos.push.service.cache2.CacheManager;
import com.pelranor.host.LaunchLobby;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@Test
	public void pushBecomesNotificationWhoseClickLaunchesTheAppWithItsParams() throws Exception {
		Application app = PushHost.startOffline();
		String pkg = app.getPackageName();
		// Fed straight to the handler as a 1006 packet, so no connection is needed.
		CommMethod.handlePackage(new PushMessage(1006, "{\"appid\":\"app-1\",\"pkg\":\"" + pkg + "\",\"context\":\"c\","
				+ "\"msg\":{\"msgid\":\"m1\",\"content\":{\"title\":\"Hi\",\"msg\":\"Table open\"}},"
				+ "\"options\":{\"params\":{\"room\":7}}}"));
		LaunchLobby.pump(300);
		// The shown text and msgid come from msg.content.msg and msg.msgid.
		Intent show = LaunchLobby.lastBroadcast(app, "com.cocos.push.service.action.notification.SHOW");
		assertEquals("Table open", show.getStringExtra("notify_text"));
		assertEquals("m1", show.getStringExtra("notify_Msgid"));
		Notification shown = LaunchLobby.notification(app, "Hi");
		assertNotNull(shown);

		shown.contentIntent.send();
		LaunchLobby.pump(300);
		Intent launched = shadowOf(app).getNextStartedActivity();
		// The click opens the lobby activity and carries options.params, so getParams reads room
		// 7.
		assertEquals("com.pelranor.lobby.lobby", launched.getComponent().getClassName());
		assertEquals(7, CCPush.getParams(launched).getInt("room"));

		// Installed so that the push for com.other.game has a target. Its appmsg is then stored
		// under that package's notify tasks.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		shadowOf(app.getPackageManager()).installPackage(other);
		CommMethod.handlePackage(new PushMessage(1006, "{\"appid\":\"app-2\",\"pkg\":\"com.other.game\","
				+ "\"msg\":{\"msgid\":\"m2\",\"content\":{\"appmsg\":\"gift\"}}}"));
		assertEquals("gift", CacheManager.readNotifyTasks(app, "com.other.game").get(0).getAppMsg());
	}
}
