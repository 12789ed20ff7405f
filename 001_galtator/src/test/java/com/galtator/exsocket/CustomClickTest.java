package com.galtator.exsocket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galtator.testing.RunningVm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomClickTest {
    /** What LauncherIntentActivity (002) sends reaches the VM's listeners as event 42 with its data. */
    @Test
    public void helperAppClickReachesListenersAsEvent42() throws Exception {
        RunningVm vm = new RunningVm();

        vm.rom.startService(new Intent("com.galtator.exsocket.rom.CUSTOM_CLICK")
                .putExtra("data", "com.galtator.virtual.launcherintent.CustomFileTrans")
                .setPackage("com.android.secex"));

        EngineEvent event = vm.event(15);
        assertEquals(42, event.code);
        assertEquals("com.galtator.virtual.launcherintent.CustomFileTrans", event.result);
    }
}
