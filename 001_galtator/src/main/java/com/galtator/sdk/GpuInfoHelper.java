/*
 * Caches the device's GPU vendor and renderer strings in a shared-preferences file named "gpu" and
 * reads them back. When either cached value is empty, collectGpuInfo adds a 1x1 translucent OpenGL
 * ES 2.0 surface to the given view's container. That surface's renderer reads both strings in
 * onSurfaceCreated on the GL thread, stores them, and posts removal of the surface back to the
 * container. getGpuInfo only reads the cache, so it gives real values only after one collection
 * has finished.
 */
package com.galtator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.galtator.logger.Logger;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoHelper {
    public static final String KEY_GPU_RENDERER = "GPU_RENDERER";
    public static final String KEY_GPU_VENDOR = "GPU_VENDOR";

    /**
     * Returns (vendor, renderer) in that order, with "unknown" for any key not yet stored; it
     * never triggers a collection itself.
     */
    public static Pair<String, String> getGpuInfo(Context context) {
        SharedPreferences gpuPrefs = getGpuPrefs(context.getApplicationContext());
        String vendor = gpuPrefs.getString(KEY_GPU_VENDOR, "unknown");
        String renderer = gpuPrefs.getString(KEY_GPU_RENDERER, "unknown");
        Logger.log("engin getDefaultGpuArg: %s, %s", vendor, renderer);
        return Pair.create(vendor, renderer);
    }

    public static void collectGpuInfoFromActivity(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        collectGpuInfo(decorView);
    }

    /**
     * 未缓存GPU信息时，临时添加一个1x1的GLSurfaceView读取GPU信息后移除
     */
    public static void collectGpuInfo(View decorView) {
        try {
            // A decor view that is not a ViewGroup falls back to its parent; a null parent leaves
            // container null, so nothing is added, and a non-ViewGroup parent throws
            // ClassCastException into the outer catch.
            ViewGroup container = decorView instanceof ViewGroup ? (ViewGroup) decorView : (ViewGroup) decorView.getParent();
            final SharedPreferences gpuPrefs = getGpuPrefs(decorView.getContext().getApplicationContext());
            String renderer = gpuPrefs.getString(KEY_GPU_RENDERER, "");
            String vendor = gpuPrefs.getString(KEY_GPU_VENDOR, "");
            // Collection runs only while either key is missing or empty, so once both are stored
            // no GL surface is created again.
            if (TextUtils.isEmpty(renderer) || TextUtils.isEmpty(vendor)) {
                // The container is held weakly because the renderer callback outlives this call;
                // if the container is gone, the surface is neither added nor removed.
                final WeakReference<ViewGroup> reference = new WeakReference<>(container);
                final GLSurfaceView glView = new GLSurfaceView(decorView.getContext());
                glView.setEGLContextClientVersion(2);
                // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
                // stencil buffer.
                glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                glView.setZOrderOnTop(true);
                glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                glView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                glView.setRenderer(new GLSurfaceView.Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                        Logger.log(gl10.glGetString(GL10.GL_RENDERER) + " read gpu args " + gl10.glGetString(GL10.GL_VENDOR));
                        SharedPreferences.Editor editor = gpuPrefs.edit();
                        editor.putString(KEY_GPU_RENDERER, gl10.glGetString(GL10.GL_RENDERER));
                        editor.putString(KEY_GPU_VENDOR, gl10.glGetString(GL10.GL_VENDOR));
                        editor.apply();
                        ViewGroup parent = reference.get();
                        if (parent != null) {
                            // onSurfaceCreated runs on the GL thread, and Android views may only
                            // be changed on their own thread, so the removal is posted to the
                            // container.
                            parent.post(() -> detachView(parent, glView));
                        }
                    }

                    private void detachView(ViewGroup parent, GLSurfaceView glView) {
                        parent.removeView(glView);
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl10, int width, int height) {
                    }

                    @Override
                    public void onDrawFrame(GL10 gl10) {
                    }
                });
                // With on-demand rendering and an empty onDrawFrame, the surface does nothing
                // after onSurfaceCreated has read the strings.
                glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                if (reference.get() != null) {
                    reference.get().addView(glView);
                }
            }
        } catch (Exception e) {
            // Any failure leaves the cache unchanged, so a later call tries again.
            e.printStackTrace();
        }
    }

    /**
     * Every reader and writer here goes through this one file name; MODE_MULTI_PROCESS asks
     * Android to reload it when it is opened from another process.
     */
    public static SharedPreferences getGpuPrefs(Context context) {
        return context.getSharedPreferences("gpu", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
}
