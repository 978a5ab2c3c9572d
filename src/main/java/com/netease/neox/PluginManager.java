/*
 * Keeps plugins in an ArrayList in registration order and passes each lifecycle call to all of
 * them in that order; getPlugin finds one by name. There is no removal. Registering a plugin from
 * inside a forwarded call changes the list during a for-each loop, which throws
 * ConcurrentModificationException, so registration has to finish before calls are forwarded.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////
/**
 * Holds the registered plugins and forwards every lifecycle call to them in registration order.
 */
public class PluginManager
{
    /**
     * Duplicates are not checked: the same plugin registered twice receives every call twice.
     */
    public void register(IPlugin plugin)
    {
        m_plugins.add(plugin);
    }

    public IPlugin getPlugin(String plugin_name)
    {
        // Linear search where the first match wins, so a later plugin with a duplicate name cannot
        // be reached by name; null when no name matches.
        for (IPlugin plugin : m_plugins)
        {
            if (plugin.getName().equals(plugin_name))
                return plugin;
        }
        return null;
    }

    public void onCreate(Activity activity, Bundle state)
    {
        // An exception from one plugin leaves the loop, so the plugins after it miss that call.
        for (IPlugin plugin : m_plugins)
            plugin.onCreate(activity, state);
    }

    public void onStart(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onStart(activity);
    }

    public void onResume(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onResume(activity);
    }

    public void onPause(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onPause(activity);
    }

    public void onStop(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onStop(activity);
    }

    public void onRestart(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onRestart(activity);
    }

    /**
     * Runs in registration order, not reversed, so earlier plugins are destroyed before later
     * ones.
     */
    public void onDestroy(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onDestroy(activity);
    }

    public void onActivityResult(Activity ctx, int req, int res, Intent data)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onActivityResult(ctx, req, res, data);
    }

    public void onWindowFocusChanged(Activity ctx, boolean focus)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onWindowFocusChanged(ctx, focus);
    }

    public void onConfigurationChanged(Activity activity, Configuration config)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onConfigurationChanged(activity, config);
    }

    public void onNewIntent(Activity activity, Intent intent)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onNewIntent(activity, intent);
    }

    public void onSaveInstanceState(Activity activity, Bundle state)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onSaveInstanceState(activity, state);
    }

    public void onBackPressed(Activity activity)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onBackPressed(activity);
    }

    /**
     * No activity is passed here, unlike the other forwarded calls.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (IPlugin plugin : m_plugins)
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

/*
 *  Private data members
 */
    private final ArrayList<IPlugin> m_plugins = new ArrayList<IPlugin>();
}
////////////////////////////////////////////////////////////////////////////////

//EOF
