/*
 * Reads the host's default display: its full pixel size, its density from the system resources,
 * and its refresh rate rounded to whole hertz.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

/** The host screen's real size, density and refresh rate. */
public class ScreenUtil {

    public static Size getScreenRealSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include the areas covered by system bars, unlike getMetrics.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int getDefaultRefreshRate(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rounded to the nearest integer, so 59.94 Hz becomes 60.
        return Math.round(display.getRefreshRate());
    }
}
