package com.dranemex.engine;

/**
 * A resume or pause handler registered with Native.
 */
public interface IHandler {
    void handle();
}
