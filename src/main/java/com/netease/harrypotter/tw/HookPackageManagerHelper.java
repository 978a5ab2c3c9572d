/*
 * Runs NativeActivity creation for Client, optionally with the package manager hooked so the
 * patched native library folder is used. The intent extra "new_so" chooses this mode. In that mode
 * each step writes a marker to the "lastMsg" preference and a success clears it, so a crash leaves
 * a non-empty marker that HookClassLoaderHelper acts on at the next start. A failure to hook or to
 * create the activity calls restart_and_cleanup instead of continuing.
 */
package com.netease.harrypotter.tw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.netease.neox.NativeInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HookPackageManagerHelper {
  public boolean m_need_load_new_so = false;
  private Client m_client = null;

  HookPackageManagerHelper(Client client) {
    m_client = client;

    Bundle bundle = m_client.getIntent().getExtras();
    if (bundle != null) {
      // The mode stays false when the intent has no extras or no "new_so" key.
      m_need_load_new_so = bundle.getBoolean("new_so", false);
    }
  }

  public void hookNativeActivityPackage(Bundle savedInstanceState) {
    logLastPatchSoStatus("onCreate");

    // force class load
    NativeInterface.Dummy();

    if (m_need_load_new_so) {
      if (!hookPMSForNativeActivity()) {
        m_client.restart_and_cleanup();
        return;
      }
    }

    logLastPatchSoStatus("before NativeActivity onCreate");
    try {
      // execute before super.onCreate to ensure library hacked.
      // force class load.
      NativeInterface.Dummy();
      m_client.CallBaseOnCreate(savedInstanceState);
    } catch (Throwable t) {
      Log.e("NativeLibararyLoader", "Fail to create NativeActivity");
      logLastPatchSoThrowable(t);
      m_client.restart_and_cleanup();
      return;
    }

    onPatchSoSuccess();
  }

  private void logLastPatchSoStatus(String msg) {
    // Markers are written only in patch mode, so normal launches never set lastMsg.
    if (!m_need_load_new_so) {
      return;
    }

    SharedPreferences sp = m_client.getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("lastMsg", msg);
    // commit writes synchronously, so the marker is already on disk if the next step crashes the
    // process.
    editor.commit();

    Log.i("NativeLibararyLoader", msg);
  }

  private void logLastPatchSoThrowable(Throwable t) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    logLastPatchSoStatus(writer.toString());
  }

  private void onPatchSoSuccess() {
    // An empty marker is the state that HookClassLoaderHelper treats as a clean previous run.
    logLastPatchSoStatus("");
  }

  private boolean hookPMSForNativeActivity() {
    // Above Android M (API 23) no hook is installed and success is returned, so only API 23 and
    // below get the proxy.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      return true;
    } else {
      try {
        FakePackageManagerForNative.hookPMS(m_client);
      } catch (Throwable t) {
        Log.e("NativeLibararyLoader", "Fail to modify packageManager");
        logLastPatchSoThrowable(t);
        return false;
      }
    }
    return true;
  }
}
