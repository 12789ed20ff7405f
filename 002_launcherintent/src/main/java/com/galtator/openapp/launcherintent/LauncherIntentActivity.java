package com.galtator.openapp.launcherintent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherIntentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.galtator.exsocket.rom.CUSTOM_CLICK");
        // Launched component's name; each activity alias of this class reports its own.
        intent.putExtra("data", getComponentName().getClassName());
        // startService rejects implicit intents since Android 5.
        intent.setPackage("com.android.secex");
        startService(intent);
        finish();
    }
}
