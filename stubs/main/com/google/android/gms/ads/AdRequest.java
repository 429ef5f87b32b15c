/*
 * Stand-in for the Google Mobile Ads SDK's ad request (see AdListener): the test devices that it
 * names, each an MD5 hash of a device's ANDROID_ID in upper-case hex.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
    }

    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return testDevices.contains(String.format("%032X", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /**
         * The agent is dropped; the Mobile Ads SDK's builder keeps it in the request.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
