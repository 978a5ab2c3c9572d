package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the game's interface to the SDK. The game looks
 * ntUpdateRank up on it by reflection; SdkMgr implements it. */
public interface GamerInterface {
    void ntUpdateRank(String type, double value);
}
