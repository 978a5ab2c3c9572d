/*
 * Receives the push SDK's registration answer for Client. On failure it logs the message, code and
 * detail and clears the client's flag. On success it fetches the device token, passes it to the
 * native engine and the UniSDK property store, then sets the flag.
 */
package com.netease.harrypotter.tw;

import android.util.Log;

import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;

class PushRegistrationCallback
  implements PushManager.NgPushCallback
{
  final Client client;

  PushRegistrationCallback(Client client)
  {
    this.client = client;
  }

  public void onFailed(String message, int code, String detail)
  {
    Log.i("Push", "registerWithParam false" + message);
    Log.i("Push", "registerWithParam false int= " + code);
    Log.i("Push", "registerWithParam false s1= " + detail);
    this.client.m_is_push_manager_init = false;
  }

  public void onSuccess(String message)
  {
    Log.i("Push", "registerWithParam success" + message);
    // The token comes from PushManager, not from the success message.
    String token = PushManager.getToken();
    Log.i("Push", "ver=" + PushManager.getSdkVersion());
    Log.i("Push", "token=" + token);
    NativeInterface.NativeOnRegisterPushService(token);
    SdkMgr.getInst().setPropStr("NGPUSH_DEVICE_TOKEN_G92", token);
    this.client.m_is_push_manager_init = true;
  }
}
