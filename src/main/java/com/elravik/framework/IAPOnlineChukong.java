/*
 * Runs a purchase through CCPay for the plugin framework. payForProduct checks init, network and
 * login, logging in first when needed. getPayOrderId then requests a server order id and stores it
 * in mOrderId, and payOnline computes a whole amount and starts CCPay. Every outcome, including
 * SDK init at construction, goes through payResult to IAPWrapper.onPayResult as a numeric code
 * with a message. The flow relies on the static state in ChukongWrapper, so init and login done by
 * the user plugin also apply here.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.valnetec.sdk.pay.CCPay;
import com.valnetec.sdk.pay.CCPayCallback;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineChukong implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineChukong";
    /**
     * Added to each order request under order_type.
     */
    private static final String ORDER_TYPE = "87";

    /**
     * Static and overwritten by each constructor, so payResult reports against the most recently
     * created instance.
     */
    private static InterfaceIAP mIAPOnline = null;
    private static boolean mDebug = false;
    private Activity mActivity = null;
    /**
     * Empty until an order request succeeds. It is set in getPayOrderId and read by payOnline and
     * getOrderId, so it holds only the latest order id rather than one per call.
     */
    private String mOrderId = "";

    public IAPOnlineChukong(Context context) {
        mActivity = (Activity) context;
        mIAPOnline = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * Init runs on the main thread and only if the shared wrapper is not yet initialised. Success
     * reports 5 and failure reports 6 through payResult, so listeners receive init results on the
     * same channel as pay results.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!ChukongWrapper.isInited()) {
                    if (ChukongWrapper.initSDK(mActivity, curCPInfo)) {
                        payResult(5, "initSDK success");
                    } else {
                        payResult(6, "initSDK failed!");
                    }
                }
            }
        });
    }

    @Override
    public void payForProduct(Hashtable<String, String> cpInfo) {
        LogD("payForProductParams: " + cpInfo.toString());
        final Hashtable<String, String> productInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                if (!ChukongWrapper.isInited()) {
                    payResult(1, "inited failed!");
                } else if (!Wrapper.networkReachable(mActivity)) {
                    payResult(3, "Network not available!");
                } else if (ChukongWrapper.isLogined()) {
                    getPayOrderId(productInfo);
                } else {
                    ChukongWrapper.userLogin(mActivity, new ILoginCallback() {

                        @Override
                        public void onSuccessed(int code, String msg) {
                            getPayOrderId(productInfo);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            payResult(1, "Login failed");
                        }
                    });
                }
            }
        });
    }

    /**
     * A null result from IAPWrapper.getOrderInfo reports 4. A response without status "ok", a JSON
     * error, a transport error or any exception while building the request reports 1. Only a
     * successful response moves on to payOnline.
     */
    private void getPayOrderId(Hashtable<String, String> info) {
        try {
            final Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(info, ChukongWrapper.getUserID());

            if (orderInfo == null) {
                payResult(4, "something is null");
                return;
            }

            orderInfo.put("order_type", ORDER_TYPE);

            LogD("orderInfo:" + orderInfo.toString());
            IAPWrapper.getPayOrderId(mActivity, orderInfo, new SdkHttpListener() {

                @Override
                public void onResponse(String response) {
                    LogD("getOrderIdResponse:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("ok")) {
                            JSONObject jsonData = json.getJSONObject("data");
                            // Stored before payOnline is posted, because startPay reads mOrderId
                            // rather than taking the id as a parameter.
                            mOrderId = jsonData.getString("order_id");

                            // Posts startPay back to the main thread, since the HTTP response
                            // callback may run on another thread.
                            PluginWrapper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    payOnline(info);
                                }
                            });

                        } else {
                            payResult(1, "getPayOrderId faild");
                        }
                    } catch (JSONException e) {
                        LogE("getPayOrderId onResponse error", e);
                        payResult(1, "getPayOrderId onResponse error");
                    }
                }

                @Override
                public void onError() {
                    payResult(1, "getPayOrderId->onError");
                }
            });
        } catch (Exception e) {
            LogE("Error during getPayOrderId", e);
            payResult(1, "Error during getPayOrderId");
        }
    }

    private void payOnline(Hashtable<String, String> payOnlineInfo) {
        String productPrice = payOnlineInfo.get("Product_Price");// 充值价格
        String productCount = payOnlineInfo.get("Product_Count"); // 购买数量
        float price = Float.parseFloat(productPrice);
        int count = Integer.parseInt(productCount);
        // The total is truncated to a whole number and raised to at least 1. Price 4.99 times
        // count 2 is 9.98, giving amount 9; price 0.5 times 1 is 0.5, which truncates to 0 and is
        // raised to 1.
        Float money = price * count;
        int amount = money.intValue();
        if (amount < 1) {
            amount = 1;
        }
        String amt = amount + "";

        String productName = payOnlineInfo.get("Product_Name");

        // productName is passed in both of the two name positions.
        CCPay.startPay(mActivity, amt, productName, productName, mOrderId, new CCPayCallback() {
            // 充值回调
            @Override
            public void onPayCallback(String result) {
                Log.e("pay onCallback", result);
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String cc_code = jsonObject.optString("cc_code");
                    // Codes "0" and "2" both report success 0, "-1" reports cancel 2 and "1"
                    // reports failure 1; any other code reports nothing.
                    if (cc_code.equals("0") || cc_code.equals("2")) {
                        payResult(0, cc_code);
                    } else if (cc_code.equals("-1")) {
                        payResult(2, "cancel ");
                    } else if (cc_code.equals("1")) {
                        payResult(1, "fail ");
                    }

                } catch (JSONException e) {
                    LogE("onPayCallback error", e);
                    payResult(1, "onPayCallback error");
                }
            }
        });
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

    @Override
    public String getPluginId() {
        return ChukongWrapper.getPluginId();
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    private void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    private void payResult(int ret, String msg) {
        LogD("payResult: " + ret + " msg : " + msg);
        IAPWrapper.onPayResult(mIAPOnline, ret, msg);
    }
}
