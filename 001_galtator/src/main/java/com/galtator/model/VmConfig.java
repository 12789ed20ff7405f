/*
 * Holds the settings one VM start needs: device description, option set, start timeout, minimum
 * storage and an architecture-check flag. A config comes from Builder, since the constructor is
 * private, or from a Parcel. newBuilder copies every field into a fresh builder, so a variant can
 * be made without changing the original. The parcel form carries both info objects as JSON
 * strings, then the two longs, then the flag as an int.
 */
package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.utils.JsonUtils;

/** What startVm needs: the device (env), the options (property) and the start limits. */
public class VmConfig implements Parcelable {
    private VMOSEnvInfo envInfo;
    private VMOSPropertyInfo propertyInfo;
    private long startTimeout;
    private long minRequiredStorage;
    private boolean ignoreArchCheck;

    private VmConfig() {
    }

    public VMOSEnvInfo getEnvInfo() {
        return envInfo;
    }

    public VMOSPropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public long getStartTimeout() {
        return startTimeout;
    }

    public long getMinRequiredStorage() {
        return minRequiredStorage;
    }

    public boolean isIgnoreArchCheck() {
        return ignoreArchCheck;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.config.envInfo = envInfo;
        builder.config.propertyInfo = propertyInfo;
        builder.config.startTimeout = startTimeout;
        builder.config.minRequiredStorage = minRequiredStorage;
        builder.config.ignoreArchCheck = ignoreArchCheck;
        return builder;
    }

    public static class Builder {
        private final VmConfig config = new VmConfig();

        public Builder setEnvInfo(VMOSEnvInfo envInfo) {
            config.envInfo = envInfo;
            return this;
        }

        public Builder setPropertyInfo(VMOSPropertyInfo propertyInfo) {
            config.propertyInfo = propertyInfo;
            return this;
        }

        public Builder setStartTimeout(long startTimeout) {
            config.startTimeout = startTimeout;
            return this;
        }

        public Builder setMinRequiredStorage(long minRequiredStorage) {
            config.minRequiredStorage = minRequiredStorage;
            return this;
        }

        /**
         * Returns a copy of the builder's current fields, so later setter calls on this builder
         * leave configs already built unchanged; the two info objects are shared by reference, not
         * copied.
         */
        public VmConfig build() {
            return config.newBuilder().config;
        }
    }

    /**
     * Reads in the exact order writeToParcel writes: the two JSON strings, the timeout, the
     * storage minimum, then the flag; a change to one side must be matched on the other.
     */
    protected VmConfig(Parcel in) {
        envInfo = JsonUtils.fromJson(in.readString(), VMOSEnvInfo.class);
        propertyInfo = JsonUtils.fromJson(in.readString(), VMOSPropertyInfo.class);
        startTimeout = in.readLong();
        minRequiredStorage = in.readLong();
        ignoreArchCheck = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null info object is written as a null string rather than as JSON.
        dest.writeString(envInfo == null ? null : JsonUtils.toJson(envInfo));
        dest.writeString(propertyInfo == null ? null : JsonUtils.toJson(propertyInfo));
        dest.writeLong(startTimeout);
        dest.writeLong(minRequiredStorage);
        dest.writeInt(ignoreArchCheck ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VmConfig> CREATOR = new Creator<VmConfig>() {
        @Override
        public VmConfig createFromParcel(Parcel in) {
            return new VmConfig(in);
        }

        @Override
        public VmConfig[] newArray(int size) {
            return new VmConfig[size];
        }
    };
}
