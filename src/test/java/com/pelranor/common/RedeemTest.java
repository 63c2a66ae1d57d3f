package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelranor.host.HttpStandIn;
import com.pelranor.host.LaunchLobby;
import com.pelranor.host.NativeGame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Redeem codes from the game (AndroidApiMX.CocosChangeCode) against the redeem stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

	@Test
	public void codeIsRedeemedOnceAndRefusedOtherwise() throws Exception {
		AndroidApiMX.m_MainContext = RuntimeEnvironment.getApplication();
		// without the phone permission the device id comes from the stored random id
		shadowOf((TelephonyManager) AndroidApiMX.m_MainContext.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		try (HttpStandIn http = new HttpStandIn(0)) {
			http.addRedeemCode("ABC123", 100);
			assertEquals("1", AndroidApiMX.CocosChangeCode("0", "ABC123"));
			assertEquals(Arrays.asList(0, 100), result(1));
			assertTrue(LaunchLobby.pumpUntil(() -> http.received("redeem.example/").size() == 2, 5000));
			assertTrue(http.received("redeem.example/").get(1).contains("status=used"));
			assertTrue(http.received("redeem.example/").get(0).contains("uid=emulator"));

			AndroidApiMX.CocosChangeCode("0", "ABC123");
			assertEquals(Arrays.asList(1, 1), result(2));
			AndroidApiMX.CocosChangeCode("0", "");
			assertEquals(Arrays.asList(1, 2), result(3));
			AndroidApiMX.CocosChangeCode("0", "NOPE");
			assertEquals(Arrays.asList(1, -1), result(4));
		}
	}

	/** The game's answer number n, once it has come. */
	private static List<Object> result(int n) throws InterruptedException {
		assertTrue(LaunchLobby.pumpUntil(() -> NativeGame.calls("nativeCallBackCocosCode").size() >= n, 5000));
		return NativeGame.calls("nativeCallBackCocosCode").get(n - 1);
	}
}
