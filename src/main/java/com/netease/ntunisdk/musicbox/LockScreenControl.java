/*
 * Lock-screen controls are available only when background items exist, the static showLockScreen
 * flag is set and the overlay permission check passes.
 */
package com.netease.ntunisdk.musicbox;

import android.content.Context;

import com.netease.ntunisdk.musicbox.utils.PermissionUtil;

public class LockScreenControl {

    public static volatile boolean showLockScreen;

    public static boolean isAvailable(Context ctx) {
        return ExtendFuncHandler.getBackgroundPlayItemSize() > 0
                && showLockScreen
                && PermissionUtil.checkOverlayLockScreen(ctx);
    }

}
