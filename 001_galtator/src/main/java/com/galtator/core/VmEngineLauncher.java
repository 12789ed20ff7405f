/*
 * Brings up one VM engine instance and tears it down again. start prepares the VM directory,
 * attaches listeners for host features, boots the engine, then blocks until a boot-complete signal
 * arrives from the external engine service or the start timeout passes. That signal travels
 * through the ExitHandler built in initExEngine, which completes the shared BootFuture and starts
 * the heartbeat. stop undoes the same pieces in roughly reverse order and then kills the engine
 * process and its children. The fields written by start (engine, bootHelper, batteryReceiver,
 * exitHandler, engineListener, engineHandle) are what stop reads back.
 */
package com.galtator.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.galtator.concurrent.BootFuture;
import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.HostBatteryMonitor;
import com.galtator.core.utils.HostBatteryMonitorOld;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.SensorManagerUtil;
import com.galtator.core.utils.WifiManagerUtil;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.exception.EngineStartException;
import com.galtator.exsocket.engine.EngineConnectionListener;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.sample.engine.SampleEngineManager;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.model.PluginInfo;
import com.galtator.model.PreinstallConfig;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSPreinstallApkInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VmConfig;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.GpuInfoHelper;
import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.StateListener;
import com.galtator.utils.ProcessUtils;
import com.galtator.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 引擎生命周期管理
 * 
 * <p>
 * 负责虚拟机引擎的启动、停止和资源释放，包括心跳监控、音频转发、摄像头处理等。
 * </p>
 */
public class VmEngineLauncher {
    
    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // any launcher is constructed.
        System.loadLibrary("native-lib");
    }
    
    /**
     * Selects which VM this launcher drives. It keys the VM directories, crash guard, battery
     * monitor and the SampleEngineManager registration.
     */
    public final int vmIndex;
    /**
     * Null until start creates it; stop checks for null so it can run after a start that failed
     * early.
     */
    public VmosEngine engine;
    public BootHelper bootHelper;
    /**
     * Set only when battery penetration is enabled, and reset to null after unregistering so a
     * second stop does not unregister again.
     */
    public BroadcastReceiver batteryReceiver;
    /**
     * Created in initExEngine; its callback is what completes the boot future that start waits on.
     */
    public ExitHandler exitHandler;
    public EngineConnectionListener engineListener;
    /**
     * -1 means no engine handle has been obtained yet; stop() treats 0 or below as nothing to kill.
     */
    public int engineHandle = -1;
    /**
     * Started only once boot completes, in notifyBootDone, and stopped as the first step of stop.
     */
    public final EngineHeartbeat heartbeat = new EngineHeartbeat();
    
    public VmEngineLauncher(int vmIndex) {
        this.vmIndex = vmIndex;
    }
    
    /**
     * Blocks the calling thread until boot completes or the configured timeout passes. It throws
     * EngineStartException if the engine handle is not positive, or throws the future's error, or
     * a generic EngineStartException, when the wait fails.
     */
    public void start(RomInfo romInfo, VmConfig config, BootCallback bootCallback, 
                     VMOSEngineEventCallback callback) throws Exception {
        BootFuture<Boolean> future = new BootFuture<>();
        // Must run before engine.boot so the external service connection and exit handler already
        // exist when the VM reports boot completion; otherwise the future could never be
        // completed.
        initExEngine(future);
        
        Context context = AppContext2.getContext();
        VMOSPropertyInfo property = config.getPropertyInfo();
        
        // The proxy factory is installed before the engine is created.
        SdkCallbackRegistry.setProxyFactory(property.getVmosProxyFactory());
        
        if (property.isEnableCatchAppCrash()) {
            CrashGuard.getInstance().enable(ThreadUtils.getMainHandler(), vmIndex);
        }
        
        engine = VmosEngineFactory.create(context, vmIndex, romInfo, 
                                         config.getEnvInfo(), property, true);
        
        if (bootCallback != null) {
            bootCallback.onStarted();
        }
        
        initBootHelper();
        engine.isBooted();
        
        // Shared root for the preinstall step, the .booting marker cleanup and the framework
        // plugin install below.
        String vmRootDir = EnvPaths.getVmDir(vmIndex).getAbsolutePath();
        
        if (romInfo.isSupportPreloadedApp()) {
            installPreinstallApps(vmRootDir, romInfo.getAndroidVersion(),
                                 property.getPreinstallApkInfo(), property.getPreinstallConfig());
        }
        
        if (property.isDisableAbnormalStartupOptimization()) {
            // Removes the .booting markers for both ABIs; File.delete just returns false when a
            // marker is absent, and that result is ignored.
            new File(vmRootDir, "data/dalvik-cache/arm/.booting").delete();
            new File(vmRootDir, "data/dalvik-cache/arm64/.booting").delete();
        }
        
        if (property.isFrameworkPluginEnabled()) {
            // Explicit plugin infos win over plain paths. When there are no infos, each path
            // becomes a PluginInfo of type 1. For example, paths ["a.apk","b.apk"] plus the
            // built-in asset give three plugins to install.
            List<PluginInfo> pluginList = property.getFrameworkPluginInfos();
            if (pluginList == null) {
                List<String> pluginPaths = property.getFrameworkPluginPaths();
                if (pluginPaths != null && pluginPaths.size() != 0) {
                    pluginList = new ArrayList<>();
                    for (String path : pluginPaths) {
                        pluginList.add(new PluginInfo(path, null, 1));
                    }
                }
            }
            if (pluginList == null) {
                pluginList = new ArrayList<>();
            }
            // The built-in asset plugin is appended in every case, so installFrameworkPlugins
            // never receives an empty list from start.
            pluginList.add(new PluginInfo("file:///android_asset/romex-framework-plugin.apk", null, 0x1));
            
            installFrameworkPlugins(context, vmRootDir, pluginList);
        }
        
        if (property.isEnableBatteryStatusPenetrate()) {
            // The ROM's capability picks which monitor class is used: HostBatteryMonitor when
            // supported, HostBatteryMonitorOld otherwise.
            registerBatteryReceiver(romInfo.isSupportBatteryPenetrate());
        }
        if (property.enableGyroScopeSensorPenetrate) {
            SensorManagerUtil.getInstance().startListener(context);
        }
        
        engine.setCallback(shProcListener);
        
        EventCallback audioEventCallback = SdkCallbackRegistry.getAudioCallback();
        // A callback registered through the SDK takes precedence over socket forwarding. If
        // neither exists, createAudioForwarder returns null and that null is what gets set.
        if (audioEventCallback != null) {
            engine.setEventListener(audioEventCallback);
        } else {
            engine.setEventListener(createAudioForwarder(property.getAudioForwardSocketName()));
        }
        
        engine.setCameraEventHandler(createCameraHandler(
            property.getCameraForwardSocketName(), romInfo.getAndroidVersion()));
        
        StateListener stateCallback = SdkCallbackRegistry.getStateListener();
        // Same precedence as audio: an SDK state listener, else a socket recorder, which is null
        // when no socket name is configured.
        if (stateCallback != null) {
            engine.setStateListener(stateCallback);
        } else {
            engine.setStateListener(createAudioRecorder(property.getAudioRecordForwardSocketName()));
        }
        
        // The handle is stored before the check, so after a failure engineHandle holds the
        // non-positive value and stop will skip killing processes.
        engineHandle = engine.boot(callback);
        if (engineHandle <= 0) {
            throw new EngineStartException("vmos engine start failure");
        }
        
        Logger.info("%d engine start ok -> %s", vmIndex, engineHandle);
        
        if (bootCallback != null) {
            bootCallback.onEngineStarted(engineHandle);
        }
        
        // True means notifyBootDone completed the future in time; the callback registry is cleared
        // only on this success path.
        if (future.await(config.getStartTimeout(), false)) {
            Logger.info("%d 开机完成", vmIndex);
            BootTimeRecorder.recordBootTime(BootTimeRecorder.BOOT_COMPLETE_KEY, vmIndex);
            BootTimeRecorder.collectBootTimeStatistics(vmIndex);
            SdkCallbackRegistry.clear();
        } else {
            Exception error = future.getError();
            throw error == null ? new EngineStartException("vmos engine because of unknown exception start failure") : error;
        }
    }
    
    /**
     * Releases watchers and receivers first, then drops the external-service registration, then
     * stops the engine, and kills processes last. Each receiver, helper and service step is
     * skipped when its field is null.
     */
    public void stop() throws Exception {
        heartbeat.stopHeartbeat();
        CrashGuard.getInstance().release();
        stopBootHelper();
        unregisterBatteryReceiver();
        SensorManagerUtil.getInstance().stopListener();
        WifiManagerUtil.getInstance().unRegisterReceiver();
        
        // Service cleanup errors are printed and swallowed so that engine.stop and the process
        // kill below still run.
        try {
            if (exitHandler != null) {
                SampleEngineManager.getInstance().unregisterEngine(vmIndex, exitHandler);
            }
            if (engineListener != null) {
                SampleEngineManager.getInstance().removeEngineListener(engineListener);
            }
            SampleEngineManager.getInstance().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (engine != null) {
            engine.stop();
        }
        
        int handle = getEngineHandle();
        if (handle > 0) {
            // Children are listed by parent pid before the parent is killed, while they are still
            // children of the handle.
            List<ProcessUtils.ProcessEntry> processes = ProcessUtils.getChildProcesses(handle);
            Logger.info("kill " + handle);
            NativeUtil.killPid(handle);
            for (int i = 0; i < processes.size(); i++) {
                ProcessUtils.ProcessEntry entry = processes.get(i);
                Logger.info((i + 1) + " kill " + entry.pid + " " + entry.name);
                NativeUtil.killPid(entry.pid);
            }
            
            try {
                // Gives the kill signals a short 100 ms pause before returning; an interrupted
                // sleep is ignored.
                Thread.sleep(100L);
            } catch (Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * Called through the exit handler. Completing the future unblocks start's await, and the
     * heartbeat then watches the VM data directory.
     */
    private void notifyBootDone(BootFuture<Boolean> future) {
        future.complete(true);
        heartbeat.startHeartbeat(EnvPaths.getVmDataDir(vmIndex).getAbsolutePath());
    }
    
    /**
     * A non-null config list is used as-is and the APK list is ignored. Otherwise each APK info is
     * converted into a system or user preinstall config. With both lists null, nothing is
     * installed.
     */
    public final void installPreinstallApps(String vmRootDir, AndroidVersion androidVersion,
                                       List<VMOSPreinstallApkInfo> apkList,
                                       List<PreinstallConfig> configList) {
        List<PreinstallConfig> finalList = new ArrayList<>();
        if (configList == null) {
            if (apkList != null) {
                for (VMOSPreinstallApkInfo apk : apkList) {
                    if (apk.isSystemApp()) {
                        finalList.add(PreinstallConfig.createSystemApp(apk.getApkPath(),
                                                                      apk.getAppDirName(),
                                                                      apk.getApkName()));
                    } else {
                        finalList.add(PreinstallConfig.createUserApp(apk.getApkPath()));
                    }
                }
            }
        } else {
            finalList.addAll(configList);
        }
        
        for (PreinstallConfig config : finalList) {
            PreinstallInstaller.install(vmRootDir, androidVersion, config);
        }
    }
    
    /**
     * The old framework jar is removed even when the plugin list is empty. Plugins are installed
     * only if the new jar installs successfully. Exceptions are logged rather than thrown, so
     * start continues without plugins.
     */
    public final void installFrameworkPlugins(Context context, String vmRootDir,
                                        List<PluginInfo> plugins) {
        try {
            long start = SystemClock.uptimeMillis();
            PluginFrameworkInstaller.removeFrameworkJar(vmRootDir);
            if (plugins == null || plugins.isEmpty()) {
                return;
            }
            boolean installed = PluginFrameworkInstaller.installFrameworkJar(context, vmRootDir);
            if (installed) {
                for (PluginInfo plugin : plugins) {
                    PluginFrameworkInstaller.installPlugin(context, vmRootDir, plugin);
                }
                Logger.info("framework_loader: install framework plugin finished cost " + 
                           (SystemClock.uptimeMillis() - start) + "ms");
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
    }
    
    public final void initBootHelper() {
        // A new helper replaces any earlier one on each start; stopBootHelper stops whichever one
        // is current.
        bootHelper = new BootHelper();
        bootHelper.start(AppContext2.getContext(), vmIndex);
    }
    
    public final void stopBootHelper() {
        try {
            if (bootHelper != null) {
                bootHelper.stop(AppContext2.getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state right
     * after registration and then each change or power disconnect.
     */
    public final void registerBatteryReceiver(boolean useNewMonitor) {
        if (useNewMonitor) {
            batteryReceiver = new HostBatteryMonitor(vmIndex);
        } else {
            batteryReceiver = new HostBatteryMonitorOld(vmIndex);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        AppContext2.getContext().registerReceiver(batteryReceiver, filter);
    }
    
    public final void unregisterBatteryReceiver() {
        try {
            if (batteryReceiver != null) {
                AppContext2.getContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the socket name is empty or when building the callback throws. Otherwise
     * the callback opens its AudioTrack and socket lazily, on the first startAudio call.
     */
    public final EventCallback createAudioForwarder(String socketName) {
        try {
            if (!TextUtils.isEmpty(socketName)) {
                return new EventCallback() {
                    private AudioTrack audioTrack;
                    private OutputStream outputStream;
                    
                    // Write failures are only printed, and calls before the socket is connected
                    // are dropped, so audio forwarding never throws into the engine.
                    private void forwardData(byte[] data, int offset, int length) {
                        try {
                            if (outputStream != null) {
                                outputStream.write(data, offset, length);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void startAudio(int streamType, int sampleRateInHz, int channelConfig,
                                          int audioFormat, int bufferSizeInBytes, int mode) throws Exception {
                        // Only the first startAudio creates and starts the track; later calls with
                        // different parameters keep playing through that first track.
                        if (audioTrack == null) {
                            audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig,
                                                       audioFormat, bufferSizeInBytes, mode);
                            audioTrack.play();
                        }
                        
                        // The socket connects once, and the stream parameters are announced as a
                        // single TYPE_AUDIO_STREAM event on that first connection.
                        if (outputStream == null) {
                            LocalSocket socket = new LocalSocket(LocalSocket.SOCKET_STREAM);
                            socket.connect(new LocalSocketAddress(socketName));
                            outputStream = socket.getOutputStream();
                            
                            Bundle bundle = new Bundle();
                            bundle.putInt("stream_type", streamType);
                            bundle.putInt("sample_rate_in_hz", sampleRateInHz);
                            bundle.putInt("channel_config", channelConfig);
                            bundle.putInt("audio_format", audioFormat);
                            bundle.putInt("buffer_size", bufferSizeInBytes);
                            bundle.putInt("mode", mode);
                            EngineEventDispatcher.sendResult(VMOSEvent.TYPE_AUDIO_STREAM, bundle);
                        }
                    }
                    
                    @Override
                    public int writeAudio(byte[] data, int offset, int length) throws Exception {
                        // 原始音频数据转发到 socket，本地只播放静音数据
                        ThreadUtils.run(() -> forwardData(data, offset, length));
                        // The silent buffer matches data's full length, so the same offset and
                        // length stay in range. The local track therefore plays zeros at the real
                        // pace while the real samples go to the socket. The method returns the
                        // track's write count, or 0 when there is no track.
                        byte[] mutedData = new byte[data.length];
                        return audioTrack != null ? audioTrack.write(mutedData, offset, length) : 0;
                    }
                };
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
    
    public final StateListener createAudioRecorder(String socketName) {
        // An empty or null socket name means no recorder, and start then sets a null state
        // listener.
        if (TextUtils.isEmpty(socketName)) {
            return null;
        }
        return new NativeAudioManagerUtil.SocketAudioRecorder(socketName,
                new NativeAudioManagerUtil.OnEventDispatcherListener() {
            @Override
            public void onEventDispatcher(int eventCode, Bundle bundle) {
                EngineEventDispatcher.sendResult(eventCode, bundle);
            }
        });
    }
    
    public final CameraManagerUtil.CameraEventHandler createCameraHandler(String socketName, AndroidVersion androidVersion) {
        // Falls back to SDK level 28 (Build.VERSION_CODES.P) when the ROM gives no version. An
        // empty socket name picks the default handler; otherwise camera events are redirected
        // through the socket and reported via EngineEventDispatcher.
        int sdkInt = androidVersion != null ? androidVersion.getSdkInt() : Build.VERSION_CODES.P;
        if (TextUtils.isEmpty(socketName)) {
            return new CameraManagerUtil.DefaultCameraEventHandler(sdkInt);
        }
        return new CameraManagerUtil.RedirectCameraEventHandler(new CameraManagerUtil.OnCameraEventListener() {
            @Override
            public void onCameraEvent(int eventCode, Bundle bundle) {
                EngineEventDispatcher.sendResult(eventCode, bundle);
            }
        }, socketName, sdkInt);
    }
    
    public final void initExEngine(BootFuture<Boolean> future) {
        // The lambda captures this start's future, so only the boot signal routed to this handler
        // completes that wait.
        exitHandler = new ExitHandler(vmIndex, () -> notifyBootDone(future));
        SampleEngineManager.getInstance().init(AppContext2.getContext());
        SampleEngineManager.getInstance().startService(ExEngineService.class);
        
        engineListener = new EngineConnectionListener() {
            // Registration follows the service connection, so after a reconnect the handler is
            // registered again and after a disconnect it is removed.
            @Override
            public void onEngineConnected() {
                Logger.info("romex onEngineConnected");
                SampleEngineManager.getInstance().registerEngine(getVmIndex(VmEngineLauncher.this),
                                                                 getExitHandler(VmEngineLauncher.this));
            }
            
            @Override
            public void onEngineDisconnected() {
                Logger.info("romex onEngineDisconnected");
                SampleEngineManager.getInstance().unregisterEngine(getVmIndex(VmEngineLauncher.this),
                                                                   getExitHandler(VmEngineLauncher.this));
            }
        };
        
        // The listener is added before bindService so an immediate connection callback is not
        // missed.
        SampleEngineManager.getInstance().addEngineListener(engineListener);
        SampleEngineManager.getInstance().bindService(ExEngineService.class);
    }
    
    /**
     * Static accessor used by the anonymous listener to read the launcher's current exit handler
     * at callback time.
     */
    public static ExitHandler getExitHandler(VmEngineLauncher launcher) {
        return launcher.exitHandler;
    }
    
    public static int getVmIndex(VmEngineLauncher launcher) {
        return launcher.vmIndex;
    }
    
    /**
     * Mostly logs: onError and onData ignore their input, and getId returns null. getVersion
     * supplies the host GPU information pair read through GpuInfoHelper.
     */
    public final VmosEngine.EngineListener shProcListener = new VmosEngine.EngineListener() {
        @Override
        public void onStarted(String romVersion, String model, String manufacturer, boolean jitEnabled, boolean acceleratorEnabled) {
            Logger.info("onShProcStartInMainBlocked " + romVersion);
        }
        
        @Override
        public void onError(int errorCode, @Nullable Throwable throwable) {
        }
        
        @Override
        public void onData(byte[] data, int length, int flags) {
        }
        
        @Override
        public void onStatus(int status) {
            Logger.info("onShProcStarted shPid " + status);
        }
        
        @Override
        public String getId() {
            return null;
        }
        
        @Override
        public Pair<String, String> getVersion() {
            return GpuInfoHelper.getGpuInfo(AppContext2.getContext());
        }
    };
    
    /**
     * 获取引擎句柄
     * 
     * @return 引擎句柄，未启动时为 -1
     */
    public int getEngineHandle() {
        return engineHandle;
    }
    
    /**
     * 获取引擎实例
     * 
     * @return VmosEngine 实例
     */
    public VmosEngine getEngine() {
        return engine;
    }

    /** The engine as VmController drives it while the VM is up, else null. */
    public VmManagerBase getManager() {
        // Returns null before start, when the engine is not a VmManagerBase, or once the engine's
        // state is OFF.
        return engine instanceof VmManagerBase && engine.getState() != VmosEngine.EngineState.OFF ? (VmManagerBase) engine : null;
    }
  
    /**
     * 引擎启动回调接口
     */
    public interface BootCallback {
        /**
         * 引擎启动开始回调
         */
        void onStarted();
        
        /**
         * 引擎启动完成回调
         * 
         * @param handle 引擎句柄
         */
        void onEngineStarted(int handle);
    }
}
