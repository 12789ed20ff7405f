package com.galtator.testing;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Host glue: this machine's storage as a device has it, where Robolectric registers no storage volume and its
 * storage services answer nothing. The app's files are on the internal volume (StorageManager.UUID_DEFAULT),
 * shared storage (Environment.getExternalStorageDirectory()) is the primary emulated volume and the user's external
 * storage folder, and the app's storage stats are the sizes of its APK, data and cache here. Registered for every test and the README's start
 * (AppLaunch) in robolectric.properties.
 */
public final class HostStorage {
    private HostStorage() {
    }

    @Implements(StorageManager.class)
    public static class Volumes extends ShadowStorageManager {
        /** The primary volume, once per test (Robolectric clears the list after each). */
        private static void primaryVolume() {
            if (ShadowStorageManager.getVolumeList(0, 0).length == 0) {
                File dir = Environment.getExternalStorageDirectory();
                new Volumes().addStorageVolume(new StorageVolume("emulated;0", dir, dir, "Internal shared storage", true,
                        false, true, false, false, 0, UserHandle.of(0), StorageManager.UUID_DEFAULT, null,
                        Environment.MEDIA_MOUNTED));
            }
        }

        @Implementation
        protected static StorageVolume[] getVolumeList(int userId, int flags) {
            primaryVolume();
            return ShadowStorageManager.getVolumeList(userId, flags);
        }

        @Implementation
        @Override
        protected List<StorageVolume> getStorageVolumes() {
            primaryVolume();
            return super.getStorageVolumes();
        }

        @Implementation
        @Override
        public StorageVolume getStorageVolume(File file) {
            primaryVolume();
            return super.getStorageVolume(file);
        }

        @Implementation
        protected UUID getUuidForPath(File path) throws IOException {
            File file = path.getCanonicalFile();
            if (file.toPath().startsWith(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).getCanonicalPath())) {
                return StorageManager.UUID_DEFAULT;
            }
            StorageVolume volume = getStorageVolume(file);
            if (volume == null) {
                throw new FileNotFoundException("Failed to find a storage device for " + path);
            }
            return volume.getStorageUuid();
        }
    }

    /** The external storage folders of the device's user: the volumes' own folders. */
    @Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
    public static class ExternalDirs extends ShadowEnvironment.ShadowUserEnvironment {
        @Implementation
        @Override
        protected File[] getExternalDirs() {
            StorageVolume[] volumes = Volumes.getVolumeList(0, 0);
            File[] dirs = new File[volumes.length];
            for (int i = 0; i < volumes.length; i++) {
                dirs[i] = volumes[i].getPathFile();
            }
            return dirs;
        }
    }

    @Implements(StorageStatsManager.class)
    public static class Stats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
            Application app = RuntimeEnvironment.getApplication();
            StorageStats stats = new StorageStats();
            stats.codeBytes = size(new File(app.getApplicationInfo().sourceDir));
            stats.dataBytes = size(app.getDataDir());
            stats.cacheBytes = size(app.getCacheDir());
            return stats;
        }

        private static long size(File file) {
            File[] children = Files.isSymbolicLink(file.toPath()) ? new File[0] : file.listFiles();
            long size = children == null ? file.length() : 0;
            for (File child : children == null ? new File[0] : children) {
                size += size(child);
            }
            return size;
        }
    }
}
