package com.galtator.exsocket.sample.rom;

import android.content.Intent;

/** Receives the result intent of a package operation. */
public interface IntentCallback {
    void onIntent(Intent intent);
}
