// Stand-in for the ROM's camera service, as a guest app uses it: its cameras are the host's that the engine
// passes through, their preview frames and pictures come from the engine.
package guest;

import android.graphics.ImageFormat;

import com.galtator.core.utils.NativeUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraService {
    /** The last preview frame (NV21) and the last picture of each camera, by camera id. */
    public final Map<String, byte[]> frames = new ConcurrentHashMap<>();
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    public List<String> getCameraIdList() throws org.json.JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray cameras = new JSONArray(NativeUtil.CameraList());
        for (int i = 0; i < cameras.length(); i++) {
            ids.add(cameras.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** Opens a camera and starts its preview; false when the VM has no such camera. */
    public boolean open(String id, int width, int height) throws org.json.JSONException {
        if (!getCameraIdList().contains(id)) {
            return false;
        }
        NativeUtil.CameraCall(handler -> {
            handler.CameraConnect(id);
            handler.CameraStart(id, width, height, ImageFormat.NV21);
        });
        return true;
    }

    public void takePicture(String id, int width, int height) {
        NativeUtil.CameraCall(handler -> handler.getPicture(id, width, height, 100));
    }

    public void close(String id) {
        NativeUtil.CameraCall(handler -> {
            handler.CameraStop(id);
            handler.CameraDisConnect(id);
        });
    }
}
