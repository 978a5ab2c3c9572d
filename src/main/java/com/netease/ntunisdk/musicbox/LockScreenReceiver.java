/*
 * Reacts to power-connected, screen-on and screen-off broadcasts by opening ScreenLockActivity in
 * a new task, but only when LockScreenControl.isAvailable allows it for the given context.
 * MusicBoxService registers it at runtime for exactly those three actions.
 */
package com.netease.ntunisdk.musicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.musicbox.utils.MbLog;

public class LockScreenReceiver extends BroadcastReceiver {

    private static final String TAG = LockScreenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Intents without an action are ignored, since switching on a null string would throw.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            MbLog.d(TAG, "onReceive", "action: ", action);
            switch (action) {
                case Intent.ACTION_POWER_CONNECTED:
                case Intent.ACTION_SCREEN_ON:
                case Intent.ACTION_SCREEN_OFF:
                    boolean showLockScreen = LockScreenControl.isAvailable(context);
                    MbLog.d(TAG, "onReceive", "showLockScreen: ", showLockScreen);
                    if (showLockScreen) {
                        Intent it = new Intent();
                        it.setClass(context, ScreenLockActivity.class);
                        // A receiver context is not an Activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK; the lock screen is also kept out of the
                        // recents list.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(it);
                    }
                    break;
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "onReceive", e);
        }
    }
}
