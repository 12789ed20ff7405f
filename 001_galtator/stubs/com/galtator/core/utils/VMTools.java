// Stand-in for the native library "native-lib" (its VMTools part: the guest's screen, input and frame output),
// which can't be had here: it keeps a screen buffer of the configured size and posts it to the window surface,
// hands touches to the ROM stand-in and reports the orientation the guest's foreground activity asks for (event 1009).
package com.galtator.core.utils;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.core.EngineEventDispatcher;

import guest.Rom;

public class VMTools {

    public static final Screen screen = new Screen();

    public static void vmtools_init(int width, int height, int version, int androidVersion) {
        screen.init(width, height);
    }

    public static void vmtools_resetup_window(Surface surface, int x, int y, int width, int height, float scale) {
        screen.setWindow(surface, width, height);
    }

    public static void vmtools_reflushFramebuffer() {
        screen.post();
    }

    public static int[] vmtools_getSize() {
        return screen.getSize();
    }

    public static Bitmap vmtools_getScreenShotBitmap() {
        return screen.copy();
    }

    public static long vmtools_getLastPostedBufferTime() {
        return screen.lastPostedTime;
    }

    public static int vmtools_getFps() {
        return screen.fps;
    }

    public static void vmtools_enableFpsStats(boolean enable) {
        screen.fps = enable ? 60 : 0;
    }

    public static int vmtools_input_keyevent(int keyCode) {
        return screen.buffer == null ? -1 : 0;
    }

    public static int vmtools_input_keyevent64(int keyCode) {
        return vmtools_input_keyevent(keyCode);
    }

    /** A touch on window index, in the window's coordinates, handed to the guest in its screen's pixels. */
    public static int vmtools_input_event(int index, int action, MotionEvent event, float scale) {
        Rom rom = Rom.get();
        if (screen.buffer == null || screen.windowWidth == 0 || rom == null) {
            return -1;
        }
        float x = event.getX() * screen.buffer.getWidth() / screen.windowWidth;
        float y = event.getY() * screen.buffer.getHeight() / screen.windowHeight;
        rom.touches.add(new int[]{event.getActionMasked(), Math.round(x), Math.round(y)});
        return 0;
    }

    public static int vmtools_input_event64(int index, int action, MotionEvent event, float scale) {
        return vmtools_input_event(index, action, event, scale);
    }

    /** One guest screen: its buffer and the window surface it is shown on. */
    public static class Screen {
        public Bitmap buffer;
        public Surface window;
        public int windowWidth;
        public int windowHeight;
        public long lastPostedTime;
        public int fps;
        public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        /** A new screen: it shows what the guest's foreground activity asks for (nothing, on a guest just booted). */
        public void init(int width, int height) {
            synchronized (this) {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                buffer.eraseColor(Color.BLACK);
                post();
            }
            Rom rom = Rom.get();
            setOrientation(rom == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : rom.activities.requestedOrientation());
        }

        public synchronized void setWindow(Surface surface, int width, int height) {
            window = surface;
            windowWidth = width;
            windowHeight = height;
            post();
        }

        /** The orientation the guest asks for (an ActivityInfo.SCREEN_ORIENTATION_*, unspecified too): a change is reported to the host. */
        public void setOrientation(int requested) {
            synchronized (this) {
                if (requested == orientation) {
                    return;
                }
                orientation = requested;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("vm_orientation", requested);
            EngineEventDispatcher.sendResult(1009, bundle);
        }

        /** Draws the buffer, scaled to the window, onto the window surface. */
        public synchronized void post() {
            if (buffer == null || window == null || !window.isValid()) return;
            try {
                Canvas canvas = window.lockCanvas(null);
                canvas.drawBitmap(buffer, null, new Rect(0, 0, windowWidth, windowHeight), null);
                window.unlockCanvasAndPost(canvas);
                lastPostedTime = SystemClock.uptimeMillis();
            } catch (Exception ignored) {
            }
        }

        /** width, height, dpi, fps, rotation */
        public synchronized int[] getSize() {
            return buffer == null ? new int[5] : new int[]{buffer.getWidth(), buffer.getHeight(), 0, fps, 0};
        }

        public synchronized Bitmap copy() {
            return buffer == null ? null : buffer.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
