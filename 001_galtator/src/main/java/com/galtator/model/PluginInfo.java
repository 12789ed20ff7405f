package com.galtator.model;

/** A framework plugin to install: its file's uri, the packages it targets (comma list) and flags. */
public class PluginInfo {
    private final String uri;
    private final String targetPackage;
    private final int flags;

    public PluginInfo(String uri, String targetPackage, int flags) {
        this.uri = uri;
        this.targetPackage = targetPackage;
        this.flags = flags;
    }

    public String getUri() {
        return uri;
    }

    public String getTargetPackage() {
        return targetPackage;
    }
}
