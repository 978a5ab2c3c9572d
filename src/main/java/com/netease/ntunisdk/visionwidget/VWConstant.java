package com.netease.ntunisdk.visionwidget;

import org.json.JSONObject;

public class VWConstant {

    /**
     * The result of an extend function, put into its reply as "code" and "codeMsg" beside the
     * request's own fields, errorCode and errorMsg.
     */
    public enum VWExtendCode {
        SUCCESS(0, "success"),
        PARAM_ERROR(1, "param error"),
        NO_EXIST_METHOD(2, "method does not exist"),
        UNKNOWN_ERROR(3, "unknown error");

        public final int code;
        public final String msg;

        VWExtendCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public static void formatResult(JSONObject objParam, VWExtendCode code) {
            try {
                objParam.put("code", code.code);
                objParam.put("codeMsg", code.msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
