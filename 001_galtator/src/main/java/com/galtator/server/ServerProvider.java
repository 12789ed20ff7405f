/*
 * Implements the IVMOSServer binder interface and also acts as the logic behind a ContentProvider,
 * which passes itself into onCreate, query, update, delete and handleCall. The binder methods
 * forward to one shared VMOSEngineManager that keeps state per vm id. The table methods map the
 * URI to a table through ProviderUris and run against VMManager's SQLite database. Clients obtain
 * this binder by calling handleCall with connectProvider. Engines register either through
 * connectEngine on that binder or by passing their binder in a connectEngine call bundle. onCreate
 * initialises AppContext2 and VMOSCore with the provider's context.
 */
package com.galtator.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.IVmEngine;
import com.galtator.core.VMOSCore;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.provider.ProviderUris;
import com.galtator.sdk.AppContext2;

import java.util.Arrays;
import java.util.List;

public class ServerProvider extends IVMOSServer.Stub {

    /**
     * A single manager serves both the binder calls and handleCall, so an engine connected by
     * either route lands in the same per-vm arrays.
     */
    public final VMOSEngineManager manager = new VMOSEngineManager();

    @Override
    public List<VMOSInfo> listVMOSInfos(int type, String[] columns) throws RemoteException {
        return manager.listVMOSInfos(type, columns);
    }

    @Override
    public void connectEngine(int vmId, IVmEngine engine) throws RemoteException {
        manager.connectEngine(vmId, engine);
    }

    /**
     * Dispatches on the method string. connectProvider returns this object under
     * vmos_server_binder, and getEngineCallback returns the manager's per-vm callback stub under
     * engine_callback_binder. connectEngine, an unknown method, or getEngineCallback with a null
     * extra all return null.
     */
    @Nullable
    public Bundle handleCall(@NonNull String method, @Nullable String arg, @Nullable Bundle extra) {
        Logger.info(String.format("VMOSServerProvider call %s %s", method, arg));
        if ("connectProvider".equals(method)) {
            Bundle bundle = new Bundle();
            bundle.putBinder("vmos_server_binder", this);
            return bundle;
        } else if ("connectEngine".equals(method)) {
            connectEngineFromBundle(extra);
        } else if ("getEngineCallback".equals(method) && extra != null) {
            // Bundle.getInt gives 0 when vm_id is absent, so a bundle without that key asks for
            // the callback of vm 0.
            int vmId = extra.getInt("vm_id");
            Bundle bundle = new Bundle();
            bundle.putBinder("engine_callback_binder", manager.getCallback(vmId));
            return bundle;
        }
        return null;
    }

    public boolean onCreate(ContentProvider contentProvider) {
        Context context = contentProvider.getContext();
        AppContext2.init(context);
        VMOSCore.init(context);
        Log.d("zeus", "VMOSServerProvider onCreate");
        return true;
    }

    public int update(ContentProvider contentProvider, @NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] args) {
        Logger.info("provider update : " + uri + ", " + contentValues + ", " + selection + ", " + Arrays.toString(args));
        // The URI is resolved to a table name, and the update runs there with the caller's
        // selection; the return value is SQLiteDatabase's affected-row count.
        String table = ProviderUris.tableForUri(contentProvider.getContext(), uri);
        return VMManager.getInstance().getDatabase().update(table, contentValues, selection, args);
    }

    /**
     * Expects the engine binder under vmos_engine_binder and the id under vm_id. A null bundle or
     * a missing binder is ignored, and any exception while unpacking is printed rather than thrown
     * back.
     */
    public final void connectEngineFromBundle(@Nullable Bundle extra) {
        if (extra != null) {
            try {
                IBinder binder = extra.getBinder("vmos_engine_binder");
                if (binder != null) {
                    connectEngine(extra.getInt("vm_id"), IVmEngine.Stub.asInterface(binder));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Cursor query(ContentProvider contentProvider, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] args, @Nullable String sort) {
        try {
            Logger.info("provider query : " + uri + ", " + Arrays.toString(projection) + ", " + selection + ", " + Arrays.toString(args) + ", " + sort);
            Context context = contentProvider.getContext();
            int uriCode = ProviderUris.matchUri(context, uri);
            if (3 == uriCode) {
                // vm rows joined with their state rows
                SQLiteQueryBuilder build = new SQLiteQueryBuilder();
                // A left join keeps vm rows that have no matching vm_state row, giving null state
                // columns instead of dropping the vm.
                build.setTables("vm left join vm_state ON vm.uuid = vm_state.uuid");
                return build.query(VMManager.getInstance().getDatabase(), projection, selection, args, null, null, sort);
            }
            // Any other matched code maps to a single table. Any failure, including the URI
            // lookup, is logged and yields a null cursor instead of an exception.
            String table = ProviderUris.tableForCode(uriCode);
            return VMManager.getInstance().getDatabase().query(table, projection, selection, args, null, null, sort);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public int delete(ContentProvider contentProvider, @NonNull Uri uri, @Nullable String selection, @Nullable String[] args) {
        // This uses the same URI-to-table mapping as update but has no try/catch, so lookup or SQL
        // errors reach the provider's caller.
        final String table = ProviderUris.tableForUri(contentProvider.getContext(), uri);
        return VMManager.getInstance().getDatabase().delete(table, selection, args);
    }

    @Override
    public int getRunningCount() throws RemoteException {
        // Returns the manager's first-vm lookup, which is -1 when VMManager finds none.
        return manager.getFirstVmId();
    }

    @Override
    public VMOSInfo getVMOSInfo(int vmId) throws RemoteException {
        return manager.findVMOSInfo(vmId);
    }

    @Override
    public boolean isReady() throws RemoteException {
        return true;
    }

    @Override
    public IVmEngine getEngine(int vmId) throws RemoteException {
        return manager.getEngine(vmId);
    }

    @Override
    public void registerListener(String packageName, EngineListener listener) throws RemoteException {
        manager.addListener(packageName, listener);
    }

    @Override
    public int getVmId(int vmId) throws RemoteException {
        return manager.getVmId(vmId);
    }

    @Override
    public boolean cleanVMFiles(int vmId) throws RemoteException {
        return manager.cleanVMFiles(vmId);
    }

    @Override
    public void disconnectEngine(int vmId) throws RemoteException {
        manager.disconnectEngine(vmId);
    }

    @Override
    public boolean stopVm(int vmId) throws RemoteException {
        IVmEngine engine = manager.getEngine(vmId);
        // getEngine also returns null for a dead binder, so a missing or dead engine gives false
        // without any remote call.
        if (engine == null) {
            return false;
        }
        // the engine's shutdown (VmEngineBinder.isAudioEnabled -> VmController.shutdown)
        return engine.isAudioEnabled();
    }

    @Override
    public VMOSInfo getVMOSInfoWithFields(int vmId, String[] fields) throws RemoteException {
        return manager.getVMOSInfo(vmId, fields);
    }
}
