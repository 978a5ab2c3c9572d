/*
 * Contract for an engine plugin. getName identifies the plugin to PluginManager.getPlugin, and the
 * other methods mirror the activity's lifecycle and result callbacks.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

////////////////////////////////////////////////////////////////////////////////
/**
 * A plugin of the NeoX activity. NeoXClient forwards each lifecycle call through PluginManager.
 */
public interface IPlugin
{
    /**
     * Must not be null, since getPlugin calls equals on it; names should differ, because getPlugin
     * returns the first match.
     */
    String getName();

    void onCreate(Activity activity, Bundle state);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity ctx, int req, int res, Intent data);

    /**
     * Named ctx like onActivityResult, but it is the same activity passed to the other callbacks.
     */
    void onWindowFocusChanged(Activity ctx, boolean focus);

    void onConfigurationChanged(Activity activity, Configuration config);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle state);

    void onBackPressed(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
////////////////////////////////////////////////////////////////////////////////

//EOF
