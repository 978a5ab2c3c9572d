/*
 * Builds a JSON description of the device from Build fields, and stores or reloads such an object
 * as a single JSON string in a private SharedPreferences file.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class DeviceUtil {

    private static final String DEVICE_CONFIG = "[widget_sdk]device_cache";
    /**
     * The same text names both the preferences file and the single key inside it.
     */
    private static final String DEVICE_CACHE = "[widget_sdk]device_cache";

    public static JSONObject getDeviceConfig(Context context) {
        JSONObject deviceConfig = new JSONObject();
        String deviceModel = Build.MODEL;
        String deviceName = Build.DEVICE;
        int systemVersion = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        deviceConfig.put("systemName", "android");
        // Manufacturer and model are joined with '#', so a maker "X" and model "Y" give "X#Y".
        deviceConfig.put("deviceModel", manufacturer + "#" + deviceModel);
        deviceConfig.put("deviceName", deviceName);
        deviceConfig.put("systemVersion", systemVersion);
        return deviceConfig;
    }

    public static void cacheDevice(Context context, JSONObject deviceInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_CONFIG, deviceInfo.toJSONString());
        editor.apply();
    }

    public static JSONObject getCachedDevice(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_CACHE, Context.MODE_PRIVATE);
        // With nothing cached, the default "{}" parses to an empty JSONObject rather than null.
        String deviceInfo = sharedPreferences.getString(DEVICE_CONFIG, "{}");
        return JSONObject.parseObject(deviceInfo);
    }
}
