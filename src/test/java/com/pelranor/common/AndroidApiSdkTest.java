package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import com.pelranor.host.LaunchLobby;
import com.pelranor.host.NativeGame;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login and billing as the game asks for them (AndroidApiSdk), on a China Mobile SIM with the shipped agent.txt. */
@RunWith(RobolectricTestRunner.class)
public class AndroidApiSdkTest {

	/**
	 * Item code used for every SMS payment here. Item "3" under type 3 has no channel, as a test
	 * below shows.
	 */
	private static final String SMS_ITEM = "100";

	private Cocos2dxActivity activity;
	private TelephonyManager phone;

	@Before
	public void init() {
		// NativeGame records calls into the game. Reset so that calls from an earlier test don't
		// count.
		NativeGame.reset();
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		AndroidApi.IniAndroidApi(activity);
		AndroidApiSdk.Ini(activity);
		phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before each test, because the payment paths and the supported types depend on the
		// SIM operator.
		shadowOf(phone).setSimOperator("46000");
	}

	@Test
	public void loginAnswersWithTheDeviceId() {
		// Returns "1" at once. The callback is posted to the main looper, hence the idle.
		assertEquals("1", AndroidApiSdk.sdkLogin("0", "", "", "", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, "02:00:00:00:00:00", "1111", "1111", 0), NativeGame.calls("nativeCallBackSdkLogin").get(0));
	}

	@Test
	public void smsItemIsPaidOnlyWhenTheBillingSdkSaysSo() {
		// With no billing result set, the payment fails and the day total stays 0. Only a billing
		// result of 1 adds the price of 10.
		assertEquals(Arrays.asList(-1, " ", 11047), pay("guest", "10"));
		assertEquals(0, dayTotal());
		GameInterface.setNextBillingResult(1);
		assertEquals(Arrays.asList(1, " ", 11047), pay("guest", "10"));
		assertEquals(10, dayTotal());
	}

	@Test
	public void onlinePaymentIsCountedOnceAgainstTheDayLimit() throws Exception {
		// Answers the game side will give: the order id, then the charge-OK reply that names that
		// order.
		NativeGame.answer("nativeCallBackGetOrderCenterId", "{\"order\":\"WW-9\"}");
		NativeGame.answer("nativeCallbackChargeOK", "ok_WW-9");
		GameInterface.setNextBillingResult(1);
		AndroidApiSdk.sdkPay("3", "1", "x", SMS_ITEM, "10");
		assertTrue(LaunchLobby.pumpUntil(() -> !NativeGame.calls("nativeCallBackSdkPay").isEmpty(), 5000));
		assertEquals(Arrays.asList(1, "支付成功", 11047), NativeGame.calls("nativeCallBackSdkPay").get(0));
		assertEquals("WW-9", NativeGame.calls("nativeCallbackChargeOK").get(0).get(0));
		// Billing and the online confirmation both succeed, yet the total is 10, not 20.
		assertEquals(10, dayTotal());
	}

	@Test
	public void dayLimitNoSimAndNoChannelAreRefusedWithAMessage() {
		// With 100 already counted for today, another 10 is refused with a dialog.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(dayKey(), 100).commit();
		assertRefused(pay("guest", "10"), "亲,您今日短信充值额度已用完,请明日再试");
		// Reset so that the next refusal comes from the missing SIM alone.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(dayKey(), 0).commit();

		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertRefused(pay("guest", "10"), "请插入手机SIM卡");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);

		// Type 3 with item "3" has no payment channel.
		AndroidApiSdk.sdkPay("3", "guest", "x", "3", "10");
		assertRefused(payResult(), "找不到付费渠道类型type 3");
	}

	@Test
	public void supportedTypesAndCommandsFollowAgentTxt() {
		// These answers come from the bundled agent.txt. Editing that file changes the expected
		// values.
		assertEquals("64", AndroidApiSdk.sdkCheckSupportInfullType("", "", "", "", ""));
		assertEquals("1", AndroidApiSdk.sdkCommand("jidi_get_sound", "", "", "", ""));
		assertEquals("4000000000", AndroidApiSdk.sdkCommand("get_kefu_phone_num", "", "", "", ""));
		// open_telephone opens the dialer with the number; it does not place the call.
		assertEquals("1", AndroidApiSdk.sdkCommand("open_telephone", "4000000000", "", "", ""));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	private List<Object> pay(String user, String price) {
		AndroidApiSdk.sdkPay("3", user, "x", SMS_ITEM, price);
		return payResult();
	}

	private List<Object> payResult() {
		// The callback count is taken before idling, so a refusal is told apart from an earlier
		// callback.
		int before = NativeGame.calls("nativeCallBackSdkPay").size();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// A refusal shows a dialog instead of a callback. Clicking its positive button yields the
		// failed callback that assertRefused checks.
		if (NativeGame.calls("nativeCallBackSdkPay").size() == before && refusal != null && refusal.isShowing()) {
			refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return Arrays.asList(-1, String.valueOf(shadowOf(refusal).getMessage()));
		}
		List<List<Object>> calls = NativeGame.calls("nativeCallBackSdkPay");
		return calls.get(calls.size() - 1);
	}

	private static void assertRefused(List<Object> result, String message) {
		// A refusal also ends in a callback whose second argument is "失败".
		assertEquals(Arrays.asList(-1, message), result);
		List<List<Object>> calls = NativeGame.calls("nativeCallBackSdkPay");
		assertEquals("失败", calls.get(calls.size() - 1).get(1));
	}

	private int dayTotal() {
		return PreferenceManager.getDefaultSharedPreferences(activity).getInt(dayKey(), 0);
	}

	private static String dayKey() {
		// One key per local calendar day, so the total starts over when the date changes.
		return "sms_day_limit_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
