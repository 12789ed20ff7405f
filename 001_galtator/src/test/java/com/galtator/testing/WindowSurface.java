package com.galtator.testing;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part of a SurfaceView on screen, which Robolectric's holder leaves out: a surface that can be drawn
 * on (an ImageReader's, 180x320), and the holder's callbacks when Android creates and destroys it.
 */
public class WindowSurface extends ShadowSurfaceView.FakeSurfaceHolder {
    public final ImageReader reader = ImageReader.newInstance(180, 320, PixelFormat.RGBA_8888, 2);

    /** The view's holder from here on, with the callbacks that the view gave its holder before. */
    public static WindowSurface of(SurfaceView view) {
        ShadowSurfaceView shadow = Shadow.extract(view);
        if (!(shadow.getFakeSurfaceHolder() instanceof WindowSurface)) {
            WindowSurface holder = new WindowSurface();
            shadow.getFakeSurfaceHolder().getCallbacks().forEach(holder::addCallback);
            ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
        }
        return (WindowSurface) shadow.getFakeSurfaceHolder();
    }

    @Override
    public Surface getSurface() {
        return reader.getSurface();
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, 180, 320);
    }

    public void created() {
        emitSurfaceChanged(PixelFormat.RGBA_8888, 180, 320);
    }

    public void destroyed() {
        for (Callback callback : getCallbacks()) {
            callback.surfaceDestroyed(this);
        }
    }
}
