package com.netease.neox;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

////////////////////////////////////////////////////////////////////////////////
/**
 * A hardware camera whose preview goes into a SurfaceTexture on the engine's texture.
 */
public class HWCamera
{
    public static HWCamera openCamera(Activity activity, int cameraId)
    {
        // null when the camera cannot be opened (missing, in use or not permitted).
        try
        {
            return new HWCamera(Camera.open(cameraId));
        }
        catch (RuntimeException e)
        {
            NXLog.logException(e);
            return null;
        }
    }

    private HWCamera(Camera camera)
    {
        m_camera = camera;
    }

    public void bindTexture(int tex_id)
    {
        try
        {
            m_texture = new SurfaceTexture(tex_id);
            m_camera.setPreviewTexture(m_texture);
            m_camera.startPreview();
        }
        catch (IOException e)
        {
            NXLog.logException(e);
        }
    }

    public void close()
    {
        m_camera.stopPreview();
        m_camera.release();
        if (m_texture != null)
        {
            m_texture.release();
            m_texture = null;
        }
    }

/*
 *  Private data members
 */
    private final Camera m_camera;
    private SurfaceTexture m_texture;
}
////////////////////////////////////////////////////////////////////////////////

//EOF
