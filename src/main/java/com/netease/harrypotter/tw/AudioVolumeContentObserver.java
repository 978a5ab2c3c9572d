/*
 * Reacts to content changes by reading the music stream volume and the ringer mode, then reports
 * them to native code. It reports the volume as a fraction together with a derived silent flag,
 * and it only sends a value when it differs from the last one seen. The m_pre_ fields keep that
 * last state between calls, and -1 means nothing has been reported yet.
 */
package com.netease.harrypotter.tw;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.netease.neox.NativeInterface;

class AudioVolumeContentObserver extends ContentObserver{  
    private Context mContext;
    private Handler mHandler;

    public float m_pre_volume = -1.0f;
    public int m_pre_volumeSlient = -1;
    public int m_pre_ringermode = -1;  
      
    public AudioVolumeContentObserver(Context c, Handler handler) {  
        super(handler);  
        mContext = c;  
        mHandler = handler;  
    }  
      
    @Override  
    public void onChange(boolean selfChange) {  
        super.onChange(selfChange);  
    	AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	if (audioManager != null) {
    		//通知native层 当前的声音和静音状态
    		int current =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		//AudioManager.STREAM_MUSIC 代表NeoX 的music stream  AudioManager.STREAM_VOICE_CALL 代表 电话stream
    		int max =  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		// The volume is a fraction of the stream maximum, so 3 of 15 gives 0.2.
    		float volume = (float)current/max;
    		// The silent flag keeps its previous value unless the volume crosses zero, so it stays
    		// -1 until the first crossing.
    		int silent = m_pre_volumeSlient;
    				
    		// On the first call m_pre_volume is -1, so a zero volume there leaves silent
    		// unchanged. Only a drop to zero from a known volume sets it to 1.
    		if(m_pre_volume >= 0 && volume == 0){
    			silent = 1;//停音			
    		}
    		else if(m_pre_volume == 0 && volume > 0){
    			silent = 0;//开始播音
    		}
    		
    		// The first call always notifies, because a fraction is never equal to the starting
    		// -1.
    		if(silent != m_pre_volumeSlient || volume != m_pre_volume){
    			//有变化  通知native
    			NativeInterface.NativeOnVolumeSilent(silent, volume);
    		}
    		
    		m_pre_volume = volume;
    		m_pre_volumeSlient = silent;
    		
    		int ringerMode = audioManager.getRingerMode();
    		// The ringer mode is tracked apart from the volume and reported only when it changes.
    		if(ringerMode != m_pre_ringermode){
    			NativeInterface.NativeOnRingerMode(ringerMode);
    			m_pre_ringermode = ringerMode;
    		}
    	}
    	
    			
    }
}
