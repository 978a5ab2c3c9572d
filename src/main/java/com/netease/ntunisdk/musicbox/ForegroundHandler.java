/*
 * Turns JSON control commands into ForegroundAudioPlayer calls and answers each one through
 * sdkInst.extendFuncCall. Every command method stamps success or error info onto the incoming
 * object, adds "platform" and sends it back. As the player's listener, the handler also pushes a
 * separate "musicBoxCurrentInfo" message on each status change, carrying the current item's
 * fields, position and formatted times. initMediaController must run before the command methods,
 * which use foregroundAudioPlayer without a null check. currentItems holds a copy of the last
 * non-empty item list, indexed the same way as the player's paths.
 */
package com.netease.ntunisdk.musicbox;

import android.text.format.DateUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.musicbox.constant.ExtendFuncCallbackCodeMsg;
import com.netease.ntunisdk.musicbox.constant.PlayStatus;
import com.netease.ntunisdk.musicbox.utils.ExtendFuncUtil;
import com.netease.ntunisdk.musicbox.utils.MbLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForegroundHandler implements ForegroundAudioPlayer.IStateChangedListener {

    private static final String TAG = ForegroundHandler.class.getSimpleName();

    private final SdkBase sdkInst;

    /**
     * Starts as stopped. Any status the player reports replaces it, and while it is stopped,
     * resume, pause, seek, previous and next are refused.
     */
    private volatile PlayStatus playStatus = PlayStatus.stopped;

    private ForegroundAudioPlayer foregroundAudioPlayer;

    /**
     * The array is rebuilt from its string form, so later edits to the caller's array do not
     * change what current-info reports.
     */
    private JSONArray currentItems;

    public ForegroundHandler(SdkBase sdkInst) {
        this.sdkInst = sdkInst;
    }

    public void initMediaController(JSONObject jsonObject) throws Exception {
        foregroundAudioPlayer = new ForegroundAudioPlayer();
        JSONArray items = jsonObject.optJSONArray("items");
        foregroundAudioPlayer.init(items, this);
        if (items != null && items.length() > 0) {
            currentItems = new JSONArray(items.toString());
        }
        ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        extendFuncCall(jsonObject);
    }

    /**
     * Adds "platform" to the given object itself. Send failures are logged and never thrown, so a
     * command's work is not undone.
     */
    private void extendFuncCall(JSONObject jsonObject) {
        try {
            jsonObject.put("platform", "android");
            sdkInst.extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            MbLog.e2(TAG, "extendFuncCall", e);
        }
    }

    /**
     * Touches the player only while it is playing and leaves playStatus unchanged, so
     * resumePassively can restart it later.
     */
    public void pausePassively() {
        if (foregroundAudioPlayer != null && foregroundAudioPlayer.isPlaying()) {
            foregroundAudioPlayer.pausePassively();
        }
    }

    public void resumePassively() {
        MbLog.d(TAG, "resumePassively", "playStatus: ", playStatus);
        // A stopped or failed item is not restarted passively.
        if (foregroundAudioPlayer == null || (playStatus == PlayStatus.stopped || playStatus == PlayStatus.failed)) {
            return;
        }
        foregroundAudioPlayer.resumePassively();
    }

    public void release() {
        if (foregroundAudioPlayer != null) {
            foregroundAudioPlayer.release();
        }
    }

    /**
     * Answers only when a player exists, whereas release() with no argument never answers.
     */
    public void release(JSONObject jsonObject) throws Exception {
        if (foregroundAudioPlayer != null) {
            foregroundAudioPlayer.release();
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
            extendFuncCall(jsonObject);
        }
    }

    @Override
    public void onStateChanged(PlayStatus playStatus) {
        this.playStatus = playStatus;
        musicBoxCurrentInfo();
    }

    public void musicBoxControl(JSONObject jsonObject) throws Exception {
        // A missing "control" yields an empty string, which falls to the default branch and is
        // answered with a param error.
        String control = jsonObject.optString("control");
        switch (control) {
            case "play":
                play(jsonObject);
                break;
            case "resume":
                resume(jsonObject);
                break;
            case "pause":
                pause(jsonObject);
                break;
            case "stop":
                stop(jsonObject);
                break;
            case "setMode":
                setMode(jsonObject);
                break;
            case "previous":
                previous(jsonObject);
                break;
            case "next":
                next(jsonObject);
                break;
            case "seek":
                seek(jsonObject);
                break;
            default:
                ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeParamError, "param error, please check control");
                extendFuncCall(jsonObject);
                break;
        }
    }

    /**
     * A non-empty "items" replaces the list, stopping current playback first; without it, the
     * existing list is reused. A missing "index" reads as 0. An out-of-range index reports stopped
     * without touching the player. The reply is success in every branch, even when no list exists.
     */
    public void play(JSONObject jsonObject) throws Exception {
        JSONArray items = jsonObject.optJSONArray("items");
        foregroundAudioPlayer.transformPaths(items);
        int idx = jsonObject.optInt("index");
        if (items != null && items.length() > 0) {
            if (foregroundAudioPlayer.isPlaying()) {
                foregroundAudioPlayer.stop();
            }
            currentItems = new JSONArray(items.toString());
        }
        int dataSize = foregroundAudioPlayer.getDataSize();
        MbLog.d(TAG, "play", "dataSize: ", dataSize);
        if (dataSize > 0) {
            if (idx < 0 || idx >= dataSize) {
                playStatus = PlayStatus.stopped;
                musicBoxCurrentInfo();
            } else {
                foregroundAudioPlayer.play(idx);
            }
        }
        ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        extendFuncCall(jsonObject);
    }

    public void resume(JSONObject jsonObject) throws Exception {
        // Refused when stopped or when no list is loaded (size -1 or 0).
        if (playStatus == PlayStatus.stopped || foregroundAudioPlayer.getDataSize() <= 0) {
            ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
        } else {
            foregroundAudioPlayer.resume();
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        }
        extendFuncCall(jsonObject);
    }

    /**
     * Builds a new message, separate from any command reply, tagged with the channel and the
     * "musicBoxCurrentInfo" methodId. Failures are only logged.
     */
    private void musicBoxCurrentInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", sdkInst.getChannel());
            jsonObject.put("methodId", "musicBoxCurrentInfo");
            musicBoxCurrentInfo(jsonObject);
        } catch (Exception e) {
            MbLog.e2(TAG, "musicBoxCurrentInfo", e);
        }
    }

    public void pause(JSONObject jsonObject) throws Exception {
        if (playStatus == PlayStatus.stopped || foregroundAudioPlayer.getDataSize() <= 0) {
            ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
        } else {
            foregroundAudioPlayer.pause();
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        }
        extendFuncCall(jsonObject);
    }

    public void stop(JSONObject jsonObject) throws Exception {
        foregroundAudioPlayer.stop();
        ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        extendFuncCall(jsonObject);
    }

    /**
     * Accepts only "loop", "list", "singleloop" or "shuffle". A valid mode also triggers a
     * current-info push.
     */
    public void setMode(JSONObject jsonObject) throws Exception {
        String mode = jsonObject.optString("mode");
        boolean illegal = false;
        switch (mode) {
            case "loop":
            case "list":
            case "singleloop":
            case "shuffle":
                break;
            default:
                illegal = true;
                break;
        }
        if (illegal) {
            ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeParamError, "param error, please check mode");
        } else {
            foregroundAudioPlayer.setMode(mode);
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
            musicBoxCurrentInfo();
        }
        extendFuncCall(jsonObject);
    }

    public void previous(JSONObject jsonObject) throws Exception {
        int previousIndex;
        // getPreviousIndex runs only when the status is not stopped. In shuffle each call draws a
        // new random index.
        if (playStatus == PlayStatus.stopped || ((previousIndex = foregroundAudioPlayer.getPreviousIndex()) < 0)) {
            ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
        } else {
            foregroundAudioPlayer.play(previousIndex);
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        }
        extendFuncCall(jsonObject);
    }

    public void next(JSONObject jsonObject) throws Exception {
        int nextIndex;
        // In "list" mode at the last item getNextIndex returns -1, which yields the "no playing
        // item" reply.
        if (playStatus == PlayStatus.stopped || ((nextIndex = foregroundAudioPlayer.getNextIndex()) < 0)) {
            ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
        } else {
            foregroundAudioPlayer.play(nextIndex);
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        }
        extendFuncCall(jsonObject);
    }

    /**
     * "time" is in seconds and negative values become 0, so for example 12.5 seeks to 12500 ms. A
     * missing "time" is NaN, which the long cast turns into position 0.
     */
    public void seek(JSONObject jsonObject) throws Exception {
        if (playStatus == PlayStatus.stopped || foregroundAudioPlayer.getDataSize() <= 0) {
            ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
        } else {
            double time = jsonObject.optDouble("time");
            time = time < 0.0 ? 0 : time;
            long position = (long) (time * 1000);
            foregroundAudioPlayer.seekTo(position);
            ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
        }
        extendFuncCall(jsonObject);
    }

    /**
     * While the player is playing, the status is overwritten with playing. Item fields and times
     * are added only when the status is not stopped, and an empty or missing list reports stopped
     * with no error info.
     */
    public void musicBoxCurrentInfo(JSONObject jsonObject) throws Exception {
        if (playStatus == null) {
            return;
        }
        if (foregroundAudioPlayer.getDataSize() > 0) {
            if (foregroundAudioPlayer.isPlaying()) {
                playStatus = PlayStatus.playing;
            }
            int currentIndex = foregroundAudioPlayer.getCurrentIndex();
            JSONObject currentItem = currentItems.getJSONObject(currentIndex);
            if (playStatus != PlayStatus.stopped) {
                injectMusicBoxInfo(currentItem, jsonObject);
            }
            jsonObject.put("status", playStatus);
            if (playStatus == PlayStatus.failed) {
                ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodePlayFailed, "failed to play");
            } else {
                ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
            }

        } else {
            jsonObject.put("status", PlayStatus.stopped);
        }
        extendFuncCall(jsonObject);
    }

    /**
     * Copies every key of the current item onto the message. An item "duration", in seconds, takes
     * precedence over the player's millisecond duration for durationFormat. "time" is in seconds,
     * so a position of 83500 ms gives 83.5.
     */
    private void injectMusicBoxInfo(JSONObject sourceJSONObj, JSONObject targetJSONObj) throws Exception {
        Iterator<String> keysItr = sourceJSONObj.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            targetJSONObj.putOpt(key, sourceJSONObj.opt(key));
        }

        if (targetJSONObj.has("duration")) {
            targetJSONObj.put("durationFormat", format((long) (targetJSONObj.optDouble("duration") * 1000)));
        } else {
            long duration = foregroundAudioPlayer.getDuration();
            duration = duration < 0 ? 0 : duration;
            targetJSONObj.put("durationFormat", format(duration));
        }
        long currentPosition = foregroundAudioPlayer.getCurrentPosition();
        targetJSONObj.put("time", (double) currentPosition / 1000);
        targetJSONObj.put("timeFormat", format(currentPosition));
    }

    /**
     * Negative values are clamped to 0 and milliseconds are truncated to whole seconds, so 1999 ms
     * becomes 1 second.
     */
    private String format(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        return DateUtils.formatElapsedTime(milliseconds / 1000);
    }

}
