/*
 * Backs a DataSource with a File path: the name is the last path element, and each call opens a
 * new FileInputStream from the start.
 */
package com.galtator.exsocket.sample.rom.apks.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileSource implements DataSource {
    public File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public long getLength() {
        // File.length() returns 0 for a missing file instead of throwing.
        return file.length();
    }

    @Override
    public InputStream openStream() throws Exception {
        return new FileInputStream(file);
    }
}
