package com.dranemex.engine;

/**
 * A plugin that Native.findNativeComponent creates, loads once and caches, and that
 * Native.unloadNativeComponent unloads.
 */
public interface INativeComponent {
    void load();

    void unload();
}
