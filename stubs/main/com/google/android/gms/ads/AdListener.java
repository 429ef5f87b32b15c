/*
 * Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve. With no ad server it
 * serves a blank ad: a load answers on the main thread, loaded unless no ad unit id is set
 * (error 1, invalid request); a shown full-screen ad opens and is closed at once. There is no
 * mediation adapter.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
