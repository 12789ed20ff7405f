/*
 * Backs up and restores one VM's data, keyed by its id. backup copies two database tables' rows
 * for the VM's uuid into JSON. It then walks the VM directory, noting excluded paths, symlinks
 * that stay inside the root, and the total size of regular files. It writes all of this as
 * backup_info.json inside the directory, compresses the directory's entries into the target file
 * while skipping excluded paths, and finally deletes the info file. restore extracts an archive
 * into the VM directory and opens up its permissions. restoreFromJson then writes the database
 * rows back, rebuilds the symlinks and reloads any live engine client. markPending and
 * markRestored set per-id flags that backup and restore check while they run.
 */
package com.galtator.sdk;

import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.view.ViewConfiguration;

import com.strings.cipher.CipherState;
import com.galtator.annotation.Nullable;
import com.galtator.core.utils.NativeUtil;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.provider.VmQueryHelper;
import com.galtator.sdk.listeners.ProgressListener;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileArchiver;
import com.galtator.utils.FileUtils;
import com.galtator.utils.LongCounter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BackupManager {
    public static int offset = 207;
    public static boolean fromChars = true;
    public static boolean fromBytes = true;
    public static int counterA;
    public static int counterB = 1;
    public static char[] alphabet = {};
    /**
     * Holds the ids passed to markPending; backup's archive callback checks this set, and backup
     * removes the id when it finishes.
     */
    public final Set<Integer> pendingIds = new HashSet<>();
    /**
     * Holds the ids flagged by markRestored; restore deletes the VM directory for such an id when
     * not forced, then clears the flag.
     */
    public final Set<Integer> restoredIds = new HashSet<>();

    public static boolean accept(Set excludedPaths, String rootPath, File root, JSONObject symlinks, LongCounter length, File file) {
        return BackupManager.scanEntry(excludedPaths, rootPath, root, symlinks, length, file);
    }

    /** 返回 true 表示该文件不在已排除的集合中 */
    public static boolean isIncluded(Set excludedPaths, String path, File file) {
        int next = counterB + 99;
        counterA = next % 128;
        int parity = next % 2;
        boolean recorded;
        // The ternary yields 78 only when the file's absolute path is not in the excluded set, so
        // only that case returns true.
        if ((!excludedPaths.contains(file.getAbsolutePath()) ? 78 : 68) != 78) {
            int nextB = counterB + 95;
            counterA = nextB % 128;
            int parityB = nextB % 2;
            recorded = false;
        } else {
            int nextB = counterB + 13;
            counterA = nextB % 128;
            int parityB = nextB % 2;
            recorded = true;
        }
        return recorded;
    }

    /** 返回 true 表示该文件不参与备份；符号链接记录到 symlinks 中 */
    public static boolean scanEntry(Set excludedPaths, String rootPath, File root, JSONObject symlinks, LongCounter length, File file) {
        try {
            String absolutePath = file.getAbsolutePath();
            // lstat looks at the entry itself, so a symlink shows up as a link rather than as
            // whatever it points to.
            StructStat stat = Os.lstat(absolutePath);
            if ((OsConstants.S_ISLNK(stat.st_mode) ? 84 : 10) != 10) {
                // Every symlink is excluded from the archive. Only a link whose resolved target
                // lies under the resolved root is recorded, keyed by the link path relative to the
                // root. For example, with root /r, the link /r/a/l pointing to /r/b is stored as
                // "/a/l" -> "/b". Links that point outside the root are dropped.
                excludedPaths.add(absolutePath);
                String relativePath = absolutePath.replace(rootPath, "");
                String target = FileUtils.resolvePath(file);
                String rootTarget = FileUtils.resolvePath(root);
                if (target.startsWith(rootTarget)) {
                    symlinks.putOpt(relativePath, target.replace(rootTarget, ""));
                }
                return false;
            }
            // Unreadable entries are excluded, because the archiver could not read them anyway.
            if (!file.canRead()) {
                int next = counterA + 23;
                counterB = next % 128;
                int parity = next % 2;
                excludedPaths.add(absolutePath);
                return true;
            }
            // Paths matching these patterns are always excluded, whatever their type.
            if (Pattern.matches("/data/myproc.*|/proc/map.*|/proc/statu.*|.*com\\.android\\.skia\\.shaders_cache$", absolutePath)) {
                excludedPaths.add(absolutePath);
                return true;
            }
            // Directories are neither excluded nor counted, so the walk can go on into them.
            if (file.isDirectory()) {
                return false;
            }
            // Anything that is not a regular file, such as a socket, pipe or device node, is
            // excluded.
            if ((!OsConstants.S_ISREG(stat.st_mode) ? 57 : 98) == 57) {
                int next = counterA + 111;
                counterB = next % 128;
                int parity = next % 2;
                excludedPaths.add(absolutePath);
                return true;
            }
            // Only readable regular files reach this line, so length ends up as the sum of the
            // bytes to be archived.
            length.add(file.length());
        } catch (Exception exception) {
            // When lstat or symlink resolution fails, the entry is neither excluded nor counted.
            exception.printStackTrace();
            return false;
        }
        int next = counterB + 7;
        counterA = next % 128;
        int parity = next % 2;
        return false;
    }

    /** 解码混淆的字符串 */
    public static String decode(String chars, int[] codes, int base, String bytes) {
        try {
            // ISO-8859-1 turns each char into exactly one byte; Java bytes are signed, so chars at
            // or above 0x80 become negative before base is added.
            byte[] byteValues = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charValues = chars != null ? chars.toCharArray() : null;
            String result;
            // Holds the shared lock because the loop index and length live in static CipherState
            // fields that other callers also use.
            synchronized (CipherState.lock) {
                char[] table = alphabet;
                int delta = offset;
                // The source is picked by flag: bytes when fromBytes is set, otherwise chars when
                // fromChars is set, otherwise codes. Both flags start out true, so the byte path
                // runs by default.
                if (fromBytes) {
                    char[] out = new char[CipherState.length = byteValues.length];
                    CipherState.index = 0;
                    while (CipherState.index < CipherState.length) {
                        int position = CipherState.index;
                        int last = CipherState.length - 1;
                        int current = CipherState.index;
                        // Reads the input back to front, so for a length of 3, out[0] comes from
                        // input[2]. Each value is shifted by base, looked up in alphabet, and then
                        // reduced by offset.
                        out[position] = (char) (table[byteValues[last - current] + base] - delta);
                        CipherState.index = current + 1;
                    }
                    return new String(out);
                }
                if (fromChars) {
                    char[] out = new char[CipherState.length = charValues.length];
                    CipherState.index = 0;
                    while (CipherState.index < CipherState.length) {
                        int position = CipherState.index;
                        int last = CipherState.length - 1;
                        int current = CipherState.index;
                        out[position] = (char) (table[charValues[last - current] - base] - delta);
                        CipherState.index = current + 1;
                    }
                    return new String(out);
                }
                char[] out = new char[CipherState.length = codes.length];
                CipherState.index = 0;
                while (CipherState.index < CipherState.length) {
                    int position = CipherState.index;
                    int last = CipherState.length - 1;
                    int current = CipherState.index;
                    out[position] = (char) (table[codes[last - current] - base] - delta);
                    CipherState.index = current + 1;
                }
                result = new String(out);
            }
            return result;
        } catch (Throwable throwable) {
            // Rethrows whatever was caught without wrapping it, checked exceptions included.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reports whether markPending has been called for this id and backup has not cleared it yet.
     */
    private boolean isPending(int id) {
        int next = counterB + 73;
        counterA = next % 128;
        boolean contains;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            contains = pendingIds.contains(id);
            int crash = 27 / 0;
        } else {
            contains = pendingIds.contains(id);
        }
        return contains;
    }

    public void markRestored(int id) {
        // The same "restore_" + id key that restore passes to AssetCopyUtil.extract, so this
        // cancels a running extraction for that VM.
        restoredIds.add(id);
        AssetCopyUtil.cancel("restore_" + id);
        int next = counterA + 101;
        counterB = next % 128;
        if ((next % 2 == 0 ? 4 : 37) == 4) {
            throw null;
        }
    }

    /**
     * Expects both the "database" and the "symlink" objects that backup writes; if either is
     * missing, the call throws.
     */
    public void restoreFromJson(int id, String json) throws Exception {
        File dir = EnvPaths.getVmDir(id);
        JSONObject info = new JSONObject(json);
        // Rows are matched to the current uuid of the target VM, not to any uuid stored in the
        // backup.
        String uuid = VmQueryHelper.queryUuid(id);
        JSONObject database = info.optJSONObject("database");
        Iterator<String> tables = database.keys();
        while (tables.hasNext()) {
            String table = tables.next();
            String[] excludedColumns = {""};
            JSONObject row = database.getJSONObject(table);
            row.remove("");
            // The uuid column is removed from the row so that the update cannot replace the target
            // VM's own uuid.
            row.remove("uuid");
            Logger.info("update " + table + " json : " + VmQueryHelper.updateFromJson(row, table, "uuid = ?", new String[]{uuid}, excludedColumns)
                    + ", exclude columns = " + Arrays.toString(excludedColumns));
            int next = counterA + 27;
            counterB = next % 128;
            int parity = next % 2;
        }
        JSONObject symlinks = info.optJSONObject("symlink");
        Iterator<String> links = symlinks.keys();
        while (links.hasNext()) {
            String linkPath = links.next();
            String targetPath = symlinks.optString(linkPath);
            File link = new File(dir, linkPath);
            File target = new File(dir, targetPath);
            // Canonical containment is checked on both ends, so an entry whose path climbs out of
            // the VM directory through ".." is skipped.
            if (!isInside(dir, link) || !isInside(dir, target)) {
                Logger.info("skip symbolic link " + linkPath + " -> " + targetPath);
                continue;
            }
            // An existing file at the link path is left as it is rather than replaced.
            if (!link.exists()) {
                Logger.info("restore symbolic link " + link.getAbsolutePath() + " -> " + target.getAbsolutePath());
                NativeUtil.symlink(target.getAbsolutePath(), link.getAbsolutePath());
            }
        }
        // The client is looked up with false and reloaded only if one comes back, so that a
        // running engine picks up the restored data.
        VmEngineClient client = VmosProviderClient.getInstance().getClient(id, false);
        if ((client != null ? 55 : 83) != 83) {
            client.reload();
        }
        int next = counterB + 101;
        counterA = next % 128;
        int parity = next % 2;
    }

    public boolean backup(int id, File file, @Nullable ProgressListener listener) {
        File backupInfo = null;
        try {
            Logger.info("", file, Thread.currentThread().getName());
            // Called only for its check: without a context it throws, and the catch below turns
            // that into a false return.
            AppContext2.getContext();
            if ((listener != null ? 71 : 89) == 71) {
                // Progress starts at 0 before any database or disk work begins.
                listener.onProgress(0, null);
                int next = counterB + 13;
                counterA = next % 128;
                int parity = next % 2;
            }
            String uuid = VmQueryHelper.queryUuid(id);
            JSONObject info = new JSONObject();
            info.put("sdk_version", 1);
            JSONObject database = new JSONObject();
            // The two table names are built by decode from values that include the tap timeout and
            // the touch slop.
            String[] tables = new String[]{decode(null, null, (ViewConfiguration.getTapTimeout() >> 16) + 127, "").intern(),
                    decode(null, null, 127 - (ViewConfiguration.getTouchSlop() >> 8), "").intern()};
            int index = 0;
            while ((index < 2 ? 0 : 1) != 1) {
                int next = counterA + 27;
                counterB = next % 128;
                int parity = next % 2;
                String table = tables[index];
                // Stores each table's rows for this VM's uuid under the table name;
                // restoreFromJson reads them back under the same keys.
                database.putOpt(table, VmQueryHelper.queryJson(table, "uuid = ?", new String[]{uuid}));
                index++;
            }
            info.put("database", database);
            File dir = EnvPaths.getVmDir(id);
            Set excludedPaths = new HashSet<>();
            LongCounter length = new LongCounter(0L);
            JSONObject symlinks = new JSONObject();
            String rootPath = dir.getAbsolutePath();
            BackupFileFilter fileFilter = new BackupFileFilter(excludedPaths, rootPath, dir, symlinks, length);
            // The walk fills excludedPaths, symlinks and length through the filter; none of them
            // is read before this line.
            FileUtils.walk(dir, fileFilter);
            info.put("length", length.get());
            info.put("symlink", symlinks);
            // The info file is written inside the VM directory so that it is archived with the
            // data, and its size is added to the progress total.
            backupInfo = new File(dir, "backup_info.json");
            FileUtils.writeText(backupInfo, info.toString());
            length.add(backupInfo.length());
            File[] files = dir.listFiles();
            String absolutePath = dir.getAbsolutePath();
            // Without a listener no progress object is built; with one, progress is reported
            // against the total byte count collected above.
            FileArchiver.Progress progress = listener == null ? null : new FileArchiver.Progress(length.get()) {
                @Override
                public void onProgress(int percent, String message) {
                    listener.onProgress(percent, message);
                }
            };
            // Archive entries are kept only when their absolute path was not excluded during the
            // walk.
            FileArchiver.EntryFilter archiveFilter = (path, entry) -> isIncluded(excludedPaths, path, entry);
            // The last argument reports whether markPending has been called for this id.
            FileArchiver.compress(files, absolutePath, file, -1, progress, archiveFilter, () -> isPending(id));
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            pendingIds.remove(id);
            FileUtils.delete(backupInfo);
        }
        int next = counterB + 11;
        counterA = next % 128;
        if ((next % 2 != 0 ? 41 : 68) != 68) {
            int crash = 57 / 0;
            return true;
        }
        return true;
    }

    /**
     * Sets the flag that backup's archive callback reports for this id; backup's finally block
     * clears it.
     */
    public void markPending(int id) {
        int next = counterB + 69;
        counterA = next % 128;
        int parity = next % 2;
        pendingIds.add(id);
        int nextB = counterB + 47;
        counterA = nextB % 128;
        if ((nextB % 2 != 0 ? 90 : 67) == 90) {
            throw null;
        }
    }

    public boolean restore(int id, File file, boolean force, @Nullable ProgressListener listener) {
        File dir = EnvPaths.getVmDir(id);
        boolean restored;
        try {
            try {
                Logger.info("", file.getAbsolutePath(), Thread.currentThread().getName());
                // Unless force is set, any VM status other than 1 aborts with an IOException,
                // which the inner catch turns into a false return.
                if (!force) {
                    int next = counterB + 17;
                    counterA = next % 128;
                    int parity = next % 2;
                    if ((parity != 0 ? 97 : 16) != 97
                            ? 1 != VmosProviderClient.getInstance().getVmStatusOrDefault(id)
                            : 1 != VmosProviderClient.getInstance().getVmStatusOrDefault(id)) {
                        throw new IOException("" + id + " 虚拟机已存在");
                    }
                }
                String key = "restore_" + id;
                AssetCopyUtil.extract(AppContext2.getContext(), key, file.getAbsolutePath(), dir.getAbsolutePath(),
                        listener == null ? null : new AssetCopyUtil.ProgressListener() {
                    @Override
                    public void onProgress(String message, float progress) {
                        // The float is multiplied by 100 and truncated, so 0.255 is reported as
                        // 25.
                        listener.onProgress((int) (progress * 100.0F), message);
                    }
                });
                // waitFor makes the recursive permission change finish before backup_info.json is
                // read.
                Runtime.getRuntime().exec("chmod -R 777 " + dir.getAbsolutePath()).waitFor();
                // Reads the metadata that backup wrote into the archive and applies it to the
                // extracted directory.
                restoreFromJson(id, FileUtils.readText(new File(dir, "backup_info.json")));
                restored = true;
            } catch (Exception e) {
                Logger.error(e);
                restored = false;
            }
        } catch (Throwable throwable) {
            // Reached only by throwables that the inner catch does not handle; it cleans up as the
            // normal paths do, then rethrows.
            if (!force && restoredIds.contains(id)) {
                int next = counterB + 7;
                counterA = next % 128;
                int marker = next % 2 != 0 ? 66 : 76;
                FileUtils.delete(dir);
                if (marker == 66) {
                    int crash = 72 / 0;
                }
            }
            restoredIds.remove(id);
            throw throwable;
        }
        if (restored) {
            // After a successful restore that was not forced, a markRestored flag still leads to
            // the VM directory being deleted.
            if (!force && restoredIds.contains(id)) {
                int next = counterB + 73;
                counterA = next % 128;
                if (next % 2 != 0) {
                    FileUtils.delete(dir);
                    throw null;
                }
                FileUtils.delete(dir);
            }
            restoredIds.remove(id);
            return true;
        }
        if (!force && restoredIds.contains(id)) {
            int next = counterA + 1;
            counterB = next % 128;
            int parity = next % 2;
            FileUtils.delete(dir);
            if (parity == 0) {
                throw null;
            }
        }
        // The flag is cleared on every exit, so a later restore of the same id starts without it.
        restoredIds.remove(id);
        return false;
    }

    /**
     * Canonical paths resolve ".." and links. The separator suffix keeps /data/vm10 from counting
     * as inside /data/vm1.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, be rethrown without
     * declaring it. The return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
