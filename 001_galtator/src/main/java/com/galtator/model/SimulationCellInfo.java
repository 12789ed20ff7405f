/*
 * A Parcelable value for one cell's identifiers. The constructor sets every field, and they are
 * read back through getters. The parcel carries each value as an int except cid, which is written
 * and read as a long in the same position.
 */
package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A mobile cell the VM reports as seen. */
public class SimulationCellInfo implements Parcelable {
    private int mcc;
    private int mnc;
    private int lac;
    /**
     * cid is a long. Writing or reading it as an int would shift pci to the wrong bytes.
     */
    private long cid;
    private int pci;

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public int getLac() {
        return lac;
    }

    public long getCid() {
        return cid;
    }

    public int getPci() {
        return pci;
    }

    public SimulationCellInfo(int mcc, int mnc, int lac, long cid, int pci) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.pci = pci;
    }

    /**
     * Must read in the same order that writeToParcel writes: mcc, mnc, lac, cid, pci. Any mismatch
     * corrupts every value after it.
     */
    protected SimulationCellInfo(Parcel in) {
        mcc = in.readInt();
        mnc = in.readInt();
        lac = in.readInt();
        cid = in.readLong();
        pci = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mcc);
        dest.writeInt(mnc);
        dest.writeInt(lac);
        dest.writeLong(cid);
        dest.writeInt(pci);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so 0.
        return 0;
    }

    public static final Creator<SimulationCellInfo> CREATOR = new Creator<SimulationCellInfo>() {
        @Override
        public SimulationCellInfo createFromParcel(Parcel in) {
            return new SimulationCellInfo(in);
        }

        @Override
        public SimulationCellInfo[] newArray(int size) {
            return new SimulationCellInfo[size];
        }
    };
}
