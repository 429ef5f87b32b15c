/*
 * Stand-in for the UMeng SDK (analytics and push), which Maven Central does not serve. It works on
 * the device alone, with no server: every call that the SDK classes here receive is kept in order
 * with its arguments (calls()) and logged under the tag "UMeng".
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final List<List<Object>> CALLS = new ArrayList<>();

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        record("UMConfigure.init", appkey, channel, deviceType, pushSecret);
    }

    public static void setLogEnabled(boolean enabled) {
        record("UMConfigure.setLogEnabled", enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        record("UMConfigure.setProcessEvent", enabled);
    }

    /**
     * Keeps and logs one call: its name, then its arguments.
     */
    public static synchronized void record(String call, Object... args) {
        List<Object> entry = new ArrayList<>();
        entry.add(call);
        entry.addAll(Arrays.asList(args));
        CALLS.add(entry);
        Log.i("UMeng", entry.toString());
    }

    /**
     * Every call kept so far, oldest first.
     */
    public static synchronized List<List<Object>> calls() {
        return new ArrayList<>(CALLS);
    }
}
