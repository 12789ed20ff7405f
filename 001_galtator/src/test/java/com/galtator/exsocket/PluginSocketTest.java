package com.galtator.exsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtator.exsocket.rom.RomDispatcher;
import com.galtator.exsocket.sample.engine.EngineClient;
import com.galtator.testing.RunningVm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginSocketTest {
    private static final String[] AGENT = {RomDispatcher.PROCESS_NAME};

    /** Each test ends its VM's guest, so that none runs on into the next test class. */
    @After
    public void romEnds() {
        RomDispatcher.getInstance().stop();
    }

    @Test
    public void pluginSessionCommandReachesTheRomAndComesBackWithItsResult() throws Exception {
        RunningVm vm = new RunningVm();
        vm.rom.properties.put("persist.sys.adb.port", "5666");

        String answer = vm.service.binder.queryPluginForResultWithArgs(RunningVm.VM, AGENT, EngineClient.GET_PROPERTY, new CommandArgs(0, null));

        assertEquals(true, answer.contains("persist.sys.adb.port=5666\n"));
    }

    @Test
    public void unknownCommandAndClosedSession() throws Exception {
        RunningVm vm = new RunningVm();
        assertEquals("unknown command 999", vm.service.binder.queryPluginForResultWithArgs(RunningVm.VM, AGENT, 999, new CommandArgs(0, null)));

        RomDispatcher.getInstance().stop();
        assertNull(vm.service.binder.queryPluginForResultWithArgs(RunningVm.VM, AGENT, EngineClient.PING, new CommandArgs(0, null)));
    }

    /** Frames are a 4-byte big-endian length and that many bytes, however the reads split them. */
    @Test
    public void framing() throws Exception {
        PluginSession.DataReceiver receiver = new PluginSession.DataReceiver(null, null, null);
        byte[] frame = {0, 0, 0, 3, 7, 8, 9, 0, 0, 0, 0};
        InputStream oneByteReads = new ByteArrayInputStream(frame) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertArrayEquals(new byte[]{7, 8, 9}, receiver.readFrame(oneByteReads));
        assertArrayEquals(new byte[0], receiver.readFrame(oneByteReads));
        assertNull(receiver.readFrame(oneByteReads));
        assertNull(receiver.readFrame(new ByteArrayInputStream(new byte[]{(byte) 0x80, 0, 0, 1, 5})));
        assertNull(receiver.readFrame(new ByteArrayInputStream(new byte[]{0, 0, 0, 4, 1, 2})));
    }
}
