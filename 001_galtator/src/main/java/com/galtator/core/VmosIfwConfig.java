/*
 * Keeps firewall rules in static per-VM maps and rewrites the VM's rule file from them after every
 * change. applyDefaults and addRules append to the activity, service and broadcast lists for one
 * VM id and then call writeConfig. writeConfig turns each list into a JSON array under its key and
 * overwrites the file with the whole object. Nothing here removes rules, so repeated calls add
 * duplicates that are all written out.
 */
package com.galtator.core;

import android.content.Context;

import com.galtator.env.EnvPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护 Intent Firewall (IFW) 规则列表，
 * 并将其以 JSON 形式写入虚拟机的 data/misc/pkgs/vmos_ifw.txt。
 */
public class VmosIfwConfig {
    public static final boolean ENABLED = true;
    public static final String CONFIG_PATH = "data/misc/pkgs/vmos_ifw.txt";
    public static final String SERVICES_KEY = "services";
    public static final String BROADCASTS_KEY = "broadcasts";
    public static final String ACTIVITIES_KEY = "activities";

    /**
     * The lists are static and kept per VM id. Each write dumps everything accumulated so far for
     * the vmId passed into that VM's file.
     */
    public static Map<Integer, List<WallRule>> serviceRules = new HashMap<>();
    public static Map<Integer, List<WallRule>> activityRules = new HashMap<>();
    public static Map<Integer, List<WallRule>> broadcastRules = new HashMap<>();

    /**
     * Returns the live list for vmId, creating and storing an empty one on first access, so even
     * writeConfig leaves an entry behind for an unseen id.
     */
    public static List<WallRule> rules(Map<Integer, List<WallRule>> rules, int vmId) {
        return rules.computeIfAbsent(vmId, id -> new ArrayList<>());
    }

    /**
     * One firewall entry; allow and visible default to true and preventAllCallers to false, and
     * each field is written to JSON under its own name.
     */
    public static class WallRule {
        public String callerPkg;
        public boolean allow = true;
        public boolean preventAllCallers = false;
        public boolean visible = true;
        public String componentPkg;
        public String componentClz;
        public String action;
        public String data;
        public int flag;

        @Override
        public String toString() {
            return "VmosWall{" +
                    "callerPkg='" + callerPkg + '\'' +
                    ", allow=" + allow +
                    ", preventAllCallers=" + preventAllCallers +
                    ", visible=" + visible +
                    ", componentPkg='" + componentPkg + '\'' +
                    ", componentClz='" + componentClz + '\'' +
                    ", action='" + action + '\'' +
                    ", data='" + data + '\'' +
                    ", flag=" + flag +
                    '}';
        }
    }

    public static void applyDefaults(Context context, int vmId) {
        // One rule object is shared by all three lists, so a later change to it shows in every
        // list and in the next write.
        WallRule rule = new WallRule();
        rule.callerPkg = "mark.via";
        rule.componentPkg = "tv.danmaku.bili";
        rule.componentClz = "tv.danmaku.bili.ui.intent.IntentHandlerActivity";
        rule.action = "android.intent.action.VIEW";
        rule.allow = false;
        rule.preventAllCallers = false;
        rules(activityRules, vmId).add(rule);
        rules(serviceRules, vmId).add(rule);
        rules(broadcastRules, vmId).add(rule);

        WallRule storeRule = new WallRule();
        storeRule.callerPkg = "com.android.launcher3";
        storeRule.componentPkg = "com.android.vending";
        storeRule.componentClz = "com.android.vending.AssetBrowserActivity";
        storeRule.action = "action:android.intent.action.MAIN";
        storeRule.allow = false;
        storeRule.preventAllCallers = true;
        rules(activityRules, vmId).add(storeRule);
        rules(serviceRules, vmId).add(storeRule);
        rules(broadcastRules, vmId).add(storeRule);
        // Calling this twice for the same VM appends both defaults again, giving duplicate entries
        // in the file.
        writeConfig(context, vmId);
    }

    /**
     * Null lists are skipped; the file is rewritten even when all three are null.
     */
    public static void addRules(Context context, int vmId, List<WallRule> activities, List<WallRule> broadcasts, List<WallRule> services) {
        if (activities != null) {
            rules(activityRules, vmId).addAll(activities);
        }
        if (services != null) {
            rules(serviceRules, vmId).addAll(services);
        }
        if (broadcasts != null) {
            rules(broadcastRules, vmId).addAll(broadcasts);
        }
        writeConfig(context, vmId);
    }

    public static void writeConfig(Context context, int vmId) {
        JSONObject object = new JSONObject();
        putRules(ACTIVITIES_KEY, rules(activityRules, vmId), object);
        putRules(SERVICES_KEY, rules(serviceRules, vmId), object);
        putRules(BROADCASTS_KEY, rules(broadcastRules, vmId), object);

        FileOutputStream fileOutputStream = null;
        try {
            // The path is relative to the VM's directory and missing parent folders are created
            // first; if that fails, opening the stream throws an IOException.
            File configFile = new File(EnvPaths.getVmDir(vmId), CONFIG_PATH);
            if (!configFile.getParentFile().exists()) {
                configFile.getParentFile().mkdirs();
            }
            // Opened without append, so each write replaces the whole file; the text is encoded
            // with the platform default charset, UTF-8 on Android.
            fileOutputStream = new FileOutputStream(configFile);
            fileOutputStream.write(object.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void putRules(String type, List<WallRule> rules, JSONObject object) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < rules.size(); i++) {
                WallRule wallRule = rules.get(i);
                JSONObject obj = new JSONObject();
                // JSONObject.put removes the key when the value is null, so unset string fields
                // such as data in the defaults are left out of the rule object rather than written
                // as null.
                obj.put("callerPkg", wallRule.callerPkg);
                obj.put("allow", wallRule.allow);
                obj.put("preventAllCallers", wallRule.preventAllCallers);
                obj.put("visible", wallRule.visible);
                obj.put("componentPkg", wallRule.componentPkg);
                obj.put("componentClz", wallRule.componentClz);
                obj.put("action", wallRule.action);
                obj.put("data", wallRule.data);
                obj.put("flag", wallRule.flag);
                array.put(obj);
            }
            // An empty list still yields an empty array, so all three keys appear in each write.
            object.put(type, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
