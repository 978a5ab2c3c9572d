/*
 * Subclasses FileProvider unchanged to give the music box its own provider class.
 */
package com.netease.ntunisdk.musicbox;

import androidx.core.content.FileProvider;

public class MbFileProvider extends FileProvider {
    // 空壳子
}
