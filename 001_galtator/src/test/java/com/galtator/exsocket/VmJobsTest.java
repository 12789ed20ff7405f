package com.galtator.exsocket;

import static com.galtator.exsocket.sample.engine.EngineClient.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;

import com.galtator.exsocket.sample.engine.EngineClient;
import com.galtator.exsocket.sample.engine.ExSocketEngine;
import com.galtator.result.ResultStore;
import com.galtator.testing.RunningVm;
import com.galtator.utils.ProcessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs inside a running VM, from the engine client to the in-ROM agent and back. */
@RunWith(RobolectricTestRunner.class)
public class VmJobsTest {
    static final String PKG = "com.galtator.virtual.launcherintent";
    static final int VM = RunningVm.VM;
    final EngineClient client = EngineClient.getInstance();

    /** Pushes the helper app's APK into the VM and installs it. */
    EngineEvent install(RunningVm vm) throws Exception {
        File apk = vm.rom.file("/sdcard/launcher-intent.apk");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("launcher-intent.apk")) {
            Files.copy(in, apk.toPath());
        }
        return vm.answer(client.installAppOnVm(VM, "/sdcard/launcher-intent.apk", null, 0));
    }

    /** The answer as the engine side reads it: from ResultStore, under the request's key. */
    static <T> T result(String key) {
        return ResultStore.await(key, 5000L, null);
    }

    String call(RunningVm vm, String service, String method, Object... args) throws Exception {
        return result(client.invokeServiceMethod(VM, json("serviceName", service, "methodName", method, "args", new JSONArray(args))));
    }

    @Test
    public void installListUninstall() throws Exception {
        RunningVm vm = new RunningVm();

        EngineEvent installed = install(vm);
        assertEquals(1, installed.code);
        assertEquals(PKG, installed.result);
        assertEquals(java.util.List.of("/data/app/" + PKG + "-1/base.apk"), result(client.queryList(VM, 1, 0)));
        assertEquals("package:/data/app/" + PKG + "-1/base.apk\n", result(client.exec(VM, "pm path " + PKG)));
        assertTrue(vm.rom.file("/data/app/" + PKG + "-1/base.apk").isFile());

        client.uninstallApp(VM, PKG, 0);
        assertEquals(true, ResultStore.get("uninstall_app_" + PKG));
        assertEquals(java.util.List.of(), result(client.queryList(VM, 1, 0)));
        client.uninstallApp(VM, PKG, 0);
        assertEquals(false, ResultStore.get("uninstall_app_" + PKG));
    }

    @Test
    public void bundleInstallsItsBaseApk() throws Exception {
        RunningVm vm = new RunningVm();
        File bundle = vm.rom.file("/sdcard/app.apks");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("launcher-intent.apk");
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            zip.putNextEntry(new ZipEntry("base.apk"));
            in.transferTo(zip);
        }

        EngineEvent installed = vm.answer(client.installAppOnVm(VM, "/sdcard/app.apks", null, 0));

        assertEquals(PKG, installed.result);
    }

    @Test
    public void launchProcessesAndStop() throws Exception {
        RunningVm vm = new RunningVm();
        install(vm);

        String pid = result(client.startIntent(VM, json("packageName", PKG, "action", "android.intent.action.MAIN")));
        assertEquals(PKG, call(vm, "activity", "getForegroundPackage"));
        assertEquals(PKG, ProcessUtils.getProcess(Integer.parseInt(pid)).name);
        assertEquals(Integer.parseInt(pid), new JSONArray(call(vm, "activity", "getRunningAppProcesses")).getJSONObject(0).getInt("pid"));
        JSONObject pss = new JSONObject((String) result(client.getProcessPss(VM, "[" + pid + "]")));
        assertTrue(pss.getLong(pid) > 0);

        client.killPackage(VM, json("pkg", PKG, "userId", 0), 0);
        assertEquals("[]", call(vm, "activity", "getRunningAppProcesses"));
        assertEquals(-1, vm.answer(client.startIntent(VM, json("packageName", "not.installed"))).data);
    }

    @Test
    public void filesPushedIntoTheVmAreScanned() throws Exception {
        RunningVm vm = new RunningVm();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = vm.rom.file("/sdcard/DCIM/" + name);
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
        }

        ExSocketEngine.getInstance().notifyFileChanged(VM, "/sdcard/DCIM/a.jpg");
        JSONArray uris = new JSONArray((String) result(client.scanFile(VM, json("paths", new JSONArray().put("/sdcard/DCIM/b.jpg").put("/sdcard/none.jpg"),
                "mimeTypes", new JSONArray().put("image/jpeg").put("image/jpeg")))));

        assertEquals("content://media/external/file/2", uris.getString(0));
        assertTrue(uris.isNull(1));
    }

    @Test
    public void inputClipboardAndProperties() throws Exception {
        RunningVm vm = new RunningVm();

        client.inputText(VM, "ab");
        client.sendKeyEvent(VM, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        client.sendControl(VM, EngineClient.SET_CLIPBOARD, "host text");
        call(vm, "clipboard", "paste");
        assertEquals("ahost text", call(vm, "input", "getFocusedText"));

        call(vm, "clipboard", "setPrimaryClip", "guest text");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        RunningVm.waitFor(() -> clipboard.hasPrimaryClip() && "guest text".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));

        client.setProperty("persist.sys.adb.port", "5666");
        assertTrue(VmJobsTest.<String>result(client.getProperty(VM, 0)).contains("persist.sys.adb.port=5666\n"));
    }
}
