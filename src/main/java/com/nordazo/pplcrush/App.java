/*
 * Passes the Application to Native.onCreate after the base setup at process start.
 */
package com.nordazo.pplcrush;

import android.app.Application;

import com.dranemex.engine.Native;

public class App extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Native.onCreate(this);
    }
}
