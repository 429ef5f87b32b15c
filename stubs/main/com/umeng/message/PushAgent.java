/*
 * Stand-in for the UMeng push agent (see UMConfigure): registration answers at once with this
 * device's token, made once and kept.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private String deviceToken;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public synchronized void register(IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        UMConfigure.record("PushAgent.register", deviceToken);
        callback.onSuccess(deviceToken);
    }
}
