/*
 * Boots VM 1 through the BootedVmTest helpers and checks what lands on disk: the romex APK under
 * the VM's priv-app, both prelinker libraries in the base directory and the intent firewall rules
 * file. With framework plugins on, it also checks the framework jar and the bundled plugin's
 * folder. One test first plants a broken romex file, to show that the boot rewrites it.
 */
package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtator.env.EnvPaths;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.model.VmConfig;
import com.galtator.sdk.VmEngineClient;
import com.galtator.testing.BootedVmTest;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the engine installs into a VM as it boots, from the app's engine client of VM 1 on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootInstallersTest extends BootedVmTest {

    @Test
    public void aVmBootsWithRomexAndThePrelinkersInstalled() throws Exception {
        bootedVm();

        File romex = new File(EnvPaths.getVmDir(VM), "system/priv-app/romex/romex.apk");
        // getPackageArchiveInfo parses the archive, so this proves a readable APK with that
        // package, not merely a file at that path.
        assertEquals("com.galtator.romex", app.getPackageManager().getPackageArchiveInfo(romex.getPath(), 0).packageName);
        assertTrue(new File(EnvPaths.getBaseDir(), "vmb/libprelinker32.so").isFile());
        assertTrue(new File(EnvPaths.getBaseDir(), "vmb/libprelinker64.so").isFile());
        // the intent firewall's default rules: the store's browser entry blocked for the launcher
        JSONObject ifw = new JSONObject(Files.readString(new File(EnvPaths.getVmDir(VM), VmosIfwConfig.CONFIG_PATH).toPath()));
        // Index 1 of the activities array is the entry expected to name the store's package.
        assertEquals("com.android.vending", ifw.getJSONArray(VmosIfwConfig.ACTIVITIES_KEY).getJSONObject(1).getString("componentPkg"));
    }

    @Test
    public void aRomexApkCutShortIsReplacedAsTheVmBoots() throws Exception {
        VmEngineClient client = client();
        assertTrue(client.installRom(shippedRom(), false, null).isSucceed());
        File romex = new File(EnvPaths.getVmDir(VM), "system/priv-app/romex/romex.apk");
        romex.getParentFile().mkdirs();
        // Only the four-byte ZIP signature is written: the file exists but is no complete APK, so
        // the later parse passes only if the boot replaced it.
        Files.write(romex.toPath(), new byte[]{'P', 'K', 3, 4});
        // Without the engine service a start times out, as VmLifecycleTest shows with config(300).
        serviceRuns(app, ExEngineService.class);
        assertTrue(client.startVm(config(30_000)).isSucceed());

        assertEquals("com.galtator.romex", app.getPackageManager().getPackageArchiveInfo(romex.getPath(), 0).packageName);
    }

    @Test
    public void frameworkPluginsEnabledGiveTheFrameworkJarAndTheBundledPlugin() throws Exception {
        VmConfig config = config(30_000);
        // Set before booting, since the plugin files are laid down as the VM boots.
        config.getPropertyInfo().frameworkPluginEnabled = true;
        bootedVm(config);

        File root = EnvPaths.getVmDir(VM);
        assertTrue(new File(root, "system/framework/vmfwplugin.jar").isFile());
        File plugin = new File(root, "data/plugins/romex");
        JSONObject conf = new JSONObject(Files.readString(new File(plugin, "conf.json").toPath()));
        assertEquals("com.galtator.romex.plugin", conf.getString("packageName"));
        assertTrue(new File(plugin, "dexs/dexs.apk").isFile());
    }
}
