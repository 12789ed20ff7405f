package com.galtator.virtual.ktx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galtator.sdk.AppContext2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KtxTest {

    /** Sizes on the feed and the file panes: bytes below 1024, then one unit per 1024. */
    @Test
    public void formatBytesStepsUnitsBy1024() {
        assertEquals("0 B", FormatKtxKt.formatBytes(0L));
        assertEquals("1023 B", FormatKtxKt.formatBytes(1023L));
        assertEquals("1.0 KB", FormatKtxKt.formatBytes(1024L));
        assertEquals("1.5 MB", FormatKtxKt.formatBytes(1536L * 1024));
        assertEquals("2.0 GB", FormatKtxKt.formatBytes(2L << 30));
    }

    /** The transfer confirmation: each path fills its placeholder and is drawn in the colour. */
    @Test
    public void formatColoredFillsAndColoursEachArgument() {
        Spanned text = (Spanned) FormatKtxKt.formatColored("Copy %1$s to %2$s?", 0xFFFF0000, "/sdcard/a", "/data");
        assertEquals("Copy /sdcard/a to /data?", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("/sdcard/a", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(0xFFFF0000, spans[1].getForegroundColor());
    }

    /** The settings page's root switch reads back what it wrote into the VM's property file. */
    @Test
    public void rootSwitchReadsWhatItWrote() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext2.init(app);
        assertFalse(VmKtxKt.isRootEnabled(app));
        VmKtxKt.enableRoot(app);
        assertTrue(VmKtxKt.isRootEnabled(app));
        VmKtxKt.disableRoot(app);
        assertFalse(VmKtxKt.isRootEnabled(app));
    }
}
