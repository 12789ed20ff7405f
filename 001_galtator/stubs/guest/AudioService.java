// Stand-in for the ROM's audio: its output is written where the engine's player reads it (the VM HAL's rfaudio,
// /dev/socket/socket/ in the guest), its microphone gets what the engine records on the host.
package guest;

import com.galtator.core.utils.NativeUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioService {
    public final Rom rom;
    /** What the microphone recorded, 16-bit mono PCM. */
    public final ByteArrayOutputStream microphone = new ByteArrayOutputStream();

    AudioService(Rom rom) {
        this.rom = rom;
    }

    /** Plays 16-bit stereo PCM. */
    public void play(byte[] pcm) throws IOException {
        try (FileOutputStream out = new FileOutputStream(rom.file("/dev/socket/socket/rfaudio"), true)) {
            out.write(pcm);
        }
    }

    public void startRecording(int sampleRate) {
        NativeUtil.AudioRecordStart(sampleRate);
    }

    public void stopRecording() {
        NativeUtil.AudioRecordStop();
    }
}
