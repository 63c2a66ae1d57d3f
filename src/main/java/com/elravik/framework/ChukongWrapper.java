/*
 * Holds the process-wide state of the CCSdk integration and runs its login flow for the user and
 * payment plugins. initSDK must succeed before login or payment can run. It reads three developer
 * keys, calls CCSdk.init and registers forwarding of activity resume and pause to the SDK.
 * userLogin gets a token from CCSdk.login and then verifies it through UserWrapper.getAccessToken;
 * only a server status of "ok" sets the shared logged-in flag. All fields are static, so every
 * caller sees the same init state, uid and login flag.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.CCSdk;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChukongWrapper {
    private static final String CHANNEL = "coco";
    // log tag
    private static final String LOG_TAG = "ChukongWrapper";
    /**
     * Read once when the class loads, so CCSdk must be present before any member here is touched;
     * PLUGIN_VERSION embeds it after a fixed prefix.
     */
    private static final String SDK_VERSION = CCSdk.getVersion();
    private static final String PLUGIN_VERSION = "2.1.1_" + SDK_VERSION;
    private static final String PLUGIN_ID = "12";
    /**
     * Stored as a Context but cast to Activity in the lifecycle callbacks; initSDK only ever
     * assigns it from an Activity parameter.
     */
    private static Context mContext = null;
    private static String mCOCOS_APP_ID = null;
    private static String mCOCOS_CHANNELE_ID = null;
    private static String mCOC_APPSECRET = null;

    private static boolean mIsInited = false;
    private static boolean mIsDebug = false;

    private static boolean sIsLogined = false;
    private static String sUid = null;

    /**
     * Returns true at once if already initialised, so later calls ignore new curInfo. If any of
     * the three keys is absent it returns false without calling CCSdk.init, which leaves the
     * wrapper uninitialised so a later call can retry. mContext is still replaced in that case.
     */
    public static boolean initSDK(Activity act, Hashtable<String, String> curInfo) {
        if (mIsInited) {
            return true;
        }
        mContext = act;

        mCOCOS_APP_ID = curInfo.get("ChukongAppid");
        mCOCOS_CHANNELE_ID = curInfo.get("ChukongChannleId");
        mCOC_APPSECRET = curInfo.get("ChukongAppSecret");
        if (mCOCOS_APP_ID == null || mCOCOS_CHANNELE_ID == null || mCOC_APPSECRET == null) {
            mIsInited = false;
            return mIsInited;
        }

        CCSdk.init(act, mCOCOS_APP_ID, mCOCOS_CHANNELE_ID);
        // Registered only after CCSdk.init, so resume and pause reach the SDK only once it is set
        // up.
        setActivityCallback();
        mIsInited = true;
        return mIsInited;
    }

    public static void setLogined(boolean value) {
        sIsLogined = value;
    }

    public static boolean isLogined() {
        return sIsLogined;
    }

    public static boolean isInited() {
        return mIsInited;
    }

    public static void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * The result reaches the listener asynchronously. State "0" goes on to server-side token
     * verification, "-1" reports code 6 "cancel", and any other state or unparseable JSON reports
     * code 5.
     */
    public static void userLogin(final Activity act, final ILoginCallback listener) {
        CCSdk.login(act, new CCCallback() {

            @Override
            public void onCallback(String result) {
                Log.d("onCallback", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // get returns the raw JSON value, and the equals checks below compare it with
                    // the strings "0" and "-1", so they match only string values; a numeric state
                    // takes the error branch.
                    Object state = jsonObject.get("state");

                    if (state.equals("0")) {
                        if (!jsonObject.isNull("coco")) {
                            // The uid is stored before the token is verified, so getUserID can
                            // return it even when verification later fails.
                            sUid = jsonObject.getString("coco");
                        }

                        if (!jsonObject.isNull("tkn")) {
                            Hashtable<String, String> info = getInfo(jsonObject.getString("tkn"));
                            getAccessToken(act, info, listener);
                        }

                    } else if (state.equals("-1")) {

                        listener.onFailed(6, "cancel");

                    } else {

                        listener.onFailed(5, "error");
                    }

                } catch (JSONException e) {

                    LogE("onCallback error", e);
                    listener.onFailed(5, "onCallback error");
                }
            }
        });
    }

    public static String getUserID() {
        return ChukongWrapper.sUid;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    /**
     * Login counts as done only on a JSON status of "ok": sIsLogined is set and onSuccessed
     * receives code 2 with the optional ext string. Any other status, a parse error or a transport
     * error clears the flag and reports code 5 with a message.
     */
    private static void getAccessToken(final Context context, Hashtable<String, String> info, final ILoginCallback listener) {
        LogD("getAccessTokenParams:" + info.toString());
        UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equals("ok")) {
                        sIsLogined = true;
                        String ext = jsonObj.optString("ext");
                        if (ext == null) {
                            ext = "";
                        }
                        listener.onSuccessed(2, ext);
                    } else {
                        sIsLogined = false;
                        String errorCode = jsonObj.optString("error_no");
                        String error = jsonObj.optString("error");
                        // For example, error_no 101 and error "bad token" produce
                        // "error_no=101error=bad token", with no separator between the two parts.
                        listener.onFailed(5, "error_no=" + errorCode + "error=" + error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    sIsLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                sIsLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });
    }

    /**
     * Builds the verification request by pairing the fixed channel "coco" with the SDK token under
     * "code".
     */
    private static Hashtable<String, String> getInfo(String token) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("channel", CHANNEL);
        info.put("code", token);
        return info;
    }

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        // mIsDebug comes from setIsDebug, which UserChukong.login calls with its own debug flag
        // before each login.
        if (mIsDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Only onResume and onPause are passed on to CCSdk; the other lifecycle events are ignored
     * here.
     */
    private static void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onStop() {

            }

            @Override
            public void onResume() {
                CCSdk.onResume((Activity) mContext);
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onPause() {
                CCSdk.onPause((Activity) mContext);
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }
        });
    }

}
