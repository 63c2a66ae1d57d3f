/*
 * Redeems a code against an HTTP server and reports the outcome through a CCRedeemListener. init
 * must run first to set the context, app id and channel. redeemWithCode then reads a per-code
 * state from SharedPreferences, marks the code locked, builds a signed query URL and requests it
 * on a background thread. The JSON reply's sign is checked with the same hash, and the result is
 * posted to a RedeemHandler, which calls redeemSuccess or redeemFailed. The listener, handler and
 * last timestamp live in fields of the single shared instance, and each call overwrites them.
 */
package com.valnetec.redeem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valnetec.CCRedeemListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CCRedeemInstance {
	private static final String TAG = "CCRedeem";

	/**
	 * Per-code states kept in SharedPreferences; a code with no stored entry reads as
	 * STATUS_UNUSED.
	 */
	private static final int STATUS_UNUSED = 1;
	private static final int STATUS_LOCKED = 2;
	private static final int STATUS_USED = 3;

	private static final String INFO_KEY_STATUS = "status";
	private static final String INFO_KEY_INFO = "info";
	private static final String INFO_KEY_SIGN = "sign";
	
	private static final String REDEEM_CODE_PERFERENCE = "RedeemCode";

	private static final String SERVER_URL = "http://redeem.example/?exchangecode/codeVerifi/";

	private static CCRedeemInstance mInstance = null;
	
	private String mAppId = null;
	private String mChannel = null;
	private CCRedeemListener mListener = null;
	private Context mContext = null;
	
	/**
	 * Set by every genURL call; the reply check reads it after the request, so it must still hold
	 * the value used to build that request.
	 */
	private String mTimeStamp = null;
	
	private Handler mHandler = null;
	
	public static CCRedeemInstance getInstance() {
		if (mInstance == null) {
			mInstance = new CCRedeemInstance();
		}
		return mInstance;
	}
	
	public void init(Context context, String appId, String channel) {
		mContext = context;
		mAppId = appId;
		mChannel = channel;
		Log.i(TAG, "redeem init, appId : " + mAppId + ", channel : " + channel);
	}
	
	public void redeemWithCode(String code, CCRedeemListener listener) {
		Log.i(TAG, "redeemWithCode, code is " + code);
		// Failure code -2 goes straight to the given listener on the calling thread, before
		// mListener is stored.
		if (mContext == null || mAppId == null || mAppId.length() == 0 ||
			mChannel == null || mChannel.length() == 0) {
			listener.redeemFailed(-2, "redeem not init");
			Log.e(TAG, "redeem not init");
			return;
		}
		
		mListener = listener;
		
		if (code == null || code.length() == 0) {
			mListener.redeemFailed(2, "The code is invalid");
			Log.e(TAG, "The code is invalid");
			return;
		}
		
		// A locked code is one whose earlier attempt ended in neither success nor "code used", and
		// it is retried; any value outside the three states is treated as unused.
		int status = getCodeStatus(code);
		switch (status) {
			case STATUS_LOCKED:
			case STATUS_UNUSED:
				break;
			case STATUS_USED:
				mListener.redeemFailed(1, "The code has been used");
				Log.i(TAG, "Redeem code has been used!");
				return;
			default:
				status = STATUS_UNUSED;
		}
		// The status sent in the URL is the state read before this lock, e.g. "unused" for a fresh
		// code and "locked" for a retry.
		setCodeStatus(code, STATUS_LOCKED);
		
		String url = genURL(code, status);
		
		// The handler is bound to the caller's looper so that listener callbacks run on that
		// thread; a thread without a looper falls back to the main looper.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		mHandler = new RedeemHandler(looper);
		
		final String strUrl = url;
		final String strCode = code;
		
		new Thread() {
			public void run() {
				try {
					String response = connectToURL(strUrl);
					String status = getStringFromData(response, INFO_KEY_STATUS);
					String info = getStringFromData(response, INFO_KEY_INFO);
					// Success also requires the reply's sign to equal the hash of
					// "info,timestamp", where timestamp is mTimeStamp from the genURL call that
					// built this request.
					if (status.equals("ok")) {
						String retSign = getStringFromData(response, INFO_KEY_SIGN);
						String signTemp = String.format("%s,%s", info, mTimeStamp);
						String localSign = String.format("%d", sign(signTemp));
						if (localSign.equals(retSign)) {
							// info must parse as an integer amount; otherwise failure code 4 is
							// sent.
							int numInfo = 0;
							try {
								numInfo = Integer.parseInt(info);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = 4;
								msg.obj = "Data format error";
								mHandler.sendMessage(msg);
								return;
							}
							// what 1 means success with the amount in arg1; every failure uses
							// what 0 with its code in arg1.
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = numInfo;
							msg.obj = "Redeem success num is ";
							mHandler.sendMessage(msg);
							
							// After success is reported, the code is stored as used and the server
							// is sent a second signed request whose reply is ignored.
							setCodeStatus(strCode, STATUS_USED);
							String usedURL = genURL(strCode, STATUS_USED);
							connectToURL(usedURL);
						} else {
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = 3;
							msg.obj = "Redeem sign check failed!";
							mHandler.sendMessage(msg);
						}
					} else if (status.equals("code used")) {
						setCodeStatus(strCode, STATUS_USED);
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = 1;
						msg.obj = "Redeem code has been used!";
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = -1;
						msg.obj = "Redeem unkonwn error occured!";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private int getCodeStatus(String code) {
		SharedPreferences prefer = mContext.getSharedPreferences(REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
		if (prefer != null) {
			return prefer.getInt(code, STATUS_UNUSED);
		}
		return STATUS_UNUSED;
	}
	
	private void setCodeStatus(String code, int status) {
		SharedPreferences preference = mContext.getSharedPreferences(REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(code, status);
			// commit writes synchronously, so the new state is stored before the method returns.
			editor.commit();
		}
	}
	
	/**
	 * Joins code, timestamp, canal, appid, uid and status with commas, hashes that string, and
	 * puts the same six values plus the hash in the query string.
	 */
	private String genURL(String code, int status) {
		String strStatus = getStatusStr(status);
		String timeStamp = getTimeStamp();
		String appId = mAppId;
		String canal = mChannel;
		String uid = CCUtil.getUid(mContext);
		
		String temp = String.format("%s,%s,%s,%s,%s,%s", code, timeStamp, canal, appId, uid, strStatus);
		long sign = sign(temp);
		String strSign = String.format("%d", sign);
		
		String ret = SERVER_URL;
		ret += String.format("code=%s&timestamp=%s&canal=%s&appid=%s&uid=%s&status=%s&sign=%s",
				code, timeStamp, canal, appId, uid, strStatus, strSign);
		return ret;
	}
	
	private String getTimeStamp() {
		mTimeStamp = String.format("%d", System.currentTimeMillis());
		return mTimeStamp;
	}

	// Hash of the string, used to sign request parameters and verify server replies
	private long sign(String str) {
		// Walks the string from its last char to its first: each step shifts the accumulator left
		// by 6 and masks it, adds the char and the char shifted by 14, then folds the bits picked
		// by the second mask back into the low bits. For "A" (65): 65 + 65<<14 = 1065025, none of
		// the masked bits are set, so the result is 1065025. A null or empty string yields 1.
		long code = 0;
		long tmp = 0;
		if(str != null && str.length() != 0) {
                int i;
                for(i = str.length() - 1; i >= 0; --i)
                {
                    tmp = str.charAt(i);
                    code = (0xFFFFFFFL & (code << 6)) + tmp + (tmp << 14);
                    tmp = code & 0xFE00000L;
                    if(tmp != 0)
                        code ^= tmp >> 21;
                }
        }
        else
        {
            code = 1;
        }
        return code;
    }
	
	private String getStatusStr(int status) {
		// An unknown status gives an empty string, which still goes into the hash and the URL.
		String strStatus = "";
		switch (status) {
			case STATUS_UNUSED:
				strStatus = "unused";
				break;
			case STATUS_LOCKED:
				strStatus = "locked";
				break;
			case STATUS_USED:
				strStatus = "used";
				break;
		}
		return strStatus;
	}
	
	/**
	 * Returns only the first line of the body. If a failure happens after the response message was
	 * read, that message is returned; if it happens earlier, an empty string is returned.
	 */
	private String connectToURL(String requestURL) {
		String httpResponse = "";
		try {
			URL httpURL = new URL(requestURL);
			HttpURLConnection connection = (HttpURLConnection) httpURL.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			httpResponse = connection.getResponseMessage();

			connection.connect();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			httpResponse = rd.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}
	
	/**
	 * Parse failures and missing keys return an empty string, so a bad reply falls to the
	 * unknown-error branch with code -1.
	 */
	private String getStringFromData(String jsonData, String key) {
		String ret = "";
		try {
			JSONObject info = new JSONObject(jsonData);
			ret = info.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@SuppressLint("HandlerLeak")
	public class RedeemHandler extends Handler {
		public RedeemHandler() {
			super();
		}
		
		public RedeemHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while no listener is set; the listener is the one from the
			// latest redeemWithCode call that got past the init check.
			if (mListener != null) {
				if (msg.what == 0) {
					Log.i(TAG, String.valueOf(msg.obj));
					mListener.redeemFailed(msg.arg1, String.valueOf(msg.obj));
				} else {
					Log.i(TAG, String.valueOf(msg.obj) + msg.arg1);
					mListener.redeemSuccess(msg.arg1);
				}
			}
		}
	}
}
