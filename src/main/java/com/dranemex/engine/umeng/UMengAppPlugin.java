/*
 * Exposes game analytics calls of UMGameAgent as instance methods and ties its session tracking to
 * the host's lifecycle. load registers two handlers that forward resume and pause to UMGameAgent,
 * and unload removes the same two instances. Most other methods pass their arguments straight
 * through. The event methods that take jsonMap first turn a JSON object into a string-to-string
 * map.
 */
package com.dranemex.engine.umeng;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dranemex.engine.IHandler;
import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengAppPlugin implements INativeComponent {

    /**
     * Held in fields so that unload passes the very objects that load registered.
     */
    private IHandler resumeHandler = new IHandler() {
        @Override
        public void handle() {
            UMGameAgent.onResume(Native.getContext());

        }
    };

    private IHandler pauseHandler = new IHandler() {
        @Override
        public void handle() {
            UMGameAgent.onPause(Native.getContext());
        }
    };

    @Override
    public void load() {
        Native.registerResumeHandler(resumeHandler);
        Native.registerPauseHandler(pauseHandler);
    }

    @Override
    public void unload() {
        Native.unRegisterResumeHandler(resumeHandler);
        Native.unRegisterPauseHandler(pauseHandler);
    }

    /**
     * Native.getContext() must be an Activity here, since it is cast to one to run the setup on
     * its UI thread.
     */
    public void __init()
    {
        ((Activity)(Native.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.init(Native.getContext());
                UMGameAgent.setScenarioType(Native.getContext(), MobclickAgent.EScenarioType.E_UM_GAME);
                UMGameAgent.setDebugMode(true);

            }
        });

    }

    public void __onProfileSignIn(String ID)
    {
        UMGameAgent.onProfileSignIn(ID);
    }

    public void __onProfileSignIn(String ID, String Provider)
    {
        UMGameAgent.onProfileSignIn(ID, Provider);
    }

    public void __onProfileSignOff()
    {
        UMGameAgent.onProfileSignOff();
    }


    public void __onEvent(String eventId)
    {
        UMGameAgent.onEvent(Native.getContext(), eventId);
    }


    public void __onEvent(String eventId, String jsonMap)
    {
        // jsonMap must be a JSON object, and each value is stored as its toString text:
        // {"score":120,"mode":"hard"} becomes score="120", mode="hard". Every value must be
        // non-null, since toString is called on it.
        JSONObject map = JSONObject.parseObject(jsonMap);

        HashMap<String, String> maps = new HashMap<>();

        for(Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            maps.put(key, val.toString());
        }

        UMGameAgent.onEvent(Native.getContext() , eventId,  maps);
    }

    /**
     * Same conversion as the two-argument form; du goes through onEventValue as the event's
     * numeric value.
     */
    public void __onEvent(String eventId, String jsonMap, int du)
    {
        JSONObject map = JSONObject.parseObject(jsonMap);

        HashMap<String, String> maps = new HashMap<>();

        for(Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            maps.put(key, val.toString());
        }

        UMGameAgent.onEventValue( Native.getContext(), eventId,  maps, du);
    }

    /**
     * isOn is unboxed for the call, so it must not be null.
     */
    public void __setCatchUncaughtExceptions(Boolean isOn)
    {
        UMGameAgent.setCatchUncaughtExceptions(isOn);
    }


    public  void __reportError(String error)
    {
        UMGameAgent.reportError(Native.getContext(), error);
    }

    public void __setPlayerLevel(int level)
    {
        UMGameAgent.setPlayerLevel(level);
    }

    public void __startLevel(String level)
    {
        UMGameAgent.startLevel(level);
    }

    public void __failLevel(String level)
    {
        UMGameAgent.failLevel(level);
    }

    public void __finishLevel(String level)
    {
        UMGameAgent.finishLevel(level);
    }

    // 虚拟货币
    public void __pay(double money, double coin, int source)
    {
        UMGameAgent.pay(money, coin, source);
    }

    public void __pay(double money, String item, int number, double price, int source)
    {
        UMGameAgent.pay(money,item, number, price,source);
    }

    /**
     * All five arguments go to UMGameAgent.exchange unchanged and in the same order.
     */
    public void __exchange(double currencyAmount, String currencyType, double virtualAmount, int channel, String orderId)
    {
        UMGameAgent.exchange(currencyAmount, currencyType, virtualAmount, channel, orderId);
    }


    // 道具
    public void __buy(String item, int number, double price){
        UMGameAgent.buy(item, number, price);
    }

    /**
     * Has a single leading underscore, unlike the other forwarding methods; it forwards to
     * UMGameAgent.use.
     */
    public void _use(String item, int number, double price){
        UMGameAgent.use(item, number, price);
    }

    public void __bonus(double coin, int trigger){
        UMGameAgent.bonus(coin, trigger);
    }
    /**
     * Item overload of __bonus; the overload above takes only a coin amount and a trigger.
     */
    public void __bonus(String item, int num, double price, int trigger)
    {
        UMGameAgent.bonus(item, num, price, trigger);
    }
}
