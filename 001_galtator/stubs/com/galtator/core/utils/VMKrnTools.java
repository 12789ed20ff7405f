// Stand-in for the native library "native-lib" (its VMKrnTools part: the screen of a KERNEL-tag guest), which can't
// be had here: the same screen buffer as VMTools, for KernelVmEngine.
package com.galtator.core.utils;

import android.graphics.Bitmap;
import android.view.Surface;

public class VMKrnTools {

    public static final VMTools.Screen screen = new VMTools.Screen();

    public static void vmkrntools_init(int width, int height) {
        screen.init(width, height);
    }

    public static void vmkrntools_resetup_window(Surface surface, int width, int height) {
        screen.setWindow(surface, width, height);
    }

    public static void vmkrntools_reflushFramebuffer() {
        screen.post();
    }

    public static int[] vmkrntools_getSize() {
        return screen.getSize();
    }

    public static Bitmap vmkrntools_getScreenShotBitmap() {
        return screen.copy();
    }

    public static long vmkrntools_getLastPostedBufferTime() {
        return screen.lastPostedTime;
    }

    public static int vmkrntools_getFps() {
        return screen.fps;
    }

    public static void vmkrntools_enableFpsStats(boolean enable) {
        screen.fps = enable ? 60 : 0;
    }
}
