package com.galtator.model;

import android.database.Cursor;

/**
 * A VM's state row. Status codes: 0 no VM, 1 not installed, 2 installing, 3 upgrading,
 * 4 starting, 5 running, 6 shutting down, 7 shut down, 8 ended abnormally.
 */
public class VMOSStateInfo {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_NOT_INSTALLED = 1;
    public static final int STATUS_INSTALLING = 2;
    public static final int STATUS_UPGRADING = 3;
    public static final int STATUS_STARTING = 4;
    public static final int STATUS_RUNNING = 5;
    public static final int STATUS_SHUTTING_DOWN = 6;
    public static final int STATUS_SHUTDOWN = 7;
    public static final int STATUS_ABORTED = 8;

    private static final String[] NAMES = {"none", "not_installed", "installing", "upgrading",
            "starting", "running", "shutting_down", "shutdown", "aborted"};

    private int vmId;
    private String uuid;
    private int status;

    public VMOSStateInfo() {
    }

    /** Reads the current row; columns that are missing keep their defaults. */
    public static VMOSStateInfo newInstance(Cursor cursor) {
        VMOSStateInfo info = new VMOSStateInfo();
        int index = cursor.getColumnIndex("vm_id");
        if (index >= 0) {
            info.vmId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("uuid");
        if (index >= 0) {
            info.uuid = cursor.getString(index);
        }
        index = cursor.getColumnIndex("status");
        if (index >= 0) {
            info.status = cursor.getInt(index);
        }
        return info;
    }

    public static boolean isRunning(int status) {
        return status == STATUS_RUNNING;
    }

    /** No VM runs and none is on its way up or down. */
    public static boolean isShutdown(int status) {
        return status <= STATUS_NOT_INSTALLED || status >= STATUS_SHUTDOWN;
    }

    public static String valueToString(int status) {
        return status >= 0 && status < NAMES.length ? NAMES[status] : String.valueOf(status);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "VMOSStateInfo{vmId=" + vmId + ", uuid=" + uuid + ", status=" + valueToString(status) + "}";
    }
}
