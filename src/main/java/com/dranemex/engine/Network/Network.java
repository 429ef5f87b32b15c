/*
 * Classifies the active connection into a small code and reports changes to native code.
 * doNetworkMonitor registers the receiver for connectivity broadcasts, and onReceive reclassifies
 * the network on each broadcast. From the second broadcast on, it hands the code to
 * doNetStateChanged, which caches it in mNetType and sends it through the "Network.state"
 * callback. getNetworkType() answers from that cache. Every path reaches the system through
 * Native.getContext(), so Native must hold a context first.
 */
package com.dranemex.engine.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;

public class Network extends BroadcastReceiver implements INativeComponent {

    /**
     * True between doNetworkMonitor and unload; keeps the receiver from being registered twice or
     * unregistered when it never was.
     */
    private boolean mIsStartMonitor = false;
    /**
     * -1 means no code is known yet; otherwise it holds 0, 1 or 2 from
     * getNetworkType(NetworkInfo).
     */
    private int mNetType = -1;
    /**
     * Only whether it is above zero matters: the first broadcast received is dropped, neither
     * cached nor forwarded.
     */
    private int mChangedCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager)Native.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, the type is 0.
            int type = getNetworkType(networkInfo);

            // Skips only the first broadcast; every later one is forwarded even when its code
            // equals the previous one.
            if (mChangedCount > 0) {
                doNetStateChanged(type);
            }
            mChangedCount++;
        }
    }

    /**
     * Returns 2 for Wi-Fi, 1 for the listed mobile subtypes, 0 for LTE, and 1 or 2 by name for
     * other mobile subtypes; a null, disconnected or other network gives 0.
     */
    int getNetworkType(NetworkInfo info)
    {
        int netstate = 0;
        if (info!=null&&info.isConnected())
        {
            if (info.getType() ==  ConnectivityManager.TYPE_WIFI) {
                netstate = 2;

            }
            else if (info.getType() == ConnectivityManager.TYPE_MOBILE){

                String subtypeName = info.getSubtypeName();
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netstate = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netstate = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netstate = 0;
                        break;
                    default:
                        // Subtypes not listed are matched on their name, ignoring case: "wcdma"
                        // gives 1, and any other name gives 2.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netstate = 1;
                        } else {
                            netstate = 2;
                        }
                        break;
                }
            }

        }

        return netstate;
    }

    @Override
    public void load() {

    }

    @Override
    public void unload() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so only a
        // receiver that doNetworkMonitor registered is unregistered.
        if (mIsStartMonitor) {
            Native.getContext().unregisterReceiver(this);
        }
        mIsStartMonitor = false;
    }

    private void doNetStateChanged(int type)
    {

        mNetType = type;
        Native.doNativeStringCallback("Network.state",null, type);
        Log.v("Unity", String.valueOf(type));
    }

    public void doNetworkMonitor(){

        if(!mIsStartMonitor) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registering without a handler makes onReceive run on the main thread of the
            // context's process.
            Native.getContext().registerReceiver(this, filter);
            mIsStartMonitor = true;
        }
    }

    public int getNetworkType() {
        try {
            // Queries the system only while nothing is cached; after that, only doNetStateChanged
            // changes the returned value.
            if (mNetType == -1) {
                ConnectivityManager connectivityManager = (ConnectivityManager) Native.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                mNetType = getNetworkType(networkInfo);
            }
            return mNetType;
        }
        catch (Exception e) {
            Log.e("Unity", e.getMessage());
            return 2;
        }
    }


}
