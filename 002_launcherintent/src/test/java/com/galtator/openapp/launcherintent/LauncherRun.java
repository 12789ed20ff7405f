package com.galtator.openapp.launcherintent;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helper app's start (README): runs each launcher entry of its manifest the way a launcher does and prints
 * what it sent. Run with: mvn -q -pl 002_launcherintent test -Dtest=LauncherRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {
    @Test
    public void run() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] entries = pm.getPackageInfo("com.galtator.virtual.launcherintent",
                PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo entry : entries) {
            if (entry.targetActivity == null) continue; // the aliases are the launcher entries
            Intent sent = LauncherIntentActivityTest.launch(entry.name, new boolean[1]);
            System.out.println(entry.name + " -> action=" + sent.getAction() + " package=" + sent.getPackage()
                    + " data=" + sent.getStringExtra("data"));
        }
    }
}
