/*
 * Stand-in for the China Mobile (Jidi) billing SDK. No payment is ever made: doBilling answers "failed" (2)
 * on the main thread, unless a test's own call to setNextBillingResult has set the next result.
 * exit never confirms by itself (the game's confirm handler calls System.exit).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GameInterface {

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object data);
	}

	private static final int RESULT_FAILED = 2;
	private static Integer sNextResult = null;
	private static boolean sInitialized = false;

	public static void initializeApp(Activity activity, String gameName, String provider, String serviceTel,
			String useless, Object callback) {
		sInitialized = true;
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void viewMoreGames(Activity activity) {
	}

	public static void exit(Activity activity, GameExitCallback callback) {
	}

	/** Only a test calls this: the result the next doBilling reports. */
	public static void setNextBillingResult(int resultCode) {
		sNextResult = resultCode;
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated, final String billingIndex,
			String cpParam, final IPayCallback callback) {
		final int result = (sInitialized && sNextResult != null) ? sNextResult : RESULT_FAILED;
		sNextResult = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result, billingIndex, null);
			}
		});
	}
}
