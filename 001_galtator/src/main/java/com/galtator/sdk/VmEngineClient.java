package com.galtator.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Surface;

import com.galtator.annotation.Nullable;
import com.galtator.core.IVmEngine;
import com.galtator.core.VMOSEngineEventCallback;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.VmConfig;
import com.galtator.sdk.listeners.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's client of one VM's engine (IVmEngine): each call goes to the engine, and a call on a disconnected
 * client, or one the engine fails, gives null, false, 0 or an empty list.
 */
public class VmEngineClient {
    /** The engine service (the manifest declares it in its own process). */
    public static final String ENGINE_SERVICE = "com.galtator.core.VmEngineService";
    /** How long start() waits for the engine service to connect. */
    public static final long CONNECT_TIMEOUT = 10_000L;

    public final int vmId;
    @Nullable
    public volatile IVmEngine engine;

    public interface TransferListener {
        void onProgress(int progress, long current, long total);
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            engine = IVmEngine.Stub.asInterface(service);
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            engine = null;
            VmosProviderClient.getInstance().onEngineDisconnected(vmId);
        }
    };
    public final CountDownLatch connected = new CountDownLatch(1);

    public VmEngineClient(int vmId) {
        this.vmId = vmId;
    }

    public VmEngineClient(int vmId, IVmEngine engine) {
        this.vmId = vmId;
        this.engine = engine;
    }

    /**
     * Starts and binds the VM's engine service (the class set by VmosManager.setInterfaceClass, else
     * ENGINE_SERVICE) and waits up to CONNECT_TIMEOUT for it; the server then learns of the engine.
     */
    public VmEngineClient start() {
        Context context = AppContext2.getContext();
        Class<?> service = VmosProviderClient.getInstance().getInterfaceClass(vmId);
        Intent intent = (service != null ? new Intent(context, service) : new Intent().setClassName(context, ENGINE_SERVICE))
                .putExtra("vm_id", vmId);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        try {
            connected.await(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        IVmEngine eng = engine;
        if (eng != null) {
            VmosProviderClient.getInstance().onEngineConnected(vmId, eng, this);
        }
        return this;
    }

    public boolean isConnected() {
        IVmEngine eng = engine;
        return eng != null && eng.asBinder().pingBinder();
    }

    /** Drops this client's link to the engine; the VM and its engine keep running. */
    public void release() {
        try {
            AppContext2.getContext().unbindService(connection);
        } catch (Exception ignored) {
        }
        engine = null;
    }

    public int getStatus() {
        try {
            return engine.getEngineState();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Makes the engine read the VM's state again (after files of the VM changed). */
    public void reload() {
        try {
            engine.stopEngine();
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public Result startVm(VmConfig config) {
        try {
            return engine.startEngine(config, null);
        } catch (Exception e) {
            return Result.failure(e);
        }
    }

    /** Installs the ROM from an archive (force: over an installed one); progress in percent. */
    public Result installRom(String path, boolean force, @Nullable ProgressListener listener) {
        try {
            return engine.installPackage(path, force, progressCallback(listener));
        } catch (Exception e) {
            return Result.failure(e);
        }
    }

    /** Upgrades the installed ROM from an archive. */
    public Result upgrade(String path, int type, @Nullable ProgressListener listener) {
        try {
            return engine.installApk(path, type, false, progressCallback(listener));
        } catch (Exception e) {
            return Result.failure(e);
        }
    }

    /** Shuts the VM down; its state reads as shut down afterwards. */
    public boolean shutdown() {
        try {
            return engine.isAudioEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean stop() {
        return shutdown();
    }

    /** Installs an APK into the running VM. */
    public Result install(String apkPath) {
        try {
            return engine.executeCommand(apkPath, 0);
        } catch (Exception e) {
            return Result.failure(e);
        }
    }

    public Result installApk(String apkPath) {
        return install(apkPath);
    }

    /** Uninstalls an app from the running VM. */
    public boolean uninstall(String packageName) {
        try {
            return engine.checkPermission(packageName, 0);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAppInstalled(String packageName) {
        return getSourceDir(packageName) != null;
    }

    /** The APK of an app in the VM, as the file under the VM's root folder, or null. */
    @Nullable
    public String getSourceDir(String packageName) {
        String out = exec("pm path " + packageName);
        if (out == null || !out.trim().startsWith("package:")) {
            return null;
        }
        return hostPath(out.trim().split("\n")[0].substring("package:".length()));
    }

    /** The APKs of the VM's apps, as files under the VM's root folder. */
    @Nullable
    public List<String> listPackages(boolean includeSystem) {
        try {
            List<String> paths = new ArrayList<>();
            for (String path : engine.getProcessNames(includeSystem, 0)) {
                paths.add(hostPath(path));
            }
            return paths;
        } catch (Exception e) {
            return null;
        }
    }

    public String hostPath(String pathInVm) {
        return new File(EnvPaths.getVmDir(vmId), pathInVm).getPath();
    }

    public void launchApp(String packageName) {
        exec("monkey -p " + packageName + " -c android.intent.category.LAUNCHER 1");
    }

    /** Starts the intent's activity in the VM (VmEngineBinder.sendBroadcast forwards to VmController.startIntent). */
    public void startIntent(Intent intent) {
        try {
            engine.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /** Sends the broadcast in the VM (VmEngineBinder.startActivity forwards to VmController.sendBroadcast). */
    public void sendBroadcast(Intent intent) {
        try {
            engine.startActivity(intent, 0);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public void stopPackage(String packageName) {
        try {
            engine.setSize(packageName, 0);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    @Nullable
    public String exec(String command) {
        try {
            return engine.getPropertyValue(command);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public List<ProcessInfo> processInfoList() {
        try {
            return engine.getProcessList();
        } catch (Exception e) {
            return null;
        }
    }

    public void setProperty(String key, int value) {
        try {
            engine.setProperty(key, value);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public void setSdkEnabled(boolean enabled) {
        try {
            engine.setInputEnabled(enabled);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /** Shows the VM's screen on a surface (window windowIndex; angle: its rotation). */
    public boolean setupWindow(Surface surface, int width, int height, int angle, int windowIndex) {
        try {
            return engine.attachSurface(surface, width, height, angle, windowIndex);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeWindow(int windowIndex) {
        try {
            return engine.isProcessAlive(windowIndex);
        } catch (Exception e) {
            return false;
        }
    }

    /** The VM's screen, through a window of the screen's size. */
    @Nullable
    public Bitmap getScreenshot() {
        try {
            return engine.getScreenshot();
        } catch (Exception e) {
            return null;
        }
    }

    /** The VM's screen buffer. */
    @Nullable
    public Bitmap captureScreen() {
        try {
            return engine.getScreenBitmap();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether an input field in the running VM has focus (its input service's answer), so that Back goes to it. */
    public boolean isInputActive() {
        try {
            return engine.isRunning() && Boolean.parseBoolean(engine.runShell("input", "hasFocus", null, null));
        } catch (Exception e) {
            return false;
        }
    }

    public void sendKey(int keyCode) {
        try {
            long now = SystemClock.uptimeMillis();
            engine.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
            engine.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /** Types the text into the VM's focused field. */
    public void pasteText(@Nullable String text) {
        if (text == null) return;
        try {
            engine.deleteFile(text);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public void setClipboardText(@Nullable String text) {
        if (text == null) return;
        try {
            engine.pushFile(text);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /** Copies a file of the VM to the host. */
    public boolean pullFile(String pathInVm, String targetPath, @Nullable TransferListener listener) {
        try {
            return engine.installApp(pathInVm, targetPath, transferCallback(listener));
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies a host file into the VM. */
    public boolean pushFile(String sourcePath, String pathInVm, @Nullable TransferListener listener) {
        try {
            return engine.copyFile(sourcePath, pathInVm, transferCallback(listener));
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    public static VMOSEngineEventCallback progressCallback(@Nullable ProgressListener listener) {
        return listener == null ? null : new VMOSEngineEventCallback.Stub() {
            @Override
            public Bundle onEngineEvent(Bundle bundle) {
                listener.onProgress(bundle.getInt("progress"), bundle.getString("name"));
                return null;
            }
        };
    }

    @Nullable
    public static VMOSEngineEventCallback transferCallback(@Nullable TransferListener listener) {
        return listener == null ? null : new VMOSEngineEventCallback.Stub() {
            @Override
            public Bundle onEngineEvent(Bundle bundle) {
                listener.onProgress(bundle.getInt("progress"), bundle.getLong("current"), bundle.getLong("total"));
                return null;
            }
        };
    }

    @Override
    public String toString() {
        return "VmEngineClient{vmId=" + vmId + ", connected=" + isConnected() + "}";
    }
}
