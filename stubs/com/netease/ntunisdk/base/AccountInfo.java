package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): an account of a friend or query answer. */
public class AccountInfo {
    final String accountId;
    final String nickname;

    AccountInfo(String accountId, String nickname) {
        this.accountId = accountId;
        this.nickname = nickname;
    }

    public static JSONObject obj2Json(AccountInfo info) throws JSONException {
        return new JSONObject().put("accountId", info.accountId).put("nickname", info.nickname);
    }
}
