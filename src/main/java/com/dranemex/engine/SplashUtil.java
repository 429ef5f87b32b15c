/*
 * Covers the Unity player with a loading image, removed either by hideSplash or automatically
 * after a delay. initUnityPlayer must run first, since setSplash does nothing without a player;
 * both methods share the static player and image fields.
 */
package com.dranemex.engine;

import android.os.Handler;
import android.widget.ImageView;

import com.nordazo.pplcrush.R;
import com.unity3d.player.UnityPlayer;

public class SplashUtil {
    private static UnityPlayer mUnityPlayer;
    private static ImageView bgImg;


    public static void initUnityPlayer(UnityPlayer unityPlayer) {
        mUnityPlayer = unityPlayer;
    }

    public static void setSplash() {
        if (mUnityPlayer != null) {
            // UnityPlayer.currentActivity supplies the context for the image view.
            bgImg = new ImageView(UnityPlayer.currentActivity);
            mUnityPlayer.addView(bgImg);
            bgImg.setImageResource(R.drawable.img_loading);
            bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // remove the splash image after 10 seconds
            Handler handler = new Handler();
            // A Handler created without arguments uses the calling thread's looper, so setSplash
            // must run on a looper thread such as the UI thread, and hideSplash later runs there
            // too.
            handler.postDelayed(new Runnable() {
                public void run() {
                    hideSplash();
                }
            }, 10000);
        }
    }

    /**
     * bgImg is cleared after removal, so a second call, such as the timer firing after a manual
     * hide, does nothing.
     */
    public static void hideSplash() {
        if (mUnityPlayer != null && bgImg != null) {
            mUnityPlayer.removeView(bgImg);
            bgImg = null;
        }
    }
}
