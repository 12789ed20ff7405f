/*
 * Carries one engine command's numeric code and text across Binder and the engine socket as a
 * Parcelable; type is set to a copy of code. Only code and text are written, so a parcelled copy
 * rebuilds type from code, and a change made to type alone is lost in transit.
 */
package com.galtator.exsocket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The arguments of one engine command: a code (also read as type) and a text, often JSON.
 */
public class CommandArgs implements Parcelable {
    public int code;
    public int type;
    public String text;

    public CommandArgs(int code, String text) {
        this.code = code;
        this.type = code;
        this.text = text;
    }

    public static final Creator<CommandArgs> CREATOR = new Creator<CommandArgs>() {
        @Override
        public CommandArgs createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: the int code first, then the string.
            return new CommandArgs(in.readInt(), in.readString());
        }

        @Override
        public CommandArgs[] newArray(int size) {
            return new CommandArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(text);
    }

    @Override
    public String toString() {
        return "CommandArgs{" + code + ", " + text + "}";
    }
}
