/*
 * Plain data holder with three public arrays and a nested Entry of package, class and action
 * strings; it has no logic or checks.
 */
package com.galtator.core;

public class WallConfig {
    public String[] names;
    public String[] labels;
    public Entry[] entries;

    public static class Entry {
        public String clz;
        public String pkg;
        public String action;
        public void setPkg(String pkg) {
            this.pkg = pkg;
        }
        public String getPkg() {
            return this.pkg;
        }
        public void setAction(String action) {
            this.action = action;
        }
        public String getAction() {
            return this.action;
        }
        public void setClz(String clz) {
            this.clz = clz;
        }
        public String getClz() {
            return this.clz;
        }
    }

    /**
     * Getters return the stored arrays themselves, so changing an element through them changes
     * this object.
     */
    public Entry[] getEntries() {
        return this.entries;
    }
    public String[] getNames() {
        return this.names;
    }
    public String[] getLabels() {
        return this.labels;
    }
}
