package com.netease.ntunisdk.base;

import java.util.List;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of friend and account queries. */
public interface QueryFriendListener {
    void onQueryFriendListFinished(List<AccountInfo> friendList);

    void onQueryFriendListInGameFinished(List<AccountInfo> friendList);

    void onQueryMyAccountFinished(AccountInfo myAccount);

    void onApplyFriendFinished(boolean result);

    void onInviteFriendListFinished(List<String> failedIdList);

    void onInviterListFinished(List<AccountInfo> inviterList);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> availablesInvitees);

    void onIsDarenUpdated(boolean updated);
}
