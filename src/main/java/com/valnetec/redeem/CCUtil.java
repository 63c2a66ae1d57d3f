/*
 * Works out a device id once and keeps it in a static field for later calls. It tries the
 * telephony device id first, then the hardware serial on API level 9 and up. Failing both, it
 * makes a random id and stores it in private shared preferences, so it stays the same across
 * restarts.
 */
package com.valnetec.redeem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

public class CCUtil {
	private static String mDeviceId = null;
	
	private static final String AUC_PREFERENCE = "HStjcPrefrences";
	private static final String PREF_EMULATOR_DEVICE_ID = "emulatorDeviceId";
	
	@SuppressLint("NewApi")
	public static String getUid(Context context){
		// Only a non-null id is reused; after an exception the field is null, so the next call
		// tries again.
		if (null != mDeviceId) {
			return mDeviceId;
		}
		
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyMgr != null) {
				try {
					mDeviceId = mTelephonyMgr.getDeviceId();
				} catch (SecurityException e) {
					mDeviceId = null;	// 无权限时改用下面的序列号或随机 id
				}
			}
			boolean invalidDeviceID = false;
			if (mDeviceId == null) {
				invalidDeviceID = true;
			} else {
				// An empty id, fifteen zeros or "0" is treated as no id at all.
				if (mDeviceId.length() == 0 || mDeviceId.equals("000000000000000") || mDeviceId.equals("0")) {
					invalidDeviceID = true;
				} else {
					mDeviceId = mDeviceId.toLowerCase();
				}
			}
			
			// Build.SERIAL is only read when the platform version string parses to 9 or more.
			if (invalidDeviceID && Integer.parseInt(Build.VERSION.SDK) >= 9) {
				mDeviceId = Build.SERIAL;
				if (mDeviceId == null) 
				{
					invalidDeviceID = true;
				}
				else 
				{
					if (mDeviceId.length() == 0 
						|| mDeviceId.equals("000000000000000") 
						|| mDeviceId.equals("0") 
						|| mDeviceId.equals("unknown"))
					{
						invalidDeviceID = true;	
					}
					else 
					{
						mDeviceId = mDeviceId.toLowerCase();
						invalidDeviceID = false;
					}
				}
			}
			
			if (invalidDeviceID) {
				SharedPreferences settings = context.getSharedPreferences(AUC_PREFERENCE, Context.MODE_PRIVATE);
				StringBuffer buff = new StringBuffer();
				buff.append("EMULATOR");
		
				// A stored id is reused, so the fallback does not change between calls or
				// launches.
				String deviceId = settings.getString(PREF_EMULATOR_DEVICE_ID, null);
				if ((deviceId == null) || (deviceId.equals(""))) {
					String constantChars = "1234567890abcdefghijklmnopqrstuvw";
			
					// The new id is "EMULATOR" plus 32 random characters, lowercased, so it is 40
					// characters long.
					for (int i = 0; i < 32; i++) {
						int randomChar = (int)(Math.random() * 100.0D);
						int ch = randomChar % 30;
						buff.append(constantChars.charAt(ch));
					}
			
					mDeviceId = buff.toString().toLowerCase();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREF_EMULATOR_DEVICE_ID, mDeviceId);
					editor.commit();
				} else {
					mDeviceId = deviceId;
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric SDK string, gives a null result.
			mDeviceId = null;
		}
		
		return mDeviceId;
	}
}
