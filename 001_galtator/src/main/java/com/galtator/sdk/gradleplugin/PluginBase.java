/*
 * Gives hook plugins shared helpers: extracting a package into a VM directory with progress posted
 * to a Handler, zipping the VM files that the package would overwrite into a per-type recovery
 * zip, and deleting the subclass's path list. Subclasses choose the paths and decide in which
 * order install, backup and restore run.
 */
package com.galtator.sdk.gradleplugin;

import android.os.Handler;

import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.HookType;
import com.galtator.sdk.listeners.ProgressListener;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileArchiver;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProgressTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for plugins that unpack a package into a VM directory and remove it again through a path
 * list chosen by Android version and 64-bit support.
 */
abstract public class PluginBase {

    public abstract HookType getType();

    public abstract boolean uninstall(int vmId, AndroidVersion androidVersion, boolean support64bit);

    public abstract boolean isInstalled(int vmId);

    public abstract String[] getPaths(AndroidVersion androidVersion, boolean support64bit);

    public abstract boolean install(int vmId, File plugin, ProgressListener listener, Handler handler);

    public abstract boolean uninstallWithFile(int vmId, AndroidVersion androidVersion, boolean support64bit, File filePath);


    /**
     * The label is not used; the report is posted so the listener runs on the Handler's thread
     * rather than on the copying thread.
     */
    public static void postProgress(Handler handler, ProgressTracker tracker, ProgressListener listener, String label, float ratio) {
        handler.post(() -> reportProgress(tracker, listener, ratio));
    }

    public static void reportProgress(ProgressTracker progressTracker, ProgressListener progressListener, float progress) {
        if (progressTracker.isEnabled()) {
            // Progress arrives as a 0 to 1 ratio and is truncated to a whole percent, e.g. 0.456
            // becomes 45.
            progressListener.onProgress((int) (progress * 100.0F));
        }
    }

    /**
     * backupDir is the VM directory: each relative path listed in the package is checked there,
     * and only existing regular files are zipped, relative to that directory, so uninstall can
     * unpack them back in place.
     */
    public File backupFiles(String backupDir, File assetInstallPath) {
        File backupZip = getRecoveryFile(backupDir);
        List<String> assetFiles = AssetCopyUtil.listAssetFiles(AppContext2.getContext(), assetInstallPath.getAbsolutePath());
        List<File> localFiles = new ArrayList<>();
        for (int i = 0; i < assetFiles.size(); i++) {
            String relativePath = assetFiles.get(i);
            File localFile = new File(backupDir, relativePath);
            if (localFile.exists() && localFile.isFile()) {
                Logger.debug(getClass().getSimpleName() + " backup file -> " + localFile.getAbsolutePath());
                localFiles.add(localFile);
            }
        }

        // With nothing to back up, no zip is written, and the returned File may not exist on disk.
        if (!localFiles.isEmpty()) {
            FileArchiver.zip(localFiles.toArray(new File[0]), backupDir, backupZip);
        }
        return backupZip;
    }

    /**
     * Creates plugin_recovery under baseDir if needed; the zip name is the lower-cased hook type,
     * e.g. XPOSED gives xposed.zip.
     */
    public File getRecoveryFile(String baseDir) {
        File backupDir = new File(baseDir, "plugin_recovery");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return new File(backupDir, this.getType().name().toLowerCase() + ".zip");
    }

    /**
     * Each path is resolved under rootPath even when it starts with a slash, e.g.
     * /system/xposed.prop becomes rootPath/system/xposed.prop; a null list deletes nothing, and
     * the result is true in every case.
     */
    public boolean deleteFiles(File rootPath, AndroidVersion androidVersion, boolean support64bit) {
        String[] paths = getPaths(androidVersion, support64bit);
        if (paths != null) {
            for (String path : paths) {
                File fullPath = new File(rootPath, path);
                if (fullPath.exists()) {
                    Logger.debug(getClass().getSimpleName() + " delete file -> " + fullPath.getAbsolutePath() + " -> " + fullPath.exists());
                    FileUtils.deleteRecursively(fullPath);
                }
            }
        }
        return true;
    }

    public boolean extractWithProgress(File source, String target, ProgressListener progressListener, Handler handler) {
        ProgressTracker tracker = new ProgressTracker(false);
        // With no listener, no progress callback is passed, so handler is only used when a
        // listener is set.
        boolean success = AssetCopyUtil.copyAssets(
                AppContext2.getContext(),
                source.getAbsolutePath(),
                target,
                progressListener == null ? null : (path, progress) -> postProgress(handler, tracker, progressListener, path, progress)
        );
        tracker.setCompleted(true);
        return success;
    }
}
