/*
 * Brings up one VM for a test: the engine service is created under Robolectric, its two socket
 * files are linked into a temporary ROM root, SampleEngineManager is handed the service's binder
 * and registers this object as VM 1's callback, and the ROM is booted on that root. The
 * constructor returns only once both the engine core and the socket server hold a session for VM
 * 1. Every result event is appended to events, which answer and event poll through waitFor.
 */
package com.galtator.testing;

import android.content.ComponentName;

import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineEvent;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.sample.engine.SampleEngineManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import guest.Rom;

/**
 * A VM as the engine side runs it: the engine service started and bound through SampleEngineManager, the
 * ROM's root with the engine's sockets linked at /dev/socket/socket/ (as VmBootstrap links them), the ROM
 * booted and its agent connected; events lists what the VM's callback got.
 */
public class RunningVm extends EngineDataCallback.EngineDataCallbackStub {
    /**
     * One session id, shared by registerEngine, Rom.boot and the two session maps the constructor
     * waits on.
     */
    public static final int VM = 1;
    public final List<EngineEvent> events = new CopyOnWriteArrayList<>();
    public final ExEngineService service;
    public final Rom rom;

    public RunningVm() throws Exception {
        service = Robolectric.buildService(ExEngineService.class).create().get();
        File sockets = new File(service.dataDirPath);
        // The links made below point at these socket files, so the service must have created both
        // first; waitFor allows it 5 seconds.
        waitFor(() -> new File(sockets, "ex_engine").exists() && new File(sockets, "ex_plugin").exists());
        File root = Files.createTempDirectory("vm").toFile();
        File guestSockets = new File(root, "dev/socket/socket");
        guestSockets.mkdirs();
        for (String name : new String[]{"ex_engine", "ex_plugin"}) {
            Files.createSymbolicLink(new File(guestSockets, name).toPath(), new File(sockets, name).toPath());
        }
        SampleEngineManager manager = SampleEngineManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        // The manager's connection receives the service's own binder directly, as a completed bind
        // would deliver it, so registerEngine has a service to talk to.
        manager.connection.onServiceConnected(new ComponentName(service, ExEngineService.class), service.onBind(null));
        manager.registerEngine(VM, this);
        rom = Rom.boot(RuntimeEnvironment.getApplication(), VM, root);
        waitFor(() -> service.engineCore.sessions.containsKey(VM) && service.socketServer.sessionMap.containsKey(VM));
    }

    @Override
    public void onDataReceived(int sessionHashCode, int data, int what, List list) {
    }

    @Override
    public void onResult(EngineEvent event) {
        // Callbacks may append from another thread while a test reads; the copy-on-write list lets
        // the streams in answer and event iterate a stable snapshot.
        events.add(event);
    }

    /** The event answering the request with this key. */
    public EngineEvent answer(String key) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(e -> key.equals(e.extra)));
        // Both answer and event return the first matching event in arrival order, so a later event
        // with the same key or command is never returned.
        return events.stream().filter(e -> key.equals(e.extra)).findFirst().get();
    }

    public EngineEvent event(int command) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(e -> e.command == command));
        return events.stream().filter(e -> e.command == command).findFirst().get();
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5000 ms from the call; a condition already true returns at
        // once without sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
