/*
 * Wraps an already open FileDescriptor as a DataSource: the name is the path the descriptor
 * resolves to, the length comes from LibcoreUtils, and every stream reads from that same
 * descriptor.
 */
package com.galtator.exsocket.sample.rom.apks.source;

import android.util.Log;

import com.galtator.exsocket.utils.LibcoreUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class FileDescriptorSource implements DataSource {
    public FileDescriptor descriptor;

    public FileDescriptorSource(FileDescriptor fileDescriptor) {
        this.descriptor = fileDescriptor;
    }

    @Override
    public String getName() throws Exception {
        // Resolve the path behind the descriptor through /proc/self/fd
        Method method = FileDescriptor.class.getMethod("getInt$");
        method.setAccessible(true);
        Integer fd = (Integer) method.invoke(descriptor);
        // For example, descriptor 42 reads the link /proc/self/fd/42, which names the opened file.
        String absolutePath = LibcoreUtils.readlink("/proc/self/fd/" + fd.intValue());
        Log.e("vmoslch", "getNameByDescriptor::" + absolutePath);
        return absolutePath;
    }

    @Override
    public long getLength() throws Exception {
        try {
            return LibcoreUtils.getFileSize(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public InputStream openStream() throws Exception {
        // Streams share the descriptor's offset, so a second stream continues where the first
        // stopped.
        return new FileInputStream(descriptor);
    }
}
