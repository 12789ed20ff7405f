package com.galtator.core.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.text.decoder.DecoderState;
import com.galtator.core.CoreConfig;
import com.galtator.exsocket.utils.IoUtils;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraManagerUtil {

    public static final String TAG = "CameraManagerUtil";
    public CameraEventHandler cameraEventHandler = new DefaultCameraEventHandler(android.os.Build.VERSION_CODES.P);
    public int retryCount = 0;

    public interface RequestCameraPermissionListener {
        void onRequestCameraPermission();

        void onCameraStartFail();
    }

    public interface CameraEventHandler {
        void CameraConnect(String id);

        void CameraDisConnect(String id);

        void CameraFlash(String id, String mode);

        void CameraFocus(String id, String focusmode, int fx1, int fy1,
                         int fx2, int fy2, int fw);

        int CameraFrame(String id, float zoom, float minRatio, float maxRatio,
                        float step, int orientation, String backAndFront);

        int CameraStart(String id, int w, int h, int format);

        void CameraStop(String id);

        void getPicture(String id, int picw, int pich, int quality);

        void initCameraPermissionRequest(RequestCameraPermissionListener listener);

        RequestCameraPermissionListener getRequestCameraPermissionListener();

    }

    public static CameraManagerUtil getInstance() {
        return SingletonHolder.getInstance();
    }

    public static String getTag() {
        return TAG;
    }

    public String CameraList() {
        return CameraUtil.CameraList();
    }

    public CameraEventHandler getHandler() {
        return cameraEventHandler;
    }

    public void setHandler(CameraEventHandler handler) {
        if (handler != null) {
            this.cameraEventHandler = handler;
        }
    }

    public static class SimulationData {
        public String cameraId;
        public boolean running = false;

        public SimulationData(String id) {
            cameraId = id;
        }

        public int start(int w, int h) {
            running = true;
            return 1;
        }

        public void release() {
        }

        public void stop() {
            running = false;
        }
    }

    public static class SingletonHolder {
        public final static CameraManagerUtil INSTANCE = new CameraManagerUtil();

        private SingletonHolder() {
        }

        public static CameraManagerUtil getInstance() {
            return INSTANCE;
        }
    }

    public static class DefaultCameraEventHandler implements CameraEventHandler, Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback {
        public Object lock;
        public int spare;

        {
            spare = 0;
        }

        // values mixed into every character produced by decode()
        public static long xorLong;
        public static int xorInt;
        public static char xorChar = '\uf3eb';

        public RequestCameraPermissionListener permissionListener;
        public CameraManager cameraManager = null;
        public String cameraId = "";
        public SurfaceTexture surfaceTexture = null;
        public SimulationData simulationData;
        public Camera camera;
        public int previewWidth;
        public int previewHeight;
        public int previewFormat;

        public boolean torchOn = false;//闪光灯开关
        public int zoom = 0;
        public int sdkInt;
        public volatile CameraState state = CameraState.ECDS_CONSTRUCTED;
        public String mCameraFocusmode = null;

        public DefaultCameraEventHandler(int sdkInt) {
            lock = new Object();
            this.sdkInt = sdkInt;
        }

        public static String decode(String data, String state, char mask, int shift, String key) {
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] stateChars = state != null ? state.toCharArray() : null;
            char[] dataChars = data != null ? data.toCharArray() : null;
            synchronized (DecoderState.lock) {
                char[] keys = keyChars.clone();
                char[] states = stateChars.clone();
                keys[0] = (char) (mask ^ keys[0]);
                states[2] += (char) shift;
                int length = dataChars.length;
                char[] result = new char[length];
                DecoderState.index = 0;
                while (true) {
                    int index = DecoderState.index;
                    if (index >= length) {
                        return new String(result);
                    }
                    int next = (index + 2) % 4;
                    int prev = (index + 3) % 4;
                    int product = keys[index % 4] * 32718;
                    char stateChar = states[next];
                    char value = (char) ((product + stateChar) % 65535);
                    DecoderState.lastChar = value;
                    states[prev] = (char) ((keys[prev] * 32718 + stateChar) / 65535);
                    keys[prev] = value;
                    int position = DecoderState.index;
                    result[position] = (char) (int) (value ^ dataChars[position] ^ xorLong ^ xorInt ^ xorChar);
                    DecoderState.index = position + 1;
                }
            }
        }

        @Override
        public void CameraConnect(String id) {
            if (!CoreConfig.isCameraEnabled() && sdkInt == android.os.Build.VERSION_CODES.N_MR1) {
                simulationData = new SimulationData(id);
                return;
            }
            //如果当前是打开的，把上次的关了
            CameraDisConnect(cameraId);
            synchronized (this) {
                cameraId = id;
            }
            int tries = 50;
            do {
                try {
                    if (cameraId != null) {
                        boolean isGranted = ContextCompat.checkSelfPermission(AppContext2.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        Logger.info("CameraConnect isGranted " + isGranted);
                        if (!isGranted) {
                            openCameraWithPermission();
                        } else {
                            camera = Camera.open(Integer.valueOf(cameraId));
                        }
                        Logger.info("CameraConnect end ");
                    }
                } catch (RuntimeException e) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        Log.e(TAG, e1.toString());
                    }
                    continue;
                }
                break;
            } while (--tries > 0);
            state = CameraState.ECDS_CONNECTED;
        }

        public final void openCameraWithPermission() {
            try {
                synchronized (lock) {
                    if (null != permissionListener) {
                        permissionListener.onRequestCameraPermission();
                    }
                    boolean isGranted = ContextCompat.checkSelfPermission(AppContext2.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    if (isGranted) {
                        camera = Camera.open(Integer.valueOf(cameraId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void CameraDisConnect(String id) {
            if (simulationData != null) {
                simulationData.release();
                simulationData = null;
                return;
            }
            Camera tmpCam;
            synchronized (this) {
                if (camera == null || !cameraId.equals(id)) {
                    Logger.info("CameraDisConnect dismiss");
                    return;
                }
                tmpCam = camera;
                camera = null;
            }
            state = CameraState.ECDS_INITIALIZED;
            try {
                Camera.Parameters parameters = tmpCam.getParameters();
                tmpCam.cancelAutoFocus();
                parameters.setFocusAreas(null);
                try {
                    tmpCam.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tmpCam.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tmpCam.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tmpCam.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = CameraState.ECDS_INITIALIZED;
        }

        @Override
        public void CameraFlash(String id, String flashmode) {
            if (simulationData != null) {
                return;
            }
            if ("torch".equals(flashmode)) {
                try {
                    CameraManager manager = getCameraManager();
                    String[] cameraList = manager.getCameraIdList();
                    for (String c : cameraList) {
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(c);
                        Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (id.equals(c)) {
                            if (hasFlash != null && hasFlash) {
                                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                                    torchOn = true;
                                    manager.setTorchMode(c, true);
                                }
                            }
                        }
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                if (camera == null && id != null) {
                    camera = Camera.open(Integer.valueOf(id));
                }
                Camera.Parameters param = camera.getParameters();
                param.getSupportedFlashModes();
                param.setFlashMode(flashmode);
                try {
                    camera.setParameters(param);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void CameraFocus(String id, String focusmode, int fx1, int fy1,
                                int fx2, int fy2, int fw) {
            if (simulationData != null) {
                return;
            }

            Camera cam = camera;
            if (cam == null) {
                return;
            }
            if (cam.getParameters().getMaxNumFocusAreas() > 0) {
                cam.cancelAutoFocus();
                Camera.Parameters parameters = cam.getParameters();
                parameters.setFocusAreas(null);
                try {
                    cam.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(new Rect(fx1, fy1, fx2, fy2), fw));
                parameters.setFocusAreas(focusAreas);
                try {
                    cam.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                cam.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            }
            if (!TextUtils.isEmpty(focusmode)) {
                mCameraFocusmode = focusmode;
                Camera.Parameters parameters = cam.getParameters();
                parameters.setFocusMode(mCameraFocusmode);
                cam.setParameters(parameters);
            }
        }

        @Override
        public int CameraFrame(String id, float zoom, float minRatio, float maxRatio,
                               float step, int orientation, String backAndFront) {
            if (simulationData != null) {
                return 1;
            }
            if (state == CameraState.ECDS_EVICTED) {
                return 1;
            }
            this.zoom = (int) zoom;
            try {
                if (camera == null) {
                    return 1;
                }
                Camera.Parameters param = camera.getParameters();
                // without plain zoom support the zoom is only applied when smooth zoom is supported
                if (!param.isZoomSupported() && !camera.getParameters().isSmoothZoomSupported()) {
                    return 1;
                }
                param.setZoom(this.zoom);
                this.camera.setParameters(param);
            } catch (Throwable e) {
                state = CameraState.ECDS_EVICTED;
                return 0;
            }
            return 1;
        }

        @Override
        public int CameraStart(String camId, int width, int height, int format) {
            if (simulationData != null) {
                return simulationData.start(width, height);
            }
            previewWidth = width;
            previewHeight = height;
            previewFormat = format;
            Camera.CameraInfo info = new Camera.CameraInfo();
            if (cameraId == null) {
                Logger.error("camera: CameraStart error null Id  " + camId);
                return -1;
            }
            Camera.getCameraInfo(Integer.valueOf(cameraId), info);
            if (camera == null) {
                Logger.error("camera: CameraStart error null   " + camId);
                return -1;
            }
            Camera.Parameters parameters = null;
            try {
                parameters = camera.getParameters();
                parameters.setPreviewSize(width, height);
                //设置对焦模式
                List<String> support = parameters.getSupportedFocusModes();
                if (support.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    mCameraFocusmode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);//自动对焦
                } else if (support.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mCameraFocusmode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    Log.e(TAG, "support=" + support.toString());
                }
                parameters.setPreviewFormat(ImageFormat.NV21);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(911000);
            }
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("camera: CameraStart error  " + camId);
                return -1;
            }
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
            try {
                camera.startPreview();
            } catch (RuntimeException re) {
                Log.e(TAG, re.getLocalizedMessage());
            }
            camera.setErrorCallback(this);
            camera.cancelAutoFocus();
            state = CameraState.ECDS_CONNECTED;
            int count = 50;
            while (state != CameraState.ECDS_STARTED && count-- > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (state != CameraState.ECDS_STARTED) {
                Logger.info("camera start ret -1");
                return -1;
            }
            Logger.info("camera start ret 1");
            return 1;
        }

        @Override
        public void CameraStop(String id) {
            if (simulationData != null) {
                simulationData.stop();
                return;
            }
            if (camera != null) {
                try {
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Logger.info("camera stop");
            state = CameraState.ECDS_INITIALIZED;
        }

        @Override
        public void getPicture(String id, int picw, int pich, int quality) {
            if (simulationData != null || camera == null) {
                return;
            }

            Camera.Parameters param = camera.getParameters();
            Camera.Size size = param.getPictureSize();
            param.setPictureSize(picw, pich);
            param.setJpegQuality(quality);
            param.setPictureFormat(PixelFormat.JPEG);
            camera.setParameters(param);
            size = param.getPictureSize();
            Logger.info("camera takePicture");
            camera.takePicture(null, null, this);

        }

        /*----------------------------------------------------------------------------------
         *----------------------------------- Camera Callback ---------------------------------
         *--------------------------------------------------------------------------------*/
        @Override
        public void onError(int error, Camera camera) {
            if (error == Camera.CAMERA_ERROR_EVICTED) {
                state = CameraState.ECDS_EVICTED;
            }
        }

        public CameraManager getCameraManager() {
            cameraManager = (CameraManager) AppContext2.getContext().getSystemService(decode("", "", (char) (8059 - ImageFormat.getBitsPerPixel(0)), View.MeasureSpec.getMode(0), "").intern());
            return cameraManager;
        }

        public void getPreViewImage() {
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    //此处开始发送数据
                    DefaultCameraEventHandler.this.camera.addCallbackBuffer(data);
                    NativeUtil.CameraPreview(cameraId, data);
                }
            });
        }

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            long currentTime = System.currentTimeMillis();
            if (bytes == null) {
                Logger.info("camrea onPreviewFrame data is null");
                return;
            }
            if (state != CameraState.ECDS_EVICTED) {
                state = CameraState.ECDS_STARTED;
                if (System.currentTimeMillis() - currentTime > 200) {
                    return;
                }
                NativeUtil.CameraPreview(cameraId, bytes);
            }
        }


        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            NativeUtil.CameraPicture(cameraId, data);
        }

        public void setCameraDisplayOrientation(int cameraId, Camera camera) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = 0;
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (!front) {
                int result = (info.orientation - rotation + 360) % 360;
                camera.setDisplayOrientation(result);
            } else {
                int result = (360 - (info.orientation + rotation) % 360) % 360;
                camera.setDisplayOrientation(result);
            }
        }

        public void reConnectCamera() {
            if (state == CameraState.ECDS_EVICTED) {
                CameraStop(cameraId);
                CameraConnect(cameraId);
                state = CameraState.ECDS_STARTED;
                CameraStart(cameraId, previewWidth, previewHeight, previewFormat);
            }
        }

        public void realseCameraConnectLock() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("CameraConnect", "try to realseCameraConnectLock ");
                        synchronized (lock) {
                            Log.d("CameraConnect", "realseCameraConnectLock notifyAll ");
                            lock.notifyAll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("CameraConnect", "realseCameraConnectLock err " + e.getMessage());
                    }
                }
            }).start();
        }

        @Override
        public RequestCameraPermissionListener getRequestCameraPermissionListener() {
            return permissionListener;
        }

        @Override
        public void initCameraPermissionRequest(RequestCameraPermissionListener listener) {
            this.permissionListener = listener;
        }
    }

    public static class RedirectCameraEventHandler implements CameraEventHandler {
        public String socketName;
        public OnCameraEventListener listener;
        public int sdkInt;
        public volatile CameraState state = CameraState.ECDS_CONSTRUCTED;
        public String connectedCameraId;
        public LocalServerSocket serverSocket;
        public CameraSocketReceiver receiver;
        public boolean connectStarted = false;
        public Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new LocalServerSocket(socketName);
                    while (true) {
                        Logger.info("camera socket server start suc");
                        LocalSocket socket = serverSocket.accept();
                        if (receiver != null) {
                            IoUtils.closeQuietly(receiver);
                        }
                        Logger.info("camera socket accept suc");
                        receiver = new CameraSocketReceiver(socket);
                        new Thread(receiver, "camera-receiver").start();
                    }
                } catch (IOException e) {
                    connectStarted = false;
                    Logger.error("camera socket server start error");
                    try {
                        if (serverSocket != null) {
                            serverSocket.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    serverSocket = null;
                }
            }
        };

        public RedirectCameraEventHandler(OnCameraEventListener listener, String socketName, int sdkInt) {
            this.listener = listener;
            this.socketName = socketName;
            this.sdkInt = sdkInt;
        }

        @Override
        public void CameraConnect(String id) {
            connectedCameraId = id;
            if (listener != null) {
                startConnectTask();
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", id);
                listener.onCameraEvent(1035, bundle);
                state = CameraState.ECDS_CONNECTED;
            }
        }

        @Override
        public void initCameraPermissionRequest(RequestCameraPermissionListener listener) {

        }

        @Override
        public RequestCameraPermissionListener getRequestCameraPermissionListener() {
            return null;
        }

        @Override
        public void CameraDisConnect(String id) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", id);
                listener.onCameraEvent(1036, bundle);
                state = CameraState.ECDS_INITIALIZED;
            }
        }

        @Override
        public void CameraFlash(String id, String mode) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", id);
                bundle.putString("flash_mode", mode);
                listener.onCameraEvent(1031, bundle);
            }
        }

        @Override
        public void CameraFocus(String id, String focusmode, int fx1, int fy1, int fx2, int fy2, int fw) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", id);
                bundle.putString("focus_mode", focusmode);
                bundle.putInt("left", fx1);
                bundle.putInt("top", fy1);
                bundle.putInt("right", fx2);
                bundle.putInt("bottom", fy2);
                bundle.putInt("weight", fw);
                listener.onCameraEvent(1030, bundle);
            }
        }

        @Override
        public int CameraFrame(String id, float zoom, float minRatio, float maxRatio, float step, int orientation, String backAndFront) {
            return 1;
        }

        @Override
        public int CameraStart(String camId, int w, int h, int format) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", camId);
                bundle.putInt("width", w);
                bundle.putInt("height", h);
                bundle.putInt("pixel_format", format);
                listener.onCameraEvent(1034, bundle);
                state = CameraState.ECDS_CONNECTED;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int count = 50;
                while (state != CameraState.ECDS_STARTED && count != 0) {
                    try {
                        Thread.sleep(100);
                        count--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (count <= 0) {
                    Logger.info("camera start ret -1");
                    return -1;
                }
                Logger.info("camera start ret 1");
                return 1;
            }
            return -1;
        }

        @Override
        public void CameraStop(String id) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", id);
                listener.onCameraEvent(1032, bundle);
            }

        }

        @Override
        public void getPicture(String id, int w, int h, int quality) {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("camera_id", id);
                bundle.putInt("width", w);
                bundle.putInt("height", h);
                bundle.putInt("quality", quality);
                listener.onCameraEvent(1033, bundle);
            }
        }

        /**
         * 启动连接线程：socket server accept阻塞线程
         * 重建socket时，可能旧连接的receiver还存在,主动close掉旧连接
         */
        public final void startConnectTask() {
            Logger.info("launch camera socket task");
            synchronized (this) {
                if (!connectStarted) {
                    new Thread(connectTask, "camera-connect").start();
                    connectStarted = true;
                }
            }
        }

        /**
         * 发送视频帧数据
         */
        public final void sendFrame(byte[] data) {
            if (state != CameraState.ECDS_EVICTED) {
                state = CameraState.ECDS_STARTED;
                NativeUtil.CameraPreview(connectedCameraId, data);
            }
        }

        public class CameraSocketReceiver implements Closeable, Runnable {
            public LocalSocket socket;
            public boolean closed = false;

            public CameraSocketReceiver(LocalSocket socket) {
                this.socket = socket;
            }

            public final byte[] readFrame(InputStream inputStream) throws IOException {
                int size;
                byte buffer[] = new byte[4];
                size = 4;
                int offset = 0;
                int read;
                do {
                    read = inputStream.read(buffer, offset, size);
                    if (read < 0) {
                        //end of stream
                        return null;
                    }
                    offset += read;
                    size -= read;
                } while (size > 0);

                int len = (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | (buffer[3] & 0xff);
                if (len < 0) {
                    throw new IOException("Invalid frame length: " + len);
                }
                // grow the buffer as data arrives instead of allocating the announced length up front
                buffer = new byte[Math.min(len, 65536)];
                offset = 0;
                while (offset < len) {
                    if (offset == buffer.length) {
                        buffer = Arrays.copyOf(buffer, (int) Math.min(len, (long) buffer.length * 2));
                    }
                    read = inputStream.read(buffer, offset, buffer.length - offset);
                    if (read < 0) {
                        //end of stream
                        return null;
                    }
                    offset += read;
                }
                return buffer;
            }

            @Override
            public void close() throws IOException {
                closed = true;
                IoUtils.closeQuietly(socket);
            }

            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    Logger.info("start receiver data");
                    inputStream = socket.getInputStream();
                    while (!closed) {
                        byte data[] = readFrame(inputStream);
                        if (data == null) {
                            return;
                        }
                        sendFrame(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(inputStream);
                }
            }
        }
    }

    public enum CameraState {
        ECDS_CONSTRUCTED,
        ECDS_INITIALIZED,
        ECDS_CONNECTED,
        ECDS_STARTED,
        ECDS_STOPED,
        ECDS_EVICTED
    }

    public interface OnCameraEventListener {
        void onCameraEvent(int event, Bundle bundle);
    }
}
