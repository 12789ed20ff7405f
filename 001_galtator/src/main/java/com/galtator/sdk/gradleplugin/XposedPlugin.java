/*
 * Installs and removes an Xposed package inside a VM while keeping the VM's own files recoverable.
 * install first zips every existing VM file the package would overwrite into the recovery zip,
 * then extracts the package; uninstall deletes the version-specific paths and unpacks that zip
 * back over the VM directory. An older scheme takes precedence when its key for this VM exists.
 * That scheme keeps a JSON list of paths in the private plugin preferences, with file copies in a
 * backup directory.
 */
package com.galtator.sdk.gradleplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.HookType;
import com.galtator.sdk.listeners.ProgressListener;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class XposedPlugin extends PluginBase {
    /**
     * Holds the path lists of the older backup scheme, keyed per hook type and VM; uninstall
     * checks it first.
     */
    public final SharedPreferences pluginPrefs = AppContext2.getContext().getSharedPreferences("plugin", Context.MODE_PRIVATE);
    /**
     * Paths for Android 5.1 without 64-bit support; the lists below differ only by adding the
     * lib64 library and in order.
     */
    public final String[] xposedPathsLegacy = {"/data/data/de.robv.android.xposed.installer", "/system/app/XposedInstaller_3.1.5", "/system/framework/XposedBridge.jar", "/system/xposed.prop", "/system/lib/libxposed_art.so"};
    public final String[] xposedPathsLegacyLib64 = {"/data/data/de.robv.android.xposed.installer", "/system/app/XposedInstaller_3.1.5", "/system/framework/XposedBridge.jar", "/system/xposed.prop", "/system/lib/libxposed_art.so", "/system/lib64/libxposed_art.so"};
    public final String[] xposedPathsNougat = {"/data/data/de.robv.android.xposed.installer", "/system/app/XposedInstaller_3.1.5", "/system/framework/XposedBridge.jar", "/system/xposed.prop", "/system/lib/libxposed_art.so"};
    public final String[] xposedPathsNougatLib64 = {"/data/data/de.robv.android.xposed.installer", "/system/app/XposedInstaller_3.1.5", "/system/framework/XposedBridge.jar", "/system/lib/libxposed_art.so", "/system/lib64/libxposed_art.so", "/system/xposed.prop"};
    public final String[] xposedPathsPie = {"/data/data/de.robv.android.xposed.installer", "/system/app/XposedInstaller_3.1.5", "/system/framework/XposedBridge.jar", "/system/lib/libxposed_art.so", "/system/lib64/libxposed_art.so", "/system/xposed.prop"};

    @Override
    public HookType getType() {
        return HookType.XPOSED;
    }

    @Override
    public boolean uninstall(int vmId, AndroidVersion androidVersion, boolean support64bit) {
        // The key reads plugin_files_xposed_ followed by the VM key; when it is present, the old
        // backup scheme is restored and the recovery zip is not used.
        String key = String.format("plugin_files_%s_%s", HookType.XPOSED.name().toLowerCase(), EnvPaths.getVmKey(vmId));
        if (pluginPrefs.contains(key)) {
            return restoreBackup(vmId, HookType.XPOSED, key);
        }

        File backupFile = getRecoveryFile(EnvPaths.getVmDir(vmId).getAbsolutePath());
        boolean isSuccess = uninstallWithFile(vmId, androidVersion, support64bit, backupFile);
        // The zip is deleted only after a successful restore, so a failed uninstall can be retried
        // with the same backup.
        if (isSuccess && backupFile.exists()) {
            backupFile.delete();
        }
        return isSuccess;
    }

    @Override
    public boolean install(int vmId, File filePath, ProgressListener listener, Handler handler) {
        try {
            if (!filePath.exists()) {
                Logger.warn(getClass().getSimpleName() + " 安装插件失败，文件不存在 " + filePath.getAbsolutePath());
                return false;
            }

            String vmDir = EnvPaths.getVmDir(vmId).getAbsolutePath();
            // Backup must come before extraction, since extraction overwrites the files being
            // saved.
            File backupFile = backupFiles(vmDir, filePath);
            // install goes on only when the zip is on disk afterwards, since uninstallWithFile
            // refuses to run without it.
            if (backupFile != null && !backupFile.exists()) {
                Logger.warn(getClass().getSimpleName() + " 安装插件失败，备份还原文件失败 " + backupFile.getAbsolutePath());
                return false;
            }

            boolean isSuccess = extractWithProgress(filePath, vmDir, listener, handler);
            if (isSuccess) {
                // Permissions are set only after a successful extract; the chmod exit code is not
                // checked.
                Runtime.getRuntime().exec("chmod 755 -R " + new File(vmDir, "system").getAbsolutePath()).waitFor();
            }
            return isSuccess;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    public boolean uninstallWithFile(int vmId, AndroidVersion androidVersion, boolean support64bit, File filePath) {
        try {
            // Without the recovery zip nothing is deleted, so the VM is left as it is.
            if (!filePath.exists()) {
                Logger.warn(getClass().getSimpleName() + " 卸载插件失败，文件不存在 " + filePath.getAbsolutePath());
                return false;
            }

            File vmDir = EnvPaths.getVmDir(vmId);
            // Plugin files go first and the backed-up originals are unpacked after, so restored
            // files are not deleted again when paths overlap.
            boolean isSuccessDelete = deleteFiles(vmDir, androidVersion, support64bit);
            if (!isSuccessDelete) {
                Logger.warn(getClass().getSimpleName() + " 卸载插件失败，文件删除失败");
                return false;
            }

            // 解压预置文件
            boolean isSuccess = AssetCopyUtil.copyAssets(AppContext2.getContext(), filePath.getAbsolutePath(), vmDir.getAbsolutePath());
            if (isSuccess) {
                Runtime.getRuntime().exec("chmod 755 -R " + new File(vmDir, "system").getAbsolutePath()).waitFor();
            }

            return isSuccess;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    public boolean isInstalled(int vmId) {
        // Presence of the installer app directory under the VM decides; the Xposed libraries and
        // jars are not checked.
        return new File(EnvPaths.getVmDir(vmId), "/system/app/XposedInstaller_3.1.5").exists();
    }

    @Override
    public String[] getPaths(AndroidVersion androidVersion, boolean support64bit) {
        if (AndroidVersion.ANDROID_9_0 == androidVersion) {
            return xposedPathsPie;
        } else if (AndroidVersion.ANDROID_7_1 == androidVersion) {
            return support64bit ? xposedPathsNougatLib64 : xposedPathsNougat;
        } else if (AndroidVersion.ANDROID_5_1 == androidVersion) {
            return support64bit ? xposedPathsLegacyLib64 : xposedPathsLegacy;
        }
        // Other Android versions get null, which deleteFiles treats as nothing to delete.
        return null;
    }

    /**
     * Backup copies for the old scheme live under the base directory's backup_for_plugin folder,
     * in restore_files_for_<type>_<vmKey>; only the parent folder is created here.
     */
    public final File getBackupDir(int vmId, HookType hookType) {
        String dirName = String.format("restore_files_for_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmKey(vmId));
        File backupDir = new File(EnvPaths.getBaseDir(), "backup_for_plugin");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return new File(backupDir, dirName);
    }

    @Deprecated
    public boolean restoreBackup(int vmId, HookType hookType, String key) {
        // A missing or malformed preference value leaves fileList null, and the method then
        // returns false without removing the key.
        JSONArray fileList = null;
        try {
            fileList = new JSONArray(pluginPrefs.getString(key, null));
        } catch (Exception ignored) {
        }

        try {
            if (fileList != null && fileList.length() > 0) {
                File vmDir = EnvPaths.getVmDir(vmId);
                File backupDir = getBackupDir(vmId, hookType);
                List<File> directories = new ArrayList<>();
                for (int i = 0; i < fileList.length(); i++) {
                    String path = fileList.optString(i);
                    File target = new File(vmDir, path);
                    // Entries no longer present are skipped; a file with a backup copy is
                    // restored, a file without one is taken as added by the plugin and deleted,
                    // and directories are set aside.
                    if (target.exists()) {
                        if (target.isFile()) {
                            File backupFile = new File(backupDir, path);
                            if (backupFile.exists()) {
                                try {
                                    FileUtils.restoreFile(backupFile, target);
                                    Logger.debug("uninstall %s - restore file: %s", hookType.label, target.getAbsolutePath());
                                } catch (IOException e) {
                                    // An IOException reaches the outer handler and aborts the
                                    // rest, returning false with the key and the backup kept; any
                                    // other failure is printed and the loop goes on.
                                    throw e;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                target.delete();
                                Logger.debug("uninstall %s - delete file: %s", hookType.label, target.getAbsolutePath());
                            }
                        } else {
                            directories.add(target);
                        }
                    }
                }

                // Directories are handled after all files so that the ones emptied above can be
                // removed; a directory that still has content is kept.
                for (File dir : directories) {
                    String[] list = dir.list();
                    if (list == null || list.length <= 0) {
                        dir.delete();
                        Logger.debug("uninstall %s - delete directory: %s", hookType.label, dir.getAbsolutePath());
                    }
                }

                FileUtils.deleteRecursively(backupDir);

                Logger.debug("uninstall %s - delete backup directory: %s", hookType.label, backupDir.getAbsolutePath());
                // The key is removed last, so a later uninstall falls back to the recovery zip.
                pluginPrefs.edit().remove(key).apply();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
