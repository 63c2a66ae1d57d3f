package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.pelranor.host.LaunchLobby;
import com.pelranor.host.NativeGame;
import com.pelranor.share.bluetooth.BluetoothActivity;
import com.pelranor.share.sms.SmsActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The JNI helpers the game calls, on a Cocos2dxActivity as lobby hands it to them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidApiTest {

	private Cocos2dxActivity activity;

	@Before
	public void init() {
		NativeGame.reset();
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		AndroidApi.IniAndroidApi(activity);
		// RTools looks up resource ids by name. The dialog views below are found through it.
		RTools.Ini(activity);
	}

	@Test
	public void deviceQueries() {
		assertEquals("1.0", AndroidApi.GetSelfVersion());
		// The path ends in "/" so that callers can append file names directly, and the directory
		// already exists.
		assertTrue(AndroidApi.GetSDResPath().endsWith("/"));
		assertTrue(new File(AndroidApi.GetSDResPath()).isDirectory());
		assertEquals("1", AndroidApi.GetScreenOrientation());
		// The test environment reports a mobile network by default. With no active network, the
		// name is "NO NETWORK".
		assertEquals("MOBILE", AndroidApi.GetNetStatusName());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("NO NETWORK", AndroidApi.GetNetStatusName());

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// "0" before any operator code is set.
		assertEquals("0", AndroidApi.GetNetWorkOperator());
		// Each pair is an operator code and its expected answer. Several codes may share one
		// answer, as the first two do.
		String[][] operators = { { "46000", "1" }, { "46007", "1" }, { "46001", "2" }, { "46011", "3" }, { "310260", "4" } };
		for (String[] op : operators) {
			shadowOf(tm).setSimOperator(op[0]);
			assertEquals(op[0], op[1], AndroidApi.GetNetWorkOperator());
		}
		// With no SIM, the answer is "0" whatever operator is set, and SMS is unavailable.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("0", AndroidApi.GetNetWorkOperator());
		assertEquals("0", AndroidApi.CanSendSMS());

		// CJK letters, digits and underscore pass. An empty name, "^" and a surrogate-pair emoji
		// are refused.
		assertEquals("1", AndroidApi.CheckNickNameCorrect("玩家_01"));
		assertEquals("0", AndroidApi.CheckNickNameCorrect(""));
		assertEquals("0", AndroidApi.CheckNickNameCorrect("a^b"));
		assertEquals("0", AndroidApi.CheckNickNameCorrect("ace\uD83D\uDE00"));
	}

	@Test
	public void showOSMsgShowsADialog() {
		// The arguments are title, message, positive button and negative button. The dialog is
		// shown from the main looper.
		AndroidApi.ShowOSMsg("提示", "余额不足", "确定", "取消");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("余额不足", String.valueOf(shadowOf(dialog).getMessage()));
		assertEquals("确定", String.valueOf(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
	}

	@Test
	public void webViewOpensWithItsLayoutAndClosesIntoTheGame() {
		// The sized variant is opened and closed first, so two nativeWebViewClose calls are
		// expected by the end.
		AndroidApi.OpenWebViewWithSize("http://help.example/card", "Card", "300", "400");
		shadowOf(Looper.getMainLooper()).idle();
		close(ShadowDialog.getLatestDialog());
		AndroidApi.OpenWebView("http://help.example/faq", "Help", "0");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyWebView);
		assertTrue(dialog.isShowing());
		// OpenWebView shows the dialog full screen with no title bar.
		assertEquals(android.R.style.Theme_NoTitleBar_Fullscreen, (int) ReflectionHelpers.callInstanceMethod(dialog.getContext(), "getThemeResId"));
		assertEquals("Help", String.valueOf(((TextView) dialog.findViewById(RTools.getID("title"))).getText()));
		android.webkit.WebView web = (android.webkit.WebView) dialog.findViewById(RTools.getID("webView"));
		assertEquals("http://help.example/faq", shadowOf(web).getLastLoadedUrl());

		// the site's own pages stay in the dialog and its bridge; another site opens in the browser
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://help.example/faq2");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/win");
		// The same-host page loads in place. The other host's URL starts an activity instead.
		assertEquals("http://help.example/faq2", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://ads.example/win", shadowOf(activity).getNextStartedActivity().getDataString());

		close(dialog);
		assertFalse(dialog.isShowing());
		assertEquals(2, NativeGame.calls("nativeWebViewClose").size());
	}

	/**
	 * The close button reacts to ACTION_UP in its touch listener, not to a click, so the helper
	 * sends a touch.
	 */
	private static void close(Dialog webView) {
		Button close = (Button) webView.findViewById(RTools.getID("btnForward"));
		long now = SystemClock.uptimeMillis();
		// obtain takes downTime, eventTime, action, x, y and metaState.
		shadowOf(close).getOnTouchListener().onTouch(close, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameShareStartsSmsOrBluetoothSharing() {
		// Type 3 shares by SMS. The fourth argument becomes the sms_body.
		AndroidApi.GameShare("3", "", "明星斗地主", "一起来玩", "http://dl.example", "", "", "");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(SmsActivity.class.getName(), sms.getComponent().getClassName());
		SmsActivity smsActivity = Robolectric.buildActivity(SmsActivity.class, sms).setup().get();
		Intent compose = shadowOf(smsActivity).getNextStartedActivityForResult().intent;
		assertEquals("一起来玩", compose.getStringExtra("sms_body"));
		// A RESULT_OK from the composer logs the share as (3, 0).
		shadowOf(smsActivity).receiveResult(compose, android.app.Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(3, 0), NativeGame.calls("nativeSendShareLogByPlatformType").get(0));

		AndroidApi.GameShare("5", "", "", "", "", "", "", "");
		Intent bluetooth = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothActivity.class.getName(), bluetooth.getComponent().getClassName());
	}

	@Test
	public void openAppDecodesTheLoginDataAndRestartsTheGameOnlyWhenItChanged() throws Exception {
		// The target is installed with a text/plain SEND filter. It is also given a running
		// process, 4321, so the test can see whether OpenApp kills it.
		ComponentName target = new ComponentName("com.game.target", "com.game.target.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.game.target", 4321, null);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		String login = "0201000000000000" + "39300000";

		assertEquals("1", AndroidApi.OpenApp("com.game.target", "com.game.target.Main", "bob", "pw", login));
		// The first open kills the running process, then starts the target with the user name and
		// the login data as passed.
		assertTrue(ShadowProcess.wasKilled(4321));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(target, started.getComponent());
		assertEquals("bob", started.getStringExtra("userName"));
		assertEquals(login, started.getStringExtra("dateUser"));

		// Opening again with the same data leaves the process alone. Changing the trailing part or
		// the leading part restarts it.
		ShadowProcess.clearKilledProcesses();
		AndroidApi.OpenApp("com.game.target", "com.game.target.Main", "bob", "pw", login);
		assertFalse(ShadowProcess.wasKilled(4321));
		AndroidApi.OpenApp("com.game.target", "com.game.target.Main", "bob", "pw", "0201000000000000" + "3a300000");
		assertTrue(ShadowProcess.wasKilled(4321));
		ShadowProcess.clearKilledProcesses();
		AndroidApi.OpenApp("com.game.target", "com.game.target.Main", "bob", "pw", "0301000000000000" + "3a300000");
		assertTrue(ShadowProcess.wasKilled(4321));

		// A package that is not installed gives "0".
		assertEquals("0", AndroidApi.OpenApp("com.not.installed", "com.not.installed.Main", "bob", "pw", ""));
	}

	@Test
	public void addShortCutBroadcastsOncePerVersion() {
		// The shortcut carries the app name and launches the lobby activity.
		AndroidApi.AddShortCut();
		Intent shortcut = LaunchLobby.lastBroadcast(activity, "com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals("明星斗地主", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.pelranor.lobby.lobby", launch.getComponent().getClassName());
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		// A second call in the same version sends no broadcast.
		AndroidApi.AddShortCut();
		assertNull(LaunchLobby.lastBroadcast(activity, "com.android.launcher.action.INSTALL_SHORTCUT"));
	}

	@Test
	public void sendHttpsReqReportsTheBodyOrTheError() throws Exception {
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			byte[] body = "{\"notice\":\"维护\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			AndroidApi.SendHttpsReq(base + "/ok", "7");
			// The callback is (request id, 0, body) on success. The id is given as a string but
			// reported as a number.
			assertEquals(Arrays.asList(7, 0, "{\"notice\":\"维护\"}"), NativeGame.awaitCall("nativeCallBackHttpsRes", 5000));
			// Reset so that awaitCall waits for the second answer, not the first.
			NativeGame.reset();
			AndroidApi.SendHttpsReq(base + "/missing", "8");
			// A non-success status gives flag 1 and "HTTP " followed by the code.
			assertEquals(Arrays.asList(8, 1, "HTTP 404"), NativeGame.awaitCall("nativeCallBackHttpsRes", 5000));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aesEncryptsWithTheGivenKey() {
		// The expected value is fixed for this input and key. Any change to how the string is
		// encrypted or encoded breaks it.
		assertEquals("EyuXX2sB4iz+sx/u+HW1MA==", AndroidApi.GetAesEncryptStr("mxddz-user:1001", "pelranor2014key!"));
	}

	@Test
	public void installAppHandsTheInstallerAPackageNoOtherAppMayRewrite() throws Exception {
		File apk = new File(activity.getFilesDir(), "update.apk");
		// One byte is enough, since only the intent type and the file permissions are checked.
		Files.write(apk.toPath(), new byte[] {1});
		AndroidApi.InstallApp(apk.getPath());
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		// Readable by others, so that the installer can open the file, but not writable by them.
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
		assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void contactInfoListsEachContactWithItsMobileNumber() {
		// Registered under the contacts authority, so that GetContactInfo's queries land here.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		// Each contact is written as name, "^", number with spaces removed, then "#".
		assertEquals("Ann^13800138000#", AndroidApi.GetContactInfo());
	}

	/** The phone's contacts: Ann (id 7) with one mobile number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The contacts path returns one contact. Any other query is treated as the phone
			// lookup.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor contacts = new MatrixCursor(new String[] {"_id", "display_name"});
				contacts.addRow(new Object[] {7, "Ann"});
				return contacts;
			}
			MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			// The selection is compared literally, so the lookup must be built exactly as
			// "contact_id = 7".
			if ("contact_id = 7".equals(selection))
				phones.addRow(new Object[] {"138 0013 8000"});
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
