/*
 * A Parcelable record of one VM process. It is built from a ProcessUtils entry, taking the entry's
 * pid and name, and pss is assigned later through the public field. The parcel holds pid, name and
 * pss in that order.
 */
package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.utils.ProcessUtils;

/** A process of the VM with its memory use (pss, bytes). */
public class ProcessInfo implements Parcelable {
    public int pid;
    public String processName;
    public long pss;

    /**
     * pss is not set here and stays 0 until assigned.
     */
    public ProcessInfo(ProcessUtils.ProcessEntry entry) {
        this.pid = entry.pid;
        this.processName = entry.name;
    }

    /**
     * Must read the values in the same order that writeToParcel writes them.
     */
    protected ProcessInfo(Parcel in) {
        pid = in.readInt();
        processName = in.readString();
        pss = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeString(processName);
        dest.writeLong(pss);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds objects from a parcel.
     */
    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
