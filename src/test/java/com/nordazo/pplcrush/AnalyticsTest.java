/*
 * Starts MainActivity under Robolectric, calls UMengAppPlugin's methods, then compares the ordered
 * log from UMConfigure.calls(), where each entry is a method name followed by its arguments, with
 * what the agent should receive. Each test notes the log's size first and compares only later
 * entries, because application start and activity set-up also write to the log.
 */
package com.nordazo.pplcrush;

import static org.junit.Assert.assertEquals;

import com.dranemex.engine.MainActivity;
import com.dranemex.engine.Native;
import com.dranemex.engine.umeng.UMengAppPlugin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The game's analytics calls reach the UMeng agent.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The calls that the agent received after the first {@code from}. */
    private static List<List<Object>> callsSince(int from) {
        List<List<Object>> calls = UMConfigure.calls();
        // subList returns the entries from index from to the end; from must not exceed the log's
        // current size.
        return calls.subList(from, calls.size());
    }

    private static UMengAppPlugin plugin() {
        return (UMengAppPlugin) Native.findNativeComponent("com.dranemex.engine.umeng", "UMengAppPlugin");
    }

    @Test
    public void sessionsFollowTheActivityAndInitRunsOnTheUiThread() {
        // Taken before the activity starts, so the activity's onResume call is part of the
        // compared entries.
        int from = UMConfigure.calls().size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // __init runs after the resume, so its three calls fall between the activity's onResume
        // and the onPause that controller.pause() causes.
        plugin().__init();
        controller.pause();

        assertEquals(List.of(List.of("onResume"), List.of("init"),
                List.of("setScenarioType", MobclickAgent.EScenarioType.E_UM_GAME),
                List.of("setDebugMode", true), List.of("onPause")), callsSince(from));
    }

    @Test
    public void eventsArriveWithTheirJsonMapsAsStrings() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Taken after set-up, so the activity's onResume is left out of the compared entries.
        int from = UMConfigure.calls().size();
        plugin().__onEvent("tap");
        // Each JSON value reaches the agent as a string: the number 3 becomes "3" and, in the next
        // call, 0.5 becomes "0.5".
        plugin().__onEvent("level_up", "{\"lvl\":3,\"mode\":\"hard\"}");
        // The third argument, 90, is passed on as the value of an onEventValue call rather than an
        // onEvent call.
        plugin().__onEvent("boss", "{\"hp\":0.5}", 90);

        assertEquals(List.of(List.of("onEvent", "tap"),
                List.of("onEvent", "level_up", Map.of("lvl", "3", "mode", "hard")),
                List.of("onEventValue", "boss", Map.of("hp", "0.5"), 90)), callsSince(from));
    }

    @Test
    public void profileLevelCurrencyAndItemCallsArriveInOrderUnchanged() {
        Robolectric.buildActivity(MainActivity.class).setup();
        int from = UMConfigure.calls().size();
        UMengAppPlugin plugin = plugin();
        plugin.__onProfileSignIn("p1");
        plugin.__onProfileSignIn("p1", "google");
        plugin.__setPlayerLevel(4);
        plugin.__startLevel("1-1");
        plugin.__failLevel("1-1");
        plugin.__finishLevel("1-2");
        // Integer amounts in these calls come out as doubles, such as 100 becoming 100.0 and 500
        // becoming 500.0, while the other integer arguments stay integers.
        plugin.__pay(0.99, 100, 1);
        plugin.__pay(4.99, "sword", 1, 500, 2);
        plugin.__exchange(9.99, "USD", 1000, 3, "order-7");
        plugin.__buy("potion", 2, 50);
        plugin._use("potion", 1, 50);
        plugin.__bonus(20, 1);
        plugin.__bonus("shield", 1, 80, 2);
        plugin.__reportError("boom");
        plugin.__setCatchUncaughtExceptions(false);
        plugin.__onProfileSignOff();

        // Sixteen entries are expected, one per call above, in the same order.
        assertEquals(Arrays.asList(
                List.of("onProfileSignIn", "p1"),
                List.of("onProfileSignIn", "p1", "google"),
                List.of("setPlayerLevel", 4),
                List.of("startLevel", "1-1"),
                List.of("failLevel", "1-1"),
                List.of("finishLevel", "1-2"),
                List.of("pay", 0.99, 100.0, 1),
                List.of("pay", 4.99, "sword", 1, 500.0, 2),
                List.of("exchange", 9.99, "USD", 1000.0, 3, "order-7"),
                List.of("buy", "potion", 2, 50.0),
                List.of("use", "potion", 1, 50.0),
                List.of("bonus", 20.0, 1),
                List.of("bonus", "shield", 1, 80.0, 2),
                List.of("reportError", "boom"),
                List.of("setCatchUncaughtExceptions", false),
                List.of("onProfileSignOff")), callsSince(from));
    }
}
