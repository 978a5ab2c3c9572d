package org.belnofen.widget.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * MIUI asks the user for a "create desktop shortcut" permission before an app may pin widgets.
 */
public class MiuiUtil {
    /** MIUI's app-op for installing shortcuts. */
    private static final int OP_INSTALL_SHORTCUT = 10017;

    private static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Always true off MIUI; on MIUI, whether the app-op allows it. */
    public static boolean isShortcutPermissionGranted(Context context) {
        if (!isMiui()) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (int) checkOp.invoke(manager, OP_INSTALL_SHORTCUT, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "check shortcut permission failed: " + e);
            return false;
        }
    }

    /** MIUI's permission editor for this app; elsewhere, or when it is missing, the app's settings page. */
    public static void gotoMiuiShortcutPermissionPage(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!isMiui() || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
