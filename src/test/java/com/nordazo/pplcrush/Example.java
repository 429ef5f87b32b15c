package com.nordazo.pplcrush;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dranemex.engine.EventHandler;
import com.dranemex.engine.MainActivity;
import com.dranemex.engine.Native;
import com.dranemex.engine.Network.Network;
import com.dranemex.megolib.ShadowNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: App and MainActivity under Robolectric, opened by a deep link; then the game's part
 * for a few calls, and the callbacks that reach the engine. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void start() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?a=1&b=2"));
        Robolectric.buildActivity(MainActivity.class, link).setup();

        Native.copyToClipboard("score 1200");
        System.out.println("clipboard: " + Native.getClipboardString());

        Native.registerEventHandler("greet", new EventHandler() {
            @Override
            public void onHandle(String msg, Object sender) {
                System.out.println("event greet: " + msg);
            }
        });
        Native.notifyEvent("greet", "hello from the game", null);

        Network network = (Network) Native.findNativeComponent("Network");
        System.out.println("network type: " + network.getNetworkType());

        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowNative.Callback callback : ShadowNative.callbacks()) {
            System.out.println("engine callback: " + callback);
        }
    }
}
