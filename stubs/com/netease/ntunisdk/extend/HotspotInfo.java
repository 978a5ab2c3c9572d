package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the extend SDK's hotspot watcher (outside code that can't be had): a receiver of the Wi-Fi hotspot
 * state broadcasts that keeps the last state.
 */
public class HotspotInfo {
    public static final String ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final HotspotInfo instance = new HotspotInfo();
    public volatile int state = -1;

    public static HotspotInfo getInstance() {
        return instance;
    }

    public void registerReceiver(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                state = intent.getIntExtra("wifi_state", -1);
            }
        }, new IntentFilter(ACTION));
    }
}
