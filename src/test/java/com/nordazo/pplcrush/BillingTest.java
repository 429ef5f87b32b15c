/*
 * Runs InAppBillingPlugin through the billing library, with PlayStore.install supplying a
 * BillingService whose owned purchases and listings each test configures. Outcomes are read from
 * the plugin's return values, its toasts, and engine callbacks named with the "inapp.billing."
 * prefix, each shown as response followed by code. The main looper is idled before callbacks are
 * read so answers posted to the main thread are included.
 */
package com.nordazo.pplcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.BillingService;
import com.dranemex.engine.InAppBilling.InAppBillingPlugin;
import com.dranemex.engine.MainActivity;
import com.dranemex.engine.Native;
import com.dranemex.megolib.PlayStore;
import com.dranemex.megolib.ShadowNative;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the real billing library over the Play Store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * A subscription listing for gold_month, given to the BillingService in the first test so that
     * getSubscriptionListingDetails has details to return.
     */
    private static final String GOLD_MONTH =
            "{\"productId\":\"gold_month\",\"type\":\"subs\",\"title\":\"Gold\",\"price\":\"$4.99\","
                    + "\"price_currency_code\":\"USD\",\"price_amount_micros\":4990000}";

    private MainActivity activity;

    @Before
    public void startGame() {
        // The library's history task runs where it is started, and answers on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override must come first, since the plugin can start library work as soon
        // as the activity is set up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static InAppBillingPlugin billing() {
        return (InAppBillingPlugin) Native.findNativeComponent("com.dranemex.engine.InAppBilling", "InAppBillingPlugin");
    }

    /**
     * The response and code of each callback of that name. Robolectric connects the library's two
     * binds (its constructor's and initialize's) twice where a device connects once, so the
     * restore callback comes twice here.
     */
    private static List<String> callbacks(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>();
        for (ShadowNative.Callback callback : ShadowNative.callbacks()) {
            if (callback.name.equals("inapp.billing." + name)) {
                // Each match is recorded as its response and code joined by a space, so a null
                // response shows as "null".
                seen.add(callback.response + " " + callback.code);
            }
        }
        return seen;
    }

    @Test
    public void nothingIsOwnedAndPurchasesAreCancelled() throws JSONException {
        PlayStore.install(RuntimeEnvironment.getApplication(), new BillingService(GOLD_MONTH));
        InAppBillingPlugin billing = billing();
        billing.__create("the-game's-key");
        // The restore reports empty owned lists with code 1; only the first of the repeated
        // restore callbacks is checked.
        assertEquals("{\"ownProducts\":[],\"ownSubscriptions\":[]} 1", callbacks("onPurchaseHistoryRestored").get(0));

        assertTrue(billing.__loadOwnedPurchasesFromGoogle());
        assertFalse(billing.__isPurchased("gems"));
        assertFalse(billing.__isSubscribed("gold_month"));
        assertFalse(billing.__consumedPurchase("gems"));
        // The listing text starts with the product id and its title from GOLD_MONTH.
        assertTrue(billing.__getSubscriptionListingDetails("gold_month").startsWith("gold_month: Gold"));

        assertTrue(billing.__purchase("gems"));
        assertTrue(billing.__subscribe("gold_month"));
        // Both calls return true, yet each then reports onBillingError with a null response and
        // code 101.
        assertEquals(List.of("null 101", "null 101"), callbacks("onBillingError"));
    }

    @Test
    public void activityResultsReachTheBillingLibrary() throws JSONException {
        PlayStore.install(RuntimeEnvironment.getApplication(), new BillingService());
        billing().__create("the-game's-key");
        shadowOf(Looper.getMainLooper()).idle();

        // A purchase result whose signature the game's key does not verify.
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "forged");
        Intent request = new Intent("buy");
        // The result reaches the billing library through MainActivity.onActivityResult and
        // Native's activity-result handlers.
        activity.startActivityForResult(request, 32459);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);

        // The unverified signature leads to exactly one billing error, with code 102 and no
        // product in the response.
        assertEquals(List.of("null 102"), callbacks("onBillingError"));
    }

    @Test
    public void beforeReadyEachCallIsRefusedWithAToast() {
        // No Play Store: the service is unavailable, and the plugin is not ready yet.
        InAppBillingPlugin billing = billing();
        billing.__create("the-game's-key");
        // With no BillingService installed, __create shows the unavailable toast instead of
        // connecting.
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                ShadowToast.getTextOfLatestToast());

        assertFalse(billing.__purchase("gems"));
        assertFalse(billing.__consumedPurchase("gems"));
        assertFalse(billing.__isPurchased("gems"));
        assertFalse(billing.__isSubscribed("gold_month"));
        assertFalse(billing.__subscribe("gold_month"));
        assertFalse(billing.__loadOwnedPurchasesFromGoogle());
        assertEquals("", billing.__getSubscriptionListingDetails("gold_month"));
        // Eight toasts: one from __create and one from each of the seven refused calls above, the
        // last saying the service is not ready.
        assertEquals(8, ShadowToast.shownToastCount());
        assertEquals("In-app billing service is not ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedProductsAreRestoredAndReportedPurchased() throws JSONException {
        // Only a test makes the Play Store stand-in report something paid for.
        PlayStore.install(RuntimeEnvironment.getApplication(), new BillingService() {
            @Override
            protected List<String> ownedPurchases(String type) {
                // Only the "inapp" type has an owned purchase, gems; subscriptions are reported as
                // empty.
                return type.equals("inapp") ? List.of("{\"productId\":\"gems\",\"purchaseToken\":\"t1\"}") : List.of();
            }
        });
        InAppBillingPlugin billing = billing();
        billing.__create("the-game's-key");
        // The restore callback lists gems among the owned products and none among subscriptions.
        assertEquals("{\"ownProducts\":[\"gems\"],\"ownSubscriptions\":[]} 1", callbacks("onPurchaseHistoryRestored").get(0));

        assertTrue(billing.__isPurchased("gems"));
        assertTrue(billing.__purchase("gems"));
        // Purchasing a product that is already owned reports onProductPurchased for it with code
        // 1.
        assertEquals(List.of("gems 1"), callbacks("onProductPurchased"));
    }
}
