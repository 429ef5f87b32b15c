package com.dranemex.engine;

import android.content.Intent;

/**
 * Receives the activity results that the launcher activity hands to Native.
 */
public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
