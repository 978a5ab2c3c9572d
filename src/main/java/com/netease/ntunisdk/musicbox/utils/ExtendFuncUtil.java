/*
 * Writes a status into the caller's result JSON in place: a code and an error message for
 * failures, or only the success code for success; existing keys are overwritten.
 */
package com.netease.ntunisdk.musicbox.utils;

import com.netease.ntunisdk.musicbox.constant.ExtendFuncCallbackCodeMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Props: 扩展接口结果工具
 */
public class ExtendFuncUtil {

    public static void injectErrorInfo(JSONObject result, int code, String msg) throws JSONException {
        result.put("code", code);
        result.put("error", msg);
    }

    public static void injectErrorSuccessInfo(JSONObject result) throws JSONException {
        result.put("code", ExtendFuncCallbackCodeMsg.errorCodeSuccess);
    }
}
