/*
 * Wraps one Google Mobile Ads rewarded video instance for a native engine bridge. The __-prefixed
 * methods are the entry points: they check the instance, then hand work to create(), show() or a
 * request posted to the activity's UI thread. The listener set in create() keeps the inherited
 * isReady and isPlaying flags current and forwards each lifecycle event to Native as a named
 * string callback. Calls must come in order: load() captures the activity, then create, request
 * and display. unload() or __destroyRewardVideoAd drops the instance, so a later create starts
 * over.
 */
package com.dranemex.engine.GoogleAdmob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;

public class GoogleAdmobVideoPlugin extends BaseNativeGoogleAdmobPlugin implements INativeComponent {

    /**
     * Null until create()'s posted runnable has run, and null again after a destroy; every caller
     * checks it first.
     */
    private RewardedVideoAd rewardBasedVideo;

    public void create() {
        // The instance is built and its listener attached inside this runnable, so the field is
        // assigned some time after create() returns, not before.
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Use an activity context to get the rewarded video instance.
                rewardBasedVideo = MobileAds.getRewardedVideoAdInstance(mUnityPlayerActivity);
                rewardBasedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        isReady = true;
                        // The third argument reports the outcome: 1 here and 0 on load failure,
                        // under the same event name, so the native side tells them apart by that
                        // number.
                        Native.doNativeStringCallback("gad.video.rewardBasedVideoAdDidReceiveAd", null, 1);
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        isReady = false;
                        // The SDK's errorCode is not passed on; only the 0 status reaches the
                        // native side.
                        Native.doNativeStringCallback("gad.video.rewardBasedVideoAdDidReceiveAd", null, 0);
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        isPlaying = true;
                        Native.doNativeStringCallback("gad.video.rewardBasedVideoAdDidStartPlaying", null, 1);
                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        isPlaying = false;
                        // A shown ad is used up, so a new request is needed before the next display.
                        isReady = false;
                        Native.doNativeStringCallback("gad.video.rewardBasedVideoAdDidClose", null, 1);
                    }

                    @Override
                    public void onRewarded(RewardItem reward) {
                        // Only the event is sent; the RewardItem's type and amount are not passed
                        // on.
                        Native.doNativeStringCallback("gad.video.rewardBasedVideoAd", null, 1);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }
                });
                // Sent once the listener is in place, so the native side knows the instance exists
                // and a request can follow.
                Native.doNativeStringCallback("gad.video.adViewCreated", null, 1);
            }
        });
    }

    /**
     * Does nothing before create() has set the instance or after a destroy.
     */
    public void loadAd(final AdRequest adRequest, final String adUnitId) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (rewardBasedVideo != null)
                    rewardBasedVideo.loadAd(adUnitId, adRequest);
            }
        });
    }

    public void show() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            public void run() {
                // If destroyed or no ad is loaded, this only logs. No callback reaches the native side.
                if (rewardBasedVideo != null && rewardBasedVideo.isLoaded()) {
                    rewardBasedVideo.show();
                } else {
                    Log.w("AdsUnity", "Reward based video ad is not ready to be shown.");
                }
            }
        });
    }

    public String getMediationAdapterClassName() {
        // Returns null when there is no instance, instead of throwing.
        return rewardBasedVideo != null ? rewardBasedVideo.getMediationAdapterClassName() : null;
    }


    /**
     * INativeComponent
     */
    @Override
    public void load() {
        // Every UI-thread post and the destroy call use this activity, so load() must run before
        // them.
        mUnityPlayerActivity = (Activity) Native.getContext();
    }

    @Override
    public void unload() {
        __destroyRewardVideoAd();
    }

    /**
     * 销毁激励视频广告
     */
    public boolean __destroyRewardVideoAd() {
        // A second destroy, or one before any create, returns false and does nothing.
        if (rewardBasedVideo == null) {
            return false;
        } else {
            rewardBasedVideo.destroy(mUnityPlayerActivity);
            // Clearing the field lets __createRewardVideoAd build a fresh instance later, which
            // must load before it is ready.
            rewardBasedVideo = null;
            isReady = false;
            return true;
        }
    }

    /**
     * 设置激励视频广告测试模式
     *
     * @param isTest 是否为测试模式
     */
    public void __setGADRewardVideoAdTest(boolean isTest) {
        // The request runnable reads this flag when it runs, so it affects requests that run after
        // the change.
        this.isTest = isTest;
    }

    /**
     * 创建激励视频广告实例
     */
    public boolean __createRewardVideoAd() {
        // A true result means creation was posted, not finished; the adViewCreated callback marks
        // completion.
        if (rewardBasedVideo != null) {
            return false;
        }

        create();

        return true;
    }

    /**
     * 激励视频是否在播放中
     */
    public boolean __isGADRewardVideoPlaying() {
        return isPlaying;
    }

    /**
     * 激励视频广告是否准备好了
     */
    public boolean __isGADRewardVideoAdReady() {
        // isReady is set by a load success and cleared by a load failure, a close and a destroy,
        // so true means a loaded ad that has not been shown yet.
        return rewardBasedVideo != null && isReady;
    }

    /**
     * 显示激励视频广告
     */
    public boolean __displayGADRewardVideoAd() {

        if (rewardBasedVideo == null) {
            return false;
        }

        // True only means the show was posted; with no loaded ad, show() just logs.
        show();

        return true;
    }

    /**
     * 请求激励视频广告
     *
     * @param unitID 广告ID
     */
    public boolean __requestGADRewardVideoAd(final String unitID) {

        if (rewardBasedVideo == null) {
            return false;
        }

        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (isTest) {
                    // Test mode adds this device to the request through the inherited helper.
                    addTestDevice(builder);
                }

                AdRequest req = builder.build();

                // This check only logs and does not change the request.
                if (req.isTestDevice(Native.getContext())) {
                    Log.i("ad.video", "request is test device");
                }

                // A destroy that ran first has dropped the instance.
                if (rewardBasedVideo != null)
                    rewardBasedVideo.loadAd(unitID, req);
            }
        });

        // True means the request was posted. Its result arrives later as didReceiveAd with 1 or 0.
        return true;
    }
}
