/*
 * Public static entry points for push analytics. Each call passes its arguments unchanged to
 * AnalyticsRouter, which owns the shared engine that stores events and starts uploads.
 */
package com.tellerio.push.analytics;

import android.content.Context;

import java.util.HashMap;

public class Analytics4Push {

    public static void setDebugMode(boolean isDebugMode) {
        AnalyticsRouter.setDebugMode(isDebugMode);
    }

    public static void executeAnalytics(Context context, String notificationContent) {
        AnalyticsRouter.executeAnalytics(context, notificationContent);
    }

    public static void executeAnalytics(Context context, String notificationContent, HashMap<String, Object> customList) {
        AnalyticsRouter.executeAnalytics(context, notificationContent, customList);
    }

}
