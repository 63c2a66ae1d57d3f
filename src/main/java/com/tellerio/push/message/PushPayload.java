/*
 * Holds the fields of an outgoing push message and provides static helpers that build or extend
 * JSON report strings. buildReportJson assembles a receipt report for one message id from device,
 * SDK and network details. addOpenInfo and addTimeNow parse such a string, add fields and
 * serialize it again. setMessage fills the object as a text message to one account, and the other
 * accessors read or set single fields. Timestamps written by the helpers are whole seconds as
 * strings.
 */
package com.tellerio.push.message;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.CCPush;
import com.cocos.MessageType;
import com.cocos.ReceiverType;
import com.cocos.push.service.CommMethod;
import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.cache2.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 推送消息载体

public class PushPayload {

    // 唯一标识
    private String deviceId;
    private String customParams = "";

    private String appId;

    private MessageType type;

    private String content;

    private String packageName;

    /**
     * Created on the first getParams call.
     */
    private JSONObject params;

    private String sender;
    private ReceiverType channel;
    private JSONArray receivers;

    /**
     * Fixed to "android"; no setter changes it.
     */
    private String platform = "android";
    private String remark = "";

    public static String buildReportJson(Context context, String msgId) {
        JSONObject result = new JSONObject();

        try {
            result.put("dvid", CommMethod.getDeviceIdentifier(context));
            result.put("ckid", CommMethod.getDeviceId(context));
            result.put("msgid", msgId);
            result.put("ver", CCPush.getSDKVersion());
            result.put("platform", "android");

            // The anonymous JSONObject subclasses fill themselves in instance initializers, so a
            // JSONException from their put calls reaches the catch below.
            JSONObject app = new JSONObject() {
                {
                    put("operid", 1);
                    put("receive", currentTimestamp());
                    put("isOfflineMsg", 1);
                }
            };
            // app and gather get the same fields, each taking its own receive time when built.
            result.put("app", app);

            JSONObject gather = new JSONObject() {
                {
                    put("operid", 1);
                    put("receive", currentTimestamp());
                    put("isOfflineMsg", 1);
                }
            };
            result.put("gather", gather);

            result.put("osv", CommMethod.getOsVersion());
            result.put("dtn", CommMethod.getDeviceModel());
            result.put("sr", CommMethod.getScreenSize(context));
            result.put("brand", CommMethod.getManufacturer());
            result.put("sim", CommMethod.getCarrierType(context));
            result.put("net", NetworkMonitor.getInstance().getNetworkType());
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        // After a JSONException the object is returned with only the keys put before the failure.
        return result.toString();
    }

    public static String addOpenInfo(String payload, boolean toApp, String url) {
        String result = null;
        // A null or empty payload gives null.
        if (!TextUtils.isEmpty(payload)) {
            JSONObject json = null;
            try {
                json = new JSONObject(payload);

                JSONObject gather = json.optJSONObject("gather");
                // Without a gather object the payload is serialized again with no added fields.
                if (null != gather) {
                    gather.put("trigger", currentTimestamp());
                    gather.put("openType", toApp ? "app" : "browser");
                    gather.put("openTarget", (url == null) ? "" : url);
                }
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }

            // json is null only when parsing failed, so the input then comes back unchanged.
            result = (json == null) ? payload : json.toString();
        }
        return result;
    }

    private static String currentTimestamp() {
        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes "1700000000".
        return "" + System.currentTimeMillis() / 1000;
    }

    public static String addTimeNow(String payload) {
        String result = null;
        if (!TextUtils.isEmpty(payload)) {
            // 解析失败时原样返回
            result = payload;
            try {
                JSONObject json = new JSONObject(payload);
                // Replaces any existing timeNow value.
                json.put("timeNow", currentTimestamp());
                result = json.toString();
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }

        return result;
    }

    public void setMessage(String sender, String receiver, String content) {
        // Always a text message on the account channel with exactly one receiver.
        this.type = MessageType.TYPE_TEXT;
        this.sender = sender;

        List<String> receivers = new ArrayList<String>();
        receivers.add(receiver);

        // The list always has one element, so setReceivers always replaces receivers here.
        setReceivers(receivers);
        this.channel = ReceiverType.TYPE_ACCOUNT;
        this.content = content;
    }

    // dvid
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCustomParams() {
        return customParams;
    }

    public void setCustomParams(String customParams) {
        this.customParams = customParams;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public MessageType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getSender() {
        return sender;
    }

    public ReceiverType getChannel() {
        return channel;
    }

    // receivers
    public void setReceivers(List<String> ids) {
        // An empty list is only logged and leaves the previous receivers in place; a null list
        // throws NullPointerException here.
        if (ids.size() == 0) {
            Logger.log("接受者列表为空...");
            return;
        }

        // Replaces any earlier array with one built from the ids.
        receivers = new JSONArray(ids);
    }

    public JSONArray getReceivers() {
        return receivers;
    }

    public JSONObject getParams() {
        // Created lazily, so callers add keys to the returned object directly and never get null.
        if (params == null) {
            params = new JSONObject();
        }
        return params;
    }

    // package
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlatform() {
        return platform;
    }
}
