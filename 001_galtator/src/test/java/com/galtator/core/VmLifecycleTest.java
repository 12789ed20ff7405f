/*
 * Drives VM 1 through install, forced reinstall, upgrade, start, shutdown, file and data deletion,
 * disconnect and screen capture. For each step it checks the result, the recorded events and the
 * VM's status code. Events are read by type and state: type 1000 follows installs, 1017 upgrades,
 * 1001 starts and 1002 shutdowns, with state 2002 after a success and 2003 after a failure. The
 * status code reads 7 after an install or a shutdown and 5 once the VM has booted.
 */
package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ImageReader;

import com.galtator.env.EnvPaths;
import com.galtator.model.Result;
import com.galtator.sdk.VmEngineClient;
import com.galtator.sdk.VmosManager;
import com.galtator.testing.BootedVmTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The VM's lifecycle as the app drives it: VmosManager's engine client of VM 1, the engine service behind it, the
 * server's store and events, the native-engine stand-in and the shipped ROM archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmLifecycleTest extends BootedVmTest {
    /**
     * Writes a minimal ROM archive holding only a guestOSInfo JSON entry; romVersion(2), for
     * example, gives rootfs-2.zip declaring romVersion 2.
     */
    private String romVersion(int version) throws Exception {
        File file = new File(app.getFilesDir(), "rootfs-" + version + ".zip");
        // The try block closes the zip, which writes its central directory, before the path is
        // returned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("guestOSInfo"));
            zip.write(("{\"androidVersion\":\"ANDROID_9_0\",\"romVersion\":" + version
                    + ",\"minEngineVersion\":22004,\"supportAbis\":\"arm\"}").getBytes());
        }
        return file.getPath();
    }

    @Test
    public void installsTheRomWithProgressThenUpgradesIt() throws Exception {
        VmEngineClient client = client();
        // A thread-safe list, so the progress callback may add from any thread while the test
        // reads it.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        Result installed = client.installRom(shippedRom(), false, (percent, name) -> progress.add(percent));

        assertTrue(installed.getMessage(), installed.isSucceed());
        awaitEvent(1000, 2002);
        // An install reports its states in this order, ending in 2002.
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

        // Without force an installed ROM is kept: the call fails, and its failure event carries
        // code 10002.
        assertFalse(client.installRom(shippedRom(), false, null).isSucceed());
        assertEquals(10002, awaitEvent(1000, 2003).getInt("code"));
        assertTrue(client.installRom(shippedRom(), true, null).isSucceed());
        // Version 1 is refused as an upgrade over the shipped ROM.
        assertFalse(client.upgrade(romVersion(1), 0, null).isSucceed());
        awaitEvent(1017, 2003);
        // Neither refusal changes the status.
        assertEquals(7, VmosManager.getInstance().getVmStatusCode(VM));
    }

    @Test
    public void startsTheVmAndEveryListenerHearsIt() throws Exception {
        List<Integer> second = new CopyOnWriteArrayList<>();
        // Registered before the boot, so it hears the type 1100 events, whose extras carry the
        // status; it must see both 4 and 5.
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
        // No ROM is installed yet, so the start fails.
        assertFalse(client.startVm(config(30_000)).isSucceed());
        awaitEvent(1001, 2003);
        // Cleared so that the next awaitEvent cannot match the 2003 already recorded.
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
        // the compiled code of com.example.app, and of another package whose name it begins
        File dexes = new File(EnvPaths.getVmDir(VM), "data/dalvik-cache/arm64");
        dexes.mkdirs();
        File dex = new File(dexes, "data@app@com.example.app-1@base.apk@classes.dex");
        File otherDex = new File(dexes, "data@app@com.example.apple-1@base.apk@classes.dex");
        // com.example.apple begins with com.example.app, so keeping otherDex shows that data is
        // deleted by whole package name, not by prefix.
        assertTrue(dex.createNewFile() && otherDex.createNewFile());

        assertTrue(client.shutdown());
        awaitEvent(1002, 2002);
        assertEquals(7, VmosManager.getInstance().getVmStatusCode(VM));
        // Paths are relative to the VM's root.
        VmosManager.getInstance().deleteVmFile(VM, "system/build.prop");
        assertFalse(VmosManager.getInstance().hasVmFile(VM, "system/build.prop"));
        VmosManager.getInstance().deleteVmData(VM, "com.example.app");
        assertFalse(data.exists() || dex.exists());
        assertTrue(otherDex.exists());
        assertTrue(VmosManager.getInstance().disconnectVm(VM));
        assertFalse(client.isConnected());
    }

    @Test
    public void aSurfaceGetsTheScreenAndScreenshotsHaveItsSize() throws Exception {
        VmEngineClient client = bootedVm();
        // Holds at most two images, each 360 by 640 RGBA.
        ImageReader reader = ImageReader.newInstance(360, 640, PixelFormat.RGBA_8888, 2);

        assertTrue(client.setupWindow(reader.getSurface(), 360, 640, 0, 0));
        // A frame reached the surface once the window was set up.
        assertNotNull(reader.acquireLatestImage());
        Bitmap screenshot = client.captureScreen();
        // The screenshot takes the window's 360 by 640 size.
        assertEquals(360, screenshot.getWidth());
        assertEquals(640, screenshot.getHeight());
    }
}
