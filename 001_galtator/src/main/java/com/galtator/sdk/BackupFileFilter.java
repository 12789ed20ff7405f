/*
 * Adapts BackupManager.accept to FileUtils.Filter so that FileUtils.walk can scan a directory.
 * Each instance holds the excluded-path set, the root path, the root file, the symlink JSON and
 * the length counter, and accept fills these in as it scans. The caller reads them after the walk.
 */
package com.galtator.sdk;

import com.galtator.utils.FileUtils;
import com.galtator.utils.LongCounter;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

public final class BackupFileFilter implements FileUtils.Filter {
    public final Set excludedPaths;
    public final String rootPath;
    public final File root;
    public final JSONObject symlinkInfo;
    public final LongCounter lengthCounter;

    public BackupFileFilter(Set excludedPaths, String rootPath, File root, JSONObject symlinkInfo, LongCounter lengthCounter) {
        this.excludedPaths = excludedPaths;
        this.rootPath = rootPath;
        this.root = root;
        this.symlinkInfo = symlinkInfo;
        this.lengthCounter = lengthCounter;
    }

    @Override
    public final boolean accept(File file) {
        // Every file the walk visits goes to scanEntry, together with the shared state held by
        // this instance.
        return BackupManager.accept(excludedPaths, rootPath, root, symlinkInfo, lengthCounter, file);
    }
}
