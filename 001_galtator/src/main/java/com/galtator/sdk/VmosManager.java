/*
 * Acts as the SDK's public entry point: a process-wide singleton whose methods mostly forward to
 * VmosProviderClient (the link to the VM server), BackupManager, PluginManager and the VM
 * directories on disk. initialize sets up AppContext2, configures logging and, in the main
 * process, registers a one-time GPU-info collector. It connects to the provider on a background
 * thread, but only in the main process or in processes whose suffix is listed. Most query methods
 * catch failures and return an empty list, null, false or -1 instead of throwing, so callers must
 * read those as "unavailable".
 */
package com.galtator.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.utils.NativeUtil;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.sdk.context.SdkSession;
import com.galtator.sdk.gradleplugin.PluginManager;
import com.galtator.sdk.interfaces.VmosInterface;
import com.galtator.sdk.listeners.ProgressListener;
import com.galtator.sdk.listeners.SimpleActivityLifecycleCallbacks;
import com.galtator.sdk.listeners.SurfacePreparedListener;
import com.galtator.sdk.listeners.VmEventListener;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VmosManager {
    /**
     * Passes no inner process list, so only the main process connects to the provider.
     */
    public static void initialize(@NonNull Application application, boolean debug) {
        initialize(application, new Logger.LoggerBuilder(debug), null);
    }

    public static void initialize(@NonNull Application application, @NonNull Logger.LoggerBuilder logger, @Nullable List<String> innerProcessList) {
        try {
            long time = SystemClock.uptimeMillis();
            AppContext2.init(application);
            boolean isMainProcess = AppContext2.isMainProcess();
            // Lifecycle registration and Logger configuration finish before the background connect
            // is started.
            registerLifecycleCallbacks(application, isMainProcess, logger);
            // 初始化ServerClient
            runInitThread(application, isMainProcess, innerProcessList);
            // The logged time covers only the synchronous steps, because the provider connect runs
            // on another thread.
            Logger.log("VMOS initialize %s cost %dms", AppContext2.getProcessName(), SystemClock.uptimeMillis() - time);
        } catch (Exception e) {
            // Failures are printed and swallowed, so initialize does not throw to the Application.
            e.printStackTrace();
        }
    }

    /**
     * Sets a static field on AssetCopyUtil, which affects every caller in this process.
     */
    public static void setCacheDir(File dir) {
        AssetCopyUtil.cacheDir = dir;
    }

    public static void runInitThread(Application application, boolean isMainProcess, @Nullable List<String> innerProcessList) {
        // initialize returns before the provider is connected, so early queries may wait in
        // getServer. Each call creates a new executor, shut down once its one task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> initEngineInBackground(innerProcessList, isMainProcess));
        executor.shutdown();
    }

    public static void initEngineInBackground(@Nullable List<String> innerProcessList, boolean isMainProcess) {
        Thread.currentThread().setName("vmos-initialize-thread");
        // A null list means no non-main process connects; otherwise this process's suffix must
        // appear in the list exactly.
        boolean connectRequired = innerProcessList != null && innerProcessList.contains(AppContext2.getProcessSuffix());
        if (isMainProcess || connectRequired) {
            // The server connection is made before the engine monitor is registered; if it fails,
            // onEngineIntent retries it later.
            VmosProviderClient.getInstance().connectProvider();
            VmosProviderClient.getInstance().initEngine();
        }
    }

    public static void registerLifecycleCallbacks(Application application, boolean isMainProcess, Logger.LoggerBuilder logger) {
        if (isMainProcess) {
            application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                // The flag together with unregistering limits GPU collection to the first Activity
                // created in the main process.
                public boolean done = false;

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    if (!done) {
                        done = true;
                        GpuInfoHelper.collectGpuInfoFromActivity(activity);
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
        // Logger is configured in every process, main or not.
        Logger.configure(logger);
    }

    /**
     * Performs the restore, backup and pending/restored marking behind the install and reset
     * methods below.
     */
    public final BackupManager installer;

    private VmosManager() {
        this.installer = new BackupManager();
    }

    @NonNull
    public static VmosManager getInstance() {
        return SingletonHolder.getInstance();
    }

    @Deprecated
    @NonNull
    public List<VMOSInfo> getAllVms() {
        return getVms(-1);
    }

    @Deprecated
    @NonNull
    public List<VMOSInfo> getVms(int flags) {
        return getVmsFiltered(flags, null);
    }

    /**
     * getServer throws NullPointerException when no connection is available, and that case maps
     * silently to an empty list; any other failure is logged first. On failure the caller gets a
     * new mutable ArrayList.
     */
    @NonNull
    public List<VMOSInfo> getVmsFiltered(int flags, String[] fields) {
        try {
            return VmosProviderClient.getInstance().getServer().listVMOSInfos(flags, fields);
        } catch (NullPointerException e) {
        } catch (Exception e) {
            Logger.error(e);
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<VMOSInfo> getVmsByFilter(String[] fields) {
        return getVmsFiltered(-1, fields);
    }

    @Deprecated
    @Nullable
    public VMOSInfo getVmInfoLegacy(int vmId) {
        return getVmInfoFiltered(vmId, null);
    }

    /**
     * Returns null both when the server is unreachable (silently) and when the call fails
     * (logged).
     */
    @Nullable
    public VMOSInfo getVmInfoFiltered(int vmId, String[] fields) {
        try {
            return VmosProviderClient.getInstance().getServer().getVMOSInfoWithFields(vmId, fields);
        } catch (NullPointerException e) {
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Deprecated
    @Nullable
    public VMOSInfo getFirstVmInfo() {
        // Asks for flags 1 without a field filter and returns the first entry, or null if the list
        // is empty.
        List<VMOSInfo> vms = getVms(1);
        if (vms != null && !vms.isEmpty()) {
            return vms.get(0);
        }
        return null;
    }

    @Nullable
    public VMOSInfo getFirstVmInfoFiltered(String[] fields) {
        List<VMOSInfo> vms = getVmsFiltered(1, fields);
        if (vms != null && !vms.isEmpty()) {
            return vms.get(0);
        }
        return null;
    }

    public String getChannel() {
        return SdkSession.getIdentifier();
    }

    public int getVersionCode() {
        // Returns 22004, fixed at build time.
        return BuildConfig.VERSION_CODE;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getVmStatusCode(int vmId) {
        // Checks the local directory and engine client first and falls back to a provider query
        // only when they give 0.
        return VmosProviderClient.getInstance().getVmStatusOrDefault(vmId);
    }

    @Nullable
    public VMOSStateInfo getVmState(int vmId) {
        return VmosProviderClient.getInstance().getVmStateInfo(vmId);
    }

    /**
     * Returns the size of the VM directory, 0 if the directory is missing, or -1 if measuring it
     * throws.
     */
    public long getVmDiskSize(int vmId) {
        try {
            File file = EnvPaths.getVmDir(vmId);
            if (file.exists()) {
                return FileUtils.getSize(file);
            }
            return 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void addVmEventListener(VmEventListener listener) {
        VmosProviderClient.getInstance().addVmEventListener(listener);
    }

    /**
     * The local engine client is released before the server is asked to stop the VM. false means
     * either the stop was refused or the server could not be reached.
     */
    public boolean disconnectVm(int vmId) {
        try {
            VmEngineClient client = getVmClient(vmId);
            if (client != null) {
                client.release();
            }
            return VmosProviderClient.getInstance().getServer().stopVm(vmId);
        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    public VmEngineClient getVmClient(int vmId) {
        // Passes checkServer false, so the cached connection is used without forcing a connect or
        // waiting.
        return getVmClientChecked(vmId, false);
    }

    @Nullable
    public VmEngineClient getVmClientChecked(int vmId, boolean checkServer) {
        // With checkServer true, getClient goes through getServer and may block for up to about 3
        // seconds while a connection is made.
        return VmosProviderClient.getInstance().getClient(vmId, checkServer);
    }

    @Deprecated
    @Nullable
    public VmEngineClient getVmClientLegacy(int vmId) {
        // Creates and starts a client whenever no connected one exists, without first checking
        // that the server knows the VM.
        return VmosProviderClient.getInstance().getVmClient(vmId);
    }

    @Nullable
    public VmEngineClient getOrCreateVmClient(int vmId) {
        // Creates a client only after the server returns info for the VM; otherwise returns null.
        return VmosProviderClient.getInstance().findVmClient(vmId);
    }

    @Nullable
    public VmEngineClient getVmClientByUid(int uid) {
        // getVmUid returns -1 on failure, and this check also rejects 0, so only positive ids
        // reach getVmClientLegacy.
        int vmId = getVmUid(uid);
        if (vmId > 0) {
            return getVmClientLegacy(vmId);
        }
        return null;
    }

    @Nullable
    public VMOSInfo getVmInfo(int vmId) {
        try {
            return VmosProviderClient.getInstance().getServer().getVMOSInfo(vmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getVmUid(int appUid) {
        try {
            // Returns the server's getVmId result for appUid, or -1 if the call throws, including
            // when no server is available.
            return VmosProviderClient.getInstance().getServer().getVmId(appUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCurrentVmId() {
        try {
            // Returns the server's getRunningCount value, or -1 when the server is unreachable or
            // the call fails.
            return VmosProviderClient.getInstance().getServer().getRunningCount();
        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void deleteVmFile(int vmId, String path) {
        try {
            // path is resolved inside the VM directory. Only entries that exist and pass
            // FileUtils.isFile are deleted; everything else is left alone, and errors are
            // swallowed.
            File file = new File(EnvPaths.getVmDir(vmId), path);
            if (file.exists() && FileUtils.isFile(file)) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void symlinkFile(int vmId, String targetPath, String linkPath) {
        try {
            // targetPath is passed as given, while linkPath is resolved inside the VM directory;
            // for example, link "data/x" on VM 3 is created at getVmDir(3)/data/x.
            File linkFile = new File(EnvPaths.getVmDir(vmId), linkPath);
            NativeUtil.symlink(targetPath, linkFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasVmFile(int vmId, String path) {
        // Uses the same existence and FileUtils.isFile test as deleteVmFile.
        File file = new File(EnvPaths.getVmDir(vmId), path);
        return file.exists() && FileUtils.isFile(file);
    }

    public void deleteVmData(int vmId, String packageName) {
        VmDataCleaner.deleteVmData(vmId, packageName);
    }

    public void clearVmEventListeners() {
        VmosProviderClient.getInstance().clearVmEventListeners();
    }

    public void removeVmEventListener(VmEventListener listener) {
        VmosProviderClient.getInstance().removeVmEventListener(listener);
    }

    public void setInterfaceClass(Class<? extends VmosInterface> interfaceClass) {
        VmosProviderClient.getInstance().setInterfaceClass(interfaceClass);
    }

    public void setSurfaceListener(int vmId, int requestId, SurfacePreparedListener surfaceListener) {
        VmosProviderClient.getInstance().setSurfaceListener(vmId, requestId, surfaceListener);
    }

    public void removeSurfaceListeners(int vmId) {
        VmosProviderClient.getInstance().removeSurfaceListeners(vmId);
    }

    public boolean installApk(int vmId, File backupFile, @Nullable ProgressListener taskListener) {
        // Restores with force set to false; installApkWithOptions lets the caller choose force.
        return installer.restore(vmId, backupFile, false, taskListener);
    }

    public boolean installApkWithOptions(int vmId, File backupFile, boolean force, @Nullable ProgressListener taskListener) {
        return installer.restore(vmId, backupFile, force, taskListener);
    }

    public boolean installApkAsync(int vmId, File backupFile, @Nullable ProgressListener taskListener) {
        // Delegates to installer.backup with the same file and listener.
        return installer.backup(vmId, backupFile, taskListener);
    }

    public boolean installPluginWithCallback(int vmId, HookType type, File file, ProgressListener callback) {
        return PluginManager.getInstance().install(vmId, type, file, callback);
    }

    public boolean checkPlugin(int vmId, HookType type) {
        return PluginManager.getInstance().isInstalled(vmId, type);

    }

    public boolean installPlugin(int vmId, HookType type) {
        // Passes a null file to installPluginFromFile, which calls PluginManager.uninstall.
        return installPluginFromFile(vmId, type, null);
    }

    public boolean installPluginFromFile(int vmId, HookType type, File file) {
        return PluginManager.getInstance().uninstall(vmId, type, file);
    }

    public void installPackage(int vmId, String backupInfoJson) throws Exception {
        // Exceptions from restoreFromJson reach the caller, unlike the boolean-returning install
        // methods.
        installer.restoreFromJson(vmId, backupInfoJson);
    }

    @Deprecated
    public void stopVm(int vmId) {
        // Delegates to stopVmInternal, which only calls installer.markRestored; no server stop
        // call is made here.
        stopVmInternal(vmId);
    }

    @Deprecated
    public void clearEventListeners() {
        this.clearVmEventListeners();
    }

    /**
     * 杀死后台在运行的 VMEngine 进程
     */
    public void killVmProcesses() {
        try {
            List<Integer> pidList;
            // Lists and kills processes repeatedly until getProcessIds returns an empty list, so
            // processes that appear during a pass are caught in the next one.
            do {
                pidList = ProcessUtils.getProcessIds(AppContext2.getContext(), 1);
                if (!pidList.isEmpty()) {
                    for (Integer pid : pidList) {
                        android.os.Process.killProcess(pid);
                    }
                }
            } while (!pidList.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetVm(int vmId) {
        installer.markPending(vmId);
    }

    public void stopVmInternal(int vmId) {
        installer.markRestored(vmId);
    }

    public static class SingletonHolder {
        /**
         * INSTANCE is created when SingletonHolder is first initialized, which the JVM does once
         * and thread-safely.
         */
        public static final VmosManager INSTANCE = new VmosManager();

        public static VmosManager getInstance() {
            return SingletonHolder.INSTANCE;
        }

        private SingletonHolder() {
        }
    }
}
