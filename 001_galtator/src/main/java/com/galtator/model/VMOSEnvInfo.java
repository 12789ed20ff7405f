/*
 * The device profile shown inside the VM. generateEnvInfoByDefault makes it, and merge combines it
 * with a caller's partial profile. merge treats null and zero as unset, so each field comes from
 * config when set and from base otherwise, and isRequireNull then checks the result. The identity
 * fields imei, mac and serialno have getters but no setters here, so within this class only
 * generation and merge set them.
 */
package com.galtator.model;

import android.os.Build;

import java.util.Locale;
import java.util.Random;

/** The device the VM presents: screen, identity and build properties. */
public class VMOSEnvInfo {
    private AndroidVersion androidVersion;
    private int fps;
    private int displayDpi;
    private int displayWidth;
    private int displayHeight;
    private String brand;
    private String model;
    private String device;
    private String product;
    private String manufacturer;
    private String imei;
    private String mac;
    private String serialno;

    /**
     * A default device for the given Android version: 720x1280 at 320 dpi and 60 fps, the host's
     * build names, and (when random is set) a fresh IMEI, MAC and serial number.
     */
    public static VMOSEnvInfo generateEnvInfoByDefault(AndroidVersion androidVersion, boolean random) {
        VMOSEnvInfo info = new VMOSEnvInfo();
        info.androidVersion = androidVersion;
        info.fps = 60;
        info.displayDpi = 320;
        info.displayWidth = 720;
        info.displayHeight = 1280;
        // The brand, model, device, product and manufacturer names are copied from the host's
        // Build values even when random is false.
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.device = Build.DEVICE;
        info.product = Build.PRODUCT;
        info.manufacturer = Build.MANUFACTURER;
        // Without random, imei, mac and serialno stay null, so isRequireNull is true until a merge
        // supplies them.
        if (random) {
            Random r = new Random();
            // Starts from two digits and appends random decimal digits until the length is 15, so
            // 13 digits are added.
            StringBuilder imei = new StringBuilder("86");
            while (imei.length() < 15) {
                imei.append(r.nextInt(10));
            }
            info.imei = imei.toString();
            // The fixed first octet 02 sets the locally administered bit and clears the multicast
            // bit. The other five octets are random bytes, each printed as two lower-case hex
            // digits, as in 02:0a:ff:3c:00:7b.
            info.mac = String.format(Locale.US, "02:%02x:%02x:%02x:%02x:%02x",
                    r.nextInt(256), r.nextInt(256), r.nextInt(256), r.nextInt(256), r.nextInt(256));
            // Masking clears the sign bit, so the value is never negative. Leading zeros are
            // dropped by toHexString, so the length varies up to 16 characters; a value of 0x1f
            // would give "1F".
            info.serialno = Long.toHexString(r.nextLong() & Long.MAX_VALUE).toUpperCase(Locale.US);
        }
        return info;
    }

    /** base with every value that config sets (non-null, non-zero) taken from config. */
    public static VMOSEnvInfo merge(VMOSEnvInfo config, VMOSEnvInfo base) {
        // A null config returns base itself, not a copy, and a null base returns config itself.
        // When both are null the result is null.
        if (config == null) {
            return base;
        }
        if (base == null) {
            return config;
        }
        VMOSEnvInfo out = new VMOSEnvInfo();
        out.androidVersion = config.androidVersion != null ? config.androidVersion : base.androidVersion;
        // Zero means unset for the int fields, so a config cannot force 0: config fps 0 with base
        // fps 60 gives 60. A negative config value is kept.
        out.fps = config.fps != 0 ? config.fps : base.fps;
        out.displayDpi = config.displayDpi != 0 ? config.displayDpi : base.displayDpi;
        out.displayWidth = config.displayWidth != 0 ? config.displayWidth : base.displayWidth;
        out.displayHeight = config.displayHeight != 0 ? config.displayHeight : base.displayHeight;
        out.brand = config.brand != null ? config.brand : base.brand;
        out.model = config.model != null ? config.model : base.model;
        out.device = config.device != null ? config.device : base.device;
        out.product = config.product != null ? config.product : base.product;
        out.manufacturer = config.manufacturer != null ? config.manufacturer : base.manufacturer;
        out.imei = config.imei != null ? config.imei : base.imei;
        out.mac = config.mac != null ? config.mac : base.mac;
        out.serialno = config.serialno != null ? config.serialno : base.serialno;
        return out;
    }

    /** True when a value the VM needs to boot is missing. */
    public boolean isRequireNull() {
        // A negative or zero display size or dpi counts as missing, while fps and the build names
        // are not checked.
        return imei == null || mac == null || serialno == null || displayWidth <= 0 || displayHeight <= 0 || displayDpi <= 0;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getDisplayDpi() {
        return displayDpi;
    }

    public void setDisplayDpi(int displayDpi) {
        this.displayDpi = displayDpi;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getSerialno() {
        return serialno;
    }
}
