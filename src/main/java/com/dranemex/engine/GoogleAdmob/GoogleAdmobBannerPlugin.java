/*
 * Shows one AdMob banner inside a PopupWindow anchored to the activity's root view, and reports
 * its lifecycle to native code through named string callbacks. The public methods post their work
 * to the UI thread with runOnUiThread. The __-prefixed entry points check mAdView on the calling
 * thread and then delegate to them. Placement is either a position code resolved by PluginUtils or
 * dp offsets, chosen by mPositionCode being -1. Two layout listeners re-run updatePosition when
 * the screen or the ad view changes size. load must run first to set the activity, and destroy
 * clears mAdView so create can run again.
 */
package com.dranemex.engine.GoogleAdmob;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;
import com.nordazo.pplcrush.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GoogleAdmobBannerPlugin extends BaseNativeGoogleAdmobPlugin implements INativeComponent {

    /**
     * Null before create runs and after destroy. The __ entry points treat it as the "banner
     * exists" flag.
     */
    private AdView mAdView;
    private PopupWindow mPopupWindow;
    /**
     * Set by hide and cleared by create and internalShow. While it is true, the root-view layout
     * listener skips repositioning.
     */
    private boolean mHidden;
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener mViewTreeLayoutChangeListener;
    /**
     * This offset and mVerticalOffset are in dp and are read only while mPositionCode is -1.
     */
    private int mHorizontalOffset;
    private int mVerticalOffset;
    /**
     * -1 selects the exact dp offsets. Any other value is a position code handed to PluginUtils.
     */
    private int mPositionCode;

    /**
     * This variant builds the popup but does not show it. The banner first appears when
     * internalShow runs through show, __displayGADBannerAd or __displayGADBannerAdView.
     */
    public void create(final String adUnitId, final AdSize adSize, final int positionCode) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set up an AdView
                createAdView(adUnitId, adSize);
                createPopupWindow();

                mHorizontalOffset = 0;
                mVerticalOffset = 0;
                mPositionCode = positionCode;
                mHidden = false;

                // mAdView is assigned only when this runnable runs, so until then the __ entry
                // points still see null and refuse requests.
                Native.doNativeStringCallback("gad.banner.adViewCreated", null, 1);
            }
        });
    }

    /**
     * Unlike the position-code variant, this one shows the popup at once, so the banner is on
     * screen before any ad has loaded.
     */
    public void create(final String adUnitId, final AdSize adSize, final int positionX, final int positionY) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set up an AdView
                createAdView(adUnitId, adSize);
                createPopupWindow();
                showPopUpWindow();

                mPositionCode = -1;
                mHorizontalOffset = positionX;
                mVerticalOffset = positionY;
                mHidden = false;

                Native.doNativeStringCallback("gad.banner.adViewCreated", null, 1);
            }
        });
    }

    /**
     * Set up a new {@link AdView} to display what we want. The PopupWindow placing the ad will
     * be sized to these specs.
     * @param adUnitId The AdMob ad unit id of our code
     * @param adSize The AdSize within which the ad will fit.
     */
    private void createAdView(String adUnitId, AdSize adSize){
        mAdView = new AdView(mUnityPlayerActivity);
        mAdView.setBackgroundColor(Color.TRANSPARENT);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(adSize);
        
        // Each callback forwards to native code on the UI thread. onAdLoaded and onAdOpened change
        // the shared flags before posting, so those flags are already set by the time native code
        // hears of the event.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Stays true until __destroyBannerAd clears it. A later failed load does not reset
                // it.
                isReady = true;
                mUnityPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.doNativeStringCallback("gad.banner.adViewDidReceiveAd", null, 1);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mUnityPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only this callback passes the SDK error code as its int argument. The
                        // others always pass 1.
                        Native.doNativeStringCallback("gad.banner.didFailToReceiveAdWithError", null,
                                errorCode);
                        Log.v("Unity", "banner ad load failed with error: " + PluginUtils.getErrorReason(errorCode));
                    }
                });
            }

            @Override
            public void onAdOpened() {
                isPlaying = true;
                mUnityPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.doNativeStringCallback("gad.banner.adViewWillPresentScreen", null, 1);
                    }
                });
            }

            @Override
            public void onAdClosed() {
                isPlaying = false;
                mUnityPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One close event is reported as both "will dismiss" and "did dismiss",
                        // back to back.
                        Native.doNativeStringCallback("gad.banner.adViewWillDismissScreen", null, 1);
                        Native.doNativeStringCallback("gad.banner.adViewDidDismissScreen", null, 1);
                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
                mUnityPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.doNativeStringCallback("gad.banner.adViewWillLeaveApplication", null, 1);
                    }
                });
            }
        });
        
        // Viewport 尺寸变化(Activity切换、输入法呼出 etc.) 更新位置
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // There is nothing to move while the popup is not showing or the banner is hidden.
                if (mPopupWindow.isShowing() && !mHidden) {
                    updatePosition();
                }
            }
        };
        // Added on every createAdView call and removed in destroy, so each banner adds one
        // listener to the root view.
        mUnityPlayerActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
        
        // 当显示的Ad View尺寸变化时 更新位置
        mViewTreeLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This fires on every global layout of the ad view's tree. updatePosition itself
                // does nothing unless the popup is showing.
                updatePosition();
            }
        };
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(mViewTreeLayoutChangeListener);
    }

    /**
     * Set up a new {@link PopupWindow} to host our {@link AdView}.
     */
    private void createPopupWindow() {
        // SMART_BANNER spans the full width through MATCH_PARENT, while the other sizes get their
        // fixed pixel width. The height always comes from the AdSize, so BANNER at 50 dp is 100 px
        // on a density-2 screen.
        int popUpWindowWidth = mAdView.getAdSize().equals(AdSize.SMART_BANNER) ? 
                WindowManager.LayoutParams.MATCH_PARENT : mAdView.getAdSize().getWidthInPixels(mUnityPlayerActivity);
        int popUpWindowHeight = mAdView.getAdSize().getHeightInPixels(mUnityPlayerActivity);

        ImageView img = new ImageView(mUnityPlayerActivity);
        img.setImageResource(R.drawable.img_loading);
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        mPopupWindow = new PopupWindow(mAdView, popUpWindowWidth, popUpWindowHeight);

        // 以选中Activity的属性同步显示PopupWindow
        int flags = mUnityPlayerActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Copying the decor view's system UI flags onto the popup keeps the bar state, such as
        // immersive fullscreen, the same while the popup is shown.
        mPopupWindow.getContentView().setSystemUiVisibility(flags);
        // TYPE_APPLICATION_SUB_PANEL is a window type attached to the activity window and layered
        // above it.
        PluginUtils.setPopUpWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);

        mPopupWindow.setAnimationStyle(R.style.style_pop_animation);
    }

    private void showPopUpWindow() {
        View mainView = mUnityPlayerActivity.getWindow().getDecorView().getRootView();
        Point position = getPositionInPixels(mainView);
        // showAsDropDown places the popup at the anchor's bottom-left plus the offsets. Because
        // the anchor is the root view, offsets count from the bottom of the screen area.
        mPopupWindow.showAsDropDown(mainView, position.x, position.y);
    }

    public void loadAd(final AdRequest request) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsUnity", "Calling loadAd() on Android");
                // A destroy that ran first has cleared the view.
                if (mAdView != null)
                    mAdView.loadAd(request);
            }
        });
    }

    public void show() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // internalShow touches views, so it has to run inside this posted runnable.
                internalShow();
            }
        });
    }
    
    /**
     * Must run on the UI thread. The public callers post it there. Does nothing once destroyed.
     */
    private void internalShow() {
        Log.d("AdsUnity", "Calling show() on Android");
        if (mAdView == null)
            return;
        mHidden = false;
        mAdView.setVisibility(View.VISIBLE);
        // A change to touchability on a showing PopupWindow takes effect only after update(),
        // which is why update() follows.
        mPopupWindow.setTouchable(true);
        mPopupWindow.update();
        //insure mPopupWindow is showing.
        if (!mPopupWindow.isShowing()) {
            showPopUpWindow();
        }
        // Resumes the ad view that hide paused.
        mAdView.resume();
    }

    public void hide() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsUnity", "Calling hide() on Android");
                if (mAdView == null)
                    return;
                // Marks the banner hidden first, so the layout listener stops moving it while it
                // is invisible.
                mHidden = true;
                mAdView.setVisibility(View.GONE);
                // A popup that is not touchable lets touches pass to the window behind it, so the
                // hidden banner does not block the game. The popup itself stays showing.
                mPopupWindow.setTouchable(false);
                mPopupWindow.update();
                // Pausing stops the ad view's work while it is hidden, and internalShow resumes
                // it.
                mAdView.pause();
            }
        });
    }

    /**
     * The listener removal and the view teardown are posted to the UI thread. The teardown clears
     * mAdView, so a new banner can be created after it.
     */
    public void destroy() {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsUnity", "Calling banner ad destroy() on Android");
                if (mAdView == null)
                    return;
                // 移除注册监听
                mUnityPlayerActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
                // removeOnGlobalLayoutListener exists from API 16, and older versions only have
                // the removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAdView.getViewTreeObserver().removeOnGlobalLayoutListener(mViewTreeLayoutChangeListener);
                } else {
                    mAdView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewTreeLayoutChangeListener);
                }
                // The ad is destroyed and the popup dismissed before the view is detached. The
                // flags isReady and isPlaying are reset by __destroyBannerAd, not here.
                mAdView.destroy();
                mPopupWindow.dismiss();
                
                // 移除显示的Ad View
				ViewParent parentView = mAdView.getParent();
				if (parentView != null && parentView instanceof ViewGroup){
					ViewGroup parent = (ViewGroup) parentView;
					parent.removeView(mAdView);
				}
				// Clearing the reference lets __createBannerAd and __create pass their null check
				// again.
				mAdView = null;
            }
        });
    }

    /**
     * Blocks the calling thread until the UI thread has read the size. runOnUiThread runs the task
     * at once when called from the UI thread, so calling it there does not deadlock. This is the
     * AdSize height, not the measured view height.
     */
    public float getHeightInPixels() {
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mAdView.getAdSize().getHeightInPixels(mUnityPlayerActivity);
            }
        });
        mUnityPlayerActivity.runOnUiThread(task);
        float ret = -1;
        try {
            // Returns -1 when the wait is interrupted or the task throws, for example with a
            // NullPointerException once destroy has cleared mAdView.
            ret = task.get().intValue();
        } catch (InterruptedException e) {
            Log.e("AdsUnity", String.format("Failed to get ad view height: %s",
                    e.getLocalizedMessage()));
        } catch (ExecutionException e) {
            Log.e("AdsUnity", String.format("Failed to get ad view height: %s",
                    e.getLocalizedMessage()));
        }

        return ret;
    }

    /**
     * Works the same way as getHeightInPixels, including the -1 result on failure, but reads the
     * AdSize width.
     */
    public float getWidthInPixels() {
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mAdView.getAdSize().getWidthInPixels(mUnityPlayerActivity);
            }
        });
        mUnityPlayerActivity.runOnUiThread(task);
        float ret = -1;
        try {
            ret = task.get().intValue();
        } catch (InterruptedException e) {
            Log.e("AdsUnity", String.format("Failed to get ad view width: %s",
                    e.getLocalizedMessage()));
        } catch (ExecutionException e) {
            Log.e("AdsUnity", String.format("Failed to get ad view width: %s",
                    e.getLocalizedMessage()));
        }

        return ret;
    }

    public void setPosition(final int positionCode) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The code is stored even when the popup is not showing, so a later show places
                // the banner there.
                mPositionCode = positionCode;
                updatePosition();
            }
        });
    }

    public void setPosition(final int positionX, final int positionY) {
        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches to exact placement. The values are dp, which getPositionInPixels
                // converts.
                mPositionCode = -1;
                mHorizontalOffset = positionX;
                mVerticalOffset = positionY;
                updatePosition();
            }
        });
    }

    /**
     * Does nothing before the popup exists or while it is not showing. The width and height stay
     * as they are, and only the position moves.
     */
    private void updatePosition() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            View mainView = mUnityPlayerActivity.getWindow().getDecorView().getRootView();
            Point pt = getPositionInPixels(mainView);
            mPopupWindow.update(mainView, pt.x, pt.y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
        }
    }

    private Point getPositionInPixels(View mainView) {
        int x;
        int y;
        if (mPositionCode == -1) { // exact coordinates
            x = (int) PluginUtils.convertDpToPixel(mHorizontalOffset);
            // Subtracting the root height turns a top-based y into an offset from the root view's
            // bottom, which is where showAsDropDown anchors. With a converted y of 200 px and a
            // 1920 px root view, y is -1720, which puts the popup 200 px below the top.
            y = (int) PluginUtils.convertDpToPixel(mVerticalOffset) - mainView.getHeight();
        } else {
            // Position codes are resolved against the AdSize's pixel size and the root view's
            // size, so this path needs a live mAdView.
            int adViewWidth = mAdView.getAdSize().getWidthInPixels(mUnityPlayerActivity);
            int adViewHeight = mAdView.getAdSize().getHeightInPixels(mUnityPlayerActivity);
            x = PluginUtils.getHorizontalOffsetForPositionCode(mPositionCode, adViewWidth,
                    mainView.getWidth());
            y = PluginUtils.getVerticalOffsetForPositionCode(mPositionCode, adViewHeight,
                    mainView.getHeight());
        }
        return new Point(x, y);
    }

    /**
     * Gets the fully qualified class name of the mediation adapter that
     * was successfully used to populate the banner ad, or null if none.
     */
    public String getMediationAdapterClassName() {
        if (mAdView != null) {
            return mAdView.getMediationAdapterClassName();
        } else {
            return null;
        }
    }
    

	@Override
	public void load() {
		// Must run before any other call, because every method posts to this activity. The cast
		// throws ClassCastException if the native context is not an Activity.
		mUnityPlayerActivity = (Activity)Native.getContext();
	}

	@Override
	public void unload() {
		// Goes through __destroyBannerAd, so the flags are reset and nothing happens if no banner
		// exists.
		__destroyBannerAd();
	}

    public void __setGADBannerAdTest(boolean value) {
        // Read only while a request is being built, so the change applies from the next
        // __requestGADBannerAd.
        isTest = value;
    }

    public boolean __isGADBannerPlaying() {
        return isPlaying;
    }

    public boolean __isGADBannerAdReady() {
        return isReady;
    }

    /**
     * type, unitID and positionType are ignored. It requires an ad to have loaded at least once,
     * and true only means the show was posted.
     */
    public boolean __displayGADBannerAd(int type, String unitID, int positionType) {
        if (mAdView == null || !isReady)
            return false;

        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internalShow();
            }
        });
        return true;
    }

    /**
     * Unlike __displayGADBannerAd, this shows the popup whether or not an ad has loaded yet.
     */
    public boolean __displayGADBannerAdView() {
        if (mAdView == null) {
            return false;
        }

        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internalShow();
            }
        });
        return true;
    }

    public void __hideGADBannerAd() {
        if (mAdView != null) {
            hide();
        }
    }

    /**
     * Returns false until the create runnable has set mAdView.
     */
    public boolean __requestGADBannerAd(final String unitID) {
        if (mAdView == null)
            return false;

        mUnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //build a request, registering the test devices in test mode
                AdRequest.Builder builder = new AdRequest.Builder().setRequestAgent(unitID);
                if (isTest)
                    addTestDevice(builder);

                AdRequest req = builder.build();
                if (req.isTestDevice(Native.getContext()))
                    Log.i("ad.banner", "request is test device");

                // loadAd posts once more, so the load itself runs on a later UI pass than the
                // request build.
                loadAd(req);
            }
        });
        return true;
    }

    /**
     * Refuses while a banner exists, so destroy must run before a second banner. positionType
     * becomes the position code.
     */
    public boolean __createBannerAd(int type, String unitID, int positionType) {

        if (mAdView != null) {
            return false;
        }
        AdSize size = getAdsize(type);
        create(unitID, size, positionType);
        return true;
    }

    public boolean __create(int type, String unitID, int positionX, int positionY) {
        if (mAdView != null) {
            return false;
        }
        AdSize size = getAdsize(type);
        create(unitID, size, positionX, positionY);
        return true;
    }

    public boolean __destroyBannerAd() {
        if (mAdView == null) {
            return false;
        }
        // The flags are cleared right away on the calling thread, while the view teardown waits
        // for the UI thread.
        isPlaying = false;
        isReady = false;
        destroy();
        return true;
    }

    /**
     * Maps the native size codes 0 to 8 onto AdSize values. For example, 2 gives MEDIUM_RECTANGLE,
     * and any code outside 0 to 8 keeps the BANNER default.
     */
    private AdSize getAdsize(int adSize) {
        AdSize size = AdSize.BANNER;

        switch (adSize) {
            case 0:
                size = AdSize.BANNER;
                break;

            case 1:
                size = AdSize.LARGE_BANNER;
                break;

            case 2:
                size = AdSize.MEDIUM_RECTANGLE;
                break;


            case 3:
                size = AdSize.FULL_BANNER;
                break;

            case 4:
                size = AdSize.LEADERBOARD;
                break;

            case 5:
                size = AdSize.WIDE_SKYSCRAPER;
                break;

            // Code 6 has no body and falls through, so both 6 and 7 give SMART_BANNER.
            case 6:

            case 7:
                size = AdSize.SMART_BANNER;
                break;
            case 8:
                size = AdSize.FLUID;
                break;
        }
        return size;
    }

}
