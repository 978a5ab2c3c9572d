/*
 * Adapter for IPlugin whose bodies are all empty. getName is left abstract, so each concrete
 * plugin must still supply its name.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

////////////////////////////////////////////////////////////////////////////////
/**
 * Every lifecycle call does nothing; a plugin overrides only the calls it needs.
 */
public abstract class PluginBase implements IPlugin
{
    /**
     * Called once per activity creation, through PluginManager, before the other lifecycle calls
     * for that activity.
     */
    public void onCreate(Activity activity, Bundle state) {}

    public void onStart(Activity activity) {}

    public void onResume(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onRestart(Activity activity) {}

    public void onDestroy(Activity activity) {}

    public void onActivityResult(Activity ctx, int req, int res, Intent data) {}

    public void onWindowFocusChanged(Activity ctx, boolean focus) {}

    public void onConfigurationChanged(Activity activity, Configuration config) {}

    public void onNewIntent(Activity activity, Intent intent) {}

    public void onSaveInstanceState(Activity activity, Bundle state) {}

    public void onBackPressed(Activity activity) {}

    /**
     * Permission results carry no activity, so a plugin that overrides this and needs the activity
     * must keep it from an earlier callback such as onCreate.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
////////////////////////////////////////////////////////////////////////////////

//EOF
