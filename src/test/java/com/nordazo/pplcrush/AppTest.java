/*
 * Covers the engine's app-level wiring: application start, MainActivity's Unity player and splash,
 * deep links, Native's event, resume, pause and activity-result handlers, component lookup and
 * unloading, quit, and the clipboard helpers. Engine callbacks are read from ShadowNative and
 * analytics calls from UMConfigure.calls(), while Robolectric's ActivityController drives the
 * activity through its lifecycle so that Native's handlers fire.
 */
package com.nordazo.pplcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranemex.engine.ActivityResultHandler;
import com.dranemex.engine.EventHandler;
import com.dranemex.engine.IHandler;
import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.MainActivity;
import com.dranemex.engine.Native;
import com.dranemex.engine.SplashUtil;
import com.dranemex.engine.umeng.UMengAppPlugin;
import com.dranemex.megolib.ShadowNative;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * App and activity start, splash, deep links, events, lifecycle and results,
 * components, quit and clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup() runs create, start and resume; with a null intent Robolectric supplies a default
        // one.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static UnityPlayer player(Activity activity) {
        // MainActivity sets the UnityPlayer as its content view, so it is the content frame's
        // first child.
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> callbacks(String name) {
        List<String> responses = new ArrayList<>();
        for (ShadowNative.Callback callback : ShadowNative.callbacks()) {
            // Only the response text of matching callbacks is kept; codes are ignored.
            if (callback.name.equals(name)) {
                responses.add(callback.response);
            }
        }
        return responses;
    }

    /** A handler that notes each message it gets. */
    private static class Recorder extends EventHandler {
        final List<String> messages = new ArrayList<>();

        @Override
        public void onHandle(String msg, Object sender) {
            messages.add(msg);
        }
    }

    @Test
    public void appStartSetsUpAnalyticsAndCachesItsPlugin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The application's start writes the first entries of the analytics log before any
        // activity exists: init with the app key at index 0 and push registration at index 4.
        List<Object> init = UMConfigure.calls().get(0);
        assertEquals("UMConfigure.init", init.get(0));
        assertEquals("YOUR_UMENG_APPKEY", init.get(1));
        assertEquals("PushAgent.register", UMConfigure.calls().get(4).get(0));

        INativeComponent plugin = Native.findNativeComponent("UMengAppPlugin");
        assertTrue(plugin instanceof UMengAppPlugin);
        // The one-argument and two-argument lookups return the very same cached instance.
        assertSame(plugin, Native.findNativeComponent("com.dranemex.engine.umeng", "UMengAppPlugin"));
    }

    @Test
    public void activityStartShowsThePlayerWithTheSplash() {
        MainActivity activity = start(null).get();
        UnityPlayer player = player(activity);
        // MainActivity's onCreate makes the activity both the player's current activity and
        // Native's context.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, Native.getContext());
        // The splash is the player's only child, an ImageView built from the loading drawable.
        assertEquals(1, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof ImageView);
        assertEquals(R.drawable.img_loading,
                shadowOf(((ImageView) player.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Left alone, the splash goes after 10 seconds; hideSplash takes it away at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, player.getChildCount());
        // A newly started activity shows the splash again, and hideSplash then removes it without
        // waiting.
        player = player(start(null).get());
        assertEquals(1, player.getChildCount());
        SplashUtil.hideSplash();
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void deepLinksReachTheEngineAndTheOpenUrlEvent() {
        Recorder openUrl = new Recorder();
        // Registered before the activity starts, so the link in the launching intent, handled
        // during onCreate, already reaches it.
        Native.registerEventHandler("openurl", openUrl);

        ActivityController<MainActivity> controller =
                start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?a=1&b=2&a=3")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop?item=gems")));
        // onNewIntent calls setIntent, so getIntent returns the newest link.
        assertEquals("game://shop?item=gems", controller.get().getIntent().getDataString());
        // An intent with no data produces neither a uri callback nor an openurl event, which is
        // why each list has two entries.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));

        List<String> uris = callbacks("uri");
        assertEquals(2, uris.size());
        // The query key a appears twice in the first link, and only its first value, 1, is kept in
        // the JSON.
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", uris.get(0));
        assertEquals("{\"item\":\"gems\"}", uris.get(1));
        // The openurl handler gets the full link string, duplicates and all.
        assertEquals(List.of("game://open?a=1&b=2&a=3", "game://shop?item=gems"), openUrl.messages);
    }

    @Test
    public void eventsReachEachRegisteredHandlerInOrderUntilUnregistered() {
        final List<String> order = new ArrayList<>();
        EventHandler first = new EventHandler() {
            @Override
            public void onHandle(String msg, Object sender) {
                order.add("first " + msg + " " + sender);
            }
        };
        Recorder second = new Recorder();
        Native.registerEventHandler("score", first);
        Native.registerEventHandler("score", second);
        // Registering first a second time still delivers each event to it only once, as the single
        // "first 10 game" entry shows.
        Native.registerEventHandler("score", first);

        Native.notifyEvent("score", "10", "game");
        Native.unRegisterEventHandler("score", first);
        // After first is unregistered, "20" reaches only second, and a null sender is accepted.
        Native.notifyEvent("score", "20", null);
        Native.unRegisterEventHandler("score", second);
        Native.notifyEvent("score", "30", null);
        // Unregistering a handler that is no longer registered is allowed and does nothing.
        Native.unRegisterEventHandler("score", second);

        assertEquals(List.of("first 10 game"), order);
        assertEquals(List.of("10", "20"), second.messages);
    }

    @Test
    public void resumePauseAndActivityResultsReachTheirHandlers() {
        final List<String> seen = new ArrayList<>();
        IHandler resume = new IHandler() {
            @Override
            public void handle() {
                seen.add("resume");
            }
        };
        // Registered before the activity starts, so the first resume during setup() is seen.
        Native.registerResumeHandler(resume);
        Native.registerPauseHandler(new IHandler() {
            @Override
            public void handle() {
                seen.add("pause");
            }
        });
        Native.registerActivityResultHandler(new ActivityResultHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode + " " + resultCode + " " + data.getAction());
            }
        });

        ActivityController<MainActivity> controller = start(null);
        controller.pause();
        Native.unRegisterResumeHandler(resume);
        // The resume handler was removed, so this second resume adds nothing to the list.
        controller.resume();

        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 7);
        // The result passes through MainActivity.onActivityResult to Native; RESULT_OK is −1,
        // hence "result 7 -1 picked".
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));

        assertEquals(List.of("resume", "pause", "result 7 -1 picked"), seen);
    }

    @Test
    public void componentsAreCreatedLoadedCachedAndUnloaded() {
        start(null);
        INativeComponent device = Native.findNativeComponent("Device");
        assertNotNull(device);
        assertSame(device, Native.findNativeComponent("Device"));
        // Unknown names yield null from both lookup forms rather than an exception.
        assertNull(Native.findNativeComponent("NoSuchComponent"));
        assertNull(Native.findNativeComponent("com.dranemex.engine", "NoSuchComponent"));

        // Unloading UMengAppPlugin takes its resume handler away, and drops it from the cache.
        INativeComponent analytics = Native.findNativeComponent("UMengAppPlugin");
        Native.unloadNativeComponent("UMengAppPlugin");
        int calls = UMConfigure.calls().size();
        // A new activity's resume makes no analytics calls, showing the unloaded plugin's resume
        // handler is gone.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(calls, UMConfigure.calls().size());
        INativeComponent reloaded = Native.findNativeComponent("com.dranemex.engine.umeng", "UMengAppPlugin");
        assertNotNull(reloaded);
        // After unloading, the cache no longer holds the old plugin, so the lookup creates a new
        // instance.
        assertTrue(reloaded != analytics);
    }

    @Test
    public void quitFinishesTheActivity() {
        MainActivity activity = start(null).get();
        Native.quit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardCopiesAndReadsText() {
        Activity activity = start(null).get();
        // An empty clipboard gives the empty string, not null.
        assertEquals("", Native.getClipboardString());
        Native.copyToClipboard("code 42");
        assertEquals("code 42", Native.getClipboardString());
        // A clip that holds only a link has no text.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(
                ClipData.newRawUri("Link", Uri.parse("https://example.org")));
        assertEquals("", Native.getClipboardString());
    }
}
