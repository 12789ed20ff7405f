/*
 * Checks the server's event path. An engine event sent through the callback binder, which comes
 * from the provider, reaches each registered listener and sets the status in the store. Losing the
 * engine connection of a running VM ends it with status 8.
 */
package com.galtator.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.galtator.core.VMOSEngineService;
import com.galtator.provider.ProviderUris;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.VmosProviderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The server's event rules: what an engine reports reaches every VmEventListener and the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EngineEventsTest {

    @Before
    public void freshProcess() {
        // Clears both singletons so this test connects afresh instead of reusing an earlier
        // application's instances.
        VmosProviderClient.instance = null;
        VMManager.instance = null;
    }

    @Test
    public void engineEventsReachEveryListenerAndALostRunningEngineEndsTheVm() throws Exception {
        VmosManager.initialize(RuntimeEnvironment.getApplication(), false);
        VmosManager manager = VmosManager.getInstance();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // The first listener also records the extras' "status"; getInt gives 0 when the key is
        // absent.
        manager.addVmEventListener((vmId, type, state, extras) -> first.add(vmId + ":" + type + ":" + state + ":" + extras.getInt("status")));
        manager.addVmEventListener((vmId, type, state, extras) -> second.add(vmId + ":" + type + ":" + state));
        assertEquals(1, manager.getVmsFiltered(-1, null).size());

        // the engine's link back to the server, as the engine side asks for it
        Bundle extra = new Bundle();
        // The provider call "getEngineCallback" takes the VM id in its extras and returns the
        // binder under "engine_callback_binder".
        extra.putInt("vm_id", 1);
        IBinder binder = AppContext2.getContext().getContentResolver()
                .call(ProviderUris.getUri(AppContext2.getContext()), "getEngineCallback", null, extra)
                .getBinder("engine_callback_binder");
        // Event 1001 in state 2002 with empty extras; listeners hear it on the main looper, hence
        // the idle.
        VMOSEngineService.Stub.asInterface(binder).onEvent(1001, 2002, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1:1001:2002:0"), first);
        assertEquals(List.of("1:1001:2002"), second);
        // After that event the store holds status 5 for VM 1.
        assertEquals(5, (int) VMManager.getInstance().getStatus(1));

        // Dropping the engine of the running VM makes the server send 1100 with status 8, then
        // 1003, and store 8.
        VmosProviderClient.getInstance().getServer().disconnectEngine(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1:1001:2002:0", "1:1100:2002:8", "1:1003:2002:0"), first);
        assertEquals(8, (int) VMManager.getInstance().getStatus(1));
    }
}
