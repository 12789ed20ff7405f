/*
 * Tracks engine binders, engine process ids and event callbacks in SparseArrays keyed by vm id,
 * plus listener binders keyed by package name, and turns engine events into VMManager state
 * changes and process cleanup. An engine registers through connectEngine and reports events
 * through the stub from getCallback. Each event first passes through handleEvent, which updates
 * VMManager and may kill processes, and then, unless it is a completed shutdown, goes to every
 * registered listener. disconnectEngine clears a vm from all three per-vm arrays and, depending on
 * its stored status, synthesises events through the same path.
 */
package com.galtator.server;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.BootTimeRecorder;
import com.galtator.core.IVmEngine;
import com.galtator.core.VMOSEngineService;
import com.galtator.core.utils.NativeUtil;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProcessUtils;
import com.galtator.utils.SerializeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VMOSEngineManager {

    /**
     * Only getEngine filters by binder liveness. killResidualProcesses walks every entry, dead or
     * not, and disconnectEngine is the only place entries are removed.
     */
    public final SparseArray<IVmEngine> engines = new SparseArray<>();
    /**
     * Filled only from TYPE_ENGINE_STARTED events that carry vm_pid, and read only by
     * disconnectEngine to attach the pid to the abnormal-exit event.
     */
    public final SparseArray<Integer> enginePids = new SparseArray<>();
    /**
     * LinkedHashMap notifies listeners in registration order. Registering the same package again
     * replaces its earlier listener in place.
     */
    public final Map<String, EngineListener> listeners = new LinkedHashMap<>();
    /**
     * Cached so that repeated getCallback calls for one vm return the same stub until
     * disconnectEngine removes it.
     */
    public final SparseArray<VMOSEngineService.Stub> callbacks = new SparseArray<>();

    @NonNull
    public List<VMOSInfo> listVMOSInfos(int type, String[] columns) {
        // A type of 0 or below is passed to VMManager as null.
        return VMManager.getInstance().listVMOSInfos(type > 0 ? type : null, columns);
    }

    public IVmEngine getEngine(int vmId) {
        IVmEngine engine = engines.get(vmId);
        if (engine != null) {
            try {
                // A stored binder whose process has died, or whose check throws, yields null but
                // stays in the array.
                if (engine.asBinder().isBinderAlive()) {
                    return engine;
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    public boolean cleanVMFiles(int vmId) {
        try {
            BootTimeRecorder.clearBootTimes(vmId);
        } catch (Exception e) {
            Logger.error(e);
        }
        // If deleteVM returns false, no directory is touched and the result stays true. A failure
        // to clear boot times above is only logged.
        boolean res = true;
        try {
            VMManager manager = VMManager.getInstance();
            if (manager.deleteVM(vmId)) {
                File[] files = new File[]{
                        EnvPaths.getVmDir(vmId),
                        EnvPaths.getVmDataDir(vmId),
                        EnvPaths.getVmConfigDir(vmId),
                        EnvPaths.getVmLogDir(vmId),
                        EnvPaths.getVmCacheDir(vmId),
                        EnvPaths.getVmTempDir(vmId),
                        EnvPaths.getVmImageDir(vmId),
                };
                for (File file : files) {
                    FileUtils.deleteFile(file);
                    // Success is judged by existence after deletion, so one surviving directory
                    // makes the result false while the remaining directories are still attempted.
                    if (file.exists()) {
                        res = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            res = false;
        }
        return res;
    }

    public void disconnectEngine(int vmId) {
        Logger.info("disconnectVMOSEngine " + vmId);
        // The pid is read before the arrays are cleared because the abnormal-exit event below
        // needs it.
        Integer pid = enginePids.get(vmId);

        // The engine is removed before any event is sent. The abnormal-exit path ends in
        // killResidualProcesses, which kills leftovers only when every remaining engine reports
        // shutdown, and this vm's engine must no longer be counted.
        engines.remove(vmId);
        enginePids.remove(vmId);
        callbacks.remove(vmId);
        Integer state = VMManager.getInstance().getStatus(vmId);
        if (state != null) {
            if (VMOSStateInfo.STATUS_INSTALLING == state) {
                Bundle bundle = new Bundle();
                bundle.putInt("status", VMOSStateInfo.STATUS_NOT_INSTALLED);
                notifyListeners(vmId, VMOSEvent.TYPE_STATUS, VMOSEvent.STATE_FINISH, bundle);
            } else if (VMOSStateInfo.STATUS_UPGRADING == state || VMOSStateInfo.STATUS_STARTING == state || VMOSStateInfo.STATUS_RUNNING == state) {
                Bundle bundle = new Bundle();
                bundle.putInt("status", VMOSStateInfo.STATUS_ABORTED);
                notifyListeners(vmId, VMOSEvent.TYPE_STATUS, VMOSEvent.STATE_FINISH, bundle);
                final Bundle event = new Bundle();
                if (pid != null) {
                    event.putInt("vm_pid", pid);
                }
                notifyListeners(vmId, VMOSEvent.TYPE_ABNORMAL_EXIT, VMOSEvent.STATE_FINISH, event);
            }
        }
    }

    public void addListener(String pkg, EngineListener listener) {
        synchronized (listeners) {
            listeners.put(pkg, listener);
        }
    }

    public int getFirstVmId() {
        Integer vmId = VMManager.getInstance().findVmId(null);
        // Maps a missing result to -1.
        return vmId == null ? -1 : vmId;
    }

    public int getVmId(int vmId) {
        VMOSInfo info = findVMOSInfo(vmId);
        // Serialises the info only to log its byte size, and only when debug logging is on.
        if (info != null && Logger.isDebugEnabled()) {
            Logger.info("VMOSInfo.length: " + SerializeUtils.toBytes(info).length);
        }
        return info == null ? -1 : info.getVmId();
    }

    public VMOSEngineService.Stub getCallback(final int vmId) {
        VMOSEngineService.Stub callback = callbacks.get(vmId);
        if (callback == null) {
            // onEvent routes into notifyListeners for the captured vm id, and ping answers true.
            callback = new VMOSEngineService.Stub() {

                @Override
                public void onEvent(int type, int module, Bundle params) throws RemoteException {
                    VMOSEngineManager.notifyEvent(VMOSEngineManager.this, vmId, type, module, params);
                }

                @Override
                public boolean ping() throws RemoteException {
                    return true;
                }
            };
            callbacks.put(vmId, callback);
        }
        return callback;
    }

    public final void notifyListeners(int vmId, int type, int module, Bundle params) {
        // A true result, which happens only for TYPE_SHUTDOWN_COMPLETED, stops the event here, so
        // listeners never see completed shutdowns.
        if (handleEvent(vmId, type, module, params)) {
            return;
        }
        // binder threads register listeners while events are sent; EngineListener is oneway
        synchronized (listeners) {
            for (Map.Entry<String, EngineListener> listener : listeners.entrySet()) {
                try {
                    listener.getValue().onEngineEvent(vmId, type, module, params);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void shutdownProcess(Bundle bundle) {
        // Without a positive vm_pid nothing is killed directly, but the residual cleanup at the
        // end still runs.
        if (bundle.containsKey("vm_pid")) {
            int pid = bundle.getInt("vm_pid");
            if (pid > 0) {
                // Children are listed before the parent is killed, because on Linux orphans are
                // reparented and a later listing could miss them.
                List<ProcessUtils.ProcessEntry> children = ProcessUtils.getChildProcesses(pid);
                List<Integer> killed = new ArrayList<>();
                NativeUtil.killPid(pid);
                killed.add(pid);
                for (int i = 0; i < children.size(); i++) {
                    ProcessUtils.ProcessEntry child = children.get(i);
                    NativeUtil.killPid(child.pid);
                    killed.add(child.pid);
                }
                Logger.info("清理异常关机进程 " + killed);
                try {
                    // Waits 100 ms after the kills before residual cleanup; an interrupt is
                    // ignored.
                    Thread.sleep(100);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        killResidualProcesses();
    }

    public final boolean handleEvent(int vmId, int type, int module, Bundle params) {
        // Only STATE_FINISH events are acted on; all others pass straight through to the
        // listeners.
        if (VMOSEvent.STATE_FINISH == module) {
            if (VMOSEvent.TYPE_SHUTDOWN_COMPLETED == type) {
                VMManager.getInstance().onShutdownCompleted(vmId);
                return true;
            } else if (VMOSEvent.TYPE_STATUS == type) {
                // getInt gives 0 for a missing status, and non-positive values are never written
                // to VMManager.
                int state = params.getInt("status");
                if (state > 0) {
                    VMManager.getInstance().updateStatus(vmId, state);
                }
            } else if (VMOSEvent.TYPE_START == type) {
                VMManager.getInstance().onBootCompleted(vmId);
            } else if (VMOSEvent.TYPE_SHUTDOWN == type) {
                killResidualProcesses();
            } else if (VMOSEvent.TYPE_ABNORMAL_EXIT == type) {
                shutdownProcess(params);
            } else if (VMOSEvent.TYPE_ENGINE_STARTED == type) {
                if (params.containsKey("vm_pid")) {
                    // Stores the engine process id so a later disconnect can report it in the
                    // abnormal-exit event.
                    enginePids.put(vmId, params.getInt("vm_pid"));
                }
            }
        }
        return false;
    }

    public final int findVmIdInDb(int uniqueId) {
        ContentValues params = new ContentValues();
        params.put("vm_id", uniqueId);
        Integer res = VMManager.getInstance().findVmId(params);
        return res == null ? -1 : res;
    }

    @Nullable
    public VMOSInfo findVMOSInfo(int vmId) {
        VMOSInfo vmosInfo = VMManager.getInstance().getVMOSInfo(vmId, null);
        if (vmosInfo == null) {
            // When no info matches the id directly, the id is looked up as a vm_id column value.
            // Only a non-negative result from findVmIdInDb triggers the second fetch; otherwise
            // null is returned.
            int realVmId = findVmIdInDb(vmId);
            if (realVmId >= 0) {
                vmosInfo = VMManager.getInstance().getVMOSInfo(realVmId, null);
            }
        }
        return vmosInfo;
    }

    @Nullable
    public VMOSInfo getVMOSInfo(int vmId, String[] cols) {
        return VMManager.getInstance().getVMOSInfo(vmId, cols);
    }

    public void connectEngine(int vmId, IVmEngine engine) {
        Logger.infof("connectVMOSEngine %d -> %s", vmId, engine);
        engines.put(vmId, engine);
    }

    public static void notifyEvent(VMOSEngineManager manager, int vmId, int type, int module, Bundle params) {
        manager.notifyListeners(vmId, type, module, params);
    }

    public final void killResidualProcesses() {
        try {
            // leftover processes are only killed once every connected engine is shut down
            boolean allShutdown = true;
            // An engine whose state query throws, such as one with a dead binder, does not block
            // the cleanup. With no engines at all, the kill proceeds at once.
            if (engines.size() > 0) {
                for (int i = 0; i < engines.size(); i++) {
                    try {
                        int state = engines.valueAt(i).getEngineState();
                        if (!VMOSStateInfo.isShutdown(state)) {
                            allShutdown = false;
                            break;
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
            if (allShutdown) {
                List<Integer> killed = new ArrayList<>();
                // Each entry ProcessUtils.getChildProcesses returns for pid 1 is killed and
                // logged. Errors anywhere in this method are logged as warnings rather than
                // thrown.
                List<ProcessUtils.ProcessEntry> children = ProcessUtils.getChildProcesses(1);
                for (int i = 0; i < children.size(); i++) {
                    ProcessUtils.ProcessEntry child = children.get(i);
                    NativeUtil.killPid(child.pid);
                    killed.add(child.pid);
                }
                if (!killed.isEmpty()) {
                    Logger.info("清理残留进程 " + killed);
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
    }
}
