/*
 * The base engine for one guest VM, which maps the VmosEngine calls onto steps each subclass
 * supplies. boot moves state through BOOTING to ON: it calls prepareEnvironment, then startVm, and
 * keeps the returned pid. stop kills that pid and sets OFF. Surfaces are kept by window index;
 * until windowReady holds, the latest one is only remembered and needWindowResetup is raised,
 * which KernelVmEngine.startVm acts on. Static helpers write build.prop, single-value property
 * files and progress-reporting copies under the VM's root.
 */
package com.galtator.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.VMTools;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.StateListener;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * One guest's engine: the VmosEngine calls, built on the steps each solution (VmBootstrap, KernelVmEngine) writes.
 * boot starts the guest and returns its pid; stop ends it.
 */
public abstract class VmManagerBase implements VmosEngine {
    public final Context context;
    public final int vmId;
    public final RomInfo romInfo;
    public final VMOSEnvInfo envInfo;
    public final VMOSPropertyInfo vmosPropertyInfo;
    public final boolean hasExtension;
    /**
     * Volatile, so waitUntilReady's polling loop sees the changes boot and stop make from other
     * threads.
     */
    public volatile EngineState state = EngineState.UNINITIALIZED;
    public EngineListener listener;
    public CameraManagerUtil.CameraEventHandler handler;
    public EventCallback audioSink;
    public StateListener recorder;
    public List<String> args;
    /**
     * -1 when no guest runs; boot stores startVm's result here even when it is 0 or negative, and
     * stop sets it back to -1.
     */
    public int pid = -1;

    /** The window the guest's screen goes to; set before the screen is up, it is applied once it is. */
    public boolean windowReady;
    /**
     * Raised by setupWindow when a surface arrives before windowReady, so the stored surface is
     * shown once the guest's screen exists.
     */
    public boolean needWindowResetup;
    public Surface windowSurface;
    public int windowWidth;
    public int windowHeight;
    /**
     * The scale given to VMTools; setSurface and renderFrame overwrite it with their density or
     * scale before each setup.
     */
    public float windowScale = 1f;
    /**
     * Surfaces by window index; every access synchronizes on the array itself.
     */
    public final SparseArray<Surface> windows = new SparseArray<>();

    public VmManagerBase(Context context, int vmId, RomInfo romInfo, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, boolean hasExtension) {
        this.context = context;
        this.vmId = vmId;
        this.romInfo = romInfo;
        this.envInfo = envInfo;
        this.vmosPropertyInfo = propertyInfo;
        this.hasExtension = hasExtension;
    }

    public abstract void writeEnvConfig(String basePath, int vmId, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo);

    /**
     * Returns the guest's pid; boot treats 0 or less as a failed start.
     */
    public abstract int startVm(VMOSEngineEventCallback callback) throws Exception;

    public abstract void notifyFailure(int status, Throwable exception);

    public abstract boolean patchRom(int vmId) throws IOException;

    public abstract boolean prepareEnvironment();

    public abstract boolean unpackRom(Context context, String filesPath, int type, AssetCopyUtil.ProgressListener callback) throws IOException;

    public abstract boolean copyFile(String pathInVm, String targetPath, VMOSEngineEventCallback callback);

    public abstract boolean copyFileIntoVm(String sourcePath, String pathInVm, VMOSEngineEventCallback callback);

    public abstract Result installApp(String apkPath, int userId);

    public abstract boolean injectKeyEvent(int keyCode);

    public abstract boolean injectMotionEvent(int index, int action, MotionEvent event, float pressure);

    public abstract void flushFramebuffer();

    /** The guest's identity (brand, model ...) into its system/build.prop. */
    public void writeBuildProps(String basePath, VMOSEnvInfo envInfo) {
        File file = new File(basePath, "system/build.prop");
        Properties props = new Properties();
        try {
            // A missing build.prop starts from empty properties. An existing one is loaded first,
            // so its keys not set here survive. store rewrites the whole file with a timestamp
            // comment, and the file's earlier comments and order are not kept.
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                }
            }
            putIfSet(props, "ro.product.brand", envInfo.getBrand());
            putIfSet(props, "ro.product.model", envInfo.getModel());
            putIfSet(props, "ro.product.device", envInfo.getDevice());
            putIfSet(props, "ro.product.name", envInfo.getProduct());
            putIfSet(props, "ro.product.manufacturer", envInfo.getManufacturer());
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                props.store(out, null);
            }
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * A null value leaves any loaded value in place, so unset envInfo fields keep the ROM's own
     * entries.
     */
    public static void putIfSet(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    /** The guest's display settings, one value per property file as the guest reads them. */
    public void writeSystemConfig(String basePath, int vmId, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo) {
        File dir = new File(basePath, "data/property");
        // Each value goes into its own file named after the property: a width of 1080 writes the
        // text 1080 to data/property/persist.display.width.
        writeText(new File(dir, "persist.display.width"), String.valueOf(envInfo.getDisplayWidth()));
        writeText(new File(dir, "persist.display.height"), String.valueOf(envInfo.getDisplayHeight()));
        writeText(new File(dir, "persist.display.dpi"), String.valueOf(envInfo.getDisplayDpi()));
        writeText(new File(dir, "persist.display.fps"), String.valueOf(envInfo.getFps()));
    }

    /** Runs the guest's init command; its pid, or 0 or less when it did not start. */
    public int runInitCommand(String cmd, VMOSEngineEventCallback callback) {
        Logger.info("run init " + cmd.trim());
        return NativeUtil.nativeRunConmand(cmd);
    }

    /** Boots the guest: environment, then init. Returns the guest's pid, 0 or less on failure. */
    @Override
    public int boot(VMOSEngineEventCallback callback) {
        setState(EngineState.BOOTING);
        try {
            // prepareEnvironment's result is ignored; only the pid decides success, and an
            // exception from either step counts as pid -1.
            prepareEnvironment();
            pid = startVm(callback);
        } catch (Exception e) {
            Logger.error(e);
            pid = -1;
        }
        // Zero fails too: if startVm returns 0, status 8001 is reported, pid stays 0 and state is
        // left at BOOTING.
        if (pid <= 0) {
            notifyFailure(8001, null);
            return pid;
        }
        setState(EngineState.ON);
        if (listener != null) {
            listener.onStatus(pid);
        }
        return pid;
    }

    @Override
    public void stop() {
        setState(EngineState.SHUTTING_DOWN);
        // Only a positive pid is killed. windowReady is cleared, so later setupWindow calls only
        // remember their surface.
        if (pid > 0) {
            NativeUtil.killPid(pid);
        }
        pid = -1;
        windowReady = false;
        setState(EngineState.OFF);
    }

    /** Whether this host can run the ROM of the VM. */
    public boolean isSupported(int vmId) {
        // A ROM that needs 64-bit runs only on a 64-bit host; any other ROM runs on every host.
        return !romInfo.isSupport64bit() || DeviceUtils.isSupport64Bit();
    }

    /** Unpacks an upgrade package over the VM's root, then fixes it up as after an install. */
    public boolean upgrade(Context context, String romFile, int splitSize, AssetCopyUtil.ProgressListener callback) throws IOException {
        // With &&, patchRom runs only when unpacking succeeded.
        return unpackRom(context, romFile, splitSize, callback) && patchRom(vmId);
    }

    /** Fixes up a freshly unpacked ROM for this host. */
    public void setStatus(int vmId) throws IOException {
        // patchRom's boolean result is dropped; only its IOException reaches the caller.
        patchRom(vmId);
    }

    /**
     * Always returns true; windowReady alone decides whether the surface is shown now or later.
     */
    public boolean setupWindow(Surface surface, int x, int y, int width, int height, int angle, int windowIndex) {
        synchronized (windows) {
            windows.put(windowIndex, surface);
        }
        windowSurface = surface;
        windowWidth = width;
        windowHeight = height;
        // Before the screen is ready, the surface and size are only stored; KernelVmEngine.startVm
        // shows them after a successful start when needWindowResetup is set.
        if (!windowReady) {
            needWindowResetup = true;
            return true;
        }
        showWindow(surface, width, height);
        return true;
    }

    /** Shows the guest's screen on the window. */
    public void showWindow(Surface surface, int width, int height) {
        VMTools.vmtools_resetup_window(surface, 0, 0, width, height, windowScale);
    }

    /** Drops a window; the screen goes back to the last one left. */
    public boolean removeWindow(int windowIndex) {
        Surface last;
        synchronized (windows) {
            // An unknown index returns false and changes nothing.
            if (windows.indexOfKey(windowIndex) < 0) return false;
            windows.remove(windowIndex);
            // SparseArray keeps its keys sorted, so valueAt(size - 1) is the surface with the
            // highest index, not the one added last: with windows 0 and 2, removing 0 leaves 2 and
            // removing 2 leaves 0.
            last = windows.size() > 0 ? windows.valueAt(windows.size() - 1) : null;
        }
        // windowSurface becomes null when no window remains; a surface is shown only while the
        // screen is ready.
        windowSurface = last;
        if (windowReady && last != null) {
            showWindow(last, windowWidth, windowHeight);
        }
        return true;
    }

    /** Whether the window takes the input itself (no window does here: it goes to the guest). */
    public boolean consumeInput(int window, int id) {
        return false;
    }

    @Override
    public boolean setSurface(Surface surface, int x, int y, int width, int height, float density) {
        // The density becomes the scale, and the surface takes window index 0.
        windowScale = density;
        return setupWindow(surface, x, y, width, height, 0, 0);
    }

    @Override
    public boolean renderFrame(Surface surface, int x, int y, int width, int height, float scale, int windowIndex) {
        windowScale = scale;
        // setupWindow always gives true, so the result reports windowReady; the framebuffer is
        // flushed even when the screen is not up.
        boolean ok = setupWindow(surface, x, y, width, height, 0, windowIndex);
        flushFramebuffer();
        return ok && windowReady;
    }

    @Override
    public boolean dispatchTouch(int index, int action, MotionEvent event, float pressure) {
        return injectMotionEvent(index, action, event, pressure);
    }

    @Override
    public boolean dispatchKey(int type, int value, int keyCode) {
        return injectKeyEvent(keyCode);
    }

    @Override
    public RomInfo getConfig() {
        return romInfo;
    }

    @Override
    public boolean runCommand(String command, String token, VMOSEngineEventCallback callback) {
        // Succeeds only when the native command returns exactly 0.
        return NativeUtil.nativeRunConmand(command) == 0;
    }

    @Override
    public Result executeCommand(String packageName, int timeout) {
        return installApp(packageName, 0);
    }

    @Override
    public void setHostname(String hostname) {
        // Written like the display settings, as one file under the VM's data/property; a failed
        // write is only logged.
        writeText(new File(EnvPaths.getVmDir(vmId), "data/property/net.hostname"), hostname);
    }

    @Override
    public boolean isProcessAlive(int pid) {
        // True only for the pid this engine started, and only while state is ON.
        return pid > 0 && pid == this.pid && state == EngineState.ON;
    }

    @Override
    public int[] getPids() {
        // An empty array when no guest runs; otherwise the single guest pid.
        return pid > 0 ? new int[]{pid} : new int[0];
    }

    @Override
    public EngineState getState() {
        return state;
    }

    @Override
    public void setState(EngineState state) {
        this.state = state;
    }

    @Override
    public boolean waitUntilReady(int timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 10 ms. It returns true once state is ON, or false after timeoutMs or as soon
        // as state is OFF. A failed boot leaves state at BOOTING, so a 500 ms wait then runs the
        // full 500 ms.
        while (state != EngineState.ON) {
            if (System.currentTimeMillis() > end || state == EngineState.OFF) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an IOException that wraps it.
                throw new IOException(e);
            }
        }
        return true;
    }

    @Override
    public boolean uninstallPackage(String packageName, String args, VMOSEngineEventCallback callback) {
        Result result = executeCommand(packageName, 0);
        return result != null && result.isSucceed();
    }

    @Override
    public boolean installPackage(Context context, String url, int flags, AssetCopyUtil.ProgressListener callback) throws IOException {
        // The same path as upgrade: patchRom runs only after a successful unpack.
        return unpackRom(context, url, flags, callback) && patchRom(vmId);
    }

    @Override
    public boolean isBooted() {
        return state == EngineState.ON;
    }

    @Override
    public void setCallback(EngineListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCameraEventHandler(CameraManagerUtil.CameraEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void start() {
        // Boots without a callback; the pid is not returned.
        boot(null);
    }

    @Override
    public void setArgs(List<String> args) {
        this.args = args;
    }

    @Override
    public void setEventListener(EventCallback callback) {
        this.audioSink = callback;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.recorder = listener;
    }

    @Override
    public int connect(String host, VMOSEngineEventCallback callback) {
        // The host argument plays no part; connecting is a boot.
        return boot(callback);
    }

    @Override
    public boolean checkPermission(int uid, int port) {
        // Passes only callers whose uid is the one this process runs under.
        return uid == android.os.Process.myUid();
    }

    /**
     * Creates the parent directories and replaces the file with the text, encoded in the platform
     * default charset; failures are logged, not thrown.
     */
    public static void writeText(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes());
            }
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /** Copies a file, telling the callback the progress (percent) and bytes done/total ("current", "total"). */
    public static void copyWithProgress(File source, File target, VMOSEngineEventCallback callback) throws Exception {
        target.getParentFile().mkdirs();
        // The total is read once, before copying, so each report compares against this size.
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (callback != null) {
                    // One Bundle per chunk read, so a 1 MiB file sends 16 callbacks with the 64
                    // KiB buffer.
                    android.os.Bundle bundle = new android.os.Bundle();
                    // The long product comes before the int cast, so large files do not overflow:
                    // 3 MiB done of 12 MiB gives 25. A total of 0 reports 100 rather than dividing
                    // by zero, which happens only when bytes are read although length gave 0.
                    bundle.putInt("progress", total == 0 ? 100 : (int) (done * 100 / total));
                    bundle.putLong("current", done);
                    bundle.putLong("total", total);
                    callback.onEngineEvent(bundle);
                }
            }
        }
    }
}
