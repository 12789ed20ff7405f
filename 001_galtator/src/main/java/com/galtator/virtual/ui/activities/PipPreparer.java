package com.galtator.virtual.ui.activities;

/**
 * Called before the VM page enters picture-in-picture. The activity declares picture-in-picture support in the
 * manifest, so nothing has to be set up at run time.
 */
public final class PipPreparer {
    private PipPreparer() {
    }

    public static void prepare() {
    }
}
