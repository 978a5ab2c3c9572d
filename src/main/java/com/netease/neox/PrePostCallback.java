/*
 * Finds a base directory by probing candidate paths in a fixed order and keeping the first that
 * holds a log.txt file. It also supplies a pre-post listener that does nothing.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;

public class PrePostCallback implements PluginCrashHunter.IPrePostListener
{
	public static String getCorrectBaseDir(NeoXClient context)
	{
		// get base directory
		String basedir = context.getSharedPreferences("neox_config", Context.MODE_PRIVATE).getString("NeoXRoot", null);
		Log.w("PrePostCallback", "PrePostCallback::getCorrectBaseDir-1:" + basedir);
		
		boolean bIsPreferableDir = false;
		// A null saved root skips straight to the fallbacks.
		if (basedir != null)
		{
			File f = new File(basedir + "/log.txt");
			bIsPreferableDir = f.exists();
		}
		
		if (!bIsPreferableDir)
		{
			// Longer separator forms are stripped first, so a path like /x//sdcard/y becomes /x/y
			// rather than /x//y. With /sdcard/Android/data/p/files/r the result is
			// /Android/data/p/files/r.
			basedir = context.getExternalDataDirectory().replace("//sdcard", "").replace("\\\\sdcard", "").replace("/sdcard", "").replace("\\sdcard", "");
			Log.w("PrePostCallback", "PrePostCallback::getCorrectBaseDir-2:" + basedir);
			bIsPreferableDir = new File(basedir + "/log.txt").exists();
			if (!bIsPreferableDir)
			{
				basedir = context.getExternalDataDirectory();
				Log.w("PrePostCallback", "PrePostCallback::getCorrectBaseDir-3:" + basedir);
				bIsPreferableDir = new File(basedir + "/log.txt").exists();
				if (!bIsPreferableDir)
				{
			       // Two fixed paths, internal storage then external storage, are the last
			       // candidates. If neither has a log.txt, the method returns an empty string.
			       String preDir = "/data/data/com.netease.harrypotter/files/Netease/harrypotter";
				   Log.w("PrePostCallback", "PrePostCallback::getCorrectBaseDir-4:" + preDir);
				   bIsPreferableDir = new File(preDir + "/log.txt").exists();
				   if (bIsPreferableDir)
				   {
					  basedir = preDir;
				   } 
				   else
				   {
					   preDir = "/storage/emulated/0/Android/data/com.netease.harrypotter/files/Netease/harrypotter";
					   Log.w("PrePostCallback", "PrePostCallback::getCorrectBaseDir-5:" + preDir);
					   bIsPreferableDir = new File(preDir + "/log.txt").exists();
					   if (bIsPreferableDir)
					       basedir = preDir;
					   else
					       basedir = "";
				   }
				}
			}
		}
		return basedir;
	}
	
	
	@Override
	public void onPrePost(Activity activity, String target, boolean stats) {
		
	}
}
