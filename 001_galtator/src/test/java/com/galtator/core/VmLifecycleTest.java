package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.env.EnvPaths;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.model.AndroidVersion;
import com.galtator.model.Result;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VmConfig;
import com.galtator.sdk.VmEngineClient;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.VmosProviderClient;
import com.galtator.server.VMManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The VM's lifecycle as the app drives it: VmosManager's engine client of VM 1, the engine service behind it, the
 * server's store and events, the native-engine stand-in and the shipped ROM archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmLifecycleTest {
    private static final int VM = 1;
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // the process-wide singletons of the previous test hold that test's application
        VmosProviderClient.instance = null;
        EngineEventDispatcher.engineProxy = null;
        VMManager.instance = null;
        // a device with free storage
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        VmosManager.initialize(app, true);
        VmosManager.getInstance().addVmEventListener((vmId, type, state, extras) -> events.add(new Object[]{type, state, extras}));
    }

    /** Android's part: the service a bind reaches is created and hands out its binder. */
    private void serviceRuns(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }

    private VmEngineClient client() {
        serviceRuns(VmEngineService.class);
        VmEngineClient client = VmosManager.getInstance().getVmClientLegacy(VM);
        assertTrue(client.isConnected());
        return client;
    }

    private Bundle awaitEvent(int type, int state) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] event : events) {
                if ((int) event[0] == type && (int) event[1] == state) return (Bundle) event[2];
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + type + "/" + state + " in " + states(type));
    }

    private List<Integer> states(int type) {
        List<Integer> states = new ArrayList<>();
        for (Object[] event : events) {
            if ((int) event[0] == type && !states.contains((int) event[1])) states.add((int) event[1]);
        }
        return states;
    }

    /** The ROM archive the app ships, as the app copies it out of its assets. */
    private String shippedRom() throws Exception {
        File file = new File(app.getFilesDir(), "rootfs.zip");
        try (InputStream in = app.getAssets().open("rootfs.zip"); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file.getPath();
    }

    private String romVersion(int version) throws Exception {
        File file = new File(app.getFilesDir(), "rootfs-" + version + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("guestOSInfo"));
            zip.write(("{\"androidVersion\":\"ANDROID_9_0\",\"romVersion\":" + version
                    + ",\"minEngineVersion\":22004,\"supportAbis\":\"arm\"}").getBytes());
        }
        return file.getPath();
    }

    private static VmConfig config(long startTimeout) {
        VMOSEnvInfo env = VMOSEnvInfo.generateEnvInfoByDefault(AndroidVersion.ANDROID_9_0, true);
        env.setDisplayWidth(360);
        env.setDisplayHeight(640);
        return new VmConfig.Builder().setEnvInfo(env).setPropertyInfo(new VMOSPropertyInfo()).setStartTimeout(startTimeout).build();
    }

    private VmEngineClient bootedVm() throws Exception {
        VmEngineClient client = client();
        assertTrue(client.installRom(shippedRom(), false, null).isSucceed());
        serviceRuns(ExEngineService.class);
        Result started = client.startVm(config(30_000));
        assertTrue(started.getMessage(), started.isSucceed());
        return client;
    }

    @Test
    public void installsTheRomWithProgressThenUpgradesIt() throws Exception {
        VmEngineClient client = client();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        Result installed = client.installRom(shippedRom(), false, (percent, name) -> progress.add(percent));

        assertTrue(installed.getMessage(), installed.isSucceed());
        awaitEvent(1000, 2002);
        assertEquals(List.of(2000, 2001, 2002), states(1000));
        assertFalse(progress.isEmpty());
        assertTrue(new File(EnvPaths.getVmDir(VM), "guestOSInfo").isFile());
        assertEquals(7, VmosManager.getInstance().getVmStatusCode(VM));

        Result upgraded = client.upgrade(romVersion(2), 0, null);
        assertTrue(upgraded.getMessage(), upgraded.isSucceed());
        awaitEvent(1017, 2002);
        assertEquals(2, VmosManager.getInstance().getVmInfo(VM).getRomInfo().getRomVersion());
    }

    @Test
    public void anInstalledRomIsKeptUnlessForcedAndNoDowngrade() throws Exception {
        VmEngineClient client = client();
        assertTrue(client.installRom(shippedRom(), false, null).isSucceed());

        assertFalse(client.installRom(shippedRom(), false, null).isSucceed());
        assertEquals(10002, awaitEvent(1000, 2003).getInt("code"));
        assertTrue(client.installRom(shippedRom(), true, null).isSucceed());
        assertFalse(client.upgrade(romVersion(1), 0, null).isSucceed());
        awaitEvent(1017, 2003);
        assertEquals(7, VmosManager.getInstance().getVmStatusCode(VM));
    }

    @Test
    public void startsTheVmAndEveryListenerHearsIt() throws Exception {
        List<Integer> second = new CopyOnWriteArrayList<>();
        VmosManager.getInstance().addVmEventListener((vmId, type, state, extras) -> {
            if (type == 1100) second.add(extras.getInt("status"));
        });
        bootedVm();

        awaitEvent(1001, 2002);
        assertEquals(5, VmosManager.getInstance().getVmStatusCode(VM));
        assertTrue(second.contains(4) && second.contains(5));
    }

    @Test
    public void aStartThatFailsOrTimesOutReports2003() throws Exception {
        VmEngineClient client = client();
        assertFalse(client.startVm(config(30_000)).isSucceed());
        awaitEvent(1001, 2003);
        events.clear();

        assertTrue(client.installRom(shippedRom(), false, null).isSucceed());
        // no engine service to report the boot: the start times out
        assertFalse(client.startVm(config(300)).isSucceed());
        awaitEvent(1001, 2003);
        assertEquals(7, VmosManager.getInstance().getVmStatusCode(VM));
    }

    @Test
    public void shutsDownReleasesAndCleansTheVm() throws Exception {
        VmEngineClient client = bootedVm();
        File data = new File(EnvPaths.getVmDir(VM), "data/data/com.example.app");
        data.mkdirs();

        assertTrue(client.shutdown());
        awaitEvent(1002, 2002);
        assertEquals(7, VmosManager.getInstance().getVmStatusCode(VM));
        VmosManager.getInstance().deleteVmFile(VM, "system/build.prop");
        assertFalse(VmosManager.getInstance().hasVmFile(VM, "system/build.prop"));
        VmosManager.getInstance().deleteVmData(VM, "com.example.app");
        assertFalse(data.exists());
        assertTrue(VmosManager.getInstance().disconnectVm(VM));
        assertFalse(client.isConnected());
    }

    @Test
    public void aSurfaceGetsTheScreenAndScreenshotsHaveItsSize() throws Exception {
        VmEngineClient client = bootedVm();
        ImageReader reader = ImageReader.newInstance(360, 640, PixelFormat.RGBA_8888, 2);

        assertTrue(client.setupWindow(reader.getSurface(), 360, 640, 0, 0));
        assertNotNull(reader.acquireLatestImage());
        Bitmap screenshot = client.captureScreen();
        assertEquals(360, screenshot.getWidth());
        assertEquals(640, screenshot.getHeight());
    }
}
