/*
 * Checks VmosManager without a booted VM. Initialize connects to the provider, and queries answer
 * from VMManager's store holding VM 1. Status codes follow from whether the root file system
 * exists and from the stored status. killVmProcesses ends only the ":vm" process of the app. Each
 * test first runs resetSingletons, so no earlier application's singletons leak into it.
 */
package com.galtator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.galtator.env.EnvPaths;
import com.galtator.model.VMOSInfo;
import com.galtator.server.VMManager;
import com.galtator.testing.BootedVmTest;
import com.galtator.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** VmosManager connects to the provider and answers from the server's store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmosManagerTest {

    @Before
    public void freshProcess() throws InterruptedException {
        // one test, one app: drop the singletons that the previous test's app left behind
        BootedVmTest.resetSingletons();
    }

    @Test
    public void initializeConnectsAndQueriesAnswerFromTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VmosManager.initialize(app, false);
        VmosManager manager = VmosManager.getInstance();

        // The store holds a single VM, id 1, which both the list and the single lookup return.
        List<VMOSInfo> vms = manager.getVmsFiltered(-1, null);
        assertEquals(1, vms.size());
        assertEquals(1, vms.get(0).getVmId());
        // An empty filter array works like null; an id missing from the store gives null.
        assertEquals(1, manager.getVmInfoFiltered(1, new String[]{}).getVmId());
        assertNull(manager.getVmInfoFiltered(2, null));
        assertTrue(VmosProviderClient.getInstance().isServerConnected());

        // the VM is not installed yet: no root file system
        assertEquals(1, manager.getVmStatusCode(1));
        assertEquals(1, manager.getVmState(1).getStatus());
        assertEquals(0L, manager.getVmDiskSize(1));

        FileUtils.writeText(new File(EnvPaths.getVmDir(1), "system/build.prop"), "ro.a=1\n");
        // Disk size counts the bytes under the VM's directory: "ro.a=1\n" is 7 bytes, so 7.
        assertEquals(7L, manager.getVmDiskSize(1));
    }

    @Test
    public void aVmLeftRunningWithoutAnEngineReadsAsEndedAbnormally() throws Exception {
        VmosManager.initialize(RuntimeEnvironment.getApplication(), false);
        VmosManager manager = VmosManager.getInstance();
        assertEquals(1, manager.getVmsFiltered(-1, null).size());
        // The directory exists and the store says 5, the running status vmPageBoots waits for, but
        // no engine is connected, so the status reads 8.
        EnvPaths.getVmDir(1).mkdirs();
        VMManager.getInstance().updateStatus(1, 5);

        assertEquals(8, manager.getVmStatusCode(1));
    }

    /** As on a device, a killed process leaves the running list. */
    @Implements(Process.class)
    public static class ProcessesEnd extends ShadowProcess {
        /**
         * Replaces the kill with removing every entry of that pid from the list the shadow
         * ActivityManager reports.
         */
        @Implementation
        protected static void killProcess(int pid) {
            ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(am.getRunningAppProcesses());
            left.removeIf(p -> p.pid == pid);
            shadowOf(am).setProcesses(left);
        }
    }

    @Test
    @Config(shadows = ProcessesEnd.class)
    public void killVmProcessesEndsTheEngineProcessAndLeavesTheOthers() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext2.init(app); // VmosManager's process context, without a connection left running for the next test
        ActivityManager am = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String suffix : new String[]{"", ":vm", ":server"}) {
            // Three processes of the app, the main one, ":vm" and ":server", with pids 100, 101
            // and 102 taken from the list's size.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + suffix, 100 + running.size(), null);
            // Each gets the test's own uid, as the app's own processes have.
            info.uid = Process.myUid();
            running.add(info);
        }
        shadowOf(am).setProcesses(running);

        VmosManager.getInstance().killVmProcesses();

        List<String> left = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) left.add(info.processName);
        // Only ":vm" is gone, and the other two keep their order.
        assertEquals(Arrays.asList(app.getPackageName(), app.getPackageName() + ":server"), left);
    }
}
