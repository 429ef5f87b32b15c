/*
 * Stand-in for the engine's native library megolib, which the Unity build ships: a Robolectric
 * shadow of Native's native methods. It logs each callback to the engine (name, response, code)
 * and keeps them in order, for the example and the tests to read; each start of the engine
 * (initNative) begins a new record. robolectric.properties
 * registers it; there System.loadLibrary is a no-op for the instrumented com.dranemex.engine.
 */
package com.dranemex.megolib;

import android.util.Log;

import com.dranemex.engine.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(Native.class)
public class ShadowNative {
    private static final String TAG = "megolib";
    private static final List<Callback> CALLBACKS = new ArrayList<>();

    /**
     * One callback to the engine.
     */
    public static class Callback {
        public final String name;
        public final String response;
        public final int code;

        Callback(String name, String response, int code) {
            this.name = name;
            this.response = response;
            this.code = code;
        }

        @Override
        public String toString() {
            return name + " (" + response + ", " + code + ")";
        }
    }

    @Implementation
    protected static synchronized void initNative() {
        CALLBACKS.clear();
        Log.i(TAG, "initNative");
    }

    @Implementation
    protected static void doNativeStringCallback(String nativeObjectName, String response, int resultCode) {
        record(new Callback(nativeObjectName, response, resultCode));
    }

    @Implementation
    protected static void doNativeByteArrayCallback(String nativeObjectName, byte[] response, int startIndex, int length) {
        record(new Callback(nativeObjectName, new String(response, startIndex, length, StandardCharsets.UTF_8), length));
    }

    private static synchronized void record(Callback callback) {
        CALLBACKS.add(callback);
        Log.i(TAG, callback.toString());
    }

    /**
     * The callbacks so far, oldest first.
     */
    public static synchronized List<Callback> callbacks() {
        return new ArrayList<>(CALLBACKS);
    }
}
