package com.netease.ntunisdk.musicbox.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

/**
 * @Props <font color="purple">权限工具</font>
 */
public class PermissionUtil {

    private static final String TAG = PermissionUtil.class.getSimpleName();
    private static final String ORI_JSON_INPUT = "oriJsonInput";
    private static final int REQUEST_CODE = 5806;

    /**
     * The lock screen shows over other apps, which needs the overlay permission from M on.
     */
    public static boolean checkOverlayLockScreen(Context ctx) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx);
    }

    /**
     * Opens the system's notification settings of this app (its details page before O).
     */
    public static void goToNotificationSetting(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    /**
     * Asks the user for a runtime permission. The answer goes back through the UniSDK to the plug-in
     * of the channel as the extend function "requestPermission", which carries the input under
     * "oriJsonInput" (see getOriJsonInput); the plug-in then reads the permission's state itself.
     */
    public static void requestPermission(String channel, Activity activity, JSONObject input, String permission) {
        Bundle args = new Bundle();
        args.putString("channel", channel);
        args.putString("input", input.toString());
        args.putString("permission", permission);
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        activity.runOnUiThread(() -> activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss());
    }

    /**
     * The input of the request that a "requestPermission" answer belongs to, or the json itself when
     * it carries none.
     */
    public static JSONObject getOriJsonInput(JSONObject json) {
        JSONObject ori = json.optJSONObject(ORI_JSON_INPUT);
        return ori != null ? ori : json;
    }

    /**
     * Headless fragment: only a fragment or the activity itself receives the result of the request.
     */
    public static class RequestFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(new String[]{getArguments().getString("permission")}, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            try {
                Bundle args = getArguments();
                JSONObject result = new JSONObject();
                result.put("channel", args.getString("channel"));
                result.put("methodId", "requestPermission");
                result.put(ORI_JSON_INPUT, new JSONObject(args.getString("input")));
                SdkMgr.getInst().ntExtendFunc(result.toString());
            } catch (Exception e) {
                MbLog.e2(TAG, "onRequestPermissionsResult", e);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
