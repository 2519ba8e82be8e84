// Stand-in for the BugSense crash reporter (library not served on Maven Central) - crash
// reporting records and sends nothing.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void closeSession(Context context) {
    }

    public static void addCrashExtraData(String key, String value) {
    }

    public static void clearCrashExtraData() {
    }
}
