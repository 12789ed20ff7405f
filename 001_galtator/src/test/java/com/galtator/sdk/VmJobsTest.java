/*
 * Drives a booted VM 1 through its engine client. The tests install, list and uninstall apps and a
 * bundle, recover an install whose answer never came, and launch, signal and stop the helper app.
 * They also push and pull files, pass keys, text and the clipboard both ways, scale touches, set
 * properties and install the root plugin. Each test starts from BootedVmTest's bootedVm, which
 * installs the shipped ROM and starts the VM. Most checks read the guest Rom's recorded state
 * through waitFor, because the agent answers on other threads than the test's.
 */
package com.galtator.sdk;

import static com.galtator.testing.RunningVm.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galtator.concurrent.BootFutures;
import com.galtator.env.EnvPaths;
import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.rom.ExRomService;
import com.galtator.exsocket.rom.RomDispatcher;
import com.galtator.exsocket.sample.engine.EngineClient;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.VMOSProperty;
import com.galtator.sdk.view.VMOSSurfaceView;
import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.ktx.VmKtxKt;
import com.galtator.virtual.manager.AppInstallQueue;
import com.galtator.virtual.manager.ResourceManager;
import com.galtator.virtual.model.InstallQueueInfo;
import com.galtator.virtual.ui.model.InstalledInfo;
import com.galtator.virtual.repository.AppRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import guest.Rom;

/** The jobs inside a running VM, from the app's engine client through the engine to the in-ROM agent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmJobsTest extends BootedVmTest {
    /**
     * Package name of the app inside launcher-intent.apk; installs, launches, process lookups and
     * stops all key on it.
     */
    static final String PKG = "com.galtator.virtual.launcherintent";

    /** The helper app's APK as the app extracts it from its assets. */
    private String helperApk() throws Exception {
        File apk = new File(app.getFilesDir(), "launcher-intent.apk");
        try (InputStream in = app.getAssets().open("launcher-intent.apk")) {
            // Files.copy with no options fails when the target already exists, so each test calls
            // helperApk at most once.
            Files.copy(in, apk.toPath());
        }
        return apk.getPath();
    }

    private VmEngineClient withHelperApp() throws Exception {
        VmEngineClient client = bootedVm();
        // Fails the test at once if the helper's install is not reported as a success, so later
        // steps can rely on the app being there.
        assertTrue(client.installApk(helperApk()).isSucceed());
        return client;
    }

    @Test
    public void installsAppsAndBundlesListsAndUninstallsThem() throws Exception {
        bootedVm();
        VmEngineClient client = VmKtxKt.vmEngineClient();
        // A thread-safe list, because the queue's listener may be called from another thread than
        // the polling loop below.
        List<Integer> finished = new CopyOnWriteArrayList<>();
        AppInstallQueue.INSTANCE.setListener(new AppInstallQueue.InstallListener() {
            public void onEnqueued(ArrayList<InstallQueueInfo> tasks) {}
            public void onTaskStatusChanged(ArrayList<InstallQueueInfo> tasks, InstallQueueInfo task, int index) {}
            public void onTaskFinished(ArrayList<InstallQueueInfo> tasks, int index) { finished.add(index); }
            public void onTaskRemoved(ArrayList<InstallQueueInfo> tasks, int index) {}
            public void onQueueCleared() {}
        });
        AppInstallQueue.INSTANCE.startWorker();
        AppInstallQueue.INSTANCE.enqueue(new InstallQueueInfo(helperApk(), PKG, null, 0L, null, 0));
        // Polls at most 500 times with 10 ms sleeps, about 5 s in all, idling the main looper each
        // round so posted callbacks run; it stops as soon as one task has finished.
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one finished callback, for index 0, the only task enqueued.
        assertEquals(List.of(0), finished);
        assertTrue(client.isAppInstalled(PKG));

        // a bundle (a zip of APKs) of the app itself
        File bundle = new File(app.getFilesDir(), "galtator.apks");
        // The bundle is a zip with a single entry, base.apk, holding the built app's own APK.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            zip.putNextEntry(new ZipEntry("base.apk"));
            Files.copy(new File("target/galtator.apk").toPath(), zip);
        }
        assertTrue(client.install(bundle.getPath()).isSucceed());
        List<InstalledInfo> apps = AppRepository.INSTANCE.getInstalledList(true);
        // The repository's list holds just the bundle's package, while the engine's
        // listPackages(true) below counts two, the helper and the bundle's app.
        assertEquals(1, apps.size());
        assertEquals("com.galtator.virtual", apps.get(0).getPackageName());
        assertEquals(2, client.listPackages(true).size());

        assertTrue(client.uninstall(PKG));
        assertFalse(client.isAppInstalled(PKG));
        // A second uninstall of the same package reports false, and an install from a path with no
        // file fails.
        assertFalse(client.uninstall(PKG));
        assertFalse(client.install(new File(app.getFilesDir(), "none.apk").getPath()).isSucceed());
    }

    /** An install whose answer never came (the guest's agent ended) doesn't block that app for good. */
    @Test
    public void anAppWhoseInstallWentUnansweredInstallsOnceTheVmRunsAgain() throws Exception {
        VmEngineClient client = bootedVm();
        String apk = helperApk();
        // With the ROM dispatcher stopped, the install request reaches no agent and so gets no
        // answer.
        RomDispatcher.getInstance().stop();
        Result[] unanswered = new Result[1];
        Thread install = new Thread(() -> unanswered[0] = client.installApk(apk));
        install.start();
        // The install is waiting once BootFutures holds a pending entry keyed "install_app_" plus
        // the APK path; interrupting earlier would not test the unanswered case.
        waitFor(() -> BootFutures.hasPending("install_app_" + apk));
        install.interrupt(); // its wait ends without an answer, as when its 60 s run out
        install.join();
        assertFalse(unanswered[0].isSucceed());

        // Shut down and wait for event 1002 in state 2002 before restarting, so the new start does
        // not overlap the old run.
        assertTrue(client.shutdown());
        awaitEvent(1002, 2002);
        assertTrue(client.startVm(config(30_000)).isSucceed());
        Result again = client.installApk(apk);
        // The result's message becomes the assertion text when the retry fails.
        assertTrue(again.getMessage(), again.isSucceed());
        assertTrue(client.isAppInstalled(PKG));
    }

    /**
     * Linear scan for an exact process-name match; null when none matches, which the stop test
     * waits for.
     */
    private ProcessInfo process(VmEngineClient client, String name) {
        for (ProcessInfo process : client.processInfoList()) {
            if (name.equals(process.processName)) return process;
        }
        return null;
    }

    @Test
    public void launchesStartsAndStopsAppsAndListsTheirProcesses() throws Exception {
        VmEngineClient client = withHelperApp();
        Rom rom = Rom.get();

        client.launchApp(PKG);
        // Checked without waitFor, so the activity must already be in the foreground when
        // launchApp returns.
        assertEquals(PKG, rom.activities.foreground());
        assertTrue(process(client, PKG).pss > 0);
        // HOME leaves no foreground activity in the ROM, which is what makes the next start
        // observable.
        client.sendKey(KeyEvent.KEYCODE_HOME);
        waitFor(() -> rom.activities.foreground() == null);
        // An explicit component, the helper's CustomImport activity, brings the package back to
        // the foreground.
        client.startIntent(new Intent(Intent.ACTION_MAIN).setClassName(PKG, PKG + ".CustomImport"));
        waitFor(() -> PKG.equals(rom.activities.foreground()));
        client.sendBroadcast(new Intent("com.example.PING").setPackage(PKG));
        waitFor(() -> rom.activities.broadcasts.contains("com.example.PING"));

        // Stopping the package must both end its process and clear the foreground activity.
        client.stopPackage(PKG);
        waitFor(() -> process(client, PKG) == null);
        assertNull(rom.activities.foreground());
    }

    @Test
    public void pushesFilesIntoTheVmWhereMediaIsScannedAndPullsThemOut() throws Exception {
        VmEngineClient client = bootedVm();
        File photo = new File(app.getFilesDir(), "a.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        List<Long> progress = new CopyOnWriteArrayList<>();

        // The progress callback records the bytes sent so far; the file is 3 bytes long, so a
        // finished push reports 3.
        assertTrue(client.pushFile(photo.getPath(), "/sdcard/DCIM/a.jpg", (percent, current, total) -> progress.add(current)));
        assertTrue(progress.contains(3L));
        // The media scan inside the VM runs after the push, so it is awaited rather than asserted.
        waitFor(() -> Rom.get().media.contains("/sdcard/DCIM/a.jpg"));
        File copy = new File(app.getFilesDir(), "b.jpg");
        assertTrue(client.pullFile("/sdcard/DCIM/a.jpg", copy.getPath(), null));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // Pulling a path that does not exist in the VM reports false.
        assertFalse(client.pullFile("/sdcard/none.jpg", copy.getPath(), null));
    }

    @Test
    public void keysTouchesTextClipboardAndProperties() throws Exception {
        VmEngineClient client = bootedVm();
        Rom rom = Rom.get();

        // Pasting "ab" then one DEL leaves "a" in the focused field.
        client.pasteText("ab");
        client.sendKey(KeyEvent.KEYCODE_DEL);
        waitFor(() -> "a".contentEquals(rom.focusedText));
        client.setClipboardText("host text");
        waitFor(() -> "host text".equals(rom.clipboard));
        // an app in the VM copies a text
        ExRomService.handle(EngineClient.SERVICE_METHOD, new CommandArgs(0, new JSONObject().put("serviceName", "clipboard")
                .put("methodName", "setPrimaryClip").put("args", new JSONArray().put("guest text")).toString()));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip() && "guest text".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));

        // the screen (360x640) shown in a window of half its size: a touch lands at twice its coordinates
        ImageReader reader = ImageReader.newInstance(180, 320, PixelFormat.RGBA_8888, 2);
        // Window of 180x320 against the configured 360x640 display, so each axis scales by 2.
        assertTrue(client.setupWindow(reader.getSurface(), 180, 320, 0, 0));
        long now = SystemClock.uptimeMillis();
        // A touch at (90, 100) in the view reaches the ROM as (180, 200), the first recorded
        // touch.
        assertTrue(new VMOSSurfaceView(app).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 90, 100, 0)));
        assertArrayEquals(new int[]{MotionEvent.ACTION_DOWN, 180, 200}, rom.touches.get(0));

        // The ADB port is set as an int and read back from the ROM's properties as the string
        // "5666".
        client.setProperty(VMOSProperty.KEY_PROP_ADB_PORT, 5666);
        waitFor(() -> "5666".equals(rom.properties.get(VMOSProperty.KEY_PROP_ADB_PORT)));
    }

    @Test
    public void theRootToolTurnsRootOnAndItsSuperuserAppIsKnownAfterTheNextBoot() throws Exception {
        VmEngineClient client = bootedVm();
        File tool = ResourceManager.INSTANCE.extract(app, "root_tool.zip");

        List<Integer> progress = new ArrayList<>();
        // The callback's percentages are collected; a completed install must include 100.
        assertTrue(VmosManager.getInstance().installPluginWithCallback(VM, HookType.ROOT, tool, (percent, message) -> progress.add(percent)));
        shadowOf(Looper.getMainLooper()).idle(); // the listener hears the install's progress on the main thread
        assertTrue(progress.toString(), progress.contains(100));
        assertTrue(VmosManager.getInstance().checkPlugin(VM, HookType.ROOT));
        // The plugin puts daemonsu under system/xbin in the VM's directory, and the ROM then
        // reports sys.root.enable as "1".
        assertTrue(new File(EnvPaths.getVmDir(VM), "system/xbin/daemonsu").isFile());
        waitFor(() -> "1".equals(Rom.get().properties.get("sys.root.enable")));

        // The superuser app shows up only after a shutdown and a fresh start.
        assertTrue(client.shutdown());
        assertTrue(client.startVm(config(30_000)).isSucceed());
        assertTrue(client.isAppInstalled("com.koushikdutta.superuser"));
    }
}
