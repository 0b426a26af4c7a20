/*
 * Turns a battery-changed broadcast into a percentage and writes it to the host's debug log.
 */
package com.jalderio.mgame.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.jalderio.mgame.util.Logger;

/**
 * Logs the battery level when it changes.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level 45 on scale 50 logs 90. A scale of zero or below logs the raw level instead of
        // dividing by it.
        Logger.d("battery:" + (scale > 0 ? level * 100 / scale : level));
    }
}
