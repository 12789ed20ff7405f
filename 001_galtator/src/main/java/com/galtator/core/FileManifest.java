package com.galtator.core;

/** The manifest of a backup (VmBootstrap.restoreBackup): paths relative to the VM's root. */
public class FileManifest {
    public String[] copyFiles;
    public String[] deleteFiles;
    public String[] restoreFiles;

    public String[] getCopyFiles() {
        return copyFiles;
    }

    public String[] getDeleteFiles() {
        return deleteFiles;
    }

    public String[] getRestoreFiles() {
        return restoreFiles;
    }
}
