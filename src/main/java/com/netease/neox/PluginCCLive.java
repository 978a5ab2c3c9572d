/*
 * Wraps a live-streaming player SDK and a message SDK as a plugin named cclive. It keeps the
 * activity from onCreate and uses it to build each player. It tracks each player it creates so
 * that pause and resume reach all of them, and destroyCCPlayer destroys a player and drops it from
 * the list. Message control and fetching go straight to the message SDK's shared instance.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.CCMsgSdk.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class PluginCCLive extends PluginBase
{
    public PluginCCLive()
    {
        m_context = null;
        m_players = new ArrayList<CCPlayer>();
    }

    @Override
    public String getName()
    {
        return "cclive";
    }

    public void onCreate(Activity activity, Bundle state)
    {
        m_context = activity;
    }

    public void onPause(Activity activity)
    {
        for (CCPlayer player : m_players)
        {
            player.onPause();
        }
    }

    public void onResume(Activity activity)
    {
        for (CCPlayer player : m_players)
        {
            player.onResume();
        }
    }

    public void onStop(Activity activity) {}

    public void onRestart(Activity activity) {}

    public void onActivityResult(Activity ctx, int req, int res, Intent data) {}

    public void onWindowFocusChanged(Activity ctx, boolean focus) {}

    public void onConfigurationChanged(Activity activity, Configuration config) {}

    public void onNewIntent(Activity activity, Intent intent) {}

    public void onSaveInstanceState(Activity activity, Bundle state) {}

    public void onBackPressed(Activity activity) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public CCPlayer createCCPlayer()
    {
        // Players made before onCreate get a null activity, since m_context is only set there.
        CCPlayer player = new CCPlayer(m_context);
        m_players.add(player);
        return player;
    }

    public void destroyCCPlayer(CCPlayer player)
    {
        if (player != null)
        {
            player.destroy();
            // A player not created here is still destroyed; remove then finds nothing to drop.
            m_players.remove(player);
        }
    }

    public int controlMsg(String command, int data) {
        return CCMsgSdk.shareInstance().control(command, data);
    }

    public String[] fetchMsg() {
        List<String> msgs = CCMsgSdk.shareInstance().fetchMessage();
        // When there are no messages, whether the SDK returns null or an empty list, the result is
        // null rather than an empty array.
        if (msgs == null || msgs.isEmpty()) {
            return null;
        }
        String[] ret_msgs = new String[msgs.size()];
        msgs.toArray(ret_msgs);
        return ret_msgs;
    }

    public boolean supportHardwareDecoder()
    {
        String codec = IjkMediaPlayer.getPreferH264Decoder();
        // Hardware decoding counts as supported when the player library names a preferred H.264
        // decoder; null or empty means it does not.
        return (codec != null) && !codec.isEmpty();
    }

/*
 *  Private data members
 */
    private Activity m_context;
    private ArrayList<CCPlayer> m_players;
}

//EOF
