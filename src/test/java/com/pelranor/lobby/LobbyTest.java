package com.pelranor.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelranor.common.MyWebView;
import com.pelranor.common.RTools;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.NativeGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The lobby as a push notification opens it: each push message reaches the game once, a push URL opens the web view. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

	@Test
	public void pushExtrasReachTheGameOnceAndAUrlOpensTheWebView() {
		Intent fromPush = new Intent(Intent.ACTION_MAIN);
		fromPush.putExtra("push_Msg", "比赛开始了");
		fromPush.putExtra("push_UserName", "bob");
		fromPush.putExtra("push_Count", 1);
		ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class, fromPush).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Arrays.asList("bob", "nll", "比赛开始了")), NativeGame.calls("nativeCallBackIntentMsg"));
		assertEquals(Arrays.asList(Arrays.asList("1")), NativeGame.calls("nativeSendUserData"));
		assertTrue(LaunchLobby.lastBroadcast(controller.get(), "com.android.launcher.action.INSTALL_SHORTCUT") != null);
		List<String> services = new ArrayList<>();
		for (Intent started; (started = shadowOf(controller.get().getApplication()).getNextStartedService()) != null;)
			services.add(started.getAction());
		assertTrue(services.toString(), services.contains("com.pelranor.mxpush.PokerPushService") && services.contains("cocos.push.service"));

		controller.pause().newIntent(fromPush).resume();
		Intent withUrl = new Intent(Intent.ACTION_MAIN);
		withUrl.putExtra("push_IniUrl", "http://event.example/news");
		withUrl.putExtra("push_Count", 2);
		controller.pause().newIntent(withUrl).resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, NativeGame.calls("nativeCallBackIntentMsg").size());
		assertEquals(1, NativeGame.calls("nativeSendUserData").size());
		MyWebView web = (MyWebView) ShadowDialog.getLatestDialog();
		assertTrue(web.isShowing());
		assertEquals("http://event.example/news", shadowOf((WebView) web.findViewById(RTools.getID("webView"))).getLastLoadedUrl());
		controller.pause().stop().destroy();
	}
}
