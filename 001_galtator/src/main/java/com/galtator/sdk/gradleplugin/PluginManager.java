/*
 * Installs and removes hook plugins (root, Xposed variants, Google services) for a virtual machine
 * identified by padCode. Each entry point asks VmQueryHelper for the ROM's capabilities.
 * Kernel-type ROMs are handled here by unpacking the VM image with VMKrnFilesystem, changing files
 * inside it and packing it again. Other ROMs are handed to a PluginBase cached per HookType.
 * Install writes the list of plugin paths into the "plugin" preferences and copies the files it
 * overwrites into a backup directory. Uninstall reads that list to either restore each path or
 * delete it. A whole-image copy is taken during each image edit so a failure can roll the image
 * back.
 */
package com.galtator.sdk.gradleplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galtator.core.VMKrnFilesystem;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.RomInfo;
import com.galtator.provider.VmQueryHelper;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.HookType;
import com.galtator.sdk.listeners.ProgressListener;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProgressTracker;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 插件安装/卸载
 * 1. 复制插件文件到用户数据                      install
 * 2. 备份用户数据中被插件替换的文件               install
 * 3. 还原用户数据中被插件替换的文件               uninstall
 * 4. 记录插件影响的文件列表                      install 写入prefs 卸载时读取prefs,根据记录删除目录影响文件
 */
public class PluginManager {

    /**
     * Posts progress callbacks from the legacy install onto the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds one JSON array of plugin file paths per plugin and VM, stored under the key made by
     * getBackupKey. Uninstall reads it and then removes it.
     */
    public final SharedPreferences pluginPrefs;
    /**
     * A lazily filled cache of plugin handlers, keyed by the HookType's hashCode, so each type
     * keeps one instance for this manager.
     */
    public final SparseArray<PluginBase> plugins;
    public static PluginManager instance;

    private PluginManager() {
        plugins = new SparseArray<>();
        pluginPrefs = AppContext2.getContext().getSharedPreferences("plugin", Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance lazily with a double-checked lock on the class. The constructor needs
     * AppContext2's context to be available.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when the ROM lacks the capability or the plugin is already installed. The
     * already-installed check is made only on non-kernel ROMs.
     */
    public boolean install(int padCode, HookType type, File path, ProgressListener listener) {
        final RomInfo romInfo = VmQueryHelper.queryRomInfo(padCode);
        // Any type other than the four listed, for example UNDEFINED, counts as unsupported, so
        // install never reaches UndefinedPlugin.
        final boolean isSupport = switch (type) {
            case ROOT -> romInfo.isSupportRoot();
            case XPOSED -> romInfo.isSupportXposed();
            case ED_XPOSED -> romInfo.isSupportEdXposed();
            case GOOGLE_SERVICE -> romInfo.isSupportGooglePlay();
            default -> false;
        };

        if (!isSupport) {
            Logger.warn("当前rom不支持 " + type.label);
            return false;
        }

        boolean result = false;
        // Kernel ROMs edit the VM image directly. Every other ROM delegates to the PluginBase for
        // that type and passes mainHandler so progress can reach the main thread.
        if (romInfo.getVMOSSolutionTag() == RomInfo.VMOSSolutionTag.KERNEL) {
            result = installKernel(padCode, type, path, listener);
        } else {
            PluginBase target = getPlugin(type);
            if (target.isInstalled(padCode)) {
                Logger.warn(target.getClass().getSimpleName() + " 安装插件失败，插件已安装");
            } else {
                result = target.install(padCode, path, listener, mainHandler);
            }
        }
        return result;
    }

    public boolean isInstalled(int padCode, HookType type) {
        PluginBase target = getPlugin(type);
        return target.isInstalled(padCode);
    }

    @Deprecated
    public boolean hasLegacyBackup(int padCode, HookType type) {
        JSONArray cache = null;
        try {
            String key = getBackupKey(padCode, type);
            String json = pluginPrefs.getString(key, null);
            cache = new JSONArray(json);
        } catch (Exception ignored) {
        }
        return cache != null && cache.length() > 0;
    }

    /**
     * Mirrors install. Kernel ROMs roll the image back from the recorded list without checking
     * isInstalled, while other ROMs must report the plugin as installed first.
     */
    public boolean uninstall(int padCode, HookType type, File path) {
        final RomInfo romInfo = VmQueryHelper.queryRomInfo(padCode);
        boolean result = false;
        if (romInfo.getVMOSSolutionTag() == RomInfo.VMOSSolutionTag.KERNEL) {
            result = uninstallKernel(padCode, type);
        } else {
            PluginBase target = getPlugin(type);
            if (target.isInstalled(padCode)) {
                // Without a usable plugin file, the plugin removes its files by its own known
                // paths. With a file, the file's contents guide the removal.
                if (path == null || !path.exists()) {
                    result = target.uninstall(padCode, romInfo.getAndroidVersion(), romInfo.isSupport64bit());
                } else {
                    result = target.uninstallWithFile(padCode, romInfo.getAndroidVersion(), romInfo.isSupport64bit(), path);
                }
            } else {
                Logger.warn(target.getClass().getSimpleName() + " 卸载插件失败，插件未安装");
            }
        }
        return result;
    }

    public final PluginBase getPlugin(HookType type) {
        PluginBase result;
        // Enum hashCode is stable only within one process. That is enough here because the cache
        // lives in memory only.
        int injectTypeKey = type.hashCode();
        result = plugins.get(injectTypeKey);
        if (result == null) {
            if (HookType.ROOT == type) {
                result = new SuperuserPlugin();
            } else if (HookType.XPOSED == type) {
                result = new XposedPlugin();
            } else if (HookType.ED_XPOSED == type) {
                result = new EdXposedPlugin();
            } else if (HookType.GOOGLE_SERVICE == type) {
                result = new GooglePlayPlugin();
            } else {
                // Any other HookType gets a handler that refuses every operation.
                result = new UndefinedPlugin();
            }
            plugins.put(injectTypeKey, result);
        }
        return result;
    }


    /**
     * For example, ROOT with a VM key "k1" gives "plugin_files_root_k1".
     */
    public final String getBackupKey(int padCode, HookType hookType) {
        return String.format("plugin_files_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmKey(padCode));
    }

    /**
     * Copies an image file into this plugin's restore directory under a name chosen by type. If
     * that directory already has any entry, it does nothing, so the first backup is kept and never
     * overwritten.
     */
    public final void backupImage(int padCode, HookType hookType, String imageFilePath, int type) {

        File restoreDir = getRestoreImageDir(padCode, hookType);

        if (restoreDir.exists() && restoreDir.list() != null && restoreDir.list().length > 0) {
            Logger.info("%s backed up > %s", hookType.label, restoreDir.getAbsolutePath());
            return;
        }
        // type: 0 system image, 1 root image, 2 cache, otherwise the source file name
        String target;
        switch (type) {
            case 2:
                target = "cache";
                break;
            case 1:
                target = "root.img";
                break;
            case 0:
                target = "system.img";
                break;
            default:
                target = new File(imageFilePath).getName();
        }

        // Callers in this class pass type 0, so the copy is saved as system.img.
        File restoreImg = new File(restoreDir, target);
        try {
            FileUtils.copyFile(new File(imageFilePath), restoreImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the per-plugin, per-VM directory holding the original copies of overwritten files.
     * It creates the shared "backup_for_plugin" parent but not this leaf directory.
     */
    public final File getFileBackupDir(int padCode, HookType hookType) {
        String name = String.format("restore_files_for_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmKey(padCode));
        File result = new File(EnvPaths.getBaseDir(), "backup_for_plugin");
        if (!result.exists()) {
            result.mkdirs();
        }
        return new File(result, name);
    }

    /**
     * Copies the saved image from the restore directory back over the given path, then deletes the
     * saved copy so a later backupImage can take a fresh one. An empty directory is only logged,
     * and the copy is still attempted.
     */
    public final void restoreImage(int padCode, HookType hookType, String userdataImgPath, int type) {
        File restoreDir = getRestoreImageDir(padCode, hookType);

        if (restoreDir.exists() && (restoreDir.list() == null || restoreDir.list().length == 0)) {
            Logger.info("%s restore > %s is null dir", hookType.label, restoreDir.getAbsolutePath());
        }

        String target;
        switch (type) {
            case 2:
                target = "datacache";
                break;
            case 1:
                target = "root.img";
                break;
            case 0:
                target = "system.img";
                break;
            default:
                target = new File(userdataImgPath).getName();
        }

        File restoreImg = new File(restoreDir, target);
        try {
            FileUtils.copyFile(restoreImg, new File(userdataImgPath));
            FileUtils.delete(restoreImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same parent as getFileBackupDir under a "restore_img_for_" name, so file and image
     * backups for one plugin sit side by side.
     */
    public final File getRestoreImageDir(int padCode, HookType hookType) {
        String name = String.format("restore_img_for_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmKey(padCode));
        File result = new File(EnvPaths.getBaseDir(), "backup_for_plugin");

        if (!result.exists()) {
            result.mkdirs();
        }
        return new File(result, name);
    }

    /**
     * Copies the plugin assets into the VM's work directory and unpacks the VM image into
     * mountDir. It records the asset path list, backs up the unpacked files the plugin will
     * replace, and snapshots the whole image. It then writes the work directory into the image and
     * packs it. Any failed step throws, and the catch block rolls the image back from the
     * snapshot.
     */
    public boolean installKernel(int padCode, HookType hookType, File path, ProgressListener listener) {
        final Context context = AppContext2.getContext();
        final ProgressTracker progressTracker = new ProgressTracker(false);

        File workDir = EnvPaths.getWorkDir(padCode);
        File mountDir = EnvPaths.getMountDir(padCode);

        File imgFile;
        // Only ROOT and GOOGLE_SERVICE are supported on kernel ROMs; any other type returns false
        // before anything is copied.
        switch (hookType) {
            case ROOT:
                imgFile = EnvPaths.getImageFile(padCode);
                break;
            case GOOGLE_SERVICE:
                imgFile = EnvPaths.getImageFile(padCode);
                break;
            default:
                return false;
        }
        String targetPath = workDir.getAbsolutePath();
        AssetCopyUtil.ProgressListener progressCallback = null;
        // If this copy fails, ret stays false and the image is never opened; only the cleanup at
        // the end runs.
        boolean ret = AssetCopyUtil.copyAssets(context, path.getAbsolutePath(), targetPath, progressCallback);

        VMKrnFilesystem imageFs = new VMKrnFilesystem();

        if (ret) {
            try {
                // Clears any leftover mount directory from an earlier run so the unpack starts
                // from an empty folder.
                if (mountDir.exists()) {
                    FileUtils.delete(mountDir);
                }
                mountDir.mkdirs();

                if (!imageFs.init(imgFile.getAbsolutePath(), mountDir.getAbsolutePath(), 0)) {
                    throw new RuntimeException();
                }
                if (!imageFs.unpack()) {
                    throw new RuntimeException();
                }
                // Stored in reverse of the listing order with a leading "/". Uninstall walks the
                // array from the start, so entries listed last are handled first.
                JSONArray backupList = new JSONArray();
                List<String> fileList = AssetCopyUtil.listAssetFiles(context, path.getAbsolutePath());
                for (int i = fileList.size() - 1; i >= 0; i--) {
                    backupList.put("/" + fileList.get(i));
                }
                pluginPrefs.edit().putString(getBackupKey(padCode, hookType),
                        backupList.toString()).apply();

                // Must run after unpack and before walkDirForInstallPlugin. At this point mountDir
                // still holds the image's original files, so these copies are the pre-plugin
                // versions.
                backupFiles(padCode, hookType, mountDir.getAbsolutePath(), fileList);
                // Taken before any write into the image, so the catch block below has a
                // whole-image copy to roll back to.
                backupImage(padCode, hookType, imgFile.getAbsolutePath(), 0);
                if (HookType.GOOGLE_SERVICE == hookType) {
                    // Take build.prop out of the image and disable the setup wizard
                    File buildProp = new File(workDir, "/system/build.prop");
                    try {
                        VMKrnFilesystem.Inode inode = new VMKrnFilesystem.Inode();
                        byte[] inodeBuffer = inode.createBuffer();
                        imageFs.getInodeByPath("/system/build.prop", inodeBuffer);
                        inode.parse(inodeBuffer);
                        buildProp.delete();
                        // Reads getSize() bytes starting at the inode's offset in the raw image
                        // file.
                        int size = inode.getSize();
                        byte[] fileBuf = new byte[size];
                        try (RandomAccessFile rafImg = new RandomAccessFile(imgFile, "r")) {
                            rafImg.seek(inode.getOffset());
                            rafImg.readFully(fileBuf);
                        }
                        FileUtils.writeBytes(buildProp, fileBuf);
                        FileUtils.writeBytes(buildProp, "\nro.setupwizard.mode=DISABLED\n".getBytes(StandardCharsets.UTF_8), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the work-directory copy is removed, so no half-written
                        // build.prop is left in the work directory; the install itself continues.
                        buildProp.delete();
                    }
                }

                if (!imageFs.walkDirForInstallPlugin(workDir.getAbsolutePath())) {
                    throw new RuntimeException();
                }

                if (!imageFs.pack()) {
                    throw new RuntimeException();
                }
                imageFs.close();
                // Set to null so the catch block does not close the filesystem a second time if a
                // later statement throws.
                imageFs = null;

            } catch (Exception e) {
                e.printStackTrace();
                // Puts back the snapshot taken by backupImage. restoreImage deletes that snapshot
                // after copying it.
                restoreImage(padCode, hookType, EnvPaths.getImageFile(padCode).getAbsolutePath(), 0);
                if (imageFs != null) {
                    imageFs.close();
                }
                ret = false;
            }
        }
        // Runs on success and on failure. The image snapshot is deleted here, while the per-file
        // backups in getFileBackupDir are kept for uninstall.
        FileUtils.delete(mountDir);
        FileUtils.delete(workDir);
        FileUtils.delete(getRestoreImageDir(padCode, hookType));
        return ret;
    }

    /**
     * Copies each listed path that exists as a regular file under dirPath into the same relative
     * path under the backup directory. Paths the plugin only adds get no backup, and uninstall
     * uses that absence to decide to delete them. It is skipped entirely if the backup directory
     * already has entries.
     */
    public final void backupFiles(int padCode, HookType hookType, String dirPath, List<String> fileList) {
        File restoreDir = getFileBackupDir(padCode, hookType);

        if (restoreDir.exists() && restoreDir.list() != null && restoreDir.list().length > 0) {
            Logger.info("%s backed up > %s", hookType.label, restoreDir.getAbsolutePath());
            return;
        }
        // from dirPath 添加至 restoreDir

        for (int i = 0; i < fileList.size(); i++) {
            String file_src = fileList.get(i);
            File file = new File(dirPath, file_src);
            // Directories and paths not yet present in the VM are skipped.
            if (!(file.exists() && file.isFile())) {
                continue;
            }

            try {
                File restoreFile = new File(restoreDir, file_src);
                FileUtils.copyFile(file, restoreFile);

                Logger.info("backup files for %s > %s", hookType.label, restoreFile.getAbsolutePath());
            } catch (IOException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Deprecated
    public boolean legacyUninstall(int padCode, HookType hookType) {
        try {
            String key = getBackupKey(padCode, hookType);
            JSONArray backupList = null;
            try {
                String json = pluginPrefs.getString(key, null);
                backupList = new JSONArray(json);
            } catch (Exception ignored) {
            }
            if (backupList == null || backupList.length() == 0) {
                return false;
            }
            File systemDir = EnvPaths.getVmDir(padCode);
            File backupDir = getFileBackupDir(padCode, hookType);
            List<File> emptyDirList = new ArrayList<>();
            for (int i = 0; i < backupList.length(); i++) {
                String file_src = backupList.optString(i);
                File target = new File(systemDir, file_src);
                if (!target.exists()) {
                    continue;
                }
                // Directories are handled after all files, because they can only be removed once
                // the files inside them are gone.
                if (!target.isFile()) {
                    emptyDirList.add(target);
                    continue;
                }
                File srcFile = new File(backupDir, file_src);
                if (srcFile.exists()) {
                    try {
                        FileUtils.copyFile(srcFile, target);
                        Logger.info("uninstall %s - restore file: %s", hookType.label, target.getAbsolutePath());
                    } catch (IOException e) {
                        // Rethrown to the outer catch, which aborts the restore with false before
                        // the backup directory and prefs entry are removed.
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No backup means the path did not exist before install, so the plugin added
                    // it and it is removed.
                    target.delete();
                    Logger.info("uninstall %s - delete file: %s", hookType.label, target.getAbsolutePath());
                }
            }

            if (HookType.GOOGLE_SERVICE == hookType) {
                onGoogleServiceUninstall(padCode);
            }
            for (File emptyDir : emptyDirList) {
                if (emptyDir.list() == null || emptyDir.list().length == 0) {
                    emptyDir.delete();
                    Logger.info("uninstall %s - delete directory: %s", hookType.label, emptyDir.getAbsolutePath());
                }
            }

            FileUtils.delete(backupDir);
            Logger.info("uninstall %s - delete backup directory: %s", hookType.label, backupDir.getAbsolutePath());

            // Removing the key last means a failure above still leaves the list for another
            // attempt.
            pluginPrefs.edit().remove(key).apply();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The reverse of installKernel. It unpacks the image, snapshots it, and then for each recorded
     * path either writes the backed-up original into the image or removes the plugin's file. Empty
     * directories are removed afterwards, and the image is packed. Any failing step throws and the
     * snapshot is copied back.
     */
    public boolean uninstallKernel(int padCode, HookType hookType) {
        File imgPath;
        switch (hookType) {
            case ROOT:
                imgPath = EnvPaths.getImageFile(padCode);
                break;
            case GOOGLE_SERVICE:
                imgPath = EnvPaths.getImageFile(padCode);
                break;
            default:
                return false;
        }
        File restoreDir = getFileBackupDir(padCode, hookType);
        File mountDir = EnvPaths.getMountDir(padCode);
        String key = getBackupKey(padCode, hookType);

        JSONArray backupList = null;

        VMKrnFilesystem imageFs = new VMKrnFilesystem();
        boolean result;
        try {
            String json = pluginPrefs.getString(key, null);
            backupList = new JSONArray(json);
        } catch (Exception ignore) {
        }

        try {
            // With no recorded list, the image is left untouched and false is returned. The
            // cleanup after the try block still runs and deletes the file backups and the prefs
            // entry.
            if (backupList == null || backupList.length() == 0) {
                result = false;
            } else {
                if (mountDir.exists()) {
                    FileUtils.delete(mountDir);
                }
                mountDir.mkdirs();

                if (!imageFs.init(imgPath.getAbsolutePath(), mountDir.getAbsolutePath(), 0)) {
                    throw new RuntimeException();
                }
                if (!imageFs.unpack()) {
                    throw new RuntimeException();
                }

                // Snapshot before the first modFile or rmFile, so the catch block can restore the
                // untouched image.
                backupImage(padCode, hookType, imgPath.getAbsolutePath(), 0);


                List<String> emptyDirList = new ArrayList<>();
                for (int i = 0; i < backupList.length(); i++) {
                    String file_src = backupList.optString(i);
                    File target = new File(mountDir, file_src);
                    if (!target.exists()) {
                        continue;
                    }
                    // Directories are collected by relative path and handled after every file.
                    if (!target.isFile()) {
                        emptyDirList.add(file_src);
                        continue;
                    }
                    File srcFile = new File(restoreDir, file_src);
                    if (srcFile.exists()) {
                        // Path checks use the unpacked copy under mountDir, while the changes go
                        // into the image through modFile and rmFile by the same relative path.
                        if (!imageFs.modFile(srcFile.getAbsolutePath(), file_src, null)) {
                            throw new RuntimeException();
                        }
                        Logger.info("uninstall %s - restore file: %s", hookType.label, file_src);
                    } else {

                        if (!imageFs.rmFile(file_src)) {
                            throw new RuntimeException();
                        }
                        Logger.info("uninstall %s - delete file: %s", hookType.label, file_src);
                    }
                }


                for (int i = 0; i < emptyDirList.size(); i++) {
                    File emptyDir = new File(mountDir, emptyDirList.get(i));
                    // Only directories that look empty in the unpacked copy are removed. A
                    // directory that still has other files in it stays.
                    if (emptyDir.list() == null || emptyDir.list().length == 0) {
                        if (!imageFs.rmDir(emptyDirList.get(i))) {
                            throw new RuntimeException();
                        }
                        Logger.info("uninstall %s - delete directory: %s", hookType.label, emptyDirList.get(i));
                    }
                }


                if (!imageFs.pack()) {
                    throw new RuntimeException();
                }

                imageFs.close();
                imageFs = null;
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (imageFs != null) {
                imageFs.close();
            }
            // Restores the whole image from the snapshot. The snapshot exists only if unpack
            // succeeded, because backupImage runs after it.
            restoreImage(padCode, hookType, imgPath.getAbsolutePath(), 0);

            result = false;

            Logger.info("uninstall %s - falied > restore system image : %s", hookType.label);
        }
        // Runs whatever the outcome, so after any uninstall attempt the file backups, the mount
        // directory and the recorded list are gone.
        FileUtils.delete(restoreDir);
        FileUtils.delete(mountDir);
        FileUtils.delete(getRestoreImageDir(padCode, hookType));

        Logger.info("uninstall %s - delete backup directory: %s", hookType.label, restoreDir.getAbsolutePath());

        pluginPrefs.edit().remove(key).apply();

        return result;
    }

    @Deprecated
    public boolean legacyInstall(int padCode, HookType hookType, File plugin, ProgressListener listener) {
        boolean result = false;
        try {
            if (plugin.exists()) {
                final Context context = AppContext2.getContext();
                final String path = EnvPaths.getVmDir(padCode).getAbsolutePath();
                final ProgressTracker progressTracker = new ProgressTracker(false);
                JSONArray backupList = new JSONArray();
                List<String> fileList = AssetCopyUtil.listAssetFiles(context, plugin.getAbsolutePath());
                // Stored in reversed listing order, without the leading "/" used by installKernel.
                // A later new File(dir, path) join works with either form.
                for (int i = fileList.size() - 1; i >= 0; i--) {
                    backupList.put(fileList.get(i));
                }
                // Must run before copyAssets, while the VM directory still holds the original
                // files.
                backupFiles(padCode, hookType, path, fileList);

                // Progress is forwarded only when a listener was given; each callback is posted to
                // the main thread.
                result = AssetCopyUtil.copyAssets(context, plugin.getAbsolutePath(), path, listener == null ? null : (status, progress) -> postProgress(progressTracker, listener, status, progress));
                if (HookType.ROOT == hookType) {
                    try {
                        // data/app/superuser.apk
                        File superUserFile = new File(path, "/data/app/superuser.apk");
                        backupList.put("data/app/superuser.apk");
                        File superUserFileSrc = new File(path, "/system/app/superuser/superuser.apk");
                        FileUtils.copyFileForced(superUserFileSrc, superUserFile);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
                // dispatchProgress reads this flag when the posted task runs on the main thread,
                // not when it was posted. Only tasks that run after this call reach the listener.
                progressTracker.setEnabled(true);

                pluginPrefs.edit().putString(getBackupKey(padCode, hookType),
                        backupList.toString()).apply();

                if (result) {
                    File systemDir = new File(path, "/system");
                    String cmd = "chmod 777 -R " + systemDir.getAbsolutePath();
                    Process process = Runtime.getRuntime().exec(cmd);
                    process.waitFor();
                } else {
                    Logger.warn(hookType.label + " 解压失败 准备执行回滚操作");
                    // uninstall reads the list only after it was saved above, so the rollback can
                    // find the copied paths.
                    uninstall(padCode, hookType, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public final void onGoogleServiceUninstall(int padCode) {
    }

    private void postProgress(ProgressTracker progressTracker, ProgressListener listener, String status, float progress) {
        // The status text is dropped; only the fraction is forwarded.
        mainHandler.post(() -> dispatchProgress(progressTracker, listener, progress));
    }

    /**
     * Converts a 0–1 fraction to a whole percentage by truncation, so 0.456 becomes 45. Nothing is
     * sent while the tracker is disabled.
     */
    public static void dispatchProgress(ProgressTracker progressTracker, ProgressListener listener, float progress) {
        if (progressTracker.isEnabled()) {
            listener.onProgress((int) (progress * 100));
        }
    }
}
