// Stand-in for the Flurry analytics agent (the served agent, 12.1.0 to 13.1.0, has neither
// onStartSession(Context, String) nor setUseHttps, and it reports to Flurry's servers, which this
// machine can't reach) - analytics record and send nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setGender(byte gender) {
    }

    public static void setAge(int age) {
    }
}
