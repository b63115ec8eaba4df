/*
 * Reads the phone's Wi-Fi state through WifiManager. The manager is fetched once from the
 * application context, so a WifiAdmin does not keep the caller's activity alive.
 */
package com.drabero.mifisetting.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin wrapper over WifiManager: the phone's current Wi-Fi name and the networks found by a scan.
 */
public class WifiAdmin {

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID as WifiManager reports it, usually in double quotes; null when there is no
     * connection info.
     */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public void startScan() {
        // The result arrives later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast. The
        // boolean this call returns is ignored.
        mWifiManager.startScan();
    }

    /**
     * The results of the last scan.
     */
    public List<ScanResult> getWifiList() {
        // Returns WifiManager's cached list, which may predate the scan just started.
        return mWifiManager.getScanResults();
    }
}
