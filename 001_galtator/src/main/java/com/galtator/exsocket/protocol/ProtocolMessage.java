/*
 * Moves one engine message through a Parcel: writeTo emits six ints, two strings and a tagged
 * value in a fixed order, and readFrom must read them back in that same order. payload goes
 * through writeValue, so it must be a type Parcel can tag, such as a String, a List or a
 * Parcelable like CommandArgs.
 */
package com.galtator.exsocket.protocol;

import android.os.Parcel;

/**
 * One ROM-to-host engine message, carried as a handler message whose what (6000-6038) says what the
 * payload is: a List of strings, a String or CommandArgs.
 */
public class ProtocolMessage {
    public int id;
    public int subId;
    public int romId;
    public int value;
    public int status;
    public int code;
    public String text;
    public String extra;
    public Object payload;

    public void writeTo(Parcel out) {
        out.writeInt(id);
        out.writeInt(subId);
        out.writeInt(romId);
        out.writeInt(value);
        out.writeInt(status);
        out.writeInt(code);
        out.writeString(text);
        out.writeString(extra);
        out.writeValue(payload);
    }

    public static ProtocolMessage readFrom(Parcel in) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.id = in.readInt();
        msg.subId = in.readInt();
        msg.romId = in.readInt();
        msg.value = in.readInt();
        msg.status = in.readInt();
        msg.code = in.readInt();
        msg.text = in.readString();
        msg.extra = in.readString();
        // The class loader lets readValue find the creator of Parcelable payloads such as
        // CommandArgs when rebuilding them.
        msg.payload = in.readValue(ProtocolMessage.class.getClassLoader());
        return msg;
    }

    @Override
    public String toString() {
        return "ProtocolMessage{id=" + id + ", sub=" + subId + ", rom=" + romId + ", value=" + value + ", status=" + status
                + ", code=" + code + ", text=" + text + ", extra=" + extra + ", payload=" + payload + "}";
    }
}
