/*
 * The immutable outcome of an engine call, passed between processes as a Parcelable. succeed()
 * gives code 0 and no message. failure(e) keeps the exception's message, which may be null. The
 * parcel holds the flag as an int, then the code, then the message.
 */
package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.exception.VmosException;

/** The outcome of an engine call: success, or a code (VmosException's, else -1) and message. */
public class Result implements Parcelable {
    private final boolean succeed;
    private final int code;
    private final String message;

    public Result(boolean succeed, int code, String message) {
        this.succeed = succeed;
        this.code = code;
        this.message = message;
    }

    public static Result succeed() {
        return new Result(true, 0, null);
    }

    public static Result failure(Exception e) {
        // Any exception other than a VmosException, an IOException for example, gets
        // VmosException.UNKNOWN.
        int code = e instanceof VmosException ? ((VmosException) e).getCode() : VmosException.UNKNOWN;
        return new Result(false, code, e.getMessage());
    }

    public boolean isSucceed() {
        return succeed;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{succeed=" + succeed + ", code=" + code + ", message=" + message + "}";
    }

    protected Result(Parcel in) {
        // The flag is carried as an int. Any value other than zero reads as true, which matches
        // the 1 or 0 written below.
        succeed = in.readInt() != 0;
        code = in.readInt();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the reading constructor: flag, code, message.
        dest.writeInt(succeed ? 1 : 0);
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
