/*
 * Robolectric tests that start a fresh MainActivity before each test, fetch the Device, Network
 * and email components through Native.findNativeComponent, feed them faked platform state and
 * check what they return or send back. Battery levels go in as broadcasts; the active network,
 * Wi-Fi level and cell signal are set on the shadows of the system services. What reaches the
 * engine is read from ShadowNative's recorded callbacks, by name, after idling the main looper.
 */
package com.nordazo.pplcrush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dranemex.engine.Device.Device;
import com.dranemex.engine.MainActivity;
import com.dranemex.engine.Native;
import com.dranemex.engine.Network.Network;
import com.dranemex.engine.email.EmailPlugin;
import com.dranemex.megolib.ShadowNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery and network monitors, signal strength and the mail chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        // setup() takes the activity through create, start, resume and visible, so whatever the
        // activity sets up in those steps exists before a test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles the main looper first so callbacks still posted to it get recorded, then keeps the
     * code of each recorded callback whose name matches exactly, in recording order; no match
     * gives an empty list.
     */
    private static List<Integer> codes(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> codes = new ArrayList<>();
        for (ShadowNative.Callback callback : ShadowNative.callbacks()) {
            if (callback.name.equals(name)) {
                codes.add(callback.code);
            }
        }
        return codes;
    }

    private void setActiveNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /**
     * Builds a connected, available NetworkInfo; a subtype of 0 is
     * TelephonyManager.NETWORK_TYPE_UNKNOWN, which the Wi-Fi cases pass.
     */
    private static NetworkInfo connected(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    private static Intent battery(int level) {
        // Carries only EXTRA_LEVEL and no EXTRA_SCALE, and the test expects each level back as
        // sent: 80 comes back as 80.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level);
    }

    @Test
    public void batteryMonitorReportsEachLevelUntilStopped() {
        // Sent sticky before the monitor starts, yet 80 is expected first, so starting the monitor
        // must pick up the last sticky battery state.
        activity.sendStickyBroadcast(battery(80));
        Device device = (Device) Native.findNativeComponent("Device");
        device.startBatteryMonitor();
        activity.sendBroadcast(battery(79));
        // Idles before stopping so the 79 broadcast reaches the monitor while it still listens.
        shadowOf(Looper.getMainLooper()).idle();
        device.stopBatteryMonitor();
        activity.sendBroadcast(battery(78));

        // codes() idles again, so 78 would be recorded if the monitor still listened; its absence
        // checks the stop.
        assertEquals(List.of(80, 79), codes("Device.battery"));
    }

    @Test
    public void signalStrengthFollowsTheActiveConnection() {
        Device device = (Device) Native.findNativeComponent("Device");

        setActiveNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        // A Wi-Fi level of 0.6 is expected back as 60, the same fraction as a percentage.
        ShadowWifiManager.setSignalLevelInPercent(0.6f);
        assertEquals(60, device.getSignalStrength());

        setActiveNetwork(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build()))
                .build());
        // With an EDGE connection the value comes from the telephony signal strength, here one GSM
        // cell at an RSSI of -100 dBm, which is expected to give 50.
        assertEquals(50, device.getSignalStrength());

        setActiveNetwork(null);
        assertEquals(0, device.getSignalStrength());
    }

    @Test
    public void networkMonitorReportsChangesAfterTheFirstUntilUnloaded() {
        setActiveNetwork(connected(ConnectivityManager.TYPE_WIFI, 0));
        Network network = (Network) Native.findNativeComponent("Network");
        assertEquals(2, network.getNetworkType());

        // Starts listening; the first connectivity broadcast after this, with the type still 2, is
        // expected to bring no Network.state callback.
        network.doNetworkMonitor();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), codes("Network.state"));

        setActiveNetwork(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        activity.sendBroadcast(change);
        assertEquals(List.of(1), codes("Network.state"));
        assertEquals(1, network.getNetworkType());

        setActiveNetwork(null);
        activity.sendBroadcast(change);
        assertEquals(List.of(1, 0), codes("Network.state"));
        assertEquals(0, network.getNetworkType());

        // After unloading, the next broadcast adds no code to the list.
        Native.unloadNativeComponent("Network");
        activity.sendBroadcast(change);
        assertEquals(List.of(1, 0), codes("Network.state"));
        // A network component that never monitored unloads too.
        Native.findNativeComponent("Network");
        Native.unloadNativeComponent("Network");
    }

    @Test
    public void networkTypeComesFromTheConnectionAndItsSubtype() {
        Network network = (Network) Native.findNativeComponent("Network");
        network.doNetworkMonitor();
        NetworkInfo unlistedNamed = connected(ConnectivityManager.TYPE_MOBILE, 0);
        // This and the next info share the NR subtype number but differ in subtype name, and their
        // expected codes differ (1 and 2), so the name also decides the result.
        unlistedNamed.setSubtype(TelephonyManager.NETWORK_TYPE_NR, "WCDMA");
        NetworkInfo unlistedOther = connected(ConnectivityManager.TYPE_MOBILE, 0);
        unlistedOther.setSubtype(TelephonyManager.NETWORK_TYPE_NR, "NR");
        NetworkInfo[] infos = {
                connected(ConnectivityManager.TYPE_WIFI, 0), // only counted
                connected(ConnectivityManager.TYPE_WIFI, 0),
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS),
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE),
                unlistedNamed,
                unlistedOther,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED),
        };
        for (NetworkInfo info : infos) {
            setActiveNetwork(info);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first broadcast gives no code, as in the previous test, so the six codes pair with
        // the other infos: Wi-Fi 2, UMTS 1, LTE 0, NR named WCDMA 1, NR named NR 2, disconnected
        // Wi-Fi 0.
        assertEquals(List.of(2, 1, 0, 1, 2, 0), codes("Network.state"));
    }

    @Test
    public void emailOpensAMailChooser() {
        EmailPlugin email = (EmailPlugin) Native.findNativeComponent("com.dranemex.engine.email", "EmailPlugin");
        email.__openEmail("someone@example.org");

        // The started activity is expected to be a chooser whose EXTRA_INTENT holds an
        // ACTION_SENDTO intent with the address as a mailto: URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:someone@example.org", mail.getDataString());
    }
}
