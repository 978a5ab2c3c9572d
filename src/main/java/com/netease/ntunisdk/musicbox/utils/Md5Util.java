/*
 * Computes MD5 digests of strings and files as 32-digit lowercase hex, returning an empty string
 * instead of throwing on bad input or failure. md5File can report its progress through
 * IUpdatedLengthListener as it reads.
 */
package com.netease.ntunisdk.musicbox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * @Props <font color="purple">MD5工具</font>
 */
public class Md5Util {

    private static final String TAG = Md5Util.class.getSimpleName();

    public interface IUpdatedLengthListener {
        /**
         * @param file          当前文件
         * @param updateLen     本次读取的byte数
         * @param wholeFileSize 文件总的大小
         */
        void updatedLength(File file, long updateLen, long wholeFileSize);
    }

    public static String md5Str(String msg) {
        // A null message gives "", the same value a failed digest returns, so callers cannot tell
        // the two apart.
        if (msg == null) {
            return "";
        }
        String strValue = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(msg.getBytes());
            strValue = transformByte(messageDigest.digest());
        } catch (Exception e) {
            MbLog.e2(TAG, "md5Str", e);
        }
        return strValue;
    }

    /**
     * @param listener 不关注则不传
     */
    public static String md5File(File file, IUpdatedLengthListener listener) {
        String strValue = "";
        // Null, missing files and directories give "" without opening anything.
        if (file == null || !file.exists() || file.isDirectory()) {
            return strValue;
        }
        try (FileInputStream fs = new FileInputStream(file);) {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int length = -1;
                if (listener == null) {
                    while ((length = fs.read(buffer)) > 0) {
                        messageDigest.update(buffer, 0, length);
                    }
                } else {
                    // whole is taken once from available() before reading, and each call reports
                    // one chunk of at most 8192 bytes; a 20,000-byte file typically gives 8192,
                    // 8192 and 3616.
                    int whole = fs.available();
                    while ((length = fs.read(buffer)) > 0) {
                        messageDigest.update(buffer, 0, length);
                        listener.updatedLength(file, length, whole);
                    }
                }
                strValue = transformByte(messageDigest.digest());
            } catch (Exception e) {
                MbLog.e2(TAG, "md5Stream", e);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "md5File", e);
        }
        return strValue;
    }

    /**
     * 将获取到的字节流数据转换成32位md5
     */
    private static String transformByte(byte[] bytes) {
        StringBuilder md5Value = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" rather than
            // a negative value. One-digit results such as "a" for 10 are padded to "0a", which
            // keeps every byte at two digits.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                md5Value.append("0");
            }
            md5Value.append(hex);
        }
        return md5Value.toString();
    }

}
