/*
 * Carries one engine event through a Parcel, as EngineInterface's dispatchEvent does through
 * CREATOR. Fields go out in a fixed order: five ints, then id, then a presence flag with the
 * optional string list, then result and extra. createFromParcel must read them back in exactly
 * that order. id is not a constructor argument and is set separately.
 */
package com.galtator.exsocket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One engine event handed to the EngineDataCallback listeners of a ROM: the command it answers, its
 * sub-command, data and code, an optional list, the result text and the request's extra (its key).
 */
public class EngineEvent implements Parcelable {
    public int romId;
    public int command;
    public int subCommand;
    public int data;
    public int code;
    public int id;
    public List<String> list;
    public String result;
    public String extra;

    public EngineEvent(int romId, int command, int subCommand, int data, int code, List<String> list, String result, String extra) {
        this.romId = romId;
        this.command = command;
        this.subCommand = subCommand;
        this.data = data;
        this.code = code;
        this.list = list;
        this.result = result;
        this.extra = extra;
    }

    public static final Creator<EngineEvent> CREATOR = new Creator<EngineEvent>() {
        @Override
        public EngineEvent createFromParcel(Parcel in) {
            // The constructor takes the first five ints in write order (romId, command,
            // subCommand, data, code); list, result and extra start null and are filled below from
            // the stream.
            EngineEvent e = new EngineEvent(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), null, null, null);
            e.id = in.readInt();
            // The flag from writeToParcel tells a null list (0) from an empty one (1 followed by
            // zero strings), so a null list stays null after the round trip.
            if (in.readInt() != 0) {
                e.list = new ArrayList<>();
                in.readStringList(e.list);
            }
            e.result = in.readString();
            e.extra = in.readString();
            return e;
        }

        @Override
        public EngineEvent[] newArray(int size) {
            return new EngineEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(romId);
        dest.writeInt(command);
        dest.writeInt(subCommand);
        dest.writeInt(data);
        dest.writeInt(code);
        dest.writeInt(id);
        dest.writeInt(list != null ? 1 : 0);
        if (list != null) {
            dest.writeStringList(list);
        }
        dest.writeString(result);
        dest.writeString(extra);
    }

    @Override
    public String toString() {
        return "EngineEvent{rom=" + romId + ", command=" + command + ", sub=" + subCommand + ", data=" + data
                + ", code=" + code + ", result=" + result + ", extra=" + extra + ", list=" + list + "}";
    }
}
