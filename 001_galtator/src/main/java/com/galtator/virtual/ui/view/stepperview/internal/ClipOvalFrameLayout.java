/*
 * Frame layout whose children are clipped to a shape. Every constructor calls applyOvalClip, which
 * turns on outline clipping because isOvalClipEnabled returns false, so dispatchDraw and
 * onSizeChanged take their plain branches. In the path branches, drawing is clipped to clipPath,
 * which onSizeChanged rebuilds from the new size.
 */
package com.galtator.virtual.ui.view.stepperview.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipOvalFrameLayout extends FrameLayout {

    /**
     * Rebuilt on each size change in the path branch and empty until the first one.
     */
    public Path clipPath = new Path();

    public ClipOvalFrameLayout(Context context) {
        super(context);
        applyOvalClip();
    }

    public ClipOvalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyOvalClip();
    }

    public ClipOvalFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyOvalClip();
    }

    // Path clipping is never used; the outline clip is applied instead.
    public static boolean isOvalClipEnabled() {
        return false;
    }

    /**
     * Final, so the call from each constructor cannot reach a subclass override before that
     * subclass is initialized.
     */
    public final void applyOvalClip() {
        if (!isOvalClipEnabled()) {
            this.setClipToOutline(true);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (isOvalClipEnabled()) {
            // Restoring to the saved count keeps the clip from affecting later drawing on the same
            // canvas.
            int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (isOvalClipEnabled()) {
            // Clip to an oval.
            float centralX = (float) w / 2;
            float centralY = (float) h / 2;
            clipPath.reset();
            // The radius is half the shorter side: for w=200 and h=100 the center is (100, 50) and
            // the radius is 50, a circle touching the top and bottom edges.
            clipPath.addCircle(centralX, centralY, Math.min(centralX, centralY), Path.Direction.CW);
            clipPath.close();
        }
    }
}
