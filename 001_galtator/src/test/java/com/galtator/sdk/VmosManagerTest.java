package com.galtator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtator.env.EnvPaths;
import com.galtator.model.VMOSInfo;
import com.galtator.server.VMManager;
import com.galtator.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Job 1 of issue 3: VmosManager connects to the provider and answers from the server's store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmosManagerTest {

    @Before
    public void freshProcess() {
        // one test, one app: drop the singletons that the previous test's app left behind
        VmosProviderClient.instance = null;
        VMManager.instance = null;
    }

    @Test
    public void initializeConnectsAndQueriesAnswerFromTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VmosManager.initialize(app, false);
        VmosManager manager = VmosManager.getInstance();

        List<VMOSInfo> vms = manager.getVmsFiltered(-1, null);
        assertEquals(1, vms.size());
        assertEquals(1, vms.get(0).getVmId());
        assertEquals(1, manager.getVmInfoFiltered(1, new String[]{}).getVmId());
        assertNull(manager.getVmInfoFiltered(2, null));
        assertTrue(VmosProviderClient.getInstance().isServerConnected());

        // the VM is not installed yet: no root file system
        assertEquals(1, manager.getVmStatusCode(1));
        assertEquals(1, manager.getVmState(1).getStatus());
        assertEquals(0L, manager.getVmDiskSize(1));

        FileUtils.writeText(new File(EnvPaths.getVmDir(1), "system/build.prop"), "ro.a=1\n");
        assertEquals(7L, manager.getVmDiskSize(1));
    }

    @Test
    public void aVmLeftRunningWithoutAnEngineReadsAsEndedAbnormally() throws Exception {
        VmosManager.initialize(RuntimeEnvironment.getApplication(), false);
        VmosManager manager = VmosManager.getInstance();
        assertEquals(1, manager.getVmsFiltered(-1, null).size());
        EnvPaths.getVmDir(1).mkdirs();
        VMManager.getInstance().updateStatus(1, 5);

        assertEquals(8, manager.getVmStatusCode(1));
    }
}
