/*
 * Reports device state to native code: the battery level through a receiver that registers itself,
 * and the active connection's strength when asked. startBatteryMonitor registers this instance for
 * the battery-changed broadcast, and each delivery then goes through onReceive to the
 * "Device.battery" callback. stopBatteryMonitor unregisters the same instance. load and unload do
 * nothing.
 */
package com.dranemex.engine.Device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;

public class Device extends BroadcastReceiver implements INativeComponent{
    public Device() {
    }

    public void load() {

    }

    public void unload() {

    }

    public void startBatteryMonitor() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Native.getContext().registerReceiver(this, ifilter);
    }
    /**
     * Must follow startBatteryMonitor, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void stopBatteryMonitor() {
        Native.getContext().unregisterReceiver(this);
    }
    /**
     * The active connection's strength from 0 to 100: Wi-Fi from its RSSI, mobile from the
     * telephony signal level (0-4), 0 with no connection.
     */
    public int getSignalStrength() {
        Context context = Native.getContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Asking for 101 levels maps the RSSI straight onto 0 to 100.
            return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 101);
        }
        SignalStrength strength = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
        // The telephony level of 0 to 4 is scaled by 25, so level 3 gives 75 and level 4 gives
        // 100.
        return strength == null ? 0 : strength.getLevel() * 25;
    }
    public void onReceive(Context context, Intent intent) {
        try {
            // The raw "level" extra is sent without dividing by the "scale" extra. A missing
            // extras bundle throws, and the catch drops that update.
            int level = intent.getExtras().getInt("level");
            Native.doNativeStringCallback("Device.battery", null, level);
        }catch(Exception e) {

        }
    }

}
