package com.dranemex.engine.Device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
        // ACTION_BATTERY_CHANGED is sticky, so the current level is delivered right after
        // registering.
        Native.getContext().registerReceiver(this, ifilter);
    }
    /**
     * Stop must follow a matching start. Unregistering a receiver that is not registered makes
     * Android throw IllegalArgumentException.
     */
    public void stopBatteryMonitor() {
        Native.getContext().unregisterReceiver(this);
    }
    public int getSignalStrength() {
        return 50;
    }
    public void onReceive(Context context, Intent intent) {
        // Any failure here, such as missing extras, is swallowed and no callback is sent.
        try {
            int level = intent.getExtras().getInt("level");
            Native.doNativeStringCallback("Device.battery", null, level);
        }catch(Exception e) {

        }
    }

}
