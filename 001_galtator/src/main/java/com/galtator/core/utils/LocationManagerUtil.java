/*
 * Connects Android location services to native code through one shared instance. That instance
 * gets the system location service, checks location permissions and starts a "gps_thread" worker
 * whose handler runs named commands. The SetGps* methods record a state and post a command name,
 * and onGpsCmd then registers or removes this object as location listener and its GnssCallback as
 * GNSS status callback. Location fixes reach NativeUtil.GpsChanged while the GPS state is started,
 * and satellite data goes to native code either as SvInfos arrays from GnssStatus or as
 * GpsSatellite lists from the legacy GpsStatus. initializeLocationManager must run first: without
 * a context the SetGps* methods post nothing, and without the handler sendGpsCmd drops the
 * message.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.strings.decode.DecoderState;
import com.galtator.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The same instance is passed to requestLocationUpdates and removeUpdates, so a stop command only
 * removes updates that were requested by this instance.
 */
public class LocationManagerUtil
        implements GpsStatus.Listener, LocationListener {
    public static final String TAG = LocationManagerUtil.class.getSimpleName();
    /**
     * Holds the latest GnssStatus.getSatelliteCount value, written by storeSatelliteCount and read
     * back by getSatelliteCount inside GnssCallback.
     */
    public int satelliteCount;

    public static int cycleSaved;
    public static int cycleCounter = 1;
    /**
     * Static, so every instance shares it; once it is non-null, initializeLocationManager returns
     * at once, so the worker thread is started at most once per process.
     */
    public static Handler workerHandler = null;
    public LocationManager locationManager;
    public Context context;
    /**
     * Only initializeLocationManager sets this true, after both permissions pass; onGpsCmd ignores
     * every command while it is false, and onProviderEnabled can clear it.
     */
    public boolean locationUpdatesEnabled;
    public GnssCallback gnssCallback = null;
    /**
     * 0 before any command, 1 after SetGpsStart, 2 after SetGpsStop; onLocationChanged forwards
     * fixes only in state 1.
     */
    public int gpsState = 0;
    /**
     * Set to 1 or 2 by SetGpsnmeaStart and SetGpsnmeaStop, on the same scheme as gpsState; this
     * class never reads it.
     */
    public int nmeaState = 0;
    /**
     * Set to 1 or 2 by the svinfo start and stop methods; this class never reads it.
     */
    public int svInfoState = 0;
    public GpsSatellite lastSatellite = null;
    /**
     * Reused between events: collectGpsSatellites clears and refills it, so its contents match
     * only the most recent satellite-status event.
     */
    public List<GpsSatellite> satellites = new ArrayList<GpsSatellite>();

    /**
     * INSTANCE is built when the JVM initializes SingletonHolder, which happens once, on first use
     * of the holder.
     */
    public static class SingletonHolder {
        public static final LocationManagerUtil INSTANCE = new LocationManagerUtil();

        private SingletonHolder() {
        }

        public static LocationManagerUtil getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Each instance gets its own GnssCallback bound to it, so GNSS callbacks update this object's
     * satelliteCount.
     */
    public LocationManagerUtil() {
        gnssCallback = new GnssCallback();
    }

    /**
     * Returns the holder's instance; the constructor is public, so other instances can exist and
     * would share the static workerHandler.
     */
    public static LocationManagerUtil getInstance() {
        int step = cycleSaved + 63;
        cycleCounter = step % 128;
        LocationManagerUtil instance = LocationManagerUtil.SingletonHolder.getInstance();
        int nextStep = cycleCounter + 43;
        cycleSaved = nextStep % 128;
        if (nextStep % 2 == 0) {
            return instance;
        }
        // Deliberately fails with an ArithmeticException on odd steps
        int trap = 63 / 0;
        return instance;
    }

    static {
        // Runs in the static initializer so the tables exist before decodeString is first called
        // from initializeLocationManager.
        initDecodeKeys();
        int step = cycleCounter + 81;
        cycleSaved = step % 128;
    }

    public static byte[] encodedBytes;
    public static short[] encodedShorts;
    public static int charBias;
    public static int indexBias;
    public static int lengthBias;

    /**
     * Fills the static byte table and the three biases that decodeString adds to its arguments.
     */
    public static void initDecodeKeys() {
        lengthBias = 9;
        charBias = -361006173;
        indexBias = -490287089;
        encodedBytes = new byte[]{96, 103, 86, 116, 95, 85, 100, 0};
    }

    /**
     * Builds a string of count characters, where count is lengthBias + length. The first character
     * is firstChar + charBias; each later one takes a table value, adds shift, XORs with xorKey,
     * then adds the previous character, reading the table backwards. A count of zero or less gives
     * an empty string.
     */
    public static String decodeString(int index, int firstChar, short shift, byte xorKey, int length) {
        String result;
        // The working values live in DecoderState's static fields, so the lock stops concurrent
        // callers from mixing each other's position and characters.
        synchronized (DecoderState.lock) {
            StringBuilder sb = new StringBuilder();
            int count = lengthBias + length;
            // A count of -1 is a sentinel meaning the real length is read from the table entry at
            // index + indexBias.
            int fromTable = count == -1 ? 1 : 0;
            if (fromTable != 0) {
                byte[] bytes = encodedBytes;
                // Uses the byte table when present, otherwise the short table, for the length here
                // and for every character below.
                if (bytes != null) {
                    count = (byte) (bytes[index + indexBias] + lengthBias);
                } else {
                    count = (short) (encodedShorts[index + indexBias] + lengthBias);
                }
            }
            if (count > 0) {
                // The backward walk reads count - 1 entries; in table form it starts one higher,
                // so the entry that held the length is never read as a character.
                DecoderState.position = index + count + -2 + indexBias + (fromTable != 0 ? 1 : 0);
                char c = (char) (firstChar + charBias);
                DecoderState.current = c;
                sb.append(c);
                DecoderState.previous = DecoderState.current;
                DecoderState.counter = 1;
                while (DecoderState.counter < count) {
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        byte value = bytes[DecoderState.position--];
                        char decoded = (char) ((byte) (value + shift) ^ xorKey);
                        DecoderState.current = decoded;
                        // Each table entry is a difference from the previous character, so the
                        // characters must be produced strictly in order.
                        DecoderState.current = (char) (decoded + DecoderState.previous);
                    } else {
                        short[] shorts = encodedShorts;
                        short value = shorts[DecoderState.position--];
                        char decoded = (char) ((short) (value + shift) ^ xorKey);
                        DecoderState.current = decoded;
                        DecoderState.current = (char) (decoded + DecoderState.previous);
                    }
                    sb.append(DecoderState.current);
                    DecoderState.previous = DecoderState.current;
                    DecoderState.counter++;
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Marks GPS as started and posts the start command to the worker; both int arguments are
     * unused, and nothing is posted while context is unset.
     */
    public void SetGpsStart(int i, int j) {
        int step = cycleCounter + 119;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
        }
        if (this.context == null) {
            int nextStep = cycleSaved + 25;
            cycleCounter = nextStep % 128;
            if (nextStep % 2 == 0) {
            }
            return;
        }
        this.gpsState = 1;
        sendGpsCmd("SetGpsStart");
    }

    /**
     * Marks GPS as stopped and posts the stop command; the worker then removes location updates
     * and the GNSS callback.
     */
    public void SetGpsStop(int i, int j) {
        if (this.context == null) {
            int step = cycleSaved + 27;
            cycleCounter = step % 128;
            if (step % 2 != 0) {
                return;
            }
            throw null;
        }
        this.gpsState = 2;
        sendGpsCmd("SetGpsStop");
        int nextStep = cycleSaved + 109;
        cycleCounter = nextStep % 128;
        if (nextStep % 2 == 0) {
            throw null;
        }
    }

    /**
     * Records the NMEA state and posts its command, which onGpsCmd maps to a code it takes no
     * action on.
     */
    public void SetGpsnmeaStart(int i, int j) {
        if (this.context == null) {
            int step = cycleSaved + 23;
            cycleCounter = step % 128;
            if (step % 2 == 0) {
            }
            return;
        }
        this.nmeaState = 1;
        sendGpsCmd("SetGpsnmeaStart");
        int nextStep = cycleSaved + 93;
        cycleCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
        } else {
            throw null;
        }
    }

    /**
     * Records the NMEA stop state and posts its command; onGpsCmd maps it to 0 or 1, neither of
     * which acts.
     */
    public void SetGpsnmeaStop(int i, int j) {
        int step = cycleSaved + 63;
        cycleCounter = step % 128;
        if (step % 2 != 0) {
        } else {
            throw null;
        }
        if (this.context == null) {
            int nextStep = cycleCounter + 53;
            cycleSaved = nextStep % 128;
            if (nextStep % 2 != 0) {
                throw null;
            }
            return;
        }
        this.nmeaState = 2;
        sendGpsCmd("SetGpsnmeaStop");
    }

    /**
     * Records the svinfo start state and posts its command, which onGpsCmd maps to code 4 and then
     * ignores.
     */
    public void SetGpssvinfoStart(int i, int j) {
        int step = cycleSaved + 117;
        cycleCounter = step % 128;
        if (step % 2 != 0) {
        }
        if (this.context == null) {
            int nextStep = cycleCounter + 109;
            cycleSaved = nextStep % 128;
            if (nextStep % 2 != 0) {
                throw null;
            }
            return;
        }
        this.svInfoState = 1;
        sendGpsCmd("SetGpssvinfoStart");
    }

    /**
     * Records the svinfo stop state and posts its command, mapped by onGpsCmd to code 5 and
     * ignored.
     */
    public void SetGpssvinfoStop(int i, int j) {
        int step = cycleCounter + 83;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        if (this.context == null) {
            return;
        }
        this.svInfoState = 2;
        sendGpsCmd("SetGpssvinfoStop");
        int nextStep = cycleSaved + 15;
        cycleCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
    }

    /**
     * Gets the location service by a decoded service name and stores the context; the worker
     * thread starts only when fine and coarse location are both granted. If permission is missing,
     * it returns after storing context and manager, and because workerHandler stays null a later
     * call runs again.
     */
    public void initializeLocationManager(Context context) {
        if (workerHandler != null) {
            return;
        }
        long elapsedCpuTime = Process.getElapsedCpuTime();
        long duration = ViewConfiguration.getZoomControlsTimeout();
        String text = "";
        byte keyCodeValue = (byte) KeyEvent.keyCodeFromString(text);
        int regionStart = TextUtils.indexOf(text, text);
        short charValue = (short) (regionStart - 97);
        // Each ternary reduces a long to its sign, -1, 0 or 1, before it is added to a constant.
        String decodedString =
                decodeString(
                        490287090 - (elapsedCpuTime < 0 ? -1 :
                                (elapsedCpuTime == 0 ? 0 : 1)),
                        (duration < 0 ? -1 : (duration == 0 ? 0 : 1)) + 361006280,
                        charValue,
                        keyCodeValue,
                        -1 - Color.red(0)
                );
        Object systemService = context.getSystemService(decodedString.intern());
        // getSystemService gives null for an unknown name; then neither context nor manager is
        // stored.
        if (systemService == null) {
            return;
        }
        // The manager is kept only if the service has the expected type, but context is stored
        // either way, and onGpsCmd later returns while locationManager is null.
        if (systemService instanceof LocationManager) {
            int step = cycleCounter + 27;
            cycleSaved = step % 128;
            if (step % 2 != 0) {
            }
            this.locationManager = (LocationManager) systemService;
        }
        this.context = context;
        // Both permissions are required here, while onGpsCmd checks only fine location.
        if ((ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            int deniedStep = cycleCounter + 113;
            cycleSaved = deniedStep % 128;
            if (deniedStep % 2 != 0) {
            }
            return;
        }
        int grantedStep = cycleSaved + 5;
        cycleCounter = grantedStep % 128;
        if (grantedStep % 2 != 0) {
        }
        this.locationUpdatesEnabled = true;
        // The HandlerThread supplies a Looper; commands run on it, and the location updates
        // requested from onGpsCmd use this looper because no other looper is passed.
        HandlerThread handlerThread = new HandlerThread("gps_thread");
        handlerThread.start();
        LocationManagerUtil.workerHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                // message.obj carries the command name; returning false lets Handler also call its
                // own handleMessage.
                LocationManagerUtil.this.onGpsCmd((String) message.obj);
                return false;
            }
        });
    }

    /**
     * Wraps the command name in a Message with what set to 2, a value the worker callback does not
     * read; with no handler the command is silently dropped.
     */
    public void sendGpsCmd(String cmd) {
        Message message = new Message();
        message.what = 2;
        message.obj = cmd;
        Handler handler = LocationManagerUtil.workerHandler;
        if ((handler != null)) {
            handler.sendMessage(message);
            int step = cycleCounter + 105;
            cycleSaved = step % 128;
            if (step % 2 == 0) {
            }
        }
        int nextStep = cycleCounter + 19;
        cycleSaved = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
    }

    /**
     * Runs on the worker thread. After checking the command, the enabled flag, the manager and
     * fine permission, it maps the name to a code; only 2 (start) and 3 (stop) act, and every
     * other name, including unknown ones left at -1, returns. Exceptions from LocationManager are
     * swallowed, so a failed start leaves no trace.
     */
    public void onGpsCmd(String cmd) {
        int i;
        int step = cycleCounter + 125;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
        }
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (!this.locationUpdatesEnabled) {
            return;
        }
        if (this.locationManager == null) {
            return;
        }
        if ((ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            i = -1;
            switch (cmd) {
                case "SetGpsStart":
                    i = 2;
                    break;
                case "SetGpsnmeaStart":
                    int nmeaStartStep = cycleSaved + 71;
                    cycleCounter = nmeaStartStep % 128;
                    if (nmeaStartStep % 2 != 0) {
                    }
                    i = 0;
                    break;
                case "SetGpssvinfoStart":
                    int svInfoStartStep = cycleSaved + 55;
                    cycleCounter = svInfoStartStep % 128;
                    if (svInfoStartStep % 2 != 0) {
                    }
                    i = 4;
                    break;
                case "SetGpsStop":
                    int stopStep = cycleSaved + 65;
                    cycleCounter = stopStep % 128;
                    if (stopStep % 2 == 0) {
                    }
                    i = 3;
                    break;
                case "SetGpsnmeaStop":
                    int nmeaStopStep = cycleCounter + 21;
                    cycleSaved = nmeaStopStep % 128;
                    i = nmeaStopStep % 2 != 0 ? 0 : 1;
                    break;
                case "SetGpssvinfoStop":
                    i = 5;
                    break;
            }
            // Code 2 skips this block and falls through to the requests below; code 3 removes both
            // registrations; any other code returns.
            if (i != 2) {
                if (i != 3) {
                    return;
                }
                // Removes the listener and then the GNSS callback, undoing both registrations made
                // on start.
                this.locationManager.removeUpdates(this);
                int removeStep = cycleSaved + 121;
                cycleCounter = removeStep % 128;
                if (removeStep % 2 != 0) {
                }
                this.locationManager.unregisterGnssStatusCallback(this.gnssCallback);
                return;
            }
            // GPS provider, at least 500 ms between updates and 0 m minimum distance, so fixes
            // arrive even when the device does not move.
            this.locationManager.requestLocationUpdates("gps", 500, 0, this);
            int requestStep = cycleCounter + 111;
            cycleSaved = requestStep % 128;
            if (requestStep % 2 != 0) {
            }
            this.locationManager.registerGnssStatusCallback(this.gnssCallback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears locationUpdatesEnabled only when fine and coarse are both missing; nothing here sets
     * it back, and initializeLocationManager returns early once the handler exists.
     */
    @Override
    public void onProviderEnabled(String provider) {
        int step = cycleSaved + 33;
        cycleCounter = step % 128;
        if (step % 2 != 0) {
        }
        Context context = this.context;
        if (context == null) {
            return;
        }
        if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            int nextStep = cycleCounter + 41;
            cycleSaved = nextStep % 128;
            if (nextStep % 2 != 0) {
            }
            this.locationUpdatesEnabled = false;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        int step = cycleCounter + 117;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        int step = cycleSaved + 33;
        cycleCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (status == 0) {
            int nextStep = cycleCounter + 85;
            cycleSaved = nextStep % 128;
            if (nextStep % 2 != 0) {
            }
        }
    }

    /**
     * Only acts on GPS_EVENT_SATELLITE_STATUS: it refills satellites from the status, keeps the
     * last one seen in lastSatellite, and passes the list and its size to native code.
     */
    public final void collectGpsSatellites(int event, GpsStatus gpsStatus) {
        int step = cycleSaved + 49;
        cycleCounter = step % 128;
        if (step % 2 == 0) {
        }
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
            int collected = 0;
            this.satellites.clear();
            // Stops when the iterator ends or collected has passed maxSatellites.
            while ((iterator.hasNext()) && collected <= maxSatellites) {
                GpsSatellite next = iterator.next();
                this.lastSatellite = next;
                this.satellites.add(next);
                collected++;
                if (this.lastSatellite.usedInFix()) {
                    int fixStep = cycleSaved + 3;
                    cycleCounter = fixStep % 128;
                    if (fixStep % 2 == 0) {
                    }
                }
            }
            // Lists of zero or one satellite are not sent; with 5 satellites, GpsSVInfoList
            // receives the list and 5.
            if (this.satellites.size() > 1) {
                NativeUtil.GpsSVInfoList(this.satellites, this.satellites.size());
            }
        }
        int lastStep = cycleSaved + 33;
        cycleCounter = lastStep % 128;
        if (lastStep % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void onGpsStatusChanged(int gpsEvent) {
        int step = cycleSaved + 125;
        cycleCounter = step % 128;
        if (step % 2 == 0) {
        }
        if ((ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Passing null makes getGpsStatus return a new status object each call; the fine-location
        // check above must pass first.
        collectGpsSatellites(gpsEvent, this.locationManager.getGpsStatus(null));
        int nextStep = cycleCounter + 111;
        cycleSaved = nextStep % 128;
        if (nextStep % 2 == 0) {
        } else {
            throw null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        int step = cycleSaved + 63;
        cycleCounter = step % 128;
        if (step % 2 == 0) {
        }
        // Fixes are forwarded only between SetGpsStart and SetGpsStop; in states 0 and 2 they are
        // dropped.
        if (!(this.gpsState == 1)) {
            return;
        }
        int nextStep = cycleSaved + 79;
        cycleCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
        requestLocationChanged(location);
    }

    public void requestLocationChanged(Location location) {
        int step = cycleCounter + 39;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
        }

        // Sends the fix's latitude, longitude, altitude, speed, bearing, accuracy and time in that
        // order after two constant leading arguments.
        NativeUtil.GpsChanged(56, 31, location.getLatitude(), location.getLongitude()
                , location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), location.getTime());
        int nextStep = cycleCounter + 31;
        cycleSaved = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
    }

    /**
     * Static bridge that GnssCallback uses to hand a status and its count to
     * collectGnssSatellites.
     */
    public static void dispatchSvInfos(LocationManagerUtil locationManagerUtil, GnssStatus gnssStatus, int count) {
        int step = cycleCounter + 41;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
        }
        locationManagerUtil.collectGnssSatellites(gnssStatus, count);
        int nextStep = cycleSaved + 97;
        cycleCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
    }

    /**
     * Stores the count on the given instance and returns the same value.
     */
    public static int storeSatelliteCount(LocationManagerUtil locationManagerUtil, int count) {
        int counter = cycleCounter;
        int step = counter + 31;
        cycleSaved = step % 128;
        if (step % 2 != 0) {
        }
        locationManagerUtil.satelliteCount = count;
        int nextStep = counter + 71;
        cycleSaved = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
        return count;
    }

    /**
     * Reads back the count most recently stored by storeSatelliteCount.
     */
    public static int getSatelliteCount(LocationManagerUtil locationManagerUtil) {
        int step = cycleSaved + 33;
        cycleCounter = step % 128;
        if (step % 2 != 0) {
        }
        int count = locationManagerUtil.satelliteCount;
        int nextStep = cycleCounter + 113;
        cycleSaved = nextStep % 128;
        if (nextStep % 2 != 0) {
            throw null;
        }
        return count;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void collectGnssSatellites(GnssStatus gnssStatus, int count) {
        int step = cycleSaved + 91;
        cycleCounter = step % 128;
        if (step % 2 == 0) {
        }
        SvInfos[] svInfos = new SvInfos[count];
        if (count > 0) {
            int nextStep = cycleCounter + 77;
            cycleSaved = nextStep % 128;
            int lastStep = cycleSaved + 105;
            cycleCounter = lastStep % 128;
            for (int index = 0; index < count; index++) {
                svInfos[index] = new SvInfos(count, gnssStatus.getSvid(index), gnssStatus.getConstellationType(index), gnssStatus.getCn0DbHz(index), gnssStatus.getElevationDegrees(index), gnssStatus.getAzimuthDegrees(index), gnssStatus.usedInFix(index));
            }
            NativeUtil.GnsSVInfoList(svInfos);
        }
    }

    /**
     * Holds one satellite's GnssStatus values and the total count at that moment, so native code
     * can read them through plain getters.
     */
    public static class SvInfos {
        public int msatelliteCount;
        public int msvid;
        public int mConstellationType;
        public float mCn0DbHz;
        public float mElevationDegrees;
        public float mAzimuthDegrees;
        public boolean musedInFix;

        public SvInfos() {
        }

        public SvInfos(int msatelliteCount, int msvid, int mConstellationType, float mCn0DbHz, float mElevationDegrees, float mAzimuthDegrees, boolean musedInFix) {
            this.msatelliteCount = msatelliteCount;
            this.msvid = msvid;
            this.mConstellationType = mConstellationType;
            this.mCn0DbHz = mCn0DbHz;
            this.mElevationDegrees = mElevationDegrees;
            this.mAzimuthDegrees = mAzimuthDegrees;
            this.musedInFix = musedInFix;
        }

        public float getAzimuthDegrees() {
            return this.mAzimuthDegrees;
        }

        public float getCn0DbHz() {
            return this.mCn0DbHz;
        }

        public int getConstellationType() {
            return this.mConstellationType;
        }

        public float getElevationDegrees() {
            return this.mElevationDegrees;
        }

        public int getSatelliteCount() {
            return this.msatelliteCount;
        }

        public int getSvid() {
            return this.msvid;
        }

        public boolean isUsedInFix() {
            return this.musedInFix;
        }
    }

    /**
     * Receives GNSS status on behalf of the enclosing instance; registered on start and removed on
     * stop by onGpsCmd.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public class GnssCallback extends GnssStatus.Callback {
        // android.location.GnssStatus.Callback
        public void onStarted() {
            super.onStarted();
        }

        // android.location.GnssStatus.Callback
        public void onStopped() {
            super.onStopped();
        }

        // android.location.GnssStatus.Callback
        public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
            super.onSatelliteStatusChanged(gnssStatus);
            Logger.info("onSatelliteStatusChanged " + gnssStatus);
            // The count is stored before it is read, so the check and the dispatch both use this
            // status's count; a status with no satellites is logged but not forwarded.
            LocationManagerUtil.storeSatelliteCount(LocationManagerUtil.this, gnssStatus.getSatelliteCount());
            if (getSatelliteCount(LocationManagerUtil.this) > 0) {
                LocationManagerUtil.dispatchSvInfos(LocationManagerUtil.this, gnssStatus, getSatelliteCount(LocationManagerUtil.this));
            }
        }
    }
}
