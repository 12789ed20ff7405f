/*
 * setWifiResultCallback stores the callback and, on its first call only, registers a receiver for
 * scan-result broadcasts. Each broadcast passes the host's latest scan results to whichever
 * callback is set at that moment. unRegisterReceiver clears both the callback and the receiver, so
 * a later set registers a new receiver.
 */
package com.galtator.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;

import java.util.List;

/** Hands the host's Wi-Fi scan results to a callback while one is set. */
public class WifiManagerUtil {
    public static final WifiManagerUtil INSTANCE = new WifiManagerUtil();
    public WifiResultCallback callback;
    public BroadcastReceiver receiver;

    public interface WifiResultCallback {
        void wifiResult(List<ScanResult> results);
    }

    public static WifiManagerUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void setWifiResultCallback(WifiResultCallback callback) {
        this.callback = callback;
        // With a receiver already registered, only the callback is swapped; a second receiver
        // would deliver each result twice.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A local copy keeps a concurrent unRegisterReceiver from nulling the field
                // between the check and the call.
                WifiResultCallback target = WifiManagerUtil.this.callback;
                if (target == null) return;
                try {
                    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    target.wifiResult(wifi.getScanResults());
                } catch (SecurityException e) {
                    Logger.warn(e);
                }
            }
        };
        AppContext2.getContext().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public synchronized void unRegisterReceiver() {
        callback = null;
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this is done only when one exists.
        if (receiver != null) {
            AppContext2.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
