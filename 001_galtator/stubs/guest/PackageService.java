// Stand-in for the ROM's package manager service: the packages installed in the VM, each kept as the APK
// (of a bundle, its base APK, staged in /data/local/tmp) copied to /data/app/<package>-1/base.apk under the VM's
// root folder, read with the host's package parser (with its activities); an uninstall is broadcast as
// ACTION_PACKAGE_REMOVED.
package guest;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageService {
    public final Rom rom;
    public final Map<String, PackageInfo> installed = new ConcurrentHashMap<>();
    public int nextUid = 10000;

    PackageService(Rom rom) {
        this.rom = rom;
    }

    /**
     * Installs the APK (of an app's folder, its base.apk), or the base APK of a bundle (a zip of APKs), at a guest
     * path and gives its package name; throws with the reason on failure. The VM's processes run as the app on this
     * machine, so a host file the app hands over (a path not under the VM's root) is read where it is.
     */
    public synchronized String install(String guestPath) throws IOException {
        File apk = rom.file(guestPath);
        if (!apk.exists() && new File(guestPath).exists()) {
            apk = new File(guestPath);
        }
        if (apk.isDirectory()) {
            apk = new File(apk, "base.apk"); // an app's folder (a split app's): its base APK
        }
        if (!apk.isFile()) {
            throw new IOException("INSTALL_FAILED_INVALID_URI: " + guestPath);
        }
        PackageInfo info = rom.host.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        File staged = null;
        if (info == null) {
            apk = staged = baseOf(apk, rom.file("/data/local/tmp"));
            info = apk != null ? rom.host.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES) : null;
        }
        if (info == null || info.packageName == null) {
            if (staged != null) {
                staged.delete();
            }
            throw new IOException("INSTALL_PARSE_FAILED_NOT_APK: " + guestPath);
        }
        File dir = rom.file("/data/app/" + info.packageName + "-1");
        dir.mkdirs();
        File base = new File(dir, "base.apk");
        if (staged != null) {
            Files.move(staged.toPath(), base.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(apk.toPath(), base.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(rom.root, "data/data/" + info.packageName).mkdirs();
        PackageInfo old = installed.get(info.packageName);
        info.applicationInfo.uid = old != null ? old.applicationInfo.uid : nextUid++;
        info.applicationInfo.sourceDir = rom.guestPath(base);
        info.applicationInfo.dataDir = "/data/data/" + info.packageName;
        installed.put(info.packageName, info);
        return info.packageName;
    }

    /**
     * What a ROM's package manager does at boot: installs each APK that lies in the app folder (/data/app), a
     * package folder's base.apk or a loose APK (copied into its package's folder, as an install does); other files
     * are passed over.
     */
    public void scanAppFolder() {
        File[] files = rom.file("/data/app").listFiles();
        for (File file : files != null ? files : new File[0]) {
            try {
                install(rom.guestPath(file.isDirectory() ? new File(file, "base.apk") : file));
            } catch (IOException e) {
                // not a package
            }
        }
    }

    /**
     * A bundle's base.apk (else its first APK) copied out to a new staging file in dir (the user's files stay as
     * they were), or null when it holds none.
     */
    static File baseOf(File bundle, File dir) {
        try (ZipFile zip = new ZipFile(bundle)) {
            ZipEntry base = zip.getEntry("base.apk");
            for (Enumeration<? extends ZipEntry> e = zip.entries(); base == null && e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                base = entry.getName().endsWith(".apk") ? entry : null;
            }
            if (base == null) {
                return null;
            }
            dir.mkdirs();
            File out = File.createTempFile("vmdl", ".apk", dir);
            Files.copy(zip.getInputStream(base), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean uninstall(String packageName) {
        PackageInfo info = installed.remove(packageName);
        if (info == null) {
            return false;
        }
        rom.activities.forceStop(packageName);
        deleteTree(rom.file("/data/app/" + packageName + "-1"));
        deleteTree(rom.file("/data/data/" + packageName));
        rom.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", packageName, null)));
        return true;
    }

    public PackageInfo get(String packageName) {
        return installed.get(packageName);
    }

    /** The installed packages' APK paths inside the VM. */
    public List<String> sourceDirs() {
        List<String> dirs = new ArrayList<>();
        for (PackageInfo info : installed.values()) {
            dirs.add(info.applicationInfo.sourceDir);
        }
        return dirs;
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
