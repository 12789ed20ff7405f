/*
 * Records boot milestones for one VM as SystemClock.elapsedRealtime values in a per-VM
 * SharedPreferences store and turns them into a per-phase duration report. recordBootTime must
 * have stored all three milestone keys before collectBootTimeStatistics runs, which also reads
 * three timestamps from files under the VM's data/property directory. Report lines, including the
 * install-time line from saveBootTimeStatistics, are appended to boot_time_statistics in the VM's
 * statistics directory, and clearBootTimes resets both the store and that file.
 */
package com.galtator.core;

import android.os.SystemClock;

import com.galtator.core.utils.SharedPreferencesUtil;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class BootTimeRecorder {
    /**
     * Keys written by recordBootTime and read back by collectBootTimeStatistics; any of them
     * reading back as 0 makes the collection fail.
     */
    public static final String ENGINE_START_KEY = "boot_time_engine_start";
    public static final String VM_START_KEY = "boot_time_vm_start";
    public static final String BOOT_COMPLETE_KEY = "boot_time_boot_complete";

    /**
     * Calls clear on the per-VM preferences store and deletes the statistics file, so the next
     * collection starts without stored milestones and with a fresh report.
     */
    public static void clearBootTimes(int vmIndex) {
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContext2.getContext(), EnvPaths.prefsName(vmIndex));
        util.clear();

        File file = new File(EnvPaths.statisticsDir(vmIndex), "boot_time_statistics");
        if (file.exists()) {
            FileUtils.delete(file);
        }
    }

    /**
     * Appends one install-duration line; any failure, such as an unwritable statistics directory,
     * is only logged and never reaches the caller.
     */
    public static void saveBootTimeStatistics(int vmIndex, long bootCostTime) {
        try {
            final String desc = String.format("zeus_boottime : 安装总耗时 %d ms\n", bootCostTime);
            Logger.info(desc);
            File file = new File(EnvPaths.statisticsDir(vmIndex), "boot_time_statistics");
            FileUtils.appendText(file, desc, true);
        } catch (Exception e) {
            Logger.error("zeus_boottime : 安装时间存储失败 : " + e.getMessage() + "\n");
        }
    }

    /**
     * Each call overwrites the earlier value for the same key. elapsedRealtime is read twice, so
     * the logged value can be slightly below the stored one.
     */
    public static void recordBootTime(String key, int vmIndex) {
        Logger.info("zeus_boottime : recordBootTime start  " + key + " " + SystemClock.elapsedRealtime());
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContext2.getContext(), EnvPaths.prefsName(vmIndex));
        util.putLongValue(key, SystemClock.elapsedRealtime());
    }

    public static void collectBootTimeStatistics(int vmIndex) {
        File systemRootDir = EnvPaths.getVmDir(vmIndex);

        try {
            long systemServerStartTime = 0;
            long systemServerEndTime = 0;
            long systemLauncherStartTime = 0;

            File sysProps = new File(systemRootDir, "data/property");
            if (!sysProps.exists()) {
                throw new Exception(sysProps.getAbsolutePath() + " not exists");
            }

            try {
                // A missing or non-numeric property file only prints a stack trace and leaves the
                // value at 0, which the check below turns into a failure.
                systemServerStartTime = Long.parseLong(
                        FileUtils.readAllText(new File(sysProps, "persist.boottime.serverstart")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                systemServerEndTime = Long.parseLong(
                        FileUtils.readAllText(new File(sysProps, "persist.boottime.serverend")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                systemLauncherStartTime = Long.parseLong(
                        FileUtils.readAllText(new File(sysProps, "persist.boottime.launcherstart")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (systemServerStartTime == 0 || systemServerEndTime == 0 || systemLauncherStartTime == 0) {
                throw new Exception(String.format("获取Rom内prop为空，systemServerStartTime[%d] systemServerEndTime[%d] systemLauncherStartTime[%d]",
                        systemServerStartTime, systemServerEndTime, systemLauncherStartTime));
            }

            SharedPreferencesUtil util = new SharedPreferencesUtil(AppContext2.getContext(), EnvPaths.prefsName(vmIndex));
            long engineStartTime = util.getLong(ENGINE_START_KEY);
            long vmStartTime = util.getLong(VM_START_KEY);
            long vmBootCompleteTime = util.getLong(BOOT_COMPLETE_KEY);

            // A real timestamp of 0 cannot be told apart from a missing one here.
            if (vmStartTime == 0 || engineStartTime == 0 || vmBootCompleteTime == 0) {
                throw new Exception(String.format("获取 SharedPreferences 为空，vmStartTime[%d] engineStartTime[%d] vmBootCompleteTime[%d]",
                        vmStartTime, engineStartTime, vmBootCompleteTime));
            }

            // Phases are plain differences, treating guest property values and host
            // elapsedRealtime values as one time base. Example: engine 1000, vm 1500, server start
            // 4000, server end 9000, launcher 9500, boot complete 12000 give total 11000, engine
            // 500, init to SystemServer 2500, SystemServer 5000, launcher 2500 ms.
            final String desc = String.format("zeus_boottime : 开机总耗时 %d ms，引擎启动耗时 %d ms，init到SystemServer耗时 %d ms，SystemServer启动耗时 %d ms，Launcher启动耗时 %d ms\n",
                    vmBootCompleteTime - engineStartTime, vmStartTime - engineStartTime, systemServerStartTime - vmStartTime,
                    systemServerEndTime - systemServerStartTime, vmBootCompleteTime - systemLauncherStartTime);
            Logger.info(desc);
            File file = new File(EnvPaths.statisticsDir(vmIndex), "boot_time_statistics");
            FileUtils.appendText(file, desc, true);
        } catch (Exception e) {
            final String desc = "zeus_boottime : 开机时间存储失败 : " + e.getMessage() + "\n";
            Logger.error(desc);
            try {
                // The failure note goes to boot_time_statistics in the VM root directory, not in
                // the statistics directory used on success.
                File file = new File(systemRootDir, "boot_time_statistics");
                FileUtils.appendText(file, desc, true);
            } catch (IOException e1) {
                Logger.error("zeus_boottime : 开机数据持久化失败 : " + e1.getMessage());
            }
        }
    }

}
