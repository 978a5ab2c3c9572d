/*
 * Method-name strings, each equal to its constant's name, for music box init and deinit, control
 * and current info, notification and overlay permissions, notification target activity and
 * lock-screen display.
 */
package com.netease.ntunisdk.musicbox.constant;

public interface ExtendFuncMethod {
    /**
     * initMusicBox and deinitMusicBox are the paired setup and teardown names.
     */
    String initMusicBox = "initMusicBox";
    String deinitMusicBox = "deinitMusicBox";
    String musicBoxControl = "musicBoxControl";
    String musicBoxCurrentInfo = "musicBoxCurrentInfo";
    String checkNotificationPermission = "checkNotificationPermission";
    String setNotificationPermission = "setNotificationPermission";
    String requestPermission = "requestPermission";
    String setDrawOverlaysPermission = "setDrawOverlaysPermission";
    String checkDrawOverlaysPermission = "checkDrawOverlaysPermission";
    String notificationTargetActivity = "notificationTargetActivity";
    String setShowLockScreen = "setShowLockScreen";
}
