package com.netease.download.listener;

import org.json.JSONObject;

/** Stand-in for the download SDK (outside code that can't be had): the listener of a download's progress and end. */
public interface DownloadListener {
    void onProgress(JSONObject data);

    void onFinish(JSONObject data);
}
