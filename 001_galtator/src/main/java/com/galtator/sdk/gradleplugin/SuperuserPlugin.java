/*
 * Installs and removes a superuser package inside a VM. install unpacks the package into the VM
 * directory, moves superuser.apk from system/app into data/app and data/local/tmp, and turns two
 * VM properties on through the engine client; uninstall deletes the listed paths and the package's
 * app data and turns those properties off. No recovery zip is made, so uninstallWithFile just runs
 * uninstall. Installation is detected from the entry names in the VM's data/app directory.
 */
package com.galtator.sdk.gradleplugin;

import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.stringdecoder.runtime.DecodeState;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.sdk.HookType;
import com.galtator.sdk.VmEngineClient;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.listeners.ProgressListener;
import com.galtator.utils.FileUtils;

import java.io.File;

public class SuperuserPlugin extends PluginBase {
    public static int mirrorIndex;
    public static int mirrorCounter = 1;
    public static long decodeKey = -8691638243222704715L;
    public static char[] encodedChars = {'\u6311', '\uceb1', '\u3879', '\u6a0d', '\ud5dc', '\u079b', '\u712b', '\udcbc', '\u0ebb',
            '\u7853', '\uaa1c', '\u15d2', '\u4733', '\ub135', '\u1ce9', '\u4e9b', '\ub853', '\uea08', '\u55be'};
    /**
     * Paths under the VM directory that are removed on uninstall; they include both places install
     * copies superuser.apk to.
     */
    public final String[] superuserPaths = {"/system/app/superuser", "/data/app/superuser.apk", "/system/xbin/daemonsu", "/system/xbin/daemonsu_10", "/data/app/com.koushikdutta.superuser-1/", "/data/local/tmp/superuser.apk"};

    public final String[] superuserPackages = {"com.koushikdutta.superuser"};

    /**
     * Builds a string of the given length from encodedChars starting at offset, XOR-ing each char
     * with its index times decodeKey and with key. It holds DecodeState.lock throughout because
     * the loop counter is the shared DecodeState.index.
     */
    public static String decodeString(int length, char key, int offset) {
        synchronized (DecodeState.lock) {
            char[] chars = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                chars[DecodeState.index] = (char) (encodedChars[DecodeState.index + offset] ^ (DecodeState.index * decodeKey) ^ key);
                DecodeState.index++;
            }
            return new String(chars);
        }
    }

    @Override
    public HookType getType() {
        mirrorCounter = (mirrorIndex + 101) % 128;
        if (mirrorCounter % 2 == 0) {
            throw null;
        }
        return HookType.ROOT;
    }

    @Override
    public boolean uninstall(int vmId, AndroidVersion androidVersion, boolean support64bit) {
        mirrorIndex = (mirrorCounter + 39) % 128;
        int i = mirrorIndex % 2;
        // Files go first; app data for each listed package is then cleared inside the VM.
        boolean isSuccess = deleteFiles(EnvPaths.getVmDir(vmId), androidVersion, support64bit);
        if (isSuccess) {
            for (String superuserPackage : superuserPackages) {
                mirrorIndex = (mirrorCounter + 113) % 128;
                if (mirrorIndex % 2 != 0) {
                    VmosManager.getInstance().deleteVmData(vmId, superuserPackage);
                } else {
                    VmosManager.getInstance().deleteVmData(vmId, superuserPackage);
                }
            }

            // With no client for this VM the properties stay unchanged, but uninstall still
            // reports the file result.
            VmEngineClient vmEngineClient = VmosManager.getInstance().getVmClient(vmId);
            if (vmEngineClient != null) {
                String decodedString = decodeString(19 - KeyEvent.keyCodeFromString(""), (char) (25441 - Color.alpha(0)), ViewConfiguration.getKeyRepeatDelay() >> 16).intern();
                // Both properties are set to 0 here and to 1 by install, so these lines mirror
                // install's.
                vmEngineClient.setProperty(decodedString, 0);
                vmEngineClient.setProperty("sys.root.enable", 0);
            }
        }
        return isSuccess;
    }

    @Override
    public boolean install(int vmId, File filePath, ProgressListener listener, Handler handler) {
        try {
            // A missing package file is logged and reported as failure before anything in the VM
            // changes.
            if (!filePath.exists()) {
                Logger.warn(getClass().getSimpleName() + " 安装插件失败，文件不存在 " + filePath.getAbsolutePath());
                return false;
            }

            mirrorCounter = (mirrorIndex + 7) % 128;
            int i = mirrorCounter % 2;

            String vmDir = EnvPaths.getVmDir(vmId).getAbsolutePath();

            //解压插件包
            if (!extractWithProgress(filePath, vmDir, listener, handler)) {
                return false;
            }
            // waitFor blocks until chmod finishes, so permissions are set before the APK is
            // copied; the exit code is not checked.
            Runtime.getRuntime().exec("chmod 755 -R " + new File(vmDir, "system").getAbsolutePath()).waitFor();

            // The package is expected to hold system/app/superuser/superuser.apk; it is copied to
            // both data locations and the system/app copy is removed, so after install the APK
            // exists only under data.
            File superuserApk = new File(vmDir, "/system/app/superuser/superuser.apk");
            FileUtils.copyFile(superuserApk, new File(vmDir, "/data/app/superuser.apk"));
            FileUtils.copyFile(superuserApk, new File(vmDir, "/data/local/tmp/superuser.apk"));
            FileUtils.deleteRecursively(new File(vmDir, "/system/app/superuser"));

            VmEngineClient vmEngineClient = VmosManager.getInstance().getVmClient(vmId);
            if (vmEngineClient != null) {
                mirrorCounter = (mirrorIndex + 49) % 128;
                // Waits 100 ms before switching root on through the properties.
                Thread.sleep(100);
                String decodedString = decodeString(19 - ((android.os.Process.getThreadPriority(0) + 20) >> 6), (char) (25441 + View.MeasureSpec.getSize(0)), ViewConfiguration.getLongPressTimeout() >> 16).intern();
                vmEngineClient.setProperty(decodedString, 1);
                vmEngineClient.setProperty("sys.root.enable", 1);
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    public boolean uninstallWithFile(int vmId, AndroidVersion androidVersion, boolean support64bit, File filePath) {
        mirrorCounter = (mirrorIndex + 117) % 128;
        int i = mirrorCounter % 2;
        // The recovery file argument is ignored; removal is the same as uninstall.
        boolean isSuccess = uninstall(vmId, androidVersion, support64bit);
        if (i == 0) {
            int k = 1 / 0;
        }
        mirrorIndex = (mirrorCounter + 55) % 128;
        return isSuccess;
    }

    @Override
    public boolean isInstalled(int vmId) {
        File dataAppDir = new File(EnvPaths.getVmDir(vmId), "/data/app");
        // list() gives null when the directory is missing or unreadable, which counts as not
        // installed.
        String[] installedFiles = dataAppDir.list();
        if (installedFiles != null) {
            mirrorCounter = (mirrorIndex + 51) % 128;
            int i = mirrorCounter % 2 == 0 ? 1 : 0;

            for (String file : installedFiles) {
                mirrorIndex = (mirrorCounter + 43) % 128;
                if (mirrorIndex % 2 != 0) {
                    file.contains("superuser.apk");
                    throw null;
                } else if (file.contains("superuser.apk") || file.contains("com.koushikdutta.superuser")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String[] getPaths(AndroidVersion androidVersion, boolean support64bit) {
        mirrorIndex = (mirrorCounter + 59) % 128;
        if (mirrorIndex % 2 != 0) {
            throw null;
        }
        mirrorIndex = (mirrorCounter + 85) % 128;
        int m = mirrorIndex % 2;
        if (m != 0) {
            int k = 55 / 0;
        }
        return superuserPaths;
    }
}
