/*
 * Makes the app act as an NFC card for a reader. processCommandApdu matches each incoming APDU
 * against the select, READ BINARY, GET DATA and PUT DATA shapes and returns bytes ending in a
 * two-byte status word. Outgoing text is held in the static dataToBeRead, set through
 * setdataToBeRead before a reader arrives. A read returns that text as UTF-8 followed by
 * SUCCESS_SW and marks hasTransmitted. Each outcome goes out as an in-app broadcast with a status
 * code and text, and onDeactivated sends a link-break notice when data was set but never read.
 * Commands are matched independently, so a read is answered whether or not a select came first.
 */
package com.netease.harrypotter.tw;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NFCHceService extends HostApduService {
    private static final String TAG = "NFCHceService";
    // 选择AID命令头与本应用的AID
    private static final byte[] SELECT_APDU_HEADER = {(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00};
    /**
     * Compared with the AID carried in a select command; only an exact match in both length and
     * content counts as a select.
     */
    private static final byte[] APP_AID =
            {(byte) 0xE8, (byte) 0x28, (byte) 0xBD, (byte) 0x08, (byte) 0x0F, (byte) 0x01, (byte) 0x02};

    // 状态码
    private static final byte[] SUCCESS_SW = {(byte) 0x90, (byte) 0x00};
    /**
     * Returned for unrecognised commands and for malformed or failed PUT DATA commands.
     */
    private static final byte[] FAILURE_SW = {(byte) 0x6A, (byte) 0x82};

    // 通知数据传输的广播Action和Key
    public static final String ACTION_NFC_EVENT = "com.netease.harrypotter.tw.NFC_EVENT";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_STATUS_CODE = "status_code";

    static {
        Log.d(TAG, "NFCHceService静态初始化");
    }

    /**
     * Static so setdataToBeRead can set it without a service instance; it persists across reader
     * sessions until replaced.
     */
    private static String dataToBeRead = ""; // 要被读取的数据

    /**
     * Set by a successful read and cleared by setdataToBeRead; onDeactivated reads it to decide on
     * the link-break notice.
     */
    private static boolean hasTransmitted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NFCHceService创建");
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        Log.d(TAG, "收到APDU命令: " + bytesToHex(commandApdu));

        // 处理AID选择命令
        if (isSelectAidCommand(commandApdu)) {
            Log.d(TAG, "接收到选择AID命令，返回成功");
            Log.d(TAG, "AID选择成功，返回简单的成功响应");
            // A select answers with the status word alone and attaches no data.
            return SUCCESS_SW;
        }

        // 处理READ BINARY命令
        if (commandApdu.length >= 4 && commandApdu[0] == 0x00 && commandApdu[1] == (byte)0xB0) {
            // Only CLA 00 and INS B0 are checked; the offset and length bytes are ignored, so
            // every read returns the whole string.
            Log.d(TAG, "接收到READ BINARY命令");
            return createBeReadResponse(dataToBeRead);
        }

        // 处理GET DATA命令
        if (commandApdu.length >= 5 && commandApdu[0] == 0x00 && commandApdu[1] == (byte)0xCA) {
            Log.d(TAG, "接收到GET DATA命令");
            // GET DATA is answered exactly like READ BINARY.
            return createBeReadResponse(dataToBeRead);
        }

        // 处理PUT DATA命令
        if (commandApdu.length >= 5 && commandApdu[0] == 0x00 && commandApdu[1] == (byte)0xDA) {
            Log.d(TAG, "接收到PUT DATA命令");
            return createPutDataResponse(commandApdu);
        }

        // 对于其他未知命令，返回失败状态
        return FAILURE_SW;
    }

    /**
     * 创建被读取命令的响应
     */
    private byte[] createBeReadResponse(String data) {
        // Builds the UTF-8 bytes followed by 90 00, so "ab" gives 61 62 90 00, four bytes. Null or
        // empty data yields only the status word plus a NO_DATA_TO_BE_READ broadcast and leaves
        // hasTransmitted unchanged.
        try {
            if (data == null || data.isEmpty()) {
                Log.d(TAG, "无数据可被读取");
                notifyNFCBroadcast(NFCStatusCode.NO_DATA_TO_BE_READ, "");
                return SUCCESS_SW;
            }

            // 对于纯文本数据，直接发送UTF-8字节
            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
            byte[] successBytes = SUCCESS_SW;
            byte[] response = new byte[dataBytes.length + successBytes.length];
            
            System.arraycopy(dataBytes, 0, response, 0, dataBytes.length);
            System.arraycopy(successBytes, 0, response, dataBytes.length, successBytes.length);

            Log.d(TAG, "发送纯文本数据，长度: " + dataBytes.length);
            hasTransmitted = true;
            notifyNFCBroadcast(NFCStatusCode.BE_READ_SUCCESS, dataToBeRead);
            return response;
        } catch (Exception e) {
            String errorMsg = "创建数据响应失败: " + e.getMessage();
            Log.e(TAG, errorMsg, e);
            notifyNFCBroadcast(NFCStatusCode.CREATE_BE_READ_RESPONSE_FAILED, errorMsg);
            return SUCCESS_SW; // 即使出错，也尝试返回成功状态
        }
    }

    /**
     * 创建PUT DATA命令的响应
     */
    private byte[] createPutDataResponse(byte[] commandApdu) {
        // Byte 4 is read as the data length and the data starts at byte 5. For example, 00 DA 00
        // 01 02 68 69 has length 2 and yields "hi". Any bytes after the data are ignored.
        try {
            // PUT DATA命令格式: 00 DA Tag Len Data
            if (commandApdu.length < 6) {
                Log.e(TAG, "PUT DATA命令格式错误，长度不足");
                return FAILURE_SW;
            }
            
            // 提取数据
            int dataLength = commandApdu[4] & 0xFF;
            // Keeps the copy below within the array; a length byte claiming more than is present
            // is rejected.
            if (commandApdu.length < 5 + dataLength) {
                Log.e(TAG, "PUT DATA命令数据长度不匹配");
                return FAILURE_SW;
            }
            
            byte[] data = new byte[dataLength];
            System.arraycopy(commandApdu, 5, data, 0, dataLength);
            
            // Malformed UTF-8 sequences become replacement characters rather than throwing.
            String receivedData = new String(data, StandardCharsets.UTF_8);
            Log.d(TAG, "成功接收PUT DATA数据: " + receivedData);
            
            // 通知接收成功
            notifyNFCBroadcast(NFCStatusCode.RECEIVE_SUCCESS, receivedData);
            
            return SUCCESS_SW;
        } catch (Exception e) {
            String errorMsg = "处理PUT DATA命令失败: " + e.getMessage();
            Log.e(TAG, errorMsg, e);
            notifyNFCBroadcast(NFCStatusCode.CREATE_PUT_DATA_RESPONSE_FAILED, errorMsg);
            return FAILURE_SW;
        }
    }

    /**
     * 检查是否为选择AID命令
     */
    private boolean isSelectAidCommand(byte[] commandApdu) {
        // A select needs at least the four header bytes plus the AID length byte.
        if (commandApdu.length < SELECT_APDU_HEADER.length + 1) {
            return false;
        }

        // 检查命令头部
        for (int i = 0; i < SELECT_APDU_HEADER.length; i++) {
            if (commandApdu[i] != SELECT_APDU_HEADER[i]) {
                return false;
            }
        }

        // 提取AID长度
        int aidLength = commandApdu[SELECT_APDU_HEADER.length] & 0xFF;

        // 检查命令长度是否足够包含AID
        if (commandApdu.length < SELECT_APDU_HEADER.length + 1 + aidLength) {
            return false;
        }

        // 提取AID并进行比较
        byte[] aid = new byte[aidLength];
        System.arraycopy(
            commandApdu,
            SELECT_APDU_HEADER.length + 1,
            aid,
            0,
            aidLength
        );

        // 添加日志输出对比AID
        Log.d(TAG, "收到的AID: " + bytesToHex(aid));
        Log.d(TAG, "期望的AID: " + bytesToHex(APP_AID));

        // Arrays.equals also compares lengths, so a shorter or longer AID prefix is rejected.
        return Arrays.equals(aid, APP_AID);
    }

    @Override
    public void onDeactivated(int reason) {
        String reasonStr;
        switch (reason) {
            case DEACTIVATION_LINK_LOSS:
                reasonStr = "链路丢失";
                break;
            case DEACTIVATION_DESELECTED:
                reasonStr = "被终端取消选择";
                break;
            default:
                reasonStr = "未知原因(" + reason + ")";
                break;
        }

        Log.d(TAG, "HCE连接断开: " + reasonStr);

        // 连接断开时检查是否有未发送的数据
        if (!dataToBeRead.isEmpty() && !hasTransmitted) {
            // The notice fires only when text was staged and no read succeeded since; one
            // successful read in the session suppresses it.
            Log.d(TAG, "连接断开但数据未完全传输，发送失败通知");
            notifyNFCBroadcast(NFCStatusCode.NFC_LINK_BREAK, reasonStr);
        }
    }

    /**
     * 通过广播发送数据和状态码
     */
    private void notifyNFCBroadcast(NFCStatusCode statusCode, String data) {
        try {
            Intent intent = new Intent(ACTION_NFC_EVENT);
            // Restricting the intent to this package limits delivery to this app's receivers, such
            // as the one NFCManager registers.
            intent.setPackage(getPackageName());
            intent.putExtra(EXTRA_DATA, data);
            intent.putExtra(EXTRA_STATUS_CODE, statusCode.getValue());
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "通知数据发送失败时出错", e);
        }
    }

    /**
     * 设置要被读取的数据
     */
    public static void setdataToBeRead(String data) {
        dataToBeRead = data;
        // Resetting the flag makes each new value eligible for a link-break notice until it is
        // read.
        hasTransmitted = false; // 重置传输状态
        Log.d(TAG, "已设置要传输的数据: " + data);
    }

    /**
     * 字节数组转十六进制字符串 - 用于调试
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits plus a space, so byte -1 gives "FF ".
            result.append(String.format("%02X ", b));
        }
        return result.toString();
    }
}
