/*
 * A Parcelable entry for one VM, holding its id, uuid, status and ROM description. The RomInfo
 * travels as a JSON string: JsonUtils.toJson writes it and JsonUtils.fromJson reads it back, and
 * null is written when there is none. status and uuid are exposed only through toString, which
 * leaves romInfo out.
 */
package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.utils.JsonUtils;

/** One VM as the server's store lists it. */
public class VMOSInfo implements Parcelable {
    private int vmId;
    private String uuid;
    private int status;
    private RomInfo romInfo;

    public VMOSInfo(int vmId, String uuid, int status, RomInfo romInfo) {
        this.vmId = vmId;
        this.uuid = uuid;
        this.status = status;
        this.romInfo = romInfo;
    }

    public int getVmId() {
        return vmId;
    }

    public RomInfo getRomInfo() {
        return romInfo;
    }

    @Override
    public String toString() {
        return "VMOSInfo{vmId=" + vmId + ", uuid=" + uuid + ", status=" + status + "}";
    }

    /**
     * Reads in the same order that writeToParcel writes, then rebuilds the RomInfo from its JSON
     * text.
     */
    protected VMOSInfo(Parcel in) {
        vmId = in.readInt();
        uuid = in.readString();
        status = in.readInt();
        romInfo = JsonUtils.fromJson(in.readString(), RomInfo.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vmId);
        dest.writeString(uuid);
        dest.writeInt(status);
        // A missing RomInfo is sent as a null string. The reader then gets whatever fromJson
        // returns for null text.
        dest.writeString(romInfo == null ? null : JsonUtils.toJson(romInfo));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VMOSInfo> CREATOR = new Creator<VMOSInfo>() {
        @Override
        public VMOSInfo createFromParcel(Parcel in) {
            return new VMOSInfo(in);
        }

        @Override
        public VMOSInfo[] newArray(int size) {
            return new VMOSInfo[size];
        }
    };
}
