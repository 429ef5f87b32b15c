/*
 * Stand-in for the UMeng game analytics agent (see UMConfigure): keeps every session, event,
 * level, currency and item call in order with its arguments.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Nothing is sent to UMeng, unlike the real agent: each method only hands its call name and
 * arguments to UMConfigure.record, dropping any Context, so the debug and crash-catching switches
 * have no other effect here.
 */
public class UMGameAgent {
    public static void init(Context context) {
        UMConfigure.record("init");
    }

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        UMConfigure.record("setScenarioType", type);
    }

    public static void setDebugMode(boolean debug) {
        UMConfigure.record("setDebugMode", debug);
    }

    public static void onResume(Context context) {
        UMConfigure.record("onResume");
    }

    public static void onPause(Context context) {
        UMConfigure.record("onPause");
    }

    public static void onProfileSignIn(String id) {
        UMConfigure.record("onProfileSignIn", id);
    }

    public static void onProfileSignIn(String id, String provider) {
        UMConfigure.record("onProfileSignIn", id, provider);
    }

    public static void onProfileSignOff() {
        UMConfigure.record("onProfileSignOff");
    }

    public static void onEvent(Context context, String eventId) {
        UMConfigure.record("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        UMConfigure.record("onEvent", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        UMConfigure.record("onEventValue", eventId, map, value);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        UMConfigure.record("setCatchUncaughtExceptions", enabled);
    }

    public static void reportError(Context context, String error) {
        UMConfigure.record("reportError", error);
    }

    public static void setPlayerLevel(int level) {
        UMConfigure.record("setPlayerLevel", level);
    }

    public static void startLevel(String level) {
        UMConfigure.record("startLevel", level);
    }

    public static void failLevel(String level) {
        UMConfigure.record("failLevel", level);
    }

    public static void finishLevel(String level) {
        UMConfigure.record("finishLevel", level);
    }

    public static void pay(double money, double coin, int source) {
        UMConfigure.record("pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        UMConfigure.record("pay", money, item, number, price, source);
    }

    public static void exchange(double currencyAmount, String currencyType, double virtualAmount, int channel, String orderId) {
        UMConfigure.record("exchange", currencyAmount, currencyType, virtualAmount, channel, orderId);
    }

    public static void buy(String item, int number, double price) {
        UMConfigure.record("buy", item, number, price);
    }

    public static void use(String item, int number, double price) {
        UMConfigure.record("use", item, number, price);
    }

    public static void bonus(double coin, int trigger) {
        UMConfigure.record("bonus", coin, trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        UMConfigure.record("bonus", item, number, price, trigger);
    }
}
