package com.galtator.openapp.launcherintent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherIntentActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched component's name; each activity alias of this class reports its own.
        String customClassName = getComponentName().getClassName();
        Intent intent = new Intent("com.galtator.exsocket.rom.CUSTOM_CLICK");
        intent.putExtra("data", customClassName);
        // startService rejects implicit intents since Android 5.
        intent.setPackage("com.android.secex");
        startService(intent);
        finish();
    }
}
