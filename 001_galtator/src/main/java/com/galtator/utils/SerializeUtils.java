package com.galtator.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelables to bytes (the size they take in a Binder call). */
public class SerializeUtils {
    public static byte[] toBytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
