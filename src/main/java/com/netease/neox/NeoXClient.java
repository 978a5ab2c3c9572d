/*
 * Hosts a native activity that forwards each lifecycle and system callback it overrides to one
 * PluginManager, and gives callers helpers for storage paths, device Build fields, asset listing,
 * package version and shutdown. The manager is created along with the object. Plugins are
 * registered in onCreate through the overridable initPlugins. Each later callback runs the
 * superclass handler before the plugins see it. onResume also notifies native code before the
 * plugins resume.
 */
package com.netease.neox;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

////////////////////////////////////////////////////////////////////////////////
public abstract class NeoXClient extends NativeActivity
{
/*
 *  Methods and data members
 */
    public static final int BUILDINFO_BOARD = 0;
    public static final int BUILDINFO_BOOTLOADER = 1;
    public static final int BUILDINFO_BRAND = 2;
    public static final int BUILDINFO_DEVICE = 3;
    public static final int BUILDINFO_DISPLAY = 4;
    public static final int BUILDINFO_FINGERPRINT = 5;
    public static final int BUILDINFO_HARDWARE = 6;
    public static final int BUILDINFO_HOST = 7;
    public static final int BUILDINFO_ID = 8;
    public static final int BUILDINFO_MANUFACTURER = 9;
    public static final int BUILDINFO_MODEL = 10;
    public static final int BUILDINFO_PRODUCT = 11;
    public static final int BUILDINFO_RADIO = 12;
    public static final int BUILDINFO_TAGS = 13;
    public static final int BUILDINFO_TYPE = 14;
    /**
     * Values 0 through 15 are the only indexes getBuildInfo maps to a Build field; anything else
     * returns the text Unknown.
     */
    public static final int BUILDINFO_USER = 15;

    /**
     * Subclasses override this to add their own plugins. It runs inside onCreate before the plugin
     * onCreate dispatch, so an override that skips super loses the PluginNeoXView registration.
     */
    protected void initPlugins(PluginManager plugin_mgr)
    {
        plugin_mgr.register(new PluginNeoXView());
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration must come after super.onCreate and before the manager's onCreate dispatch,
        // so each plugin added here receives that first callback.
        initPlugins(m_plugin_mgr);
        m_plugin_mgr.onCreate(this, savedInstanceState);
    }

    public void onPause()
    {
        super.onPause();
        m_plugin_mgr.onPause(this);
    }

    public void onStop()
    {
        super.onStop();
        m_plugin_mgr.onStop(this);
    }

    public void onResume()
    {
        super.onResume();
        // Native code is told about the resume after the activity's own onResume and before any
        // plugin resumes.
        NativeOnResume();
        m_plugin_mgr.onResume(this);
    }

    protected void onStart()
    {
        super.onStart();
        m_plugin_mgr.onStart(this);
    }

    public void onRestart()
    {
        super.onRestart();
        m_plugin_mgr.onRestart(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        m_plugin_mgr.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        m_plugin_mgr.onWindowFocusChanged(this, hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        m_plugin_mgr.onConfigurationChanged(this, newConfig);
    }

    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        m_plugin_mgr.onNewIntent(this, intent);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        m_plugin_mgr.onSaveInstanceState(this, outState);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        m_plugin_mgr.onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The superclass handler is not called here, and plugins receive only the request code and
        // the result arrays, not the activity.
        m_plugin_mgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        m_plugin_mgr.onDestroy(this);
    }

    public IPlugin getPlugin(String plugin_name)
    {
        return m_plugin_mgr.getPlugin(plugin_name);
    }

    public void registerPlugin(IPlugin plugin)
    {
        m_plugin_mgr.register(plugin);
    }

    public String getDataDirectory()
    {
        // Joins the internal files directory and the neox_root string resource with a slash. With
        // a files directory of /data/user/0/pkg/files and a resource value of root, the result is
        // /data/user/0/pkg/files/root.
        StringBuilder sb = new StringBuilder(
            getApplicationContext().getFilesDir().getAbsolutePath());
        sb.append('/').append(getResources().getString(com.netease.neox.nxandroid.R.string.neox_root));
        return sb.toString();
    }

    public String getExternalDataDirectory()
    {
        // Same layout as getDataDirectory, but rooted in the app-specific external files
        // directory, which getExternalFilesDir returns for a null type.
        StringBuilder sb = new StringBuilder(
            getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
        sb.append('/').append(getResources().getString(com.netease.neox.nxandroid.R.string.neox_root));
        return sb.toString();
    }

    public String getDocumentsDirectory()
    {
        // Only builds the path string; the Documents directory is not created.
        StringBuilder sb = new StringBuilder(this.getExternalDataDirectory());
        sb.append("/Documents");
        return sb.toString();
    }

    public String getObbDirectory()
    {
        File obb_dir = getApplicationContext().getObbDir();
        // getObbDir can return null, in which case callers get null instead of a path.
        if (obb_dir != null)
            return obb_dir.getAbsolutePath();
        return null;
    }

    public String getBuildInfo(int idx)
    {
        switch (idx)
        {
        case BUILDINFO_BOARD:
            return Build.BOARD;
        case BUILDINFO_BOOTLOADER:
            return Build.BOOTLOADER;
        case BUILDINFO_BRAND:
            return Build.BRAND;
        case BUILDINFO_DEVICE:
            return Build.DEVICE;
        case BUILDINFO_DISPLAY:
            return Build.DISPLAY;
        case BUILDINFO_FINGERPRINT:
            return Build.FINGERPRINT;
        case BUILDINFO_HARDWARE:
            return Build.HARDWARE;
        case BUILDINFO_HOST:
            return Build.HOST;
        case BUILDINFO_ID:
            return Build.ID;
        case BUILDINFO_MANUFACTURER:
            return Build.MANUFACTURER;
        case BUILDINFO_MODEL:
            return Build.MODEL;
        case BUILDINFO_PRODUCT:
            return Build.PRODUCT;
        case BUILDINFO_RADIO:
            // The radio version is read at runtime through getRadioVersion rather than from a
            // Build field.
            return Build.getRadioVersion();
        case BUILDINFO_TAGS:
            return Build.TAGS;
        case BUILDINFO_TYPE:
            return Build.TYPE;
        case BUILDINFO_USER:
            return Build.USER;
        default:
            return "Unknown";
        }
    }

    public String[] listAssetPaths(String path)
    {
        try
        {
            String[] list = this.getAssets().list(path);
            // An empty listing and a failed read both yield null, so callers cannot tell a missing
            // path from an empty one; only the failure is logged.
            if (list.length > 0)
                return list;
            return null;
        }
        catch (IOException e)
        {
            NXLog.logException(e);
            return null;
        }
    }

    public boolean isAssetPathDirectory(String path)
    {
        try
        {
            String[] list = this.getAssets().list(path);
            // A path counts as a directory only if it lists at least one entry, so plain files,
            // empty directories and unreadable paths all return false, and errors are not logged.
            return (list != null && list.length > 0);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public String getAppPackageName()
    {
        return getApplicationContext().getPackageName();
    }

    public String getAppVersionName()
    {
        try
        {
            String package_name = getAppPackageName();
            return getApplicationContext().getPackageManager().getPackageInfo(
                package_name, 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            NXLog.logException(e);
            // Returned when the package manager cannot find this app's own package.
            return "UnknownVersion";
        }
    }

    public int getAppVersionCode()
    {
        try
        {
            String package_name = getAppPackageName();
            PackageInfo package_info = getApplicationContext().getPackageManager().getPackageInfo(
                package_name, 0);
            // From API 28 the long version code holds a major part in its high 32 bits. The int
            // cast keeps the low 32 bits, which match the classic versionCode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return (int)package_info.getLongVersionCode();
            } else {
                return package_info.versionCode;
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            NXLog.logException(e);
            // Zero stands for a failed lookup.
            return 0;
        }
    }

    public void terminate()
    {
        final NeoXClient activity = this;
        // finish is posted to the UI thread so terminate can be called from any thread; it returns
        // before the activity has actually finished.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                activity.finish();
            }
        });
    }
/*
 *  Private methods
 */
    private static native void NativeOnResume();

/*
 *  Private data members
 */
    private PluginManager m_plugin_mgr = new PluginManager();
}
////////////////////////////////////////////////////////////////////////////////

//EOF
