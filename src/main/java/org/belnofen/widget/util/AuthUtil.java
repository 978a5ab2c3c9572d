package org.belnofen.widget.util;

import com.alibaba.fastjson.JSONObject;
import com.netease.ntunisdk.musicbox.utils.Md5Util;

public class AuthUtil {
    /**
     * The fields that sign a request to the widget server: the time in seconds and the MD5 of
     * gameId, roleId and that time. Empty before setUp has given a gameId.
     */
    public static JSONObject getAuthConfig(String gameId, String roleId) {
        JSONObject auth = new JSONObject();
        if (gameId == null || gameId.isEmpty()) {
            return auth;
        }
        long timestamp = System.currentTimeMillis() / 1000;
        auth.put("timestamp", timestamp);
        auth.put("sign", Md5Util.md5Str(gameId + "_" + (roleId == null ? "" : roleId) + "_" + timestamp));
        return auth;
    }
}
