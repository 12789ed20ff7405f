/*
 * Covers the plug-in side of the engine service: queries sent through its binder to a running VM's
 * ROM agent and answered as text, and callbacks unregistered while an event is being delivered. It
 * also checks the teardown of the engine thread and both local sockets, and how a plug-in session
 * splits its stream into frames. RunningVm boots the VM for the query tests, and the shared ROM
 * dispatcher is stopped after each test.
 */
package com.galtator.exsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.rom.RomDispatcher;
import com.galtator.exsocket.sample.engine.EngineClient;
import com.galtator.testing.RunningVm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PluginSocketTest {
    /**
     * Names only the ROM dispatcher's process, so queries go to the guest's agent.
     */
    private static final String[] AGENT = {RomDispatcher.PROCESS_NAME};

    /** Each test ends its VM's guest, so that none runs on into the next test class. */
    @After
    public void romEnds() {
        RomDispatcher.getInstance().stop();
    }

    @Test
    public void pluginSessionCommandReachesTheRomAndComesBackWithItsResult() throws Exception {
        RunningVm vm = new RunningVm();
        // Set in the guest, so the GET_PROPERTY answer must hold it as one key=value line.
        vm.rom.properties.put("persist.sys.adb.port", "5666");

        String answer = vm.service.binder.queryPluginForResultWithArgs(RunningVm.VM, AGENT, EngineClient.GET_PROPERTY, new CommandArgs(0, null));

        assertEquals(true, answer.contains("persist.sys.adb.port=5666\n"));
    }

    @Test
    public void unknownCommandAndClosedSession() throws Exception {
        RunningVm vm = new RunningVm();
        // An unknown command comes back as text naming it, not as null.
        assertEquals("unknown command 999", vm.service.binder.queryPluginForResultWithArgs(RunningVm.VM, AGENT, 999, new CommandArgs(0, null)));

        RomDispatcher.getInstance().stop();
        // Once the dispatcher stops, the session is closed and a query yields null.
        assertNull(vm.service.binder.queryPluginForResultWithArgs(RunningVm.VM, AGENT, EngineClient.PING, new CommandArgs(0, null)));
    }

    /** A client unregisters its callback while the engine thread is still handing an event of its ROM to the callbacks. */
    @Test
    public void callbackUnregistersWhileTheEngineNotifies() throws Exception {
        ServiceController<ExEngineService> controller = Robolectric.buildService(ExEngineService.class).create();
        ExEngineService service = controller.get();
        // delivering tells the test that the engine thread is inside onResult; release keeps it
        // there.
        CountDownLatch delivering = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        class Callback extends EngineDataCallback.EngineDataCallbackStub {
            @Override
            public void onDataReceived(int sessionHashCode, int data, int what, List list) {
            }

            @Override
            public void onResult(EngineEvent event) {
                delivering.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Callback other = new Callback();
        service.binder.registerEngineDataCallback(RunningVm.VM, new Callback());
        service.binder.registerEngineDataCallback(RunningVm.VM, other);
        // Posted to the engine handler, so delivery runs on the engine thread and the test thread
        // stays free.
        service.engineHandler.post(() -> service.postEvent(RunningVm.VM, 15, 0, null, -1, 0, "data", null));
        delivering.await();

        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Runs on a separate thread, because the test must still be able to release the engine
        // thread while the unregister waits.
        Thread unregister = new Thread(() -> {
            try {
                service.binder.unregisterEngineDataCallback(RunningVm.VM, other);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        unregister.start();
        // Either outcome is accepted: the unregister finished at once, or it waits on a lock the
        // delivery holds; only then is the delivery released.
        RunningVm.waitFor(() -> !unregister.isAlive() || unregister.getState() == Thread.State.BLOCKED);
        release.countDown();
        // join makes failure final before it is checked.
        unregister.join();

        assertNull(failure.get());
        // Of the two callbacks, only the unregistered one is gone.
        assertEquals(1, service.callbackQueues.get(RunningVm.VM).size());
        controller.destroy();
    }

    /** The engine service's end stops what its start began: its thread and the engine's and plug-ins' sockets. */
    @Test
    public void destroyedServiceStopsItsThreadAndSockets() throws Exception {
        ServiceController<ExEngineService> controller = Robolectric.buildService(ExEngineService.class).create();
        ExEngineService service = controller.get();
        LocalSocketAddress engine = new LocalSocketAddress(service.dataDirPath + "ex_engine", LocalSocketAddress.Namespace.FILESYSTEM);
        LocalSocketAddress plugins = new LocalSocketAddress(service.dataDirPath + "ex_plugin", LocalSocketAddress.Namespace.FILESYSTEM);
        // Polls until both sockets accept a connection, so later refusals cannot come from sockets
        // that never opened.
        RunningVm.waitFor(() -> connects(engine) && connects(plugins));

        controller.destroy();

        // Bounded at 5 seconds, so a thread that never ends fails the assert instead of hanging
        // the test.
        service.engineThread.join(5000);
        assertFalse(service.engineThread.isAlive());
        assertFalse(connects(engine));
        assertFalse(connects(plugins));
    }

    /**
     * Returns true only when a connect succeeds; the probe socket is closed either way.
     */
    private static boolean connects(LocalSocketAddress address) {
        try (LocalSocket socket = new LocalSocket()) {
            socket.connect(address);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Frames are a 4-byte big-endian length and that many bytes, however the reads split them. */
    @Test
    public void framing() throws Exception {
        PluginSession.DataReceiver receiver = new PluginSession.DataReceiver(null, null, null);
        // A 3-byte frame holding 7, 8 and 9, then a frame of length 0, then the end of the stream.
        byte[] frame = {0, 0, 0, 3, 7, 8, 9, 0, 0, 0, 0};
        InputStream oneByteReads = new ByteArrayInputStream(frame) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Returns at most one byte per call, so readFrame must keep reading until both the
                // header and the body are complete.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertArrayEquals(new byte[]{7, 8, 9}, receiver.readFrame(oneByteReads));
        // An empty frame gives an empty array, not null, so only the end of the stream gives null.
        assertArrayEquals(new byte[0], receiver.readFrame(oneByteReads));
        assertNull(receiver.readFrame(oneByteReads));
        // 0x80 sets the top bit of the big-endian length, making it negative, and that gives null.
        assertNull(receiver.readFrame(new ByteArrayInputStream(new byte[]{(byte) 0x80, 0, 0, 1, 5})));
        // The header claims 4 bytes but only 2 follow, which also gives null.
        assertNull(receiver.readFrame(new ByteArrayInputStream(new byte[]{0, 0, 0, 4, 1, 2})));
    }
}
