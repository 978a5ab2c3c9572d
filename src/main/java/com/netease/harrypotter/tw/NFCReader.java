/*
 * Drives one NFC exchange at a time in Android reader mode, either reading text from a tag or
 * sending text to it, and reports each outcome to the game through NFCManager.reportToNative.
 * readNFCMessage and sendNFCMessage check NFC availability, set the mode flags and turn on reader
 * mode. When a tag is tapped, the callback connects over ISO-DEP and sends the SELECT command.
 * Only if the card answers 90 00 does it go on to the read or send exchange. A finished read or
 * send clears its flag and turns reader mode off. Each lifecycle hook also turns it off, so a
 * pending request must be started again afterwards.
 */
package com.netease.harrypotter.tw;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class NFCReader {
    private static final String TAG = "NFCReader";
    private final Activity activity;
    private final NfcAdapter nfcAdapter;
    private final NFCManager manager;

    /**
     * True only between a successful enableReaderMode and the next normal return of
     * disableReaderMode. The read and send entry points report readiness only while it is true.
     */
    private boolean isReaderModeActive = false;
    /**
     * These two flags and dataToSend are the state that the tag callback acts on.
     * tryProcessCommand checks isSendingData first, so a pending send wins if both flags are set.
     * Each flag is cleared once its exchange finishes.
     */
    private boolean isSendingData = false;
    private boolean isReadingData = false;

    /**
     * Captured by sendNFCMessage before reader mode starts, so the tag callback can encode it as
     * UTF-8 later. It is also echoed back in the SEND_SUCCESS report.
     */
    private String dataToSend = "";

    public NFCReader(Activity activity, NFCManager manager) {
        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        this.manager = manager;
    }

    /**
     * Runs three checks in a fixed order and stops at the first failure, reporting its status code
     * before returning false. The version check comes first, so a device below API 29 reports
     * SYSTEM_TOO_OLD even if it also lacks NFC.
     */
    public boolean isNFCEnabled() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.d(TAG, "设备Android版本低于10.0，不支持");
            manager.reportToNative(NFCStatusCode.SYSTEM_TOO_OLD, "");
            return false;
        }

        if (nfcAdapter == null) {
            Log.d(TAG, "");
            manager.reportToNative(NFCStatusCode.DEVICE_NOT_SUPPORT, "");
            return false;
        } else if (!nfcAdapter.isEnabled()) {
            Log.d(TAG, "");
            manager.reportToNative(NFCStatusCode.NFC_NOT_OPEN, "");
            return false;
        }

        return true;
    }

    // 读取NFC消息
    public void readNFCMessage() {

        Log.d(TAG, "");

        // isNFCEnabled has already reported why it failed, so this method returns silently.
        if (!isNFCEnabled()) {
            return;
        }

        enableReaderMode();
        // If enableReaderMode threw, it has already reported OPEN_READ_MODE_FAILED. In that case
        // READY_TO_READ is not sent and the read flag stays false.
        if (isReaderModeActive) {
            isReadingData = true;
            manager.reportToNative(NFCStatusCode.READY_TO_READ, "");
        }
    }

    // 发送NFC消息
    public void sendNFCMessage(String msg) {

        Log.d(TAG, "sendNFCMessage() - 准备发送NFC消息");

        if (!isNFCEnabled()) {
            return;
        }

        // Stored before reader mode starts so that a tag tapped right after enabling already sees
        // the new payload.
        this.dataToSend = msg;

        enableReaderMode();
        if (isReaderModeActive) {
            isSendingData = true;
            manager.reportToNative(NFCStatusCode.READY_TO_SEND, "");
        }
    }

    private void enableReaderMode() {
        try {

            Log.d(TAG, "");

            // The reader is set to poll NFC-A and NFC-B and to skip the NDEF check, so any tag is
            // handed straight to the callback. The options bundle is passed empty.
            Bundle options = new Bundle();

            // 启用读卡器模式
            nfcAdapter.enableReaderMode(
                    activity,
                    new NfcAdapter.ReaderCallback() {
                        @Override
                        public void onTagDiscovered(Tag tag) {
                            Log.d(TAG, "");

                            // 如果需要，输出支持的标签类型供调试
                            String[] techList = tag.getTechList();
                            StringBuilder techNames = new StringBuilder();
                            for (String tech : techList) {
                                // Keeps only the part after the last dot. For example,
                                // "android.nfc.tech.IsoDep" is logged as "IsoDep". Each name is
                                // followed by ", ", including the last one.
                                String simpleClassName = tech.substring(tech.lastIndexOf('.') + 1);
                                techNames.append(simpleClassName).append(", ");
                            }
                            Log.d(TAG, "标签支持的技术: " + techNames);

                            // Every discovered tag goes through this one path. Non-ISO-DEP tags
                            // are rejected inside processIsoDepTag.
                            processIsoDepTag(tag);
                        }
                    },
                    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                    options
            );

            // Reached only if enableReaderMode did not throw. The callers use this flag to decide
            // whether to report readiness.
            isReaderModeActive = true;

            Log.d(TAG, "NFC读卡器模式已启用");

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
            isReaderModeActive = false;
            manager.reportToNative(NFCStatusCode.OPEN_READ_MODE_FAILED, e.getMessage());
        }
    }

    private void processIsoDepTag(Tag tag) {
        // IsoDep.get returns null when the tag does not list ISO-DEP, which leads to the
        // NOT_SUPPORT_ISO_DEP branch below.
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep != null) {
            try {

                Log.d(TAG, "");

                // Must come before any transceive call. If connect throws, the outer catch only
                // logs, so no status is reported for this tap.
                isoDep.connect();

                Log.d(TAG, "");

                // SELECT AID命令
                byte[] selectAidCommand = {
                        (byte) 0x00,
                        (byte) 0xA4,
                        (byte) 0x04,
                        (byte) 0x00,
                        (byte) 0x07,
                        (byte) 0xE8,
                        (byte) 0x28,
                        (byte) 0xBD,
                        (byte) 0x08,
                        (byte) 0x0F,
                        (byte) 0x01,
                        (byte) 0x02,
                        (byte) 0x00
                };

                // Stays false if transceive throws or the response is shorter than two bytes. Both
                // cases then take the AID_SELECT_FAILED branch.
                boolean selectSuccess = false;

                try {
                    byte[] response = isoDep.transceive(selectAidCommand);

                    Log.d(TAG, "SELECT AID响应: " + bytesToHex(response));

                    // The last two bytes of a response are the status word. Each byte is masked
                    // with 0xFF because Java bytes are signed: (byte) 0x90 is -112, and masking
                    // turns it back into 144 so it can be compared with 0x90.
                    if (response.length >= 2) {
                        int statusWord1 = response[response.length - 2] & 0xFF;
                        int statusWord2 = response[response.length - 1] & 0xFF;

                        if (statusWord1 == 0x90 && statusWord2 == 0x00) {
                            Log.d(TAG, "");
                            selectSuccess = true;
                        } else {
                            Log.d(TAG, "" + String.format("", statusWord1, statusWord2));
                        }
                    }
                } catch (Exception aidException) {
                    Log.e(TAG, "" + aidException.getMessage(), aidException);
                }

                // When SELECT fails, reader mode stays on and the mode flags stay set. Tapping
                // again starts the whole exchange over.
                if (selectSuccess) {
                    tryProcessCommand(isoDep);
                } else {
                    Log.e(TAG, "所有AID选择都失败");
                    manager.reportToNative(NFCStatusCode.AID_SELECT_FAILED, "无法选择兼容的AID应用");
                }

                // Closed whether or not the command succeeded. It is skipped only when an earlier
                // step throws into the outer catch.
                isoDep.close();
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        } else {
            Log.d(TAG, "");
            manager.reportToNative(NFCStatusCode.NOT_SUPPORT_ISO_DEP, "检测到的NFC设备不支持ISO-DEP通信");
        }
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("", b));
        }
        return hex.toString();
    }

    /**
     * Only one exchange runs per tap. If neither flag is set, the card is selected and then left
     * without a further command.
     */
    private void tryProcessCommand(IsoDep isoDep) {
        if (isSendingData) {
            tryPutData(isoDep);
        } else if (isReadingData) {
            readTag(isoDep);
        }
    }

    private void readTag(IsoDep isoDep) {
        try {
            Log.d(TAG, "");

            // Sent first for reads. If its status is not 90 00, or the transceive call throws, the
            // read falls back to tryGetData.
            byte[] readBinaryCommand = {(byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0x00};

            byte[] readResponse = isoDep.transceive(readBinaryCommand);
            Log.d(TAG, "READ BINARY响应: " + bytesToHex(readResponse));

            if (readResponse.length >= 2) {
                int statusWord1 = readResponse[readResponse.length - 2] & 0xFF;
                int statusWord2 = readResponse[readResponse.length - 1] & 0xFF;

                if (statusWord1 == 0x90 && statusWord2 == 0x00) {
                    // The status word is removed and the rest is decoded as UTF-8. For example, a
                    // response of 41 90 00 gives one data byte, 0x41, which is reported as "A".
                    byte[] responseData = new byte[readResponse.length - 2];
                    System.arraycopy(readResponse, 0, responseData, 0, responseData.length);
                    String receivedText = new String(responseData, "UTF-8");

                    Log.d(TAG, "" + receivedText);

                    manager.reportToNative(NFCStatusCode.READ_SUCCESS, receivedText);
                } else {
                    tryGetData(isoDep);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            tryGetData(isoDep);
        }

        // Runs after every read attempt, whether it succeeded or fell back. So each readNFCMessage
        // call allows a single read before reader mode is switched off.
        isReadingData = false;
        disableReaderMode();
    }

    /**
     * Fallback read, reached only from readTag. Unlike readTag, it reports READ_FAILED for every
     * kind of failure: a bad status word, a response that is too short, or an exception.
     */
    private void tryGetData(IsoDep isoDep) {
        try {

            Log.d(TAG, "");

            byte[] getDataCommand = {(byte) 0x00, (byte) 0xCA, (byte) 0x00, (byte) 0x00, (byte) 0x00};

            byte[] response = isoDep.transceive(getDataCommand);
            Log.d(TAG, "GET DATA响应: " + bytesToHex(response));

            if (response.length >= 2) {
                int sw1 = response[response.length - 2] & 0xFF;
                int sw2 = response[response.length - 1] & 0xFF;

                if (sw1 == 0x90 && sw2 == 0x00) {
                    byte[] responseData = new byte[response.length - 2];
                    System.arraycopy(response, 0, responseData, 0, responseData.length);
                    String receivedText = new String(responseData, "UTF-8");

                    Log.d(TAG, "" + receivedText);

                    manager.reportToNative(NFCStatusCode.READ_SUCCESS, receivedText);

                } else {
                    String errorMsg = "" + String.format("", sw1, sw2);
                    Log.e(TAG, errorMsg);
                    manager.reportToNative(NFCStatusCode.READ_FAILED, errorMsg);
                }
            } else {
                manager.reportToNative(NFCStatusCode.READ_FAILED, "GET DATA命令响应长度不足");
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            manager.reportToNative(NFCStatusCode.READ_FAILED, e.getMessage());
        }
    }

    // PUT DATA命令
    private void tryPutData(IsoDep isoDep) {

        try {
            Log.d(TAG, "");

            // Encoded at tap time, not when sendNFCMessage is called. The byte count can be larger
            // than the string length, because non-ASCII characters take several bytes in UTF-8.
            byte[] dataBytes = dataToSend.getBytes("UTF-8");
            // The length has to fit in the single byte at index 4, so anything over 255 bytes is
            // rejected. That exception is reported as SEND_FAILED by the catch below.
            if (dataBytes.length > 0xFF) {
                throw new IllegalArgumentException("PUT DATA数据超过255字节: " + dataBytes.length);
            }
            // The command is a 5-byte header followed by the payload. For example, "hi" encodes to
            // 2 bytes, which gives a 7-byte command with index 4 set to 2.
            byte[] apduCommand = new byte[dataBytes.length + 5];
            apduCommand[0] = (byte) 0x00;
            apduCommand[1] = (byte) 0xDA;
            apduCommand[2] = (byte) 0x00;
            apduCommand[3] = (byte) 0x00;
            apduCommand[4] = (byte) (dataBytes.length & 0xFF); // 低字节
            System.arraycopy(dataBytes, 0, apduCommand, 5, dataBytes.length);

            byte[] response = isoDep.transceive(apduCommand);
            Log.d(TAG, "PUT DATA响应: " + bytesToHex(response));

            if (response.length >= 2) {

                int statusWord1 = response[response.length - 2] & 0xFF;
                int statusWord2 = response[response.length - 1] & 0xFF;

                if (statusWord1 == 0x90 && statusWord2 == 0x00) {
                    // Reports the original string, not the bytes that were sent.
                    manager.reportToNative(NFCStatusCode.SEND_SUCCESS, dataToSend);
                } else {
                    String errorMsg = "" + String.format("", statusWord1, statusWord2);
                    Log.e(TAG, errorMsg);
                    manager.reportToNative(NFCStatusCode.SEND_FAILED, errorMsg);
                }
            } else {
                manager.reportToNative(NFCStatusCode.SEND_FAILED, "PUT DATA命令响应长度不足");
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            manager.reportToNative(NFCStatusCode.SEND_FAILED, e.getMessage());
        }

        // As in readTag, this runs after success or failure alike, so each sendNFCMessage call
        // allows one send attempt.
        isSendingData = false;
        disableReaderMode();
    }

    /**
     * Safe to call when reader mode is already off. If the adapter call throws, the error is only
     * logged and isReaderModeActive keeps its old value.
     */
    public void disableReaderMode() {
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableReaderMode(activity);
                isReaderModeActive = false;
                Log.d(TAG, "已禁用NFC读卡器模式");
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        }
    }

    /**
     * Mirrors the flag, so it reads true only after a successful enable and before the next
     * successful disable.
     */
    public boolean isEnableReaderMode(){
        return isReaderModeActive;
    }

    public void onDestroy() {
        Log.d(TAG, "NFCReader.onDestroy()");
        disableReaderMode();
    }

    /**
     * Resuming also disables reader mode, just as pausing does. The activity must call
     * readNFCMessage or sendNFCMessage again after coming back.
     */
    public void onResume() {
        Log.d(TAG, "NFCReader.onResume()");
        disableReaderMode();
    }

    public void onPause() {
        Log.d(TAG, "NFCReader.onPause()");
        disableReaderMode();
    }
}
