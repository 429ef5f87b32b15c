/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer), which the Unity engine
 * ships and which is not rebuilt here: a plain FrameLayout that remembers the activity it is
 * made with, so the project's code can add views to it and reach the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
