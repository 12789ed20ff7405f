/*
 * Thin wrappers over android.system.Os that resolve a symbolic link's target and read an open
 * file's size from fstat, passing failures on as ErrnoException.
 */
package com.galtator.exsocket.utils;

import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public class LibcoreUtils {
    public static String readlink(String path) throws ErrnoException {
        return Os.readlink(path);
    }

    public static long getFileSize(FileDescriptor fd) throws ErrnoException {
        return Os.fstat(fd).st_size;
    }
}
