package com.galtator.utils;

/**
 * A flag read by posted progress updates: an update is passed on when it runs once the task is
 * done (set after the copy), whenever it was posted.
 */
public class ProgressTracker {
    private volatile boolean enabled;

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
        this.enabled = completed;
    }
}
