/*
 * String keys for fields such as error code and message, track title, cover, artist, duration,
 * playback time, mode and permission flags; each value equals its constant's name except errorMsg
 * and errorCode.
 */
package com.netease.ntunisdk.musicbox.constant;

public interface ExtendFuncField {
    /**
     * These two keys differ from their field names ("error" and "code"), so lookups must go
     * through the constant and not the name.
     */
    String errorMsg = "error";
    String errorCode = "code";

    String status = "status";
    String title = "title";
    String cover = "cover";
    String artist = "artist";
    String lyric = "lyric";
    String channel = "channel";

    String lightBg = "lightBg";

    /**
     * Duration and time each have a companion key with a Format suffix.
     */
    String duration = "duration";
    String durationFormat = "durationFormat";

    String time = "time";
    String timeFormat = "timeFormat";

    String lockScreenCover = "lockScreenCover";

    String rate = "rate";
    String index = "index";
    String mode = "mode";

    String path = "path";
    String items = "items";

    String control = "control";
    String enable = "enable";
    String permissionTips = "permissionTips";
    String hasNotificationPermission = "hasNotificationPermission";
    String gotoSettingReason = "gotoSettingReason";
    String targetActivity = "targetActivity";
    String methodId = "methodId";
    String hasCanDrawOverlaysPermission = "hasCanDrawOverlaysPermission";
    String platform = "platform";
    String disableBackgroundAudio = "disableBackgroundAudio";
}
