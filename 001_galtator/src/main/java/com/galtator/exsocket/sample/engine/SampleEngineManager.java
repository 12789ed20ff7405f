package com.galtator.exsocket.sample.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineInterface;
import com.galtator.exsocket.engine.EngineConnectionListener;
import com.galtator.exsocket.utils.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts and binds the engine service (ExEngineService), keeps its binder for EngineClient, tells the
 * connection listeners, and registers each VM's EngineDataCallback with the service.
 */
public class SampleEngineManager {
    private static final SampleEngineManager INSTANCE = new SampleEngineManager();
    public final List<EngineConnectionListener> listeners = new CopyOnWriteArrayList<>();
    public final Set<Integer> romsWithResults = ConcurrentHashMap.newKeySet();
    public Context context;
    public volatile EngineInterface engine;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            engine = EngineInterface.EngineStub.asInterface(service);
            romsWithResults.clear();
            for (EngineConnectionListener listener : listeners) {
                listener.onEngineConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            engine = null;
            for (EngineConnectionListener listener : listeners) {
                listener.onEngineDisconnected();
            }
        }
    };

    public static SampleEngineManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public EngineInterface getEngine() {
        return engine;
    }

    public void startService(Class<?> service) {
        context.startService(new Intent(context, service));
    }

    public void bindService(Class<?> service) {
        context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
    }

    public void addEngineListener(EngineConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeEngineListener(EngineConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Registers a VM's callback, and EngineClient's results for the VM's answers. */
    public void registerEngine(int romId, EngineDataCallback callback) {
        try {
            EngineInterface e = engine;
            if (e != null) {
                e.registerEngineDataCallback(romId, callback);
                if (romsWithResults.add(romId)) {
                    e.registerEngineDataCallback(romId, EngineClient.getInstance().results);
                }
            }
        } catch (RemoteException ex) {
            LogUtils.error("exvmoseng", "registerEngine " + romId + ": " + ex);
        }
    }

    public void unregisterEngine(int romId, EngineDataCallback callback) {
        try {
            EngineInterface e = engine;
            if (e != null) {
                e.unregisterEngineDataCallback(romId, callback);
                if (romsWithResults.remove(romId)) {
                    e.unregisterEngineDataCallback(romId, EngineClient.getInstance().results);
                }
            }
        } catch (RemoteException ex) {
            LogUtils.error("exvmoseng", "unregisterEngine " + romId + ": " + ex);
        }
    }

    public void shutdown() {
        if (engine != null) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
            connection.onServiceDisconnected(null);
        }
        romsWithResults.clear();
    }
}
