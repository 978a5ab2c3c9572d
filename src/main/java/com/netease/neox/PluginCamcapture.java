/*
 * Lets callers open hardware cameras bound to a texture id, as a plugin named camcapture. The
 * activity saved in onCreate is passed to each camera open. Each camera that opens is bound and
 * kept in a list until destroyCamera closes it and removes it. None of the lifecycle hooks act on
 * the listed cameras.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////
public class PluginCamcapture extends PluginBase
{
/*
 *  Methods
 */
    @Override
    public String getName()
    {
        return "camcapture";
    }

    public PluginCamcapture()
    {
        m_context = null;
        m_cameras = new ArrayList<HWCamera>();
    }

    public void onCreate(Activity activity, Bundle state)
    {
        m_context = activity;
    }

    public void onPause(Activity activity)
    {
    }

    public void onResume(Activity activity)
    {
    }

    public void onStop(Activity activity)
    {
    }

    public void onRestart(Activity activity)
    {
    }

    public void onActivityResult(Activity ctx, int req, int res, Intent data)
    {
    }

    public void onWindowFocusChanged(Activity ctx, boolean focus)
    {
    }

    public void onConfigurationChanged(Activity activity, Configuration config)
    {
    }

    public void onNewIntent(Activity activity, Intent intent)
    {
    }

    public void onSaveInstanceState(Activity activity, Bundle state)
    {
    }

    public void onBackPressed(Activity activity)
    {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    public HWCamera openCamera(int cameraId, int tex_id)
    {
        // A null result from HWCamera.openCamera is returned as is, with no texture bound and
        // nothing tracked.
        HWCamera cam =  HWCamera.openCamera(m_context, cameraId);
        if (cam != null)
        {
            cam.bindTexture(tex_id);
            m_cameras.add(cam);
        }
        return cam;
    }

    public void destroyCamera(HWCamera cam)
    {
        if (cam != null)
        {
            // Closing comes before removal, and a null camera is ignored.
            cam.close();
            m_cameras.remove(cam);
        }
    }

/*
 *  Data
 */
    private Activity m_context;
    private ArrayList<HWCamera> m_cameras;
}
////////////////////////////////////////////////////////////////////////////////
//EOF
