/*
 * The database opens lazily: the first getDatabase call runs onCreate, which makes both tables and
 * the default VM. Every read goes through queryJoined and toInfo, and updates and deletes reach
 * vm_state through a uuid subquery on vm, so the two tables stay linked only by uuid.
 */
package com.galtator.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtator.model.RomInfo;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The server's store of VMs (database vmos.db in the server process): table vm holds each VM
 * (vm_id, uuid, type, rom/env/property info as JSON), table vm_state its status, joined by uuid.
 * The app's VM (vm_id 1, type 1, not installed) is created with the database.
 */
public class VMManager {
    public static final int DEFAULT_VM_ID = 1;

    /**
     * Version 1 with an empty onUpgrade: changing the schema needs a higher version and an
     * onUpgrade body, or existing databases keep the old tables.
     */
    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(AppContext2.getContext(), "vmos.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE vm (id INTEGER PRIMARY KEY AUTOINCREMENT, vm_id INTEGER UNIQUE, uuid TEXT UNIQUE,"
                    + " type INTEGER DEFAULT 1, rom_info TEXT, env_info TEXT, default_env_info TEXT, property_info TEXT)");
            db.execSQL("CREATE TABLE vm_state (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, status INTEGER DEFAULT 1)");
            // This random uuid is the only link between the vm row and its vm_state row.
            String uuid = UUID.randomUUID().toString();
            ContentValues vm = new ContentValues();
            // type takes its column default of 1; the info columns stay null until written.
            vm.put("vm_id", DEFAULT_VM_ID);
            vm.put("uuid", uuid);
            db.insert("vm", null, vm);
            ContentValues state = new ContentValues();
            state.put("uuid", uuid);
            state.put("status", VMOSStateInfo.STATUS_NOT_INSTALLED);
            db.insert("vm_state", null, state);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile VMManager instance;

    public static VMManager getInstance() {
        if (instance == null) {
            synchronized (VMManager.class) {
                if (instance == null) {
                    instance = new VMManager();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Used for reads as well as writes; the first call may create the database file.
        return helper.getWritableDatabase();
    }

    /** VMs of the given type (every VM for null), by vm_id; columns limits what is read. */
    public List<VMOSInfo> listVMOSInfos(Integer type, String[] columns) {
        List<VMOSInfo> list = new ArrayList<>();
        // A null type leaves out both the WHERE clause and its arguments.
        String selection = type == null ? null : "vm.type = ?";
        String[] args = type == null ? null : new String[]{String.valueOf(type)};
        try (Cursor cursor = queryJoined(selection, args)) {
            while (cursor.moveToNext()) {
                list.add(toInfo(cursor, columns));
            }
        }
        return list;
    }

    /** Null when there is no such VM. */
    public VMOSInfo getVMOSInfo(int vmId, String[] columns) {
        try (Cursor cursor = queryJoined("vm.vm_id = ?", new String[]{String.valueOf(vmId)})) {
            return cursor.moveToFirst() ? toInfo(cursor, columns) : null;
        }
    }

    /** vm_id of the first VM whose columns hold the given values (of the first VM for null). */
    public Integer findVmId(ContentValues params) {
        // Builds one "key = ?" per entry, joined by AND; keys go straight into the SQL, so they
        // must be column names of table vm. Example: {type=1, uuid=u} gives "type = ? AND uuid =
        // ?" with args ["1", "u"].
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (params != null) {
            for (String key : params.keySet()) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                selection.append(key).append(" = ?");
                args.add(params.getAsString(key));
            }
        }
        // With no params the selection is null and the args array empty; ordering by vm_id makes
        // the first row the lowest vm_id.
        try (Cursor cursor = getDatabase().query("vm", new String[]{"vm_id"}, selection.length() == 0 ? null : selection.toString(),
                args.toArray(new String[0]), null, null, "vm_id")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    /** The stored status, null when there is no such VM. */
    public Integer getStatus(int vmId) {
        try (Cursor cursor = queryJoined("vm.vm_id = ?", new String[]{String.valueOf(vmId)})) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("status")) : null;
        }
    }

    public void updateStatus(int vmId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The subquery maps vm_id to its uuid; an unknown vm_id updates no row and reports
        // nothing.
        getDatabase().update("vm_state", values, "uuid = (SELECT uuid FROM vm WHERE vm_id = ?)", new String[]{String.valueOf(vmId)});
    }

    public void onBootCompleted(int vmId) {
        updateStatus(vmId, VMOSStateInfo.STATUS_RUNNING);
    }

    public void onShutdownCompleted(int vmId) {
        updateStatus(vmId, VMOSStateInfo.STATUS_SHUTDOWN);
    }

    /** Removes the VM's rows; false when there was no such VM. */
    public boolean deleteVM(int vmId) {
        SQLiteDatabase db = getDatabase();
        String[] args = {String.valueOf(vmId)};
        // vm_state goes first because its subquery still needs the vm row; in the other order the
        // state row would be left behind.
        db.delete("vm_state", "uuid = (SELECT uuid FROM vm WHERE vm_id = ?)", args);
        return db.delete("vm", "vm_id = ?", args) > 0;
    }

    private Cursor queryJoined(String selection, String[] args) {
        // The LEFT JOIN keeps VMs without a state row (status null); toInfo relies on this column
        // order, 0 to 3.
        return getDatabase().rawQuery("SELECT vm.vm_id, vm.uuid, vm.rom_info, vm_state.status FROM vm LEFT JOIN vm_state ON vm.uuid = vm_state.uuid"
                + (selection == null ? "" : " WHERE " + selection) + " ORDER BY vm.vm_id", args);
    }

    private static VMOSInfo toInfo(Cursor cursor, String[] columns) {
        // rom_info JSON is parsed only when asked for; otherwise romInfo is null.
        RomInfo romInfo = wants(columns, "rom_info") ? JsonUtils.fromJson(cursor.getString(2), RomInfo.class) : null;
        // A missing state row gives status 0.
        return new VMOSInfo(cursor.getInt(0), cursor.getString(1), cursor.isNull(3) ? 0 : cursor.getInt(3), romInfo);
    }

    /** A null column list reads everything. */
    private static boolean wants(String[] columns, String column) {
        // Example: columns {"rom_info"} makes wants(columns, "rom_info") true and any other column
        // false.
        if (columns == null) {
            return true;
        }
        for (String c : columns) {
            if (column.equals(c)) {
                return true;
            }
        }
        return false;
    }
}
