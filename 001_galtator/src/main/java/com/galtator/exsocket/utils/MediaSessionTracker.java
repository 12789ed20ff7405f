/*
 * Mirrors the active media sessions on the device into one tracker per package and forwards each
 * tracker's playback and metadata changes as a JSON payload through RomDispatcher. start registers
 * a single active-sessions listener. On each change it rebuilds the static package-keyed map,
 * reusing a package's tracker and moving it to the new controller, and unregisters trackers whose
 * package is no longer active. Each tracker's MediaController callback writes its volatile fields
 * and then calls sendState. Metadata work, including saving artwork as a PNG under the cache
 * directory captured by start, runs on one shared single-thread executor, so start must have run
 * before artwork can be saved.
 */
package com.galtator.exsocket.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;

import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.rom.ExRomService;
import com.galtator.exsocket.rom.RomDispatcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MediaSessionTracker {

    /**
     * Absolute cache path set by start and read when artwork is saved; it stays null until start
     * runs with the feature switched on.
     */
    private static String cacheDir;
    /**
     * Non-null while a listener is registered with MediaSessionManager; start checks it so
     * repeated calls register only once, and stop clears it.
     */
    private static MediaSessionManager.OnActiveSessionsChangedListener activeSessionsListener;
    /**
     * Trackers keyed by controller package name, replaced as a whole on each active-sessions
     * change; null until the first change arrives.
     */
    private static Map<String, MediaSessionTracker> sessions;
    /**
     * One background thread shared by all trackers, so metadata updates and PNG writes run in
     * arrival order and stay off the callback thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because metadata fields are written on the executor thread and playback fields on
     * the callback thread, while sendState reads them from whichever thread calls it.
     */
    private volatile String title = "", artistName = "", albumName = "", displayIcon = "";
    /**
     * position comes from PlaybackState and duration from the metadata duration key; both are sent
     * as they are.
     */
    private volatile long position, duration;
    private volatile boolean isPlaying;
    /**
     * previousController stays registered after a switch, so the callback keeps hearing the old
     * controller until the next switch or unregister.
     */
    private MediaController controller, previousController;
    private MediaController.Callback callback;

    /**
     * Does nothing when the property switch is off. A second call after a successful start only
     * refreshes cacheDir, because the listener is created and registered once.
     */
    public static void start(Context context) {
        if (!isEnabled()) {
            return;
        }

        cacheDir = context.getCacheDir().getAbsolutePath();

        MediaSessionManager mediaSessionManager = (MediaSessionManager) context
                .getSystemService(Context.MEDIA_SESSION_SERVICE);

        if (null == activeSessionsListener) {
            activeSessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    try {
                        Map<String, MediaSessionTracker> newSessions = new HashMap<>();
                        Map<String, MediaSessionTracker> sessions = getSessions();
                        for (MediaController item : controllers) {
                            // Removing from the old map both finds a reusable tracker and leaves
                            // behind only packages that dropped out, which the loop below
                            // unregisters. Example: old map {a, b} and new controllers [b, c] keep
                            // b's tracker, create one for c, and unregister a's.
                            MediaSessionTracker session = sessions != null ? sessions.remove(item.getPackageName()) : null;
                            if (null == session) {
                                session = new MediaSessionTracker(item);
                            } else {
                                session.switchController(item);
                            }
                            newSessions.put(item.getPackageName(), session);
                        }

                        // Sessions that are no longer active stop receiving callbacks
                        if (sessions != null && sessions.size() > 0) {
                            for (Map.Entry<String, MediaSessionTracker> item : sessions.entrySet()
                            ) {
                                item.getValue().unregister();
                            }
                        }

                        // Published only after the stale trackers have been unregistered; if
                        // anything above throws, the catch below keeps the old map.
                        setSessions(newSessions);

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            };

            mediaSessionManager.addOnActiveSessionsChangedListener(activeSessionsListener, null);
        }
    }

    /**
     * Returns early when the property switch is off, even if a listener was registered while it
     * was on.
     */
    public static void stop(Context context) {
        if (!isEnabled()) {
            return;
        }
        if (null != activeSessionsListener) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) context
                    .getSystemService(Context.MEDIA_SESSION_SERVICE);

            mediaSessionManager.removeOnActiveSessionsChangedListener(activeSessionsListener);
            activeSessionsListener = null;

            if (sessions != null && sessions.size() > 0) {
                for (Map.Entry<String, MediaSessionTracker> item : sessions.entrySet()
                ) {
                    item.getValue().unregister();
                }
            }
        }
    }

    private static boolean isEnabled() {
        // The feature is on unless the property holds something other than "1"; an unset property
        // counts as on.
        String switchOn = ExRomService.getProperty("sdk.media.session.event", "1");
        return "1".equals(switchOn);
    }

    /**
     * Starts receiving callbacks at once. The same callback object is reused for any controller
     * this tracker later switches to, which is why unregister removes it from both controllers.
     */
    private MediaSessionTracker(MediaController mediaController) {
        callback = new MediaController.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackState state) {
                // A null state is ignored, so the last known position and playing flag stay as
                // they were.
                if (state == null) {
                    return;
                }
                // Every state other than STATE_PLAYING, buffering included, counts as not playing.
                boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
                setPosition(MediaSessionTracker.this, state.getPosition());
                setPlaying(MediaSessionTracker.this, isPlaying);
                // Sent with isStateChange true so the receiver can tell playback updates from
                // metadata updates.
                notifyChanged(MediaSessionTracker.this, true);
            }

            @Override
            public void onMetadataChanged(final MediaMetadata metadata) {
                if (metadata == null) {
                    return;
                }
                // Artwork compression and the file write run on the shared executor rather than on
                // the callback thread.
                getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {

                        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                        String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);

                        // Cleared first so that a track without artwork, or one whose file cannot
                        // be opened, does not report the previous track's image.
                        setDisplayIcon(MediaSessionTracker.this, "");

                        // Artwork is taken from the first non-null of display icon, album art and
                        // art, in that order.
                        Bitmap icon = metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);

                        if (icon == null) {
                            icon = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                        }

                        if (icon == null) {
                            icon = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                        }

                        if (icon != null) {
                            // One file per package, so each new track overwrites that app's
                            // previous artwork. The name uses the tracker's current controller,
                            // which may differ from the one that fired this callback after a
                            // switch.
                            saveBitmap(icon, "mediaCache_" + controller.getPackageName() + ".png");
                        }

                        setDuration(MediaSessionTracker.this, metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
                        setTitle(MediaSessionTracker.this, title);
                        setArtistName(MediaSessionTracker.this, artist);
                        setAlbumName(MediaSessionTracker.this, album);
                        // false marks this as a metadata update.
                        notifyChanged(MediaSessionTracker.this, false);
                    }

                    // Writes the bitmap as a PNG under cacheDir; the quality argument has no
                    // effect for PNG. The display-icon path is set only after the stream opened
                    // and compress returned, and the stream is closed in every case.
                    private void saveBitmap(Bitmap bmp, String fileName) {
                        File file = new File(getCacheDir(), fileName);
                        BufferedOutputStream fos = null;
                        try {
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            fos = new BufferedOutputStream(new FileOutputStream(file));
                            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            setDisplayIcon(MediaSessionTracker.this, file.getAbsolutePath());
                            bmp.recycle();
                        } catch (FileNotFoundException fileNotFoundException) {
                            fileNotFoundException.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(fos);
                        }
                    }
                });
            }
        };
        controller = mediaController;
        controller.registerCallback(callback);
    }

    private static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Detaches the shared callback from both the current and the previous controller; the
     * controller references themselves are kept.
     */
    public void unregister() {
        controller.unregisterCallback(callback);
        if (previousController != null) {
            previousController.unregisterCallback(callback);
        }
    }

    /**
     * Keeps at most one extra registration: the outgoing controller becomes previousController,
     * and the one before it is unregistered unless it is the incoming controller, which is
     * registered again here anyway.
     */
    private void switchController(MediaController mediaController) {
        if (mediaController == controller) {
            return;
        }
        if (previousController != null && previousController != mediaController) {
            previousController.unregisterCallback(callback);
        }
        previousController = controller;
        controller = mediaController;
        controller.registerCallback(callback);
    }

    /**
     * Snapshots all fields into one JSON object, wraps it in CommandArgs and sends it through
     * RomDispatcher; any failure is printed and that update is dropped.
     */
    private void sendState(boolean isStateChange) {
        try {
            JSONObject json = new JSONObject();
            json.put("package_name", controller.getPackageName());
            json.put("isPlay", isPlaying);
            // title, artistName, albumName, displayIcon
            json.put("title", title);
            json.put("artistName", artistName);
            json.put("albumName", albumName);
            json.put("position", position);
            json.put("duration", duration);
            json.put("display_icon", displayIcon);
            json.put("isStateChanged", isStateChange);
            CommandArgs data = new CommandArgs(6, json.toString());
            RomDispatcher.getInstance().send(20, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, MediaSessionTracker> getSessions() {
        return sessions;
    }

    private static Map setSessions(Map newSessions) {
        sessions = newSessions;
        return newSessions;
    }

    private static void notifyChanged(MediaSessionTracker tracker, boolean isStateChange) {
        tracker.sendState(isStateChange);
    }

    private static String getCacheDir() {
        return cacheDir;
    }

    private static String setTitle(MediaSessionTracker tracker, String title) {
        tracker.title = title;
        return title;
    }

    private static String setArtistName(MediaSessionTracker tracker, String artistName) {
        tracker.artistName = artistName;
        return artistName;
    }

    private static String setAlbumName(MediaSessionTracker tracker, String albumName) {
        tracker.albumName = albumName;
        return albumName;
    }

    private static long setDuration(MediaSessionTracker tracker, long duration) {
        tracker.duration = duration;
        return duration;
    }

    private static String setDisplayIcon(MediaSessionTracker tracker, String displayIcon) {
        tracker.displayIcon = displayIcon;
        return displayIcon;
    }

    private static boolean setPlaying(MediaSessionTracker tracker, boolean isPlaying) {
        tracker.isPlaying = isPlaying;
        return isPlaying;
    }

    private static long setPosition(MediaSessionTracker tracker, long position) {
        tracker.position = position;
        return position;
    }

    private static void updateController(MediaSessionTracker tracker,
            MediaController controller) {
        tracker.switchController(controller);
    }
}
