/*
 * Installs the bundled framework jar and individual plugin APKs into a VM root filesystem given as
 * rootDir. installPlugin resolves the plugin URI to a file, has readPluginInfo parse the APK's
 * meta-data into a FrameworkPluginInfo and cache its icon, then writes that info as conf.json,
 * copies the APK and its lib/ entries and opens permissions on the plugin directory.
 * updatePluginTargets and loadPluginInfo work on the same conf.json afterwards. Each path built
 * from a plugin id is checked with isInsideDir before use.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import com.galtator.logger.Logger;
import com.galtator.model.FrameworkPluginInfo;
import com.galtator.model.PluginInfo;
import com.galtator.utils.BitmapUtil;
import com.galtator.utils.FileArchiver;
import com.galtator.utils.FileUtils;
import com.galtator.utils.JsonUtils;
import com.galtator.utils.UriFileResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 把插件安装到虚拟机的 rootfs 内：
 * 系统模块释放到 /system/framework/vmfwplugin.jar，
 * 插件放到 /data/plugins/<plugin_id>/ 下：
 * 1.conf.json 配置信息
 * 2.插件安装包拷贝为 dexs/dexs.apk
 * 3.解压安装包内 lib/ 下的文件
 */
public class PluginFrameworkInstaller {
    public static final String FRAMEWORK_LOADER_NAME = "framework_loader";
    /**
     * The leading slash does not leave rootDir: java.io.File(parent, child) appends the child to
     * the parent, so rootDir/data/plugins/ is used.
     */
    public static final String PLUGINS_DIR = "/data/plugins/";

    // 把 vmos system jar文件释放到系统目录
    public static boolean installFrameworkJar(Context ctx, String rootDir) {
        try {
            InputStream inputStream = ctx.getAssets().open("vmfwplugin");
            File jarFile = new File(rootDir, "/system/framework/vmfwplugin.jar");
            FileUtils.copyStream(inputStream, jarFile);
            // Blocks until chmod finishes; its exit status is not examined, so the method returns
            // true as long as the copy and the process launch did not throw.
            Runtime.getRuntime().exec("chmod 777 " + jarFile.getAbsolutePath()).waitFor();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean installPlugin(Context ctx, String rootDir, PluginInfo pluginInfo) {
        try {
            if (TextUtils.isEmpty(pluginInfo.getUri())) {
                return false;
            }
            File pluginFile = UriFileResolver.resolve(ctx, pluginInfo.getUri());

            String pluginsDir = new File(rootDir, PLUGINS_DIR).getAbsolutePath();
            FrameworkPluginInfo frameworkPluginInfo = readPluginInfo(ctx, pluginsDir, pluginFile, pluginInfo);
            // A null result covers an unreadable archive, missing meta-data or plugin_id, an id
            // that resolves outside the plugins directory and any exception while reading.
            if (frameworkPluginInfo != null && !TextUtils.isEmpty(frameworkPluginInfo.getRootDir())) {
                File pluginRootDir = new File(frameworkPluginInfo.getRootDir());
                if (!pluginRootDir.exists()) {
                    pluginRootDir.mkdirs();
                }

                // 写入配置文件
                File conf = new File(pluginRootDir, "conf.json");
                // conf.json is written before the APK copy, so if a copy throws the directory can
                // hold a config without its APK while the method returns false.
                FileUtils.writeText(conf, JsonUtils.toJson(frameworkPluginInfo));

                //拷贝插件安装包及其中的 so
                copyPluginDexs(pluginFile, pluginRootDir);
                copyPluginLibs(pluginFile, pluginRootDir);

                // 给插件目录赋权
                Runtime.getRuntime().exec("chmod -R 777 " + pluginRootDir.getAbsolutePath()).waitFor();
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
        return true;
    }

    // 更新插件的执行目标端
    public static boolean updatePluginTargets(String rootDir, String pluginId, String pluginTarget) {
        if (TextUtils.isEmpty(pluginTarget) || TextUtils.isEmpty(pluginId)) {
            return false;
        }

        try {
            String pluginDir = new File(rootDir, PLUGINS_DIR + pluginId).getAbsolutePath();
            // Rejects ids that climb out of the plugins directory; for example pluginId
            // ../../system resolves above data/plugins and returns false before any file is read.
            if (!isInsideDir(new File(rootDir, PLUGINS_DIR), new File(pluginDir))) {
                return false;
            }
            File conf = new File(pluginDir, "conf.json");
            if (!conf.exists()) {
                return false;
            }

            String content = FileUtils.readText(conf);
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            FrameworkPluginInfo info = JsonUtils.fromJson(content, FrameworkPluginInfo.class);
            if (info != null) {
                // The whole target list is replaced, not merged. String.split keeps surrounding
                // spaces and drops trailing empty items: "a,b," gives [a, b] and "a, b" gives a
                // second item with a leading space.
                info.setTargetPackages(Arrays.asList(pluginTarget.split(",")));
                FileUtils.writeText(conf, JsonUtils.toJson(info));
                Logger.info("修改插件配置成功： pluginId：" + pluginId + " pluginTargetPackage: " + pluginTarget);
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }

        // Reached when the JSON parses to null.
        return false;
    }

    // 从插件安装包中获取基本信息
    public static FrameworkPluginInfo readPluginInfo(Context ctx, String pluginsDir, File pluginFile, PluginInfo pluginInfo) {
        try {
            if (pluginFile.exists()) {
                String apkPath = pluginFile.getAbsolutePath();
                PackageManager pm = ctx.getPackageManager();
                // With GET_META_DATA the returned ApplicationInfo carries the manifest meta-data
                // bundle; an unparseable file yields null and the method falls through to return
                // null.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    ApplicationInfo ai = packageInfo.applicationInfo;

                    // Pointing both source paths at the archive lets loadLabel and loadIcon below
                    // read resources from the uninstalled APK.
                    ai.sourceDir = apkPath;
                    ai.publicSourceDir = apkPath;

                    BaseBundle meta = ai.metaData;
                    if (meta != null) {
                        // 一些meta数据
                        final String pluginId = meta.getString("plugin_id");
                        if (!TextUtils.isEmpty(pluginId)) {
                            // 插件目录名与插件id一致
                            File pluginRootDir = new File(pluginsDir, pluginId);
                            if (!isInsideDir(new File(pluginsDir), pluginRootDir)) {
                                return null;
                            }
                            FrameworkPluginInfo frameworkPluginInfo = new FrameworkPluginInfo(pluginId);
                            frameworkPluginInfo.setRootDir(pluginRootDir.getAbsolutePath());
                            frameworkPluginInfo.setFileSize(pluginFile.length());
                            frameworkPluginInfo.setPackageName(packageInfo.packageName);
                            frameworkPluginInfo.setAppName(ai.loadLabel(pm).toString());
                            // From API 28 the long version code is used, which includes the major
                            // part; older releases only have the int field.
                            frameworkPluginInfo.setVersionCode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
                            frameworkPluginInfo.setVersionName(packageInfo.versionName);
                            frameworkPluginInfo.setMainClassName(meta.getString("plugin_main_class"));
                            frameworkPluginInfo.setDescription(meta.getString("plugin_description"));

                            String pluginTarget = pluginInfo.getTargetPackage(); // 传递的插件执行端值优先级最高
                            if (TextUtils.isEmpty(pluginTarget)) {
                                pluginTarget = meta.getString("plugin_target_package");
                            }
                            // When neither the caller nor plugin_target_package gives targets, no
                            // target list is set on the info.
                            if (!TextUtils.isEmpty(pluginTarget)) {
                                frameworkPluginInfo.setTargetPackages(Arrays.asList(pluginTarget.split(",")));
                            }

                            // icon缓存
                            File iconCacheDir = new File(pluginsDir, ".icon_cache");
                            if (!iconCacheDir.exists()) {
                                iconCacheDir.mkdirs();
                            }
                            File iconFile = new File(iconCacheDir, pluginId + ".png");
                            // Checked again because the icon path is built from the id under a
                            // different base directory.
                            if (!isInsideDir(iconCacheDir, iconFile)) {
                                return null;
                            }
                            // An existing cached icon is kept, so reinstalling a plugin with the
                            // same id does not refresh its icon.
                            if (!iconFile.exists()) {
                                BitmapUtil.saveBitmap(BitmapUtil.toBitmap(ai.loadIcon(pm)), iconFile.getAbsolutePath());
                            }
                            frameworkPluginInfo.setIcon(iconFile.getAbsolutePath());

                            return frameworkPluginInfo;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    // 拷贝插件安装包到虚机里的 dexs 目录
    public static void copyPluginDexs(File pluginFile, File pluginRootDir) throws IOException {
        // The whole APK is copied under the fixed name dexs/dexs.apk.
        FileUtils.copyFile(pluginFile, new File(pluginRootDir, "dexs/dexs.apk"));
    }

    // 读取插件配置信息
    public static FrameworkPluginInfo loadPluginInfo(File conf) {
        try {
            // Any read or JSON error returns null, so callers cannot tell a missing file from a
            // corrupt one.
            return JsonUtils.fromJson(FileUtils.readAllText(conf), FrameworkPluginInfo.class);
        } catch (Exception ignore) {
        }
        return null;
    }

    // 拷贝插件安装包里的内嵌lib到虚机里
    public static void copyPluginLibs(File pluginFile, File pluginRootDir) throws IOException {
        File destDir = new File(pluginRootDir, "lib");
        // 只解压 lib/ 下的条目
        FileArchiver.extract(pluginFile, pluginRootDir, null, new FileArchiver.EntryFilter() {
            @Override
            public boolean accept(String name, File file) {
                // Only entry names with the lib/ prefix pass, e.g. lib/arm64-v8a/libfoo.so is
                // extracted while classes.dex and res/ entries are skipped.
                return name.startsWith("lib/");
            }
        }, null);
    }

    // 移除系统模块
    public static void removeFrameworkJar(String rootDir) {
        // Deletes the same path that installFrameworkJar writes.
        FileUtils.delete(new File(rootDir, "/system/framework/vmfwplugin.jar"));
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix test. The separator
     * appended to the base keeps a sibling like /x/plugins2/a from matching /x/plugins, and a file
     * equal to the base itself, such as id ".", fails because its canonical path lacks the
     * trailing separator.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
