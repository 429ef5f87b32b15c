package com.dranemex.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: hosts the Unity player, loads the engine library and hands the activity's
 * intents, results, resume and pause to Native.
 */
public class MainActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        // The engine library must be loaded before Native calls back into it.
        Native.initNativeManager();
        Native.onCreate(this);

        SplashUtil.initUnityPlayer(mUnityPlayer);
        SplashUtil.setSplash();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Native.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Native.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Native.onResume();
    }

    @Override
    protected void onPause() {
        Native.onPause();
        super.onPause();
    }
}
