package com.galtator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** File helpers on java.io: copy, delete, read and write, size. */
public class FileUtils {

    /** Decides, during walk, whether a file is left out (true) or visited further (false). */
    public interface Filter {
        boolean accept(File file);
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    /** Total length of the files under file (or of file itself). */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /** The path with symbolic links resolved (the absolute path if that fails). */
    public static String resolvePath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /** Visits file and, for directories the filter does not leave out, everything below. */
    public static void walk(File file, Filter filter) {
        if (filter.accept(file) || !file.isDirectory()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                walk(child, filter);
            }
        }
    }

    // ---- delete

    /** Deletes a file or a whole directory tree; false if something is left. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean delete(File file) {
        return deleteRecursively(file);
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    public static void deleteQuietly(File file) {
        deleteRecursively(file);
    }

    /** Leaves dir an empty directory (made when missing). */
    public static void clearDir(File dir) throws IOException {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
    }

    /** Deletes the directory and makes it again, empty. */
    public static void recreateDir(File dir) {
        deleteRecursively(dir);
        dir.mkdirs();
    }

    // ---- copy and move

    /** Writes the stream to file (creating its folder) and closes the stream. */
    public static void copyStream(InputStream in, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Copies src over dest, replacing dest. */
    public static void copyFile(File src, File dest) throws IOException {
        copyStream(new FileInputStream(src), dest);
        dest.setExecutable(src.canExecute());
    }

    /** Like copyFile, but a failure is only printed. */
    public static void copyTo(File src, File dest) {
        try {
            copyFile(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFileForced(File src, File dest) throws IOException {
        deleteRecursively(dest);
        copyFile(src, dest);
    }

    public static void overwriteFile(File src, File dest) throws IOException {
        copyFile(src, dest);
    }

    public static void restoreFile(File src, File dest) throws IOException {
        copyFile(src, dest);
    }

    /** Copies src over dest; false (nothing thrown) when that fails. */
    public static boolean copyFileChecked(File src, File dest) {
        try {
            copyFile(src, dest);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyDir(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            String[] names = src.list();
            if (names != null) {
                for (String name : names) {
                    copyDir(new File(src, name), new File(dest, name));
                }
            }
        } else {
            copyFile(src, dest);
        }
    }

    public static void moveFile(File src, File dest) throws IOException {
        deleteRecursively(dest);
        if (!src.renameTo(dest)) {
            copyDir(src, dest);
            deleteRecursively(src);
        }
    }

    // ---- read and write

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAllText(File file) {
        return readText(file);
    }

    public static void writeText(File file, String text) throws IOException {
        writeText(file, text, "UTF-8");
    }

    public static void writeText(File file, String text, String charset) throws IOException {
        writeBytes(file, text.getBytes(Charset.forName(charset)), false);
    }

    public static void appendText(File file, String text, boolean append) throws IOException {
        writeBytes(file, text.getBytes(StandardCharsets.UTF_8), append);
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        writeBytes(file, data, false);
    }

    public static void writeBytes(File file, byte[] data, boolean append) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }

    /** Appends one "class action" line to a package's manifest file. */
    public static void writeManifestEntry(File file, String className, String action) throws IOException {
        appendText(file, className + " " + action + "\n", true);
    }
}
