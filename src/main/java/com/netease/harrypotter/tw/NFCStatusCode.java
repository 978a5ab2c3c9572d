/*
 * Lists the status codes passed to NFCManager.reportToNative, each with a number and a short
 * English description. Successes use 2xx numbers, errors use 4xx (plus TIMEOUT at 50), and the two
 * ready events use 1xx. All numbers are distinct, so fromValue maps each known number to exactly
 * one constant.
 */
package com.netease.harrypotter.tw;

public enum NFCStatusCode {
    SEND_SUCCESS(200, "send success"),
    RECEIVE_SUCCESS(201, "receive success"),
    BE_READ_SUCCESS(202, "be read success"),
    READ_SUCCESS(203, "read success"),
    UNKNOWN_ERROR(400, "unknown error"),
    NFC_NOT_OPEN(401, "NFC not open"),
    SYSTEM_TOO_OLD(402, "system too old"),
    DEVICE_NOT_SUPPORT(403, "device not support nfc"),
    OPEN_READ_MODE_FAILED(404, "enable reader mode failed"),
    AID_SELECT_FAILED(405, "aid select failed"),
    NOT_SUPPORT_ISO_DEP(406, "not support ISO DEP "),
    READ_FAILED(407, "read failed"),
    SEND_FAILED(408, "send failed"),
    NO_DATA_TO_BE_READ(409, "no data to be read"),
    CREATE_BE_READ_RESPONSE_FAILED(410, "create be read response failed"),
    CREATE_PUT_DATA_RESPONSE_FAILED(411, "create put data response failed"),
    NFC_LINK_BREAK(412, "NFC link break"),
    TIMEOUT(50, "time out"),

    // NFC 事件
    READY_TO_SEND(101, "ready to send"),
    READY_TO_READ(102, "ready to read");

    private final int value;
    private final String desc;

    NFCStatusCode(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans the constants in declaration order. Any number that is not listed maps to
     * UNKNOWN_ERROR; for example, fromValue(999) returns UNKNOWN_ERROR, not null.
     */
    public static NFCStatusCode fromValue(int value) {
        for (NFCStatusCode code : NFCStatusCode.values()) {
            if (code.getValue() == value) {
                return code;
            }
        }
        return UNKNOWN_ERROR; // 默认返回未知错误
    }
}
