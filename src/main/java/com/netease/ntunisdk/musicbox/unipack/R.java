package com.netease.ntunisdk.musicbox.unipack;

/**
 * @Props <font color="purple">资源id管理类</font>
 */
public final class R {

    private R() {}

}
