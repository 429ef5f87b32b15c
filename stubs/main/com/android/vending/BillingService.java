/*
 * Stand-in for the Play Store's in-app billing service, which the billing library binds and which
 * is not here. It answers unpaid: nobody owns anything, a purchase is cancelled by the buyer and
 * nothing can be consumed. It lists the products that it is given to sell.
 */
package com.android.vending;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> listings = new LinkedHashMap<>();

    /**
     * Each listing is a product's details as JSON, with its "productId" and "type" (inapp or
     * subs).
     */
    public BillingService(String... listings) throws JSONException {
        for (String listing : listings) {
            JSONObject details = new JSONObject(listing);
            this.listings.put(details.getString("productId"), details);
        }
    }

    /**
     * The purchase data (JSON with a "productId") of each owned product of the type: none.
     */
    protected List<String> ownedPurchases(String type) {
        return new ArrayList<>();
    }

    private static String productId(String purchase) {
        try {
            return new JSONObject(purchase).getString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject listing = listings.get(productId);
            if (listing != null && listing.optString("type", "inapp").equals(type)) {
                details.add(listing.toString());
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        for (String purchase : ownedPurchases(type)) {
            if (productId(purchase).equals(sku)) {
                return response(RESULT_ITEM_ALREADY_OWNED);
            }
        }
        // Gives no buy intent: the Play Store's service answers an unowned product with OK and a
        // BUY_INTENT PendingIntent, while here it is always user-cancelled (1).
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>(ownedPurchases(type));
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : data) {
            items.add(productId(purchase));
            // Signatures are empty strings, whereas the Play Store's service signs each purchase's
            // data.
            signatures.add("");
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Always not owned (8), so nothing is consumed, unlike the Play Store's service, which
        // consumes an owned purchase's token and answers OK.
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }
}
