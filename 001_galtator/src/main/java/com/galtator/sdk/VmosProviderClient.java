/*
 * Holds this process's connection to the VM server and a cache of engine clients for each VM, and
 * routes server events to listeners. connectProvider calls a content provider to get the server
 * binder, registers an event listener under this process's name, and stores the server. getServer
 * reconnects on demand, waits up to about 3 seconds while a connect is in progress, and throws
 * NullPointerException if there is still no server. Server events arrive at onVmEvent.
 * Surface-ready events go to the VM's surface listeners on the main thread, and all other events
 * go to the event listeners on a worker thread or the main thread, depending on their type.
 */
package com.galtator.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.EngineMonitor;
import com.galtator.core.IVmEngine;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.provider.ProviderUris;
import com.galtator.provider.VmQueryHelper;
import com.galtator.sdk.interfaces.VmosInterface;
import com.galtator.sdk.listeners.SurfacePreparedListener;
import com.galtator.sdk.listeners.VmEventListener;
import com.galtator.server.EngineListener;
import com.galtator.server.IVMOSServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VmosProviderClient {
    /**
     * Created lazily in getInstance under a class lock, then reused for the rest of the process.
     */
    public static VmosProviderClient instance;

    /**
     * Set by initEngine; its callback reconnects whenever the server is not connected.
     */
    public EngineMonitor engine;

    public Class<? extends VmosInterface> interfaceClass;

    /**
     * True while connectProvider runs. Other callers use it to skip a second connect, and
     * getServer polls it to wait; volatile makes the change visible across threads.
     */
    public volatile boolean connecting = false;

    /**
     * Set only after the binder is obtained and the listener is registered, and never cleared
     * here; isServerConnected detects a dead binder through isReady.
     */
    public IVMOSServer serverClient;

    /**
     * engin client
     */
    public final SparseArray<VmEngineClient> vmClients = new SparseArray<>();

    /**
     * 虚拟机Surface创建相关监听
     */
    public final SparseArray<SparseArray<SurfacePreparedListener>> surfaceListeners = new SparseArray<>();

    /**
     * 虚拟机状态事件监听
     */
    public final List<VmEventListener> vmEventListeners = new CopyOnWriteArrayList<>();

    /**
     * 主线程Handler
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 事件线程Handler
     */
    public final Handler workHandler;

    private VmosProviderClient() {
        // Starts a dedicated HandlerThread for the event types that onVmEvent sends off the main
        // thread.
        HandlerThread thread = new HandlerThread("main-event-thread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public static VmosProviderClient getInstance() {
        if (instance == null) {
            synchronized (VmosProviderClient.class) {
                if (instance == null) {
                    instance = new VmosProviderClient();
                }
            }
        }
        return instance;
    }

    private void onEngineIntent(Context context, Intent intent) {
        // The intent's content is not read; any engine intent only triggers a reconnect when
        // needed.
        if (!isServerConnected()) {
            connectProvider();
        }
    }

    public void connectProvider() {
        // If a connect is already running, the method returns at once without waiting; getServer
        // is the method that waits.
        if (connecting) return;
        connecting = true;
        try {
            long start = SystemClock.uptimeMillis();
            Uri uri = ProviderUris.getUri(AppContext2.getContext());
            //connectProvider连接
            Bundle result = AppContext2.getContext().getContentResolver().call(uri, "connectProvider", null, null);
            // A null Bundle throws NullPointerException here, and a missing binder makes
            // asInterface return null; both cases end in the catch with serverClient unchanged.
            IBinder binder = result.getBinder("vmos_server_binder");
            IVMOSServer server = IVMOSServer.Stub.asInterface(binder);
            if (server == null) {
                throw new NullPointerException("connect provider failure");
            }
            // The listener is registered before serverClient is set, so events can reach onVmEvent
            // on a binder thread before getServer sees the connection.
            server.registerListener(AppContext2.getProcessName(), new EngineListener.Stub() {
                @Override
                public void onEngineEvent(int vmId, int type, int state, Bundle bundle) throws RemoteException {
                    onVmEvent(vmId, type, state, bundle);
                }
            });
            this.serverClient = server;
            Logger.log("connect provider cost %dms - %s", SystemClock.uptimeMillis() - start, Thread.currentThread().getName());
        } catch (Exception e) {
            Logger.error(e);
        }
        // Reset after the try, so callers waiting in getServer are released whether the connect
        // succeeded or failed.
        connecting = false;
    }

    /**
     * 清除Surface监听
     *
     * @param vmId 虚拟机ID
     */
    public void removeSurfaceListeners(int vmId) {
        surfaceListeners.remove(vmId);
    }

    /**
     * 获取虚拟机运行状态码
     *
     * @param vmId 虚拟机ID
     * @return 状态码，目录不存在时为1，无法从客户端获取时为0
     */
    public final int getVmStatusCode(int vmId) {
        // For example, VM 5 with no directory gives 1 without contacting the server; with a
        // directory but no reachable client, it gives 0.
        File file = EnvPaths.getVmDir(vmId);
        if (!file.exists()) {
            return 1;
        }
        VmEngineClient client = getClient(vmId, true);
        if (client != null) {
            return client.getStatus();
        }
        return 0;
    }

    /**
     * 获取虚拟机运行状态码，状态码为0时改为查询Provider
     *
     * @param vmId 虚拟机ID
     * @return 状态码
     */
    public int getVmStatusOrDefault(int vmId) {
        int vmStatus = getVmStatusCode(vmId);
        // Only 0 falls back to VmQueryHelper; the 1 for a missing directory is returned as it is.
        if (vmStatus == 0) {
            return VmQueryHelper.queryStatus(vmId);
        }
        return vmStatus;
    }

    /**
     * 如果没有创建虚拟机引擎，则尝试创建客户端
     *
     * @param vmId 虚拟机ID
     * @return 虚拟机引擎客户端
     */
    @Nullable
    public VmEngineClient findVmClient(int vmId) {
        try {
            VmEngineClient client = getClient(vmId, true);
            if (isClientValid(client)) {
                return client;
            }
            // The empty field array asks the server for info only to confirm the VM exists. If the
            // server is unreachable, this returns null and no client is created.
            VMOSInfo vmInfo = VmosManager.getInstance().getVmInfoFiltered(vmId, new String[]{});
            if (vmInfo == null) {
                Logger.log("没有找到对应虚拟机：" + vmId);
                return null;
            }
            // The new client replaces any stale entry for this id in vmClients.
            client = new VmEngineClient(vmId).start();
            vmClients.put(vmId, client);
            return client;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * 虚拟机Surface创建时回调到主线程
     *
     * @param vmId VMId
     */
    public final void notifySurfaceReady(int vmId) {
        VmEngineClient client = vmClients.get(vmId);
        SparseArray<SurfacePreparedListener> listeners = surfaceListeners.get(vmId);
        // Without a cached client or at least one listener, the event is dropped with a warning,
        // because listeners receive the client.
        if (client == null || listeners == null || listeners.size() <= 0) {
            Logger.warn("notify surface prepared error : vmId = " + vmId + ", client = " + client + ", listeners = " + listeners);
            return;
        }
        // The per-VM array is captured now, so requestId changes made to it before the post runs
        // are seen, but an array dropped by removeSurfaceListeners is still notified.
        mainHandler.post(() -> notifySurfacePreparedTask(listeners, vmId, client));
    }

    /**
     * 虚拟机SurfaceReady任务
     *
     * @param listeners 所有监听
     * @param vmId      VMId
     * @param client    VMClient
     */
    public static void notifySurfacePreparedTask(SparseArray<SurfacePreparedListener> listeners, int vmId, VmEngineClient client) {
        // Each listener has its own try, so one that throws does not stop the others.
        for (int i = 0; i < listeners.size(); i++) {
            SurfacePreparedListener listener = null;
            try {
                listener = listeners.valueAt(i);
                listener.onSurfacePrepared(vmId, client);
            } catch (Exception e) {
                Logger.warn("callback surface prepared listener error : listener = " + listener, e);
            }
        }
    }

    /**
     * Provider是否可用
     *
     * @return 是否可用
     */
    public final boolean isServerConnected() {
        try {
            // isReady is a remote call. Any exception from a dead binder counts as disconnected.
            return serverClient != null && serverClient.isReady();
        } catch (Exception ignored) {
        }
        return false;
    }

    public void setInterfaceClass(Class<? extends VmosInterface> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public boolean hasVmClient(int vmId) {
        // Checks only the cache, not whether the cached client is connected.
        return vmClients.indexOfKey(vmId) >= 0;
    }

    @Nullable
    public VMOSStateInfo getVmStateInfo(int vmId) {
        // A local status code replaces the provider's status, except 0, which means there was no
        // local answer.
        VMOSStateInfo vmStateInfo = VmQueryHelper.queryVmState(vmId);
        if (vmStateInfo != null) {
            int vmStatusCode = getVmStatusCode(vmId);
            if (vmStatusCode != 0) {
                vmStateInfo.setStatus(vmStatusCode);
            }
        }
        return vmStateInfo;
    }

    public void initEngine() {
        engine = EngineMonitor.register(AppContext2.getContext(), this::onEngineIntent);
    }

    public void onEngineConnected(int vmId, IVmEngine eng, VmEngineClient client) {
        Logger.log("VMOSProviderClient - %d onVMOSEngineConnected, engine = %s, %s", vmId, eng, Thread.currentThread().getName());
        try {
            // RemoteException is ignored silently, while any other failure, including getServer's
            // NullPointerException, is logged.
            getServer().connectEngine(vmId, eng);
        } catch (RemoteException ignored) {
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onEngineDisconnected(int vmId) {
        // Unknown ids return early, so a repeated disconnect notifies the server only once.
        if (vmClients.indexOfKey(vmId) < 0) {
            return;
        }
        vmClients.remove(vmId);
        Logger.log("VMOSProviderClient - %d onVMOSEngineDisconnected, %s", vmId, Thread.currentThread().getName());
        try {
            getServer().disconnectEngine(vmId);
        } catch (RemoteException ignored) {
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onVmEvent(int vmId, int type, int state, Bundle bundle) {
        // A surface-ready event counts only in its finished state; it goes to the surface
        // listeners and does not reach the general event listeners.
        if (VMOSEvent.STATE_FINISH == state && VMOSEvent.TYPE_SURFACE_PREPARED == type) {
            notifySurfaceReady(vmId);
            return;
        }
        // 这些事件类型在事件线程中分发，其余在主线程
        if (1011 == type
                || 1008 == type
                || 1014 == type
                || 1015 == type
                || VMOSEvent.TYPE_AUDIO_STREAM == type) {
            postVmEvent(workHandler, vmId, type, state, bundle);
        } else {
            postVmEvent(mainHandler, vmId, type, state, bundle);
        }
    }

    public void setSurfaceListener(int vmId, int requestId, SurfacePreparedListener surfaceListener) {
        SparseArray<SurfacePreparedListener> listeners = surfaceListeners.get(vmId);
        // A null listener removes the entry for requestId but keeps the VM's array, even when
        // empty; notifySurfaceReady treats size 0 as having no listeners.
        if (surfaceListener == null) {
            if (listeners != null) {
                listeners.remove(requestId);
            }
        } else {
            if (listeners == null) {
                listeners = new SparseArray<>();
                surfaceListeners.put(vmId, listeners);
            }
            // Registering the same requestId again replaces the earlier listener.
            listeners.put(requestId, surfaceListener);
        }
    }

    /**
     * 触发虚拟机事件
     *
     * @param handler 事件线程
     * @param vmId    VMId
     * @param type    事件类型
     * @param state   事件状态
     * @param bundle  附加参数
     */
    public final void postVmEvent(Handler handler, int vmId, int type, int state, Bundle bundle) {
        // Events are dropped, not queued, when no listener is registered at posting time, so a
        // listener added later never sees them.
        if (vmEventListeners.isEmpty()) return;
        handler.post(() -> dispatchVmEvent(vmId, type, state, bundle));
    }

    /**
     * 虚拟机事件调度
     *
     * @param vmId   VMId
     * @param type   事件类型
     * @param state  事件状态
     * @param bundle 附加参数
     */
    private void dispatchVmEvent(int vmId, int type, int state, Bundle bundle) {
        // A listener that throws is logged with its index and event values, and the loop continues
        // with the next one.
        for (int i = 0; i < vmEventListeners.size(); i++) {
            try {
                VmEventListener listener = vmEventListeners.get(i);
                listener.onEvent(vmId, type, state, bundle);
            } catch (Exception e) {
                Logger.warn("callback vm event error : index = " + i + ", vmId = " + vmId
                        + ", type = " + type + ", state = " + state, e);
            }
        }
    }

    /**
     * 添加虚拟机事件监听
     *
     * @param listener 监听器
     */
    public void addVmEventListener(VmEventListener listener) {
        // Adding the same listener twice delivers each event to it twice; removeVmEventListener
        // removes only one occurrence.
        vmEventListeners.add(listener);
    }

    /**
     * 移除虚拟机事件监听
     *
     * @param listener 监听器
     */
    public void removeVmEventListener(VmEventListener listener) {
        vmEventListeners.remove(listener);
    }

    /**
     * 清除虚拟机事件监听
     */
    public void clearVmEventListeners() {
        vmEventListeners.clear();
    }

    /**
     * 获取虚拟机引擎客户端，没有则自动创建
     *
     * @param vmId 引擎ID
     * @return 引擎客户端
     */
    @Nullable
    public VmEngineClient getVmClient(int vmId) {
        VmEngineClient client;
        try {
            client = getClient(vmId, true);
            if (!isClientValid(client)) {
                // Unlike findVmClient, a client is started even when the server has no info for
                // this VM; the new one replaces any stale entry.
                client = new VmEngineClient(vmId).start();
                vmClients.put(vmId, client);
            }
            return client;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Nullable
    public VmEngineClient getClient(int vmId, boolean checkServer) {
        VmEngineClient client = vmClients.get(vmId);
        try {
            // With true, getServer may connect and wait, and it throws when it cannot connect; the
            // catch then returns the cached client, which may be disconnected. With false, a null
            // serverClient skips the lookup.
            IVMOSServer provider = checkServer ? getServer() : this.serverClient;
            if (!isClientValid(client) && provider != null) {
                IVmEngine engine = provider.getEngine(vmId);
                if (engine != null) {
                    // Wraps the engine the server already holds instead of starting a new client.
                    client = new VmEngineClient(vmId, engine);
                    vmClients.put(vmId, client);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result may be null, or a cached client that is not connected; callers check it with
        // isClientValid.
        return client;
    }

    /**
     * 客户端是否可用
     */
    public final boolean isClientValid(VmEngineClient client) {
        return client != null && client.isConnected();
    }

    @NonNull
    public IVMOSServer getServer() {
        long start = SystemClock.uptimeMillis();
        // For example, if the server is unconnected and idle, this thread connects synchronously,
        // so connecting is false again and the wait loop is skipped.
        if (!isServerConnected()) {
            if (!connecting) {
                connectProvider();
            }
            // Another thread may have begun connecting after the check above: its connection is awaited.
            if (connecting) {
                while (true) {
                    try {
                        while (connecting) {
                            // The 3000 ms limit counts from entry, including any time already
                            // spent in connectProvider.
                            if (SystemClock.uptimeMillis() - start >= 3000) {
                                //超时3秒
                                break;
                            }
                            Thread.sleep(1);
                        }
                        // The outer loop repeats only when the sleep is interrupted, and then
                        // resumes the same timed wait.
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The field is read once into a local, so the null check and the return use the same
        // reference.
        IVMOSServer serverClient = this.serverClient;
        if (serverClient != null) {
            return serverClient;
        }
        // VmosManager's query methods catch this NullPointerException and treat it as "not
        // connected".
        throw new NullPointerException("provider client not connected (" + (SystemClock.uptimeMillis() - start) + "ms)");
    }


    public Class<? extends VmosInterface> getInterfaceClass(int vmId) {
        // vmId is ignored; the same class is returned for every VM.
        return interfaceClass;
    }
}
