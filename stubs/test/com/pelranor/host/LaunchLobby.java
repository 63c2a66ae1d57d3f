/*
 * The launcher: plays Android's part in starting the app (Robolectric is the host). It starts the push and
 * HTTP stand-ins, points the push SDK at the push stand-in (its own setting joyCache/push/serverListTest),
 * builds the launcher activity lobby through create, start and resume, then for a few seconds idles the main
 * looper, lets the clock run, creates and starts each service the app asked for (an implicit intent resolved
 * through the manifest, as Android does) while broadcasts reach the manifest receivers, and prints what came back.
 * Its static methods are the same host loop for the tests.
 *
 *   mvn -B test -Dtest=LaunchLobby -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.pelranor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.pelranor.lobby.lobby;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(HostRunner.class)
public class LaunchLobby {

	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private static final List<String> started = new ArrayList<>();
	private static int startId = 0;

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (PushServer push = new PushServer(); HttpStandIn http = new HttpStandIn(push.port())) {
			pointPushAt(app, push.port());
			ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class).create().start().resume();
			pump(5000);
			System.out.println("\n===== what came back =====");
			System.out.println("activity: " + controller.get().getClass().getName() + (controller.get().isFinishing() ? " (finishing)" : " (running)"));
			System.out.println("native calls the game received:");
			for (String call : NativeGame.log())
				System.out.println("  " + call);
			System.out.println("services started: " + started);
			System.out.println("broadcasts sent:");
			for (Intent i : shadowOf(app).getBroadcastIntents())
				System.out.println("  " + i.getAction() + (i.getPackage() == null ? "" : " -> " + i.getPackage()));
			for (Notification n : notifications(app))
				System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
			System.out.println("push stand-in: " + push.connections() + " connection(s), packets received:");
			for (PushServer.Packet p : push.received())
				System.out.println("  " + p);
			System.out.print("http stand-in received:\n" + http);
			System.out.println("==========================");
			controller.pause().stop().destroy();
			stopServices();
		}
	}

	/** The notifications posted, oldest first. */
	public static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The notification posted with that title, or null. */
	public static Notification notification(Context context, String title) {
		for (Notification n : notifications(context))
			if (title.equals(String.valueOf(shadowOf(n).getContentTitle())))
				return n;
		return null;
	}

	/** The last broadcast sent with that action, or null. */
	public static Intent lastBroadcast(Context context, String action) {
		Intent found = null;
		for (Intent i : shadowOf((Application) context.getApplicationContext()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	/** Writes the push SDK's own test setting: the push server address, here the stand-in's. */
	public static void pointPushAt(Context context, int port) throws IOException {
		File file = new File(context.getFilesDir(), "joyCache/push/serverListTest");
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			w.write("127.0.0.1:" + port);
		}
	}

	/** Lets about ms of time pass as on a device: the main looper runs, the clock moves, requested services start. */
	public static void pump(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			fireAlarms();
			startServices();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until the condition holds, at most ms; returns whether it did. */
	public static boolean pumpUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			pump(20);
		}
		return true;
	}

	/** Fires the alarms that are due, as the device's alarm manager would; a repeating one comes back one interval later. */
	public static void fireAlarms() {
		AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
			if (alarm.getTriggerAtMs() > now || alarm.operation == null)
				continue;
			manager.cancel(alarm.operation);
			if (alarm.getIntervalMs() > 0)
				manager.setRepeating(alarm.getType(), now + alarm.getIntervalMs(), alarm.getIntervalMs(), alarm.operation);
			try {
				alarm.operation.send();
			} catch (PendingIntent.CanceledException e) {
				// the app cancelled it
			}
		}
	}

	/** Creates (once) and starts each service the app asked for, and destroys those it stopped. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// A stopped service is destroyed here even while it is bound, unlike Android, which keeps
		// a bound service alive.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(resolve(app, intent));
			if (controller != null)
				controller.destroy();
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = resolve(app, intent);
			if (name == null)
				continue;
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				try {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, controller);
				started.add(name.substring(name.lastIndexOf('.') + 1));
			}
			// startId counts up across all services here, while Android numbers the starts of each
			// service separately, beginning at 1.
			controller.get().onStartCommand(intent, 0, ++startId);
		}
	}

	public static Service service(String className) {
		ServiceController<? extends Service> controller = services.get(className);
		return controller == null ? null : controller.get();
	}

	public static void stopServices() {
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
	}

	private static String resolve(Context context, Intent intent) {
		ComponentName component = intent.getComponent();
		if (component != null)
			return component.getClassName();
		ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}
}
