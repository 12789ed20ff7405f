/*
 * compress walks files recursively through add and copy, extract walks zip entries through copy;
 * both feed an optional Progress and ask an optional cancel supplier before each entry. Progress
 * holds the only state, a running byte count, so one Progress instance belongs to a single run.
 */
package com.galtator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Packs files into zip archives and unpacks them, with progress, a filter and cancellation. */
public class FileArchiver {

    /** Chooses the entries (by name relative to the archive root) that are packed or unpacked. */
    public interface EntryFilter {
        /**
         * Returning false skips the entry; in compress a refused directory skips its whole
         * subtree.
         */
        boolean accept(String name, File file);
    }

    /** Progress over a known number of bytes, reported in percent with the current entry. */
    public abstract static class Progress {
        private final long total;
        private long done;
        /**
         * -1 makes the first advance always report, even at 0 percent.
         */
        private int lastPercent = -1;

        public Progress(long total) {
            this.total = total;
        }

        public abstract void onProgress(int percent, String message);

        /**
         * Example: total 200, chunks of 50 and 60 report 25 then 55; past the total it stays at
         * 100, and with total 0 or less every call gives 100. Only a changed percent is reported.
         */
        void advance(long bytes, String name) {
            done += bytes;
            int percent = total <= 0 ? 100 : (int) Math.min(100, done * 100 / total);
            if (percent != lastPercent) {
                lastPercent = percent;
                onProgress(percent, name);
            }
        }
    }

    /**
     * On failure the partial archive is deleted and the exception swallowed, so the call returns
     * normally either way.
     */
    public static void zip(File[] files, String basePath, File out) {
        try {
            compress(files, basePath, out, Deflater.DEFAULT_COMPRESSION, null, null, null);
        } catch (IOException e) {
            FileUtils.deleteQuietly(out);
        }
    }

    /**
     * Packs files (directories with everything below them) into out; entry names are the paths
     * relative to basePath. cancel, asked before each entry, stops the packing with an
     * InterruptedIOException.
     */
    public static void compress(File[] files, String basePath, File out, int level, Progress progress,
                                EntryFilter filter, BooleanSupplier cancel) throws IOException {
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            zip.setLevel(level);
            // Made absolute so that relativeName can strip it from absolute file paths.
            String base = new File(basePath).getAbsolutePath();
            if (files != null) {
                for (File file : files) {
                    add(zip, file, base, progress, filter, cancel);
                }
            }
        }
    }

    private static void add(ZipOutputStream zip, File file, String base, Progress progress,
                            EntryFilter filter, BooleanSupplier cancel) throws IOException {
        // Asked for every file and directory, before the filter.
        if (cancel != null && cancel.getAsBoolean()) {
            throw new InterruptedIOException("cancelled");
        }
        String name = relativeName(file, base);
        if (filter != null && !filter.accept(name, file)) {
            return;
        }
        // Directories get no entry of their own, so empty directories don't appear in the archive.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the directory can't be read; it is then skipped.
            if (children != null) {
                for (File child : children) {
                    add(zip, child, base, progress, filter, cancel);
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zip, progress, name);
        }
        zip.closeEntry();
    }

    private static String relativeName(File file, String base) {
        String path = file.getAbsolutePath();
        // Example: base /data/a and file /data/a/b/c.txt give "b/c.txt"; a file outside base keeps
        // its path minus leading slashes, /x/y giving "x/y".
        if (path.startsWith(base)) {
            path = path.substring(base.length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /** Unpacks archive into destDir; entries the filter refuses are skipped. */
    public static void extract(File archive, File destDir, Progress progress, EntryFilter filter,
                               BooleanSupplier cancel) throws IOException {
        // Entries already written stay in place if a later entry fails or cancel stops the run.
        destDir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (cancel != null && cancel.getAsBoolean()) {
                    throw new InterruptedIOException("cancelled");
                }
                File target = new File(destDir, entry.getName());
                if (filter != null && !filter.accept(entry.getName(), target)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Needed because archives may hold files without entries for their folders.
                target.getAbsoluteFile().getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream returns -1 at the end of the current entry, so copy reads
                    // just this entry.
                    copy(zip, out, progress, entry.getName());
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, Progress progress, String name) throws IOException {
        // Progress advances once per chunk of up to 64 KiB.
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (progress != null) {
                progress.advance(n, name);
            }
        }
    }
}
