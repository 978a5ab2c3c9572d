/*
 * Exposes a voice SDK as a plugin named ccmini. onCreate loads the engine and keeps the activity,
 * which start later passes to the engine, so start must follow onCreate.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cc.voice.CCVoiceEngine;

////////////////////////////////////////////////////////////////////////////////
public class PluginCCMini extends PluginBase
{
/*
 *  Methods
 */
    @Override
    public String getName()
    {
        return "ccmini";
    }

    public void onCreate(Activity activity, Bundle state)
    {
        m_activity = activity;
        CCVoiceEngine.Load(activity.getApplicationContext());
    }

    public int start()
    {
        return CCVoiceEngine.StartCCMini(m_activity, true);
    }

    public void close()
    {
        CCVoiceEngine.CloseCCMini();
    }

    public String control(String cmd, int param)
    {
        // Both control and getJsonData hand back only the result field of the engine's reply.
        return CCVoiceEngine.ControlMini(cmd, param).result;
    }

    public String getJsonData()
    {
        return CCVoiceEngine.GetJsonData().result;
    }

/*
 *  Data
 */
    private Activity m_activity;
}
////////////////////////////////////////////////////////////////////////////////

//EOF
