/*
 * Shows the nearby Wi-Fi networks, each row giving the SSID and the signal level. WifiAdmin wraps
 * WifiManager. onCreate fills the list at once from the last cached results and also starts a new
 * scan. The registered receiver calls showScanResults again when the system announces that the
 * scan results are ready. The rows list is shared with the SimpleAdapter, so every refresh
 * rebuilds it in place and then notifies the adapter.
 */
package com.drabero.mifisetting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.common.WifiAdmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the Wi-Fi networks around the phone (name and signal level). A scan is started on opening;
 * the list shows the last results at once and again when the scan finishes.
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The keys map each row map onto text1 and text2 of the two-line list item.
     */
    private static final String KEY_SSID = "ssid";
    private static final String KEY_LEVEL = "level";

    private WifiAdmin wifiAdmin = null;
    private ListView listView = null;
    /**
     * The adapter holds this same list object, so it must be cleared and refilled rather than
     * replaced.
     */
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter = null;

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.scan_title));
        findViewById(R.id.right_menu).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.scan_listView);
        // The empty view stays visible while rows is empty, whether no scan has finished or
        // nothing was found.
        listView.setEmptyView(findViewById(R.id.scan_empty));
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_SSID, KEY_LEVEL}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);

        // The receiver is registered before startScan, so a scan that finishes quickly still
        // triggers a refresh.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiAdmin = new WifiAdmin(this);
        wifiAdmin.startScan();
        // This first call shows the results of the previous scan while the new one runs.
        showScanResults();
    }

    private void showScanResults() {
        // Clearing first means each broadcast replaces the rows instead of appending to them.
        rows.clear();
        List<ScanResult> results = wifiAdmin.getWifiList();
        // WifiManager gives null when it has no results to report.
        if (results != null) {
            for (ScanResult result : results) {
                Map<String, String> row = new HashMap<String, String>();
                row.put(KEY_SSID, result.SSID);
                // ScanResult.level is the signal strength in dBm and is passed as the format
                // argument of the level string.
                row.put(KEY_LEVEL, getString(R.string.scan_signal_level, result.level));
                rows.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // screen.
        unregisterReceiver(scanReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
