/*
 * Keys for a cache record: url, local path, length, last-modified time, md5.
 */
package com.netease.ntunisdk.musicbox.constant;

public interface LocalCacheInfoField {
    String url = "url";

    String localPath = "localPath";
    String length = "length";
    String lastModified = "lastModified";
    String md5 = "md5";
}
