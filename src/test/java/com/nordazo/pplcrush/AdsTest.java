/*
 * Drives the three ad plugins after MainActivity's set-up, fetching each through
 * Native.findNativeComponent, and checks their return values, the ordered engine callbacks read
 * from ShadowNative, the log lines under the "Ads" tag, and the banner's popup window as listed by
 * the window manager. Tests idle the main looper, directly or through callbacks(), before they
 * read windows or callbacks, so work the plugins hand to the main thread has run by then.
 * PluginUtils' offset arithmetic is checked on its own with fixed sizes.
 */
package com.nordazo.pplcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dranemex.engine.GoogleAdmob.GoogleAdmobBannerPlugin;
import com.dranemex.engine.GoogleAdmob.GoogleAdmobInterstitialPlugin;
import com.dranemex.engine.GoogleAdmob.GoogleAdmobVideoPlugin;
import com.dranemex.engine.GoogleAdmob.PluginUtils;
import com.dranemex.engine.MainActivity;
import com.dranemex.engine.Native;
import com.dranemex.megolib.ShadowNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads set-up, banner, interstitial and rewarded video, over the blank-ad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        // setup() runs create, start and resume, so MainActivity has loaded Native and given it a
        // context, and the root view exists for the banner's popup to anchor to.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Object component(String name) {
        // The package and simple class name are looked up through Native, which hands back the
        // same cached instance on later lookups, so repeated calls within one test share a plugin.
        return Native.findNativeComponent("com.dranemex.engine.GoogleAdmob", name);
    }

    /** The names of the engine callbacks so far, once the main thread is idle. */
    private static List<String> callbacks() {
        // Idling first makes sure callbacks that the plugins post to the main thread are in the
        // list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (ShadowNative.Callback callback : ShadowNative.callbacks()) {
            names.add(callback.name);
        }
        return names;
    }

    /** The banner's popup window, or null when none is on screen. */
    private WindowManager.LayoutParams bannerWindow() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Only the first view whose layout type is a sub-panel counts as the banner; any other
            // window added to this activity is skipped.
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL) {
                return params;
            }
        }
        return null;
    }

    @Test
    public void setUpInitialisesTheSdkOnce() {
        GoogleAdmobBannerPlugin banner = (GoogleAdmobBannerPlugin) component("GoogleAdmobBannerPlugin");
        // The second call passes a different id, yet only one log line appears and it ends with
        // the first id, so configuring again after the first time has no effect.
        banner.__configureWithApplicationID("app-1");
        banner.__configureWithApplicationID("app-2");
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.endsWith("app-1"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerLoadsShowsHidesMovesAndGoes() {
        GoogleAdmobBannerPlugin banner = (GoogleAdmobBannerPlugin) component("GoogleAdmobBannerPlugin");
        assertTrue(banner.__createBannerAd(2, "unit-banner", 1));
        // Creating the same banner a second time is refused with false while the first one still
        // exists.
        assertFalse(banner.__createBannerAd(2, "unit-banner", 1));
        assertTrue(banner.__requestGADBannerAd("unit-banner"));
        // The request's load result is only seen after callbacks() idles the main looper, which is
        // why readiness is checked after it.
        assertEquals(List.of("gad.banner.adViewCreated", "gad.banner.adViewDidReceiveAd"), callbacks());
        assertTrue(banner.__isGADBannerAdReady());
        // At the xhdpi density of 2, 300 dp becomes 600 px and 250 dp becomes 500 px.
        assertEquals(600, banner.getWidthInPixels(), 0);
        assertEquals(500, banner.getHeightInPixels(), 0);

        // 300x250 dp at density 2, centred at the bottom of a 640x940 px screen.
        assertTrue(banner.__displayGADBannerAd(2, "unit-banner", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom code takes the default horizontal branch: (640 − 600) / 2 = 20; vertically
        // the offset is −500 from the root's bottom edge at 940, giving 940 − 500 = 440.
        assertEquals(20, bannerWindow().x);
        assertEquals(440, bannerWindow().y);

        // Hiding keeps the popup on screen but makes it not touchable, as the flags assertion
        // below shows, and setPosition still moves it.
        banner.__hideGADBannerAd();
        banner.setPosition(PluginUtils.POSITION_TOP);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((bannerWindow().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // For POSITION_TOP the vertical offset is −940 from the bottom edge at 940, so the window
        // lands at y 0.
        assertEquals(0, bannerWindow().y);

        // Destroying removes the popup after the next idle and clears readiness.
        assertTrue(banner.__destroyBannerAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bannerWindow());
        assertFalse(banner.__isGADBannerAdReady());

        // After destroy a new banner can be created, and __displayGADBannerAdView shows it with no
        // request, unlike __displayGADBannerAd which needs a loaded ad.
        assertTrue(banner.__createBannerAd(0, "unit-banner", 1));
        assertTrue(banner.__displayGADBannerAdView());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bannerWindow());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerAtCoordinatesShowsAtOnce() {
        GoogleAdmobBannerPlugin banner = (GoogleAdmobBannerPlugin) component("GoogleAdmobBannerPlugin");
        // __create shows the banner without a request; the window's x 20 and y 40 are the given 10
        // and 20 doubled by the density of 2.
        assertTrue(banner.__create(2, "unit-banner", 10, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, bannerWindow().x);
        assertEquals(40, bannerWindow().y);
        // Only the creation callback arrives, since no ad is requested.
        assertEquals(List.of("gad.banner.adViewCreated"), callbacks());
    }

    @Test
    public void interstitialLoadsShowsOnceAndGoes() {
        GoogleAdmobInterstitialPlugin interstitial = (GoogleAdmobInterstitialPlugin) component("GoogleAdmobInterstitialPlugin");
        assertTrue(interstitial.__createInterstitialAd("unit-interstitial"));
        assertTrue(interstitial.__requestGADInterstitialAd("unit-interstitial"));
        // This call idles the main looper so the requested ad has loaded before readiness is
        // checked.
        callbacks();
        assertTrue(interstitial.__isGADInterstitialAdReady());

        // Display returns at once; the present and dismiss callbacks only appear after the next
        // idle, together with the earlier ones in order.
        assertTrue(interstitial.__displayGADInterstitialAd());
        assertEquals(List.of("gad.interstitial.adViewCreated", "gad.interstitial.adViewDidReceiveAd",
                "gad.interstitial.willPresentScreen", "gad.interstitial.didDismissScreen"), callbacks());
        // Once shown and dismissed, the interstitial is neither ready nor playing, so each loaded
        // ad can be shown only once.
        assertFalse(interstitial.__isGADInterstitialAdReady());
        assertFalse(interstitial.__isGADInterstitialPlaying());

        assertTrue(interstitial.__destroyInterstitialAd());
        // Destroying an already destroyed interstitial returns false.
        assertFalse(interstitial.__destroyInterstitialAd());
    }

    @Test
    public void rewardedVideoLoadsPlaysRewardsAndGoes() {
        GoogleAdmobVideoPlugin video = (GoogleAdmobVideoPlugin) component("GoogleAdmobVideoPlugin");
        assertTrue(video.__createRewardVideoAd());
        // Idling after create and after request lets each step's callback arrive before the next
        // step.
        callbacks();
        assertTrue(video.__requestGADRewardVideoAd("unit-video"));
        callbacks();
        assertTrue(video.__isGADRewardVideoAdReady());

        assertTrue(video.__displayGADRewardVideoAd());
        // The reward callback comes between the start of playback and the close.
        assertEquals(List.of("gad.video.adViewCreated", "gad.video.rewardBasedVideoAdDidReceiveAd",
                "gad.video.rewardBasedVideoAdDidStartPlaying", "gad.video.rewardBasedVideoAd",
                "gad.video.rewardBasedVideoAdDidClose"), callbacks());
        assertFalse(video.__isGADRewardVideoPlaying());
        assertFalse(video.__isGADRewardVideoAdReady());

        assertTrue(video.__destroyRewardVideoAd());
        // Readiness stays false after destroy.
        assertFalse(video.__isGADRewardVideoAdReady());
    }

    @Test
    public void displayBeforeAnAdHasLoadedIsRefused() {
        GoogleAdmobBannerPlugin banner = (GoogleAdmobBannerPlugin) component("GoogleAdmobBannerPlugin");
        GoogleAdmobInterstitialPlugin interstitial = (GoogleAdmobInterstitialPlugin) component("GoogleAdmobInterstitialPlugin");
        GoogleAdmobVideoPlugin video = (GoogleAdmobVideoPlugin) component("GoogleAdmobVideoPlugin");
        // Before anything is created, each of the four display calls returns false.
        assertFalse(banner.__displayGADBannerAd(0, "unit-banner", 1));
        assertFalse(banner.__displayGADBannerAdView());
        assertFalse(interstitial.__displayGADInterstitialAd());
        assertFalse(video.__displayGADRewardVideoAd());

        banner.__createBannerAd(0, "unit-banner", 1);
        interstitial.__createInterstitialAd("unit-interstitial");
        video.__createRewardVideoAd();
        callbacks();
        // With the banner and interstitial created but no ad requested, their displays still
        // return false.
        assertFalse(banner.__displayGADBannerAd(0, "unit-banner", 1));
        assertFalse(interstitial.__displayGADInterstitialAd());
        // The video's display is queued, but nothing plays.
        assertTrue(video.__displayGADRewardVideoAd());
        // Only the three creation callbacks arrive, so the video's accepted display leads to no
        // playback callbacks.
        assertEquals(List.of("gad.banner.adViewCreated", "gad.interstitial.adViewCreated", "gad.video.adViewCreated"),
                callbacks());
        assertNull(bannerWindow());
    }

    @Test
    public void destroyAndUnloadOutrunTheGameThreadsQueuedCalls() throws InterruptedException {
        // A banner that was never created unloads.
        component("GoogleAdmobBannerPlugin");
        // Unloading a plugin that was fetched but never given an ad must not throw.
        Native.unloadNativeComponent("GoogleAdmobBannerPlugin");

        // After the unload this lookup yields a fresh banner plugin.
        GoogleAdmobBannerPlugin banner = (GoogleAdmobBannerPlugin) component("GoogleAdmobBannerPlugin");
        GoogleAdmobInterstitialPlugin interstitial = (GoogleAdmobInterstitialPlugin) component("GoogleAdmobInterstitialPlugin");
        GoogleAdmobVideoPlugin video = (GoogleAdmobVideoPlugin) component("GoogleAdmobVideoPlugin");
        banner.__createBannerAd(0, "unit-banner", 1);
        video.__createRewardVideoAd();
        interstitial.__createInterstitialAd("unit-interstitial");
        // The interstitial is requested here and loaded by the idle below, so the game thread's
        // display has a loaded ad to act on.
        interstitial.__requestGADInterstitialAd("unit-interstitial");
        callbacks();
        // The game thread queues a request and a display of each ad; each ad is destroyed first.
        Thread game = new Thread(() -> {
            banner.__requestGADBannerAd("unit-banner");
            banner.__displayGADBannerAdView();
            interstitial.__requestGADInterstitialAd("unit-interstitial");
            interstitial.__displayGADInterstitialAd();
            video.__requestGADRewardVideoAd("unit-video");
            video.__displayGADRewardVideoAd();
        });
        game.start();
        // Joining guarantees all six calls have returned before the destroys run, while the main
        // looper has not been idled, so anything they posted is still pending.
        game.join();
        assertTrue(banner.__destroyBannerAd());
        assertTrue(interstitial.__destroyInterstitialAd());
        // Each destroy returns true even though the game thread's calls for that ad are still
        // pending.
        assertTrue(video.__destroyRewardVideoAd());
        // Only the four callbacks from before the game thread appear, so none of the pending
        // requests or displays produces a callback once its ad is destroyed.
        assertEquals(List.of("gad.banner.adViewCreated", "gad.video.adViewCreated", "gad.interstitial.adViewCreated",
                "gad.interstitial.adViewDidReceiveAd"), callbacks());
        assertNull(bannerWindow());
    }

    @Test
    public void positionCodesPlaceTheBannerOnTheRootView() {
        // Each row is the expected x and y for position codes 0 to 6, with a 100x50 ad on a
        // 400x800 root.
        int[][] expected = {
                {150, -800}, // top
                {150, -50}, // bottom
                {0, -800}, // top-left
                {300, -800}, // top-right
                {0, -50}, // bottom-left
                {300, -50}, // bottom-right
                {150, -425}, // center
        };
        for (int code = 0; code < expected.length; code++) {
            assertEquals("x of " + code, expected[code][0], PluginUtils.getHorizontalOffsetForPositionCode(code, 100, 400));
            // For example, centre is x (400 − 100) / 2 = 150 and y −(800 + 50) / 2 = −425, integer
            // division dropping nothing here; right-hand codes give 400 − 100 = 300, bottom codes
            // give −50, and top codes give −800.
            assertEquals("y of " + code, expected[code][1], PluginUtils.getVerticalOffsetForPositionCode(code, 50, 800));
        }
    }
}
