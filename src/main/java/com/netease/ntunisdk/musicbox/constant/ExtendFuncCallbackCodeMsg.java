/*
 * Numeric result codes and their message texts, held as implicitly public static final interface
 * constants; codes run 0 through 7, and each code from 2 up has a message field with the same
 * suffix.
 */
package com.netease.ntunisdk.musicbox.constant;

public interface ExtendFuncCallbackCodeMsg {
    int errorCodeSuccess = 0;
    int errorCodeFailed = 1;

    int errorCodeParamError = 2;

    int errorCodeMusicBoxNotAvailable = 3;

    int errorCodePlayFailed = 4;

    int errorCodeUnsupportedApi = 5;

    int errorCodeNoPlayingItem = 6;

    int errorCodeRepeatInit = 7;

    /**
     * The text ends with a space before anything placed after it.
     */
    String errorMsgParamError = "param error, please check ";
    String errorMsgMusicBoxNotAvailable = "music box not available";
    String errorMsgPlayFailed = "failed to play";
    String errorMsgUnsupportedApi = "unsupported android api";
    String errorMsgNoPlayingItem = "no playing item";
    String errorMsgRepeatInit = "repeat init";
}
