package com.galtator.openapp.launcherintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherIntentActivityTest {

    /** Starts a launcher alias by its component, as a launcher does, and returns what it sent. */
    static Intent launch(String alias, boolean[] finished) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.galtator.virtual.launcherintent", alias));
        Activity activity = Robolectric.buildActivity(LauncherIntentActivity.class, launch).setup().get();
        finished[0] = activity.isFinishing();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void eachAliasSendsItsOwnClassNameToTheRomService() {
        for (String alias : new String[] {
                "com.galtator.virtual.launcherintent.CustomFileTrans",
                "com.galtator.virtual.launcherintent.CustomImport"}) {
            boolean[] finished = new boolean[1];
            Intent sent = launch(alias, finished);
            assertEquals("com.galtator.exsocket.rom.CUSTOM_CLICK", sent.getAction());
            assertEquals("com.android.secex", sent.getPackage());
            assertEquals(alias, sent.getStringExtra("data"));
            assertTrue(finished[0]);
        }
    }

    @Test
    public void theCommittedIdsNameTheLinkedResources() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("ic_system_feedback", res.getResourceEntryName(R.drawable.ic_system_feedback));
        assertEquals("import_title", res.getResourceEntryName(R.string.import_title));
        assertEquals("Theme.Transparent", res.getResourceEntryName(R.style.Theme_Transparent));
    }
}
