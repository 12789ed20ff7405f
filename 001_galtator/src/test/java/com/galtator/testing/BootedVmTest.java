package com.galtator.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.core.EngineEventDispatcher;
import com.galtator.core.VmEngineService;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.sample.engine.SampleEngineManager;
import com.galtator.exsocket.utils.MediaSessionTracker;
import com.galtator.model.AndroidVersion;
import com.galtator.model.Result;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VmConfig;
import com.galtator.sdk.VmEngineClient;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.VmosProviderClient;
import com.galtator.server.VMManager;
import com.galtator.virtual.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKt;

import com.galtator.virtual.repository.AppModule;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import guest.Rom;

/**
 * VM 1 as the app drives it: VmosManager's engine client, the engine service behind it, the server's store and
 * events (kept in events), the native-engine stand-in and the shipped ROM archive.
 */
public abstract class BootedVmTest {
    public static final int VM = 1;
    protected final List<Object[]> events = new CopyOnWriteArrayList<>();
    protected Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        resetSingletons();
        // a device with free storage
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        VmosManager.initialize(app, true);
        VmosManager.getInstance().addVmEventListener((vmId, type, state, extras) -> events.add(new Object[]{type, state, extras}));
    }

    /** Each test ends its VM, so that none runs on into the next test or test class. */
    @After
    public void tearDown() throws InterruptedException {
        resetSingletons();
    }

    /** The process-wide singletons of the previous test hold that test's application. */
    public static void resetSingletons() throws InterruptedException {
        // VmosManager.initialize of the previous test may still be connecting in the background
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("vmos-initialize-thread".equals(thread.getName())) thread.join(30000);
        }
        // the work the previous test's app still has under way ends first (what waits for the VM's answer ends when
        // it comes); then its VM ends as it does with its process: its engine (heartbeat, guests) stops, and the
        // events it sent are delivered before the singletons go
        Job work = JobKt.getJob(AppModule.INSTANCE.getSingletonScope().getCoroutineContext());
        idleUntil(() -> !work.getChildren().iterator().hasNext());
        VmEngineClient vm = VmosProviderClient.instance == null ? null : VmosProviderClient.instance.vmClients.get(VM);
        if (vm != null && vm.isConnected()) {
            vm.stop();
        }
        CountDownLatch delivered = new CountDownLatch(1);
        EngineEventDispatcher.eventHandler.post(delivered::countDown);
        delivered.await();
        // the engine connection of the previous test's VM page, and the engine listeners of its VMs
        SampleEngineManager.getInstance().engine = null;
        SampleEngineManager.getInstance().romsWithResults.clear();
        SampleEngineManager.getInstance().listeners.clear();
        VmosProviderClient.instance = null;
        EngineEventDispatcher.engineProxy = null;
        VMManager.instance = null;
        // the previous ROM's agent watches the media sessions of that test's application
        if (Rom.get() != null) {
            MediaSessionTracker.stop(Rom.get().agent);
        }
        // the app's settings and activation state live in process-wide DataStores
        for (DataStore<Preferences> store : new DataStore[]{AppModule.INSTANCE.provideSettingsDataStore(RuntimeEnvironment.getApplication()),
                AppModule.INSTANCE.provideVmActivationDataStore(RuntimeEnvironment.getApplication())}) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> PreferencesKt.edit(store, (prefs, c2) -> {
                prefs.clear();
                return Unit.INSTANCE;
            }, c));
        }
    }

    /** Android's part: the service a bind reaches is created and hands out its binder. */
    public static void serviceRuns(Application app, Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds (what other threads do lands there), at most 30 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's start: the launcher's MainActivity, created; its VM page is not shown yet. */
    public static ActivityController<MainActivity> mainCreated(Application app) {
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // as on Android: the VM's start unbinds the previous engine hub, which calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        serviceRuns(app, VmEngineService.class);
        serviceRuns(app, ExEngineService.class);
        return Robolectric.buildActivity(MainActivity.class).create();
    }

    /** MainActivity shown: its VM page boots VM 1, until the VM runs (its ROM booted for this app). */
    public static Rom vmPageBoots(ActivityController<MainActivity> main) throws InterruptedException {
        Application app = main.get().getApplication();
        main.start().postCreate(null).resume().visible();
        idleUntil(() -> Rom.get() != null && Rom.get().host == app && VmosManager.getInstance().getVmStatusCode(VM) == 5);
        return Rom.get();
    }

    protected VmEngineClient client() {
        serviceRuns(app, VmEngineService.class);
        VmEngineClient client = VmosManager.getInstance().getVmClientLegacy(VM);
        assertTrue(client.isConnected());
        return client;
    }

    protected Bundle awaitEvent(int type, int state) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] event : events) {
                if ((int) event[0] == type && (int) event[1] == state) return (Bundle) event[2];
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + type + "/" + state + " in " + states(type));
    }

    protected List<Integer> states(int type) {
        List<Integer> states = new ArrayList<>();
        for (Object[] event : events) {
            if ((int) event[0] == type && !states.contains((int) event[1])) states.add((int) event[1]);
        }
        return states;
    }

    /** The ROM archive the app ships, as the app copies it out of its assets. */
    protected String shippedRom() throws Exception {
        File file = new File(app.getFilesDir(), "rootfs.zip");
        try (InputStream in = app.getAssets().open("rootfs.zip"); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file.getPath();
    }

    protected static VmConfig config(long startTimeout) {
        VMOSEnvInfo env = VMOSEnvInfo.generateEnvInfoByDefault(AndroidVersion.ANDROID_9_0, true);
        env.setDisplayWidth(360);
        env.setDisplayHeight(640);
        return new VmConfig.Builder().setEnvInfo(env).setPropertyInfo(new VMOSPropertyInfo()).setStartTimeout(startTimeout).build();
    }

    protected VmEngineClient bootedVm() throws Exception {
        return bootedVm(config(30_000));
    }

    protected VmEngineClient bootedVm(VmConfig config) throws Exception {
        VmEngineClient client = client();
        assertTrue(client.installRom(shippedRom(), false, null).isSucceed());
        serviceRuns(app, ExEngineService.class);
        Result started = client.startVm(config);
        assertTrue(started.getMessage(), started.isSucceed());
        return client;
    }

}
