/*
 * Connects Google Play in-app billing, through the anjlab BillingProcessor, to the native engine.
 * load() captures the activity. __create builds the processor once, routes activity results to it
 * and starts initialization; onBillingInitialized then sets isReady. Every __ method except
 * __create first checks isReady. When billing is not ready, it posts a toast and another
 * initialize() to the UI thread and returns false, or an empty string. Purchase, restore and error
 * events reach the IBillingHandler methods and are posted to the UI thread as named string
 * callbacks; unload() releases the processor.
 */
package com.dranemex.engine.InAppBilling;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dranemex.engine.ActivityResultHandler;
import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingPlugin implements INativeComponent, BillingProcessor.IBillingHandler {

    /**
     * Null until __create runs; created at most once.
     */
    BillingProcessor mBillingProcessor;
    /**
     * Set only by onBillingInitialized; every billing call is gated on it.
     */
    private boolean isReady;
    protected Activity mUnityPlayerActivity;

    /**
     * INativeComponent
     */
    public void load() {
        // Used for UI-thread posts, toasts and the purchase and subscribe flows, so this must run
        // before __create or any billing call.
        mUnityPlayerActivity = (Activity) Native.getContext();
    }

    public void unload() {
        // The guard covers an unload when __create was never called.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
    }

    /**
     * IBillingHandler
     */
    public void onProductPurchased(@NonNull final String productId, @Nullable final TransactionDetails transactionDetails) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The product id is the string payload; transactionDetails is not forwarded.
                Native.doNativeStringCallback("inapp.billing.onProductPurchased", productId, 1);
            }
        });
    }

    public void onPurchaseHistoryRestored() {
        // called when owned items are restored
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mBillingProcessor != null) {
                    List<String> ownProducts = mBillingProcessor.listOwnedProducts();
                    List<String> ownSubscriptions = mBillingProcessor.listOwnedSubscriptions();

                    // The payload is an object with two arrays, for example
                    // {"ownProducts":["coins_100"],"ownSubscriptions":[]}.
                    JSONObject js = new JSONObject();
                    try {
                        js.put("ownProducts", new JSONArray(ownProducts));
                        js.put("ownSubscriptions", new JSONArray(ownSubscriptions));
                    } catch (JSONException e) {
                        // After a JSONException the callback still fires, with whatever keys were
                        // added before the failure.
                        e.printStackTrace();
                    }
                    String content = js.toString();
                    Native.doNativeStringCallback("inapp.billing.onPurchaseHistoryRestored", content, 1);
                }
            }
        });
    }

    public void onBillingError(final int errorCode, @Nullable final Throwable throwable) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error code goes in the numeric slot, where other callbacks send 1; the
                // string slot holds the throwable's text, or null.
                Native.doNativeStringCallback("inapp.billing.onBillingError", (throwable != null ? throwable.toString() : null), errorCode);
            }
        });
    }

    public void onBillingInitialized() {
        // Called by the processor and not posted to the UI thread; the __ methods read this flag.
        isReady = true;
    }

    /**
     * 显示Toast
     *
     * @param message
     */
    private void showToast(String message) {
        Toast.makeText(mUnityPlayerActivity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 初始化应用内购信息
     *
     * @param licenseKey
     */
    public void __create(final String licenseKey) {
        // A repeat call with a processor already present does nothing, even with a different
        // licenseKey.
        if (mBillingProcessor == null) {

            if (!BillingProcessor.isIabServiceAvailable(Native.getContext())) {
                // Only warns; the processor is still created and initialized afterwards.
                showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            }

            mBillingProcessor = new BillingProcessor(Native.getContext(), licenseKey, this);
            // Registered inside the null check so it is added only once. It passes every activity
            // result to the processor, so purchase and subscribe flows started from this activity
            // can finish.
            Native.registerActivityResultHandler(new ActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
                    Log.v("Unity", "OnActivityResult");
                }
            });

            // Initialization completes later through onBillingInitialized; calls made before then
            // take the not-ready path.
            mBillingProcessor.initialize();
        }
    }

    /**
     * 购买产品
     *
     * @param productId 产品ID
     */
    public boolean __purchase(final String productId) {

        // The retry initialize() runs on the UI thread, and no purchase starts, so the caller must
        // try again once billing is ready.
        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            return false;
        }
        // The purchase outcome arrives later through onProductPurchased or onBillingError.
        return mBillingProcessor.purchase(mUnityPlayerActivity, productId);
    }

    /**
     * Consume purchased product by productId.
     *
     * @param productId the product id
     * @return true if consumable was successful
     */
    public boolean __consumedPurchase(final String productId) {
        // Same not-ready path as __purchase.
        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            return false;
        }

        // Consuming an owned managed product lets it be bought again.
        return mBillingProcessor.consumePurchase(productId);
    }

    /**
     * 检查一个特定的产品是否被购买
     *
     * @param productId
     */
    public boolean __isPurchased(final String productId) {
        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            return false;
        }

        // A not-ready false cannot be told apart from a product that was not bought.
        return mBillingProcessor.isPurchased(productId);
    }

    /**
     * Check subscription status.
     *
     * @param subscriptionId the subscription id.
     * @return true if product is subscribed.
     */
    public boolean __isSubscribed(final String subscriptionId) {
        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            return false;
        }

        // As with __isPurchased, a not-ready false looks the same as "not subscribed".
        return mBillingProcessor.isSubscribed(subscriptionId);
    }

    /**
     * 订阅商品(这个只用于订阅类型)
     *
     * @param subscriptionId
     */
    public boolean __subscribe(final String subscriptionId) {
        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            return false;
        }
        // As with purchases, the outcome arrives through the handler callbacks.
        return mBillingProcessor.subscribe(mUnityPlayerActivity, subscriptionId);
    }

    /**
     * 从Google Play加载购买的物品列表
     */
    public boolean __loadOwnedPurchasesFromGoogle() {
        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            return false;
        }
        // Refreshes the owned lists that onPurchaseHistoryRestored and the isPurchased checks
        // read.
        return mBillingProcessor.loadOwnedPurchasesFromGoogle();
    }

    /**
     * get subscription for given id.
     *
     * @param subscriptionId the product id.
     * @return the subscription listing details
     */
    public String __getSubscriptionListingDetails(final String subscriptionId) {

        if (!isReady) {
            mUnityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is not ready");
                    mBillingProcessor.initialize();
                }
            });
            // The not-ready case returns an empty string, since this method returns text rather
            // than a boolean.
            return "";
        }


        // The listing details object is turned to text with toString before it goes back to the
        // caller.
        return mBillingProcessor.getSubscriptionListingDetails(subscriptionId).toString();
    }
}
