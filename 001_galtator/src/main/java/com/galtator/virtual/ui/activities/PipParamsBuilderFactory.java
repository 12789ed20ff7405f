package com.galtator.virtual.ui.activities;

import android.app.PictureInPictureParams;

/** The picture-in-picture parameters of the VM page start from a plain platform builder. */
public final class PipParamsBuilderFactory {
    private PipParamsBuilderFactory() {
    }

    public static PictureInPictureParams.Builder create() {
        return new PictureInPictureParams.Builder();
    }
}
