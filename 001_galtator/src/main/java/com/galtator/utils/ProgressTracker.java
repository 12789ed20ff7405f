package com.galtator.utils;

/** Flags read by posted progress updates: whether to report, and whether the task is done. */
public class ProgressTracker {
    private volatile boolean enabled;
    private volatile boolean completed;

    public ProgressTracker(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
