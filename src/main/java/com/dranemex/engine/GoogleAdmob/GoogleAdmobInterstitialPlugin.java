/*
 * Wraps a single AdMob interstitial that is created, loaded and shown on the UI thread. Its
 * listener sends lifecycle events to native code and keeps the shared isReady and isPlaying flags.
 * The order of calls is load, then __createInterstitialAd, then __requestGADInterstitialAd, and
 * then __displayGADInterstitialAd once an ad has loaded. Destroying only drops the reference, so
 * create must run again before any new request.
 */
package com.dranemex.engine.GoogleAdmob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;

public class GoogleAdmobInterstitialPlugin extends BaseNativeGoogleAdmobPlugin implements INativeComponent {
    
    /**
     * Null before the create runnable runs and after __destroyInterstitialAd. The __ entry points
     * treat null as "no interstitial".
     */
    private InterstitialAd interstitial;

    public void create(final String adUnitId) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial = new InterstitialAd(mUnityPlayerActivity);
                interstitial.setAdUnitId(adUnitId);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The listener calls native code directly instead of posting to the UI
                        // thread as the banner's listener does.
                        isReady = true;
                        Native.doNativeStringCallback("gad.interstitial.adViewDidReceiveAd", null, 1);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The error code is discarded, and native code always receives 1.
                        Native.doNativeStringCallback("gad.interstitial.didFailToReceiveAdWithError", null, 1);
                    }

                    @Override
                    public void onAdOpened() {
                        isPlaying = true;
                        Native.doNativeStringCallback("gad.interstitial.willPresentScreen", null, 1);
                    }

                    @Override
                    public void onAdClosed() {
                        isPlaying = false;
                        // Closing clears readiness, so each shown interstitial needs a new request
                        // before it can be displayed again.
                        isReady = false;
                        Native.doNativeStringCallback("gad.interstitial.didDismissScreen", null, 1);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Native.doNativeStringCallback("gad.interstitial.willLeaveApplication", null, 1);
                    }

                });

                Native.doNativeStringCallback("gad.interstitial.adViewCreated", null, 1);
            }
        });
    }

    public void loadAd(final AdRequest request) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A destroy that ran first has dropped the interstitial.
                if (interstitial != null)
                    interstitial.loadAd(request);
            }
        });
    }

    /**
     * Gets the fully qualified class name of the mediation adapter that
     * was successfully used to populate the interstitial ad, or null if none.
     */
    public String getMediationAdapterClassName() {
        if (interstitial != null) {
            return interstitial.getMediationAdapterClassName();
        } else {
            return null;
        }
    }

    public void show() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread. If destroyed or not loaded, only a log line is
                // written and no callback is sent.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                    // isPlaying is set as soon as show is called, and onAdOpened sets it again
                    // when the SDK opens the ad.
                    isPlaying = true;
                } else {
                    Log.d("AdsUnity", "Interstitial was not ready to be shown.");
                }
            }
        });
    }
    
   

	@Override
	public void load() {
		mUnityPlayerActivity = (Activity) Native.getContext();
	}

	@Override
	public void unload() {
		// Drops the interstitial and resets the flags. It returns false and changes nothing if
		// none exists.
		__destroyInterstitialAd();
	}
	
	public void __setGADInterstitialTest(boolean value){
		isTest = value;
	}

	public boolean __isGADInterstitialPlaying() {
		return isPlaying;
	}

	public boolean __isGADInterstitialAdReady() {
		// Asks the SDK directly instead of reading isReady, so it also goes false once the loaded
		// ad has been shown.
		return (interstitial != null && interstitial.isLoaded());
	}

	public boolean __displayGADInterstitialAd() {
		// Needs isReady from onAdLoaded, and show checks isLoaded once more on the UI thread.
		if (interstitial != null && isReady) {
            show();

			return true;
		} else {
			return false;
		}
	}

	public boolean __requestGADInterstitialAd(final String unitID) {
		// Returns false until the create runnable has set interstitial.
		if (interstitial == null) {
		    return false;
        }

        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //build a request, registering the test devices in test mode
                AdRequest.Builder builder = new AdRequest.Builder().setRequestAgent(unitID);
                if (isTest) {
                    addTestDevice(builder);
                }

                AdRequest req = builder.build();
                if (req.isTestDevice(Native.getContext()))
                    Log.i("ad.interstitial", "request is test device");

                // loadAd posts once more, so the load runs on a later UI pass than the request
                // build.
                loadAd(req);
            }
        });
        return true;
	}

	public boolean __createInterstitialAd(String unitID) {

		// Refuses while an interstitial exists, so __destroyInterstitialAd must run before
		// creating another.
		if (interstitial != null) {
			return false;
		}else{
			create(unitID);
			return true;
		}
	}

	public boolean __destroyInterstitialAd() {
		if (interstitial != null) {
			// Drops the reference, so a new interstitial must load before it is displayed.
			interstitial = null;
			isPlaying = false;
			isReady = false;
			return true;
		} else {
			return false;
		}
	}
}
