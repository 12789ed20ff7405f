/*
 * On attach the view registers itself with VmosManager as surface listener, keyed by its identity
 * hash, and unregisters on detach. Its surface reaches the engine through surfaceChanged or
 * onSurfacePrepared, whichever finds both a client and a valid surface.
 */
package com.galtator.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtator.sdk.VmEngineClient;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.listeners.SurfacePreparedListener;

/**
 * Shows VM 1's screen: its surface is handed to the VM's engine as window windowIndex (each view
 * on screen its own) whenever the surface changes or the VM reports its screen ready (event 1006),
 * and taken back when it is destroyed. Touches go to the VM while the view is touchable.
 */
public class VMOSSurfaceView extends SurfaceView implements SurfaceHolder.Callback, SurfacePreparedListener {
    public final int vmId = 1;
    /**
     * Read by setupWindow, removeWindow and dispatchTouch, so change it only before the surface is
     * handed over.
     */
    public int windowIndex = 0;
    public boolean touchable = true;

    public VMOSSurfaceView(Context context) {
        this(context, null);
    }

    public VMOSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration surfaceChanged and surfaceDestroyed would never run, and the
        // engine would never get the surface.
        getHolder().addCallback(this);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The identity hash tells apart several views registered for the same VM.
        VmosManager.getInstance().setSurfaceListener(vmId, System.identityHashCode(this), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Passing null unregisters this view before the base class detaches it.
        VmosManager.getInstance().setSurfaceListener(vmId, System.identityHashCode(this), null);
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after creation and on every size or format change, so the engine is told the new
        // frame size each time.
        attach(VmosManager.getInstance().getVmClient(vmId));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VmEngineClient client = VmosManager.getInstance().getVmClient(vmId);
        if (client != null) {
            client.removeWindow(windowIndex);
        }
    }

    @Override
    public void onSurfacePrepared(int vmId, VmEngineClient client) {
        attach(client);
    }

    private void attach(VmEngineClient client) {
        SurfaceHolder holder = getHolder();
        // The VM may report its surface ready before this view's surface exists, or the client may
        // not exist yet; then nothing happens and the other callback attaches later.
        if (client != null && holder.getSurface().isValid()) {
            client.setupWindow(holder.getSurface(), holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height(), 0, windowIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When untouchable the client is forced to null, so the event goes to the ordinary
        // SurfaceView handling.
        VmEngineClient client = touchable ? VmosManager.getInstance().getVmClient(vmId) : null;
        if (client == null || client.engine == null) {
            return super.onTouchEvent(event);
        }
        try {
            return client.engine.dispatchTouch(windowIndex, event.getDeviceId(), event, 1F);
        } catch (Exception e) {
            // A failing dispatch reports the event as not consumed.
            return false;
        }
    }
}
