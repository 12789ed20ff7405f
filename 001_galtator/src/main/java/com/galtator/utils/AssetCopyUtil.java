package com.galtator.utils;

import android.content.Context;

import com.galtator.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies the content of a package (a ROM, plugin or backup archive, zip format) into a folder,
 * with progress; lists and reads its entries.
 */
public class AssetCopyUtil {

    /** Where packages may keep temporary files; set by VmosManager.setCacheDir. */
    public static File cacheDir;

    /** Progress of a copy: the entry being written and the fraction done (0 to 1). */
    public interface ProgressListener {
        void onProgress(String name, float progress);
    }

    private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public static boolean copyAssets(Context context, String archivePath, String destDir) {
        return copyAssets(context, archivePath, destDir, null);
    }

    /** Unpacks the whole package into destDir; false (and logged) on failure. */
    public static boolean copyAssets(Context context, String archivePath, String destDir, ProgressListener listener) {
        try {
            unpack(archivePath, destDir, listener, null);
            return true;
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }

    /** Like copyAssets, but throws; cancel(key) stops it. */
    public static void extract(Context context, String key, String archivePath, String destDir, ProgressListener listener) throws IOException {
        cancelled.remove(key);
        try {
            unpack(archivePath, destDir, listener, () -> cancelled.contains(key));
        } finally {
            cancelled.remove(key);
        }
    }

    public static void cancel(String key) {
        cancelled.add(key);
    }

    /** Unpacks a ROM, with progress; throws on failure. */
    public static void extractRom(Context context, String archivePath, String destDir, ProgressListener listener) throws IOException {
        unpack(archivePath, destDir, listener, null);
    }

    /** {bytes the unpacked content takes, number of entries}, or null if it can't be read. */
    public static Long[] getRequiredStorage(Context context, String archivePath) {
        long size = 0L;
        long count = 0L;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            byte[] buffer = new byte[64 * 1024];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                count++;
                long entrySize = entry.getSize();
                if (entrySize < 0) {
                    entrySize = 0;
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        entrySize += n;
                    }
                }
                size += entrySize;
            }
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
        return new Long[]{size, count};
    }

    /** The names of the package's files (directories left out), in archive order. */
    public static List<String> listAssetFiles(Context context, String archivePath) {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        } catch (IOException e) {
            Logger.error(e);
        }
        return names;
    }

    /** One entry's text, or null when the package has no such entry. */
    public static String readEntry(Context context, String archivePath, String entryName) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals(entryName) || entry.getName().equals("/" + entryName)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void unpack(String archivePath, String destDir, ProgressListener listener,
                               java.util.function.BooleanSupplier cancel) throws IOException {
        File archive = new File(archivePath);
        if (!archive.isFile()) {
            throw new IOException("no package at " + archivePath);
        }
        Long[] required = listener == null ? null : getRequiredStorage(null, archivePath);
        long total = required == null ? 0L : required[0];
        FileArchiver.Progress progress = listener == null ? null : new FileArchiver.Progress(total) {
            @Override
            public void onProgress(int percent, String message) {
                listener.onProgress(message, percent / 100F);
            }
        };
        FileArchiver.extract(archive, new File(destDir), progress, null, cancel);
        if (cancel != null && cancel.getAsBoolean()) {
            throw new InterruptedIOException("cancelled");
        }
    }
}
