/*
 * Sends the public analytics calls to one lazily created Engine. The engine gives the notification
 * and custom data to RemoteEventSink, builds an event string from them, stores it through
 * AnalyticsStore, and asks EventUploader to upload when the store reports a positive insert
 * result.
 */
package com.tellerio.push.analytics;

import android.content.Context;

import com.cocos.push.service.cache2.Logger;
import com.valnetec.push.analyse.RemoteEventSink;

import java.util.HashMap;

final class AnalyticsRouter {

    static class Engine {
        public void setDebugMode(boolean isDebugMode) {
            Logger.setDebugMode(isDebugMode);
        }

        public void executeAnalytics(Context context, String notificationContent) {
            // Passing null as the custom map sends this overload down the full path, so both
            // overloads store and upload the same way.
            executeAnalytics(context, notificationContent, null);
        }

        public void executeAnalytics(Context context, String notificationContent, HashMap<String, Object> customList) {
            RemoteEventSink.setNotificationContent(notificationContent);
            RemoteEventSink.setCustomContent(customList);
            String eventContent = RemoteEventSink.buildEventContent(context, notificationContent, customList);
            // A result of zero or below skips the upload attempt.
            if (AnalyticsStore.getInstance().insertEvent(context, eventContent) > 0) {
                EventUploader.uploadAnalytics(context);
            }
        }

    }

    private static Engine engine = null;

    /**
     * Synchronized so that concurrent first calls create only one Engine, and every later call
     * gets that same instance.
     */
    private static synchronized Engine getEngine() {
        if (null == engine) {
            engine = new Engine();
        }

        return engine;
    }

    public static void setDebugMode(boolean isDebugMode) {
        getEngine().setDebugMode(isDebugMode);
    }

    public static void executeAnalytics(Context context, String notificationContent) {
        getEngine().executeAnalytics(context, notificationContent);
    }

    public static void executeAnalytics(Context context, String notificationContent, HashMap<String, Object> customList) {
        getEngine().executeAnalytics(context, notificationContent, customList);
    }
}
