/*
 * Provides login and user state for the plugin framework on top of ChukongWrapper. The constructor
 * starts SDK init on the main thread. login requires that init to have succeeded and passes the
 * login listener's code and message unchanged to UserWrapper.onActionResult. isLogined and
 * getUserID read the static state in ChukongWrapper, so they also reflect logins started by the
 * payment plugin.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserChukong implements InterfaceUser {
    private static final String LOG_TAG = "UserChukong";

    /**
     * Static and replaced by each constructor, so all instances share the last activity and report
     * results against the last instance.
     */
    private static Activity mActivity = null;
    private static InterfaceUser mUserInterface = null;
    private static boolean mDebug = false;

    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public UserChukong(Context context) {
        mActivity = (Activity) context;
        mUserInterface = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * Runs only if the wrapper is not yet initialised, and reports 0 on success or 1 on failure
     * through actionResult.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());

        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (!ChukongWrapper.isInited()) {
                    if (ChukongWrapper.initSDK(mActivity, curCPInfo)) {
                        actionResult(0, "init success");
                    } else {
                        actionResult(1, "init fail");
                    }
                }
            }
        });
    }

    @Override
    public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // Without init it reports 5 and skips login.
                if (!ChukongWrapper.isInited()) {
                    actionResult(5, "initSDK fail!");
                } else {
                    // Passes this plugin's debug flag so that the wrapper's login logging follows
                    // it.
                    ChukongWrapper.setIsDebug(mDebug);
                    ChukongWrapper.userLogin(mActivity, new ILoginCallback() {

                        @Override
                        public void onSuccessed(int code, String msg) {
                            actionResult(code, msg);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            actionResult(code, msg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isLogined() {
        return ChukongWrapper.isLogined();
    }

    @Override
    public String getUserID() {
        return ChukongWrapper.getUserID();
    }

    @Override
    public boolean isSupportFunction(String functionName) {

        LogD("isSupportFunction(" + functionName + ") invoked!");

        boolean ret = false;
        Method[] methods = UserChukong.class.getMethods();

        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    @Override
    public String getPluginId() {
        return ChukongWrapper.getPluginId();
    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return ChukongWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return ChukongWrapper.getPluginVersion();
    }

    public static void actionResult(int code, String msg) {
        LogD("actionResult( " + code + ", " + msg + ") invoked!");

        UserWrapper.onActionResult(mUserInterface, code, msg);
    }

}
