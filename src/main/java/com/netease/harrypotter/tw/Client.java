/*
 * Hosts the NeoX engine activity for the app. onCreate prepares the engine library and a Channel,
 * then sets up push registration, NFC and a system-settings observer. Each later lifecycle
 * callback runs the NeoX base first and then forwards to NFCManager (resume, pause, destroy) and
 * Channel. The class also adds three engine plugins, can restart itself in a fresh process, and
 * schedules notices through AlarmManager, keeping a static cancel-all time that AlarmReceiver
 * reads.
 */
package com.netease.harrypotter.tw;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginCCLive;
import com.netease.neox.PluginCCMini;
import com.netease.neox.PluginCamcapture;
import com.netease.neox.PluginManager;
import com.netease.pushclient.PushManager;

/**
 * The launcher activity: the NeoX engine's activity with the app's plugins and parts.
 */
public class Client extends NeoXClient {
  /**
   * Stays false until registration answers; PushRegistrationCallback sets it true on success and
   * false on failure.
   */
  public boolean m_is_push_manager_init = false;

  /**
   * Static, so it survives activity recreation but starts again at 0 in a new process (such as
   * after restart_and_cleanup), where 0 means no cancel has happened yet.
   */
  private static long m_cancel_all_time = 0;
  /**
   * Channel id used from O on; creating a channel that already exists does not make a second one,
   * so scheduleNotice can create it on every call.
   */
  private static final String NOTICE_CHANNEL = "notice";

  NFCManager m_nfc_manager;
  private AudioVolumeContentObserver m_volume_observer;
  private Channel m_channel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A downloaded engine library is installed before NativeActivity's onCreate loads the engine.
    new HookClassLoaderHelper().installDownloadedSo(this, getDataDirectory());
    // Read only after installDownloadedSo has run, so the extra carries the value that call left.
    getIntent().putExtra("new_so", HookClassLoaderHelper.m_need_use_new_so);
    new HookPackageManagerHelper(this).hookNativeActivityPackage(savedInstanceState);
    m_channel = new Channel(this);
    // Stops setup when the steps above have already finished the activity, so the channel, push,
    // NFC and observer are never set up for it.
    if (isFinishing()) {
      return;
    }
    m_channel.initialize();
    // The answer arrives later through PushRegistrationCallback, not before this method returns.
    PushManager.registerWithParam(this, new PushRegistrationCallback(this));
    m_nfc_manager = new NFCManager(this);
    // A main-looper Handler delivers the observer's change callbacks on the UI thread.
    m_volume_observer = new AudioVolumeContentObserver(this, new Handler(getMainLooper()));
    // With notifyForDescendants true, a change to any URI under Settings.System reaches the
    // observer; it is unregistered in onDestroy.
    getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, m_volume_observer);
  }

  /**
   * Like the overrides below, this runs the NeoX base first, so the engine and its plugins see
   * each event before NFCManager and Channel do.
   */
  @Override
  public void onResume() {
    super.onResume();
    m_nfc_manager.onResume();
    m_channel.on_resume();
  }

  @Override
  public void onPause() {
    super.onPause();
    m_nfc_manager.onPause();
    m_channel.on_pause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getContentResolver().unregisterContentObserver(m_volume_observer);
    m_nfc_manager.onDestroy();
    m_channel.on_destroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    m_channel.on_start();
  }

  @Override
  public void onStop() {
    super.onStop();
    m_channel.on_stop();
  }

  @Override
  public void onRestart() {
    super.onRestart();
    m_channel.on_restart();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    m_channel.on_activityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    m_channel.on_newIntent(intent);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    m_channel.on_saveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    m_channel.on_backPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    m_channel.on_configChanged(newConfig);
  }

  /**
   * onCreate above never calls super.onCreate itself; this method exposes NeoXClient's onCreate so
   * other code can run it at the moment it chooses.
   */
  public void CallBaseOnCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initPlugins(PluginManager plugin_mgr) {
    // The base plugins are registered first, so PluginManager forwards each call to these three
    // after them, in this order.
    super.initPlugins(plugin_mgr);
    plugin_mgr.register(new PluginCCMini());
    plugin_mgr.register(new PluginCamcapture());
    plugin_mgr.register(new PluginCCLive());
  }

  /** Starts the app anew in a new process; that start cleans up the patch whose start failed here. */
  public void restart_and_cleanup() {
    // CLEAR_TASK with NEW_TASK drops the current task's activities, so the new start is the only
    // activity; it is handed to the system before this process is killed.
    startActivity(new Intent(this, Client.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    finish();
    // Killing the process makes the new start run in a fresh process, where statics such as
    // m_cancel_all_time start again at their initial values.
    Process.killProcess(Process.myPid());
  }

  /** Shows the notice (title, text) under id after delay seconds, through AlarmReceiver. */
  public void scheduleNotice(int id, String title, String text, int delay) {
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
          NOTICE_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(this, NOTICE_CHANNEL);
    } else {
      builder = new Notification.Builder(this);
    }
    // Every notice uses request code 0 for its content intent, so all of them share one
    // PendingIntent that opens Client.
    Notification notice = builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
        .setContentTitle(title).setContentText(text).setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Client.class),
            PendingIntent.FLAG_IMMUTABLE))
        .build();
    // Sent as "now" so the receiver can compare the scheduling time with getCancelAllTime; for
    // example, scheduled at 1000 ms with delay 60, due at 61000 ms, and cancelled at 30000 ms, the
    // notice is dropped.
    long now = System.currentTimeMillis();
    Intent intent = new Intent(this, AlarmReceiver.class).setAction("ScheduleNotice")
        .putExtra("notice", notice).putExtra("id", id).putExtra("now", now);
    // Request code id gives one PendingIntent per id, and FLAG_UPDATE_CURRENT swaps in the new
    // extras. Setting an alarm with an equal PendingIntent replaces the old one, so only the
    // latest schedule for an id remains. Delay is converted to milliseconds in long arithmetic;
    // 3600 s becomes 3600000 ms.
    PendingIntent operation = PendingIntent.getBroadcast(this, id, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, now + delay * 1000L, operation);
  }

  /** Cancels the notices shown, and those scheduled so far when they come due. */
  public void cancelAllNotices() {
    // Recorded before cancelAll clears the notices already shown; pending alarms are not cancelled
    // and still fire, but are then ignored.
    m_cancel_all_time = System.currentTimeMillis();
    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
  }

  /** When all scheduled notices were last cancelled (ms since the epoch); AlarmReceiver drops older ones. */
  public static long getCancelAllTime() {
    // 0 until cancelAllNotices first runs in this process.
    return m_cancel_all_time;
  }
}
