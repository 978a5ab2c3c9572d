/*
 * Shows a full-screen panel over the lock screen with the clock, the current track's title,
 * artist, cover, a cover-tinted background and the current lyric line, and sends previous,
 * play/pause and next taps to a Media3 MediaController bound to MusicBoxService. The controller
 * connects asynchronously from onCreate, and its listener calls updateCurrentMediaStatus and
 * updateLyrics on play-state, item and seek changes. Cover, cover colour and lyrics arrive through
 * callbacks that hold the activity weakly and carry the item index they were requested for, so
 * results for a track that is no longer current are dropped. One main-looper handler schedules the
 * minute clock tick, the next lyric refresh and a delayed reapplication of the system-bar setup.
 * The JSON media list pushed through MediaListChangedListener is read by the same index as the
 * controller's playlist.
 */
package com.netease.ntunisdk.musicbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.musicbox.swipe.SwipeBackHelper;
import com.netease.ntunisdk.musicbox.swipe.SwipeListener;
import com.netease.ntunisdk.musicbox.task.HandleLyricsTask;
import com.netease.ntunisdk.musicbox.task.LoadCoverColorTask;
import com.netease.ntunisdk.musicbox.task.LoadCoverTask;
import com.netease.ntunisdk.musicbox.task.LyricsUtil;
import com.netease.ntunisdk.musicbox.utils.BitmapUtil;
import com.netease.ntunisdk.musicbox.utils.CoverColorUtil;
import com.netease.ntunisdk.musicbox.utils.MbLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as a media-list listener from onCreate until onDestroy. Nearly every method wraps its
 * body in a try/catch that logs, so a failing view or controller call does not escape a lifecycle
 * callback or listener.
 */
public class ScreenLockActivity extends Activity implements MediaListChangedListener.IListChanged {
    private final static String TAG = "ScreenLockActivity";
    /**
     * Message codes routed by RefreshStatusHandler: 1 reapplies the system-bar setup with msg.obj
     * as the light flag, 2 redraws the clock, and 3 recomputes the lyric line.
     */
    private static final int MESSAGE_UPDATE_STATUS_WHAT = 1;
    private static final int MESSAGE_UPDATE_TIME_WHAT = 2;
    private static final int MESSAGE_UPDATE_LYRICS_WHAT = 3;
    /**
     * Cached result of isHarmonyOS. It is null until the first check, so the reflective lookup
     * runs at most once per activity instance.
     */
    private Boolean isHarmonyOS = null;
    /**
     * Decor-view system UI flags captured in onCreate before setLockerWindow changes them. The
     * legacy path rebuilds its flags from this base each time, so repeated reapplications do not
     * accumulate bits.
     */
    private int oriSystemUiVisibility;
    /**
     * Static, so one value is shared by all instances. When true, status and navigation bars are
     * set to the light appearance (dark icons), and when false those bits are cleared.
     */
    public static boolean lightBg = true;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvMediaTitle;
    private TextView tvMediaArtist;
    private TextView tvLyrics;

    private ImageView ivPrevious;
    private ImageView ivPlayOrPause;
    private ImageView ivNext;

    private ImageView ivScreenCover;
    private View vCoverMask;

    private RelativeLayout rlFuncContainer;

    private ListenableFuture<MediaController> controllerFuture;
    private MediaController mediaController;

    private RefreshStatusHandler statusHandler;

    /**
     * Null until the first onPlayWhenReadyChanged event. Until then playOrPause derives the state
     * from the controller itself.
     */
    private Boolean playing;

    /**
     * Null until onListChanged delivers a list. Entries are looked up by the controller's current
     * media item index.
     */
    private JSONArray mediaList;

    /**
     * Lyrics for the current item, set only by ILoadLyricsImpl when its index still matches. While
     * null, the lyric line is blank and updateLyrics schedules no refresh.
     */
    private LyricInfo lyricInfo;

    private ImageView ivSlideGuideAlpha;
    private ImageView ivSlideGuideBeta;
    private ImageView ivSlideGuideOmega;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is swapped before super.attachBaseContext so this activity resolves its
        // resources, and the locale that handleSlideGuideInArEnvironment reads, with the
        // configured language. On failure the unmodified context is used.
        try {
            newBase = switchLanguage(newBase);
        } catch (Exception e) {
            MbLog.e2(TAG, "attachBaseContext", e);
        }
        super.attachBaseContext(newBase);
    }

    /**
     * An empty or "AUTO" LANGUAGE_CODE keeps the system locale. Any other value returns a
     * configuration context that differs from the original only in its locale. An exception
     * returns the original context.
     */
    private Context switchLanguage(Context context) {
        String LANGUAGE_CODE = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");
        if (!TextUtils.isEmpty(LANGUAGE_CODE) && !"AUTO".equalsIgnoreCase(LANGUAGE_CODE)) {
            try {
                Locale locale = createLocale(LANGUAGE_CODE);
                Configuration oldConfig = context.getResources().getConfiguration();
                // The configuration is copied so the one owned by the existing resources is not
                // mutated.
                Configuration newConfig = new Configuration(oldConfig);
                newConfig.setLocale(locale);
                context = context.createConfigurationContext(newConfig);
            } catch (Exception e) {
                MbLog.e2(TAG, "switchLanguage", e);
            }
        }
        return context;
    }

    /**
     * Matching is case-insensitive. For example, "zh_hk" and "ZH_TW" both map to Locale.TAIWAN,
     * "ES_EUR" maps to language-only Spanish, and any unlisted code such as "ar" is passed
     * straight to new Locale as a language.
     */
    public static Locale createLocale(String LANGUAGE_CODE) {
        Locale l;
        if ("ZH_CN".equalsIgnoreCase(LANGUAGE_CODE)) {
            l = Locale.CHINA;
        } else if ("ZH_HK".equalsIgnoreCase(LANGUAGE_CODE) || "ZH_TW".equalsIgnoreCase(LANGUAGE_CODE)) {
            l = Locale.TAIWAN;
        } else if ("ES_EUR".equalsIgnoreCase(LANGUAGE_CODE)) {
            l = new Locale("ES");
        } else if ("PT_EUR".equalsIgnoreCase(LANGUAGE_CODE)) {
            l = new Locale("PT");
        } else {
            l = new Locale(LANGUAGE_CODE);
        }
        return l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs in one try block. A failure at any step logs the error and skips the
        // remaining steps, but the activity stays open.
        try {
            setContentView(R.layout.activity_screen_lock);
            // The SwipeBackHelper calls in onCreate, onPostCreate and onDestroy follow the
            // activity lifecycle for this same activity instance.
            SwipeBackHelper.onCreate(this);
            initSwipe();
            ivScreenCover = findViewById(R.id.iv_uni_music_box_screen_cover);
            tvTime = findViewById(R.id.iv_uni_music_box_time);
            tvDate = findViewById(R.id.iv_uni_music_box_date);
            tvMediaTitle = findViewById(R.id.iv_uni_music_box_media_title);
            tvMediaArtist = findViewById(R.id.iv_uni_music_box_media_artist);
            ivPrevious = findViewById(R.id.iv_uni_music_box_previous);
            ivPlayOrPause = findViewById(R.id.iv_uni_music_box_play_or_pause);
            ivNext = findViewById(R.id.iv_uni_music_box_next);
            vCoverMask = findViewById(R.id.v_uni_music_box_cover_mask);
            rlFuncContainer = findViewById(R.id.rl_uni_music_box_func_container);
            tvLyrics = findViewById(R.id.rl_uni_music_box_lyrics);
            ivSlideGuideAlpha = findViewById(R.id.iv_uni_music_box_slide_guide_alpha);
            ivSlideGuideBeta = findViewById(R.id.iv_uni_music_box_slide_guide_beta);
            ivSlideGuideOmega = findViewById(R.id.iv_uni_music_box_slide_guide_omega);
            // Registration is paired with unregister in onDestroy.
            MediaListChangedListener.register(this);
            // The handler is created before setLockerWindow and initMediaController because the
            // legacy bar listener and updateLyrics both post to statusHandler.
            statusHandler = new RefreshStatusHandler(Looper.getMainLooper(), this);
            // Read before setLockerWindow so the saved base does not include the flags added for
            // the lock screen.
            oriSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            setLockerWindow(getWindow(), lightBg);
            // The controller connects asynchronously. Until then mediaController is null, and
            // button taps and status updates return without doing anything.
            initMediaController();
            initClickFunc();
            // Both default colours feed the cover-mask gradient in updateCoverBg, and the heavy
            // one also stands in when no cover colour was found.
            defaultGradientLightColor = ContextCompat.getColor(this, R.color.uni_music_box_screen_bg_color_light);
            defaultGradientHeavyColor = ContextCompat.getColor(this, R.color.uni_music_box_screen_bg_color_heavy);
            handleSlideGuideInArEnvironment();
        } catch (Exception e) {
            MbLog.e2(TAG, "onCreate", e);
        }
    }

    /**
     * Reads the first locale of the resource configuration, which reflects the language chosen in
     * attachBaseContext. Before N it uses the single locale field. For Arabic, the previous and
     * next icons are mirrored horizontally so their arrows point the right-to-left way.
     */
    private void handleSlideGuideInArEnvironment() {
        String lang = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = getResources().getConfiguration().getLocales();
            if (localeList.size() > 0) {
                lang = localeList.get(0).getLanguage();
            }
        } else {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        if ("ar".equalsIgnoreCase(lang)) {
            ivPrevious.setScaleX(-1);
            ivNext.setScaleX(-1);
        }
    }

    /**
     * Enables swipe-to-dismiss for this page. The listener callbacks are empty, so closing depends
     * only on the helper's configured close threshold.
     */
    private void initSwipe() {
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)                           //设置是否可滑动关闭
                .setSwipeEdge(200)                                 //可滑动的范围。px。200表示为左边200px的屏幕
                .setSwipeEdgePercent(0.5f)                        //可滑动的范围。百分比。
                .setSwipeSensitivity(0.5f)                        //对横向滑动手势的敏感程度。0为迟钝 1为敏感
                .setScrimColor(Color.TRANSPARENT)                 //底层阴影颜色
                .setClosePercent(0.8f)                            //触发关闭Activity百分比阈值
                .setSwipeRelateEnable(false)                      //是否与下一级实现分段视差
                .setSwipeRelateOffset(500)                        //视察偏移量(px)
                .setDisallowInterceptTouchEvent(true)             //不抢占事件
                .addListener(new SwipeListener() {

                    @Override
                    public void onScroll(float percent, int px) {
                    }

                    @Override
                    public void onEdgeTouch() {
                    }

                    @Override
                    public void onScrollToClose() {
                    }
                });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwards the post-create hook to the swipe helper.
        SwipeBackHelper.onPostCreate(this);
    }

    /**
     * Connects to MusicBoxService through a session token. Once the future completes, the runnable
     * attaches the player listener, sets the initial play icon and renders the current item. If
     * the connection fails, get() throws, the error is logged and mediaController stays null.
     */
    private void initMediaController() {
        SessionToken sessionToken = new SessionToken(this, new ComponentName(this, MusicBoxService.class));
        controllerFuture = new MediaController.Builder(this, sessionToken).buildAsync();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // get() does not block here because the runnable only runs after the future
                    // has completed.
                    mediaController = controllerFuture.get();
                    mediaController.addListener(new Player.Listener() {

                        @Override
                        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                            Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                            try {
                                // Stores playWhenReady rather than isPlaying, so buffering while
                                // intending to play still counts as playing and shows the pause
                                // icon.
                                playing = playWhenReady;
                                if (playWhenReady) {
                                    ivPlayOrPause.setImageResource(R.drawable.uni_music_box_pause);
                                } else {
                                    ivPlayOrPause.setImageResource(R.drawable.uni_music_box_play);
                                }
                                // On a pure play/pause change this returns early. It still renders
                                // an item that was not yet valid when the controller first
                                // connected.
                                updateCurrentMediaStatus();
                            } catch (Exception e) {
                                MbLog.e2(TAG, "initMediaController", e);
                            }
                        }

                        @Override
                        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                            // Clearing the remembered index also makes a repeat of the same single
                            // item, where the index stays the same, reload cover and lyrics.
                            lastUpdateMediaIndex = -1;
                            updateCurrentMediaStatus();
                            // Recomputes the line at the new position with whatever lyricInfo is
                            // held. The lyrics requested by updateCurrentMediaStatus replace it
                            // when ILoadLyricsImpl delivers them.
                            updateLyrics();
                        }

                        @Override
                        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                            // A seek moves the position, so the already scheduled refresh time no
                            // longer fits. Recomputing shows the right line and reschedules.
                            updateLyrics();
                        }
                    });
                    // onPlayWhenReadyChanged fires only on changes, so the icon for the state at
                    // connection time is set here.
                    initPlayOrPauseStatus();
                    updateCurrentMediaStatus();
                } catch (Exception e) {
                    MbLog.e2(TAG, "initMediaController", e);
                }
            }
        };
        // The direct executor runs the runnable on whichever thread completes the future.
        controllerFuture.addListener(r, Runnable::run);
    }

    private void initClickFunc() {
        ivPrevious.setOnClickListener(v -> previous());
        ivPlayOrPause.setOnClickListener(v -> playOrPause());
        ivNext.setOnClickListener(v -> next());
    }

    /**
     * isPlaying is false while buffering, so the buffering state is treated as playing to show the
     * pause icon. This does not set the playing field, so playOrPause still derives the state
     * itself until the first listener event.
     */
    private void initPlayOrPauseStatus() {
        try {
            boolean initialState = mediaController.isPlaying();
            if (!initialState && mediaController.getPlaybackState() == Player.STATE_BUFFERING) {
                initialState = true;
            }
            MbLog.d(TAG, "initPlayOrPauseStatus", "initialState: ", initialState);
            if (initialState) {
                ivPlayOrPause.setImageResource(R.drawable.uni_music_box_pause);
            } else {
                ivPlayOrPause.setImageResource(R.drawable.uni_music_box_play);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "initPlayOrPauseStatus", e);
        }
    }

    /**
     * -1 means nothing has been shown yet for the current item, so the first valid index always
     * renders.
     */
    private int lastUpdateMediaIndex = -1;

    /**
     * Shows title, artist and previous/next visibility, then starts the lyric and cover loads for
     * the current item. An out-of-range index or a null item returns before lastUpdateMediaIndex
     * is set, so a later call retries. Example: with 5 items, current index 2 and last index 2,
     * the method returns; after a transition resets the last index to -1, it renders and stores 2.
     */
    private void updateCurrentMediaStatus() {
        try {
            if (mediaController == null) {
                return;
            }
            int currentMediaItemIndex = mediaController.getCurrentMediaItemIndex();
            if (currentMediaItemIndex < 0 || currentMediaItemIndex >= mediaController.getMediaItemCount()) {
                return;
            }
            // This is called on both play-state and item changes. Skipping an unchanged index
            // avoids reloading cover and lyrics when only play/pause toggled; an item transition
            // resets the index, so a new list at the same index is re-rendered.
            if (lastUpdateMediaIndex == currentMediaItemIndex) {
                return;
            }
            MediaItem currentMediaItem = mediaController.getCurrentMediaItem();
            if (currentMediaItem == null) {
                return;
            }
            MbLog.d(TAG, "updateCurrentMediaStatus", "currentMediaItemIndex: ", currentMediaItemIndex);
            lastUpdateMediaIndex = currentMediaItemIndex;
            CharSequence mediaTitle = currentMediaItem.mediaMetadata.title;
            CharSequence mediaArtist = currentMediaItem.mediaMetadata.artist;
            tvMediaTitle.setText(mediaTitle);
            tvMediaArtist.setText(mediaArtist);
            // INVISIBLE rather than GONE keeps the button's space, so the play button does not
            // shift position.
            if (mediaController.hasPreviousMediaItem()) {
                ivPrevious.setVisibility(View.VISIBLE);
            } else {
                ivPrevious.setVisibility(View.INVISIBLE);
            }
            if (mediaController.hasNextMediaItem()) {
                ivNext.setVisibility(View.VISIBLE);
            } else {
                ivNext.setVisibility(View.INVISIBLE);
            }
            String cover = null;
            String lockScreenCover = null;
            String path = null;
            String lyric = null;
            // If the list is absent or shorter than the playlist, all four values stay null and
            // the loaders receive nulls. A present entry that lacks a key yields an empty string
            // from optString.
            if (mediaList != null && currentMediaItemIndex < mediaList.length()) {
                JSONObject currentMedia = mediaList.optJSONObject(currentMediaItemIndex);
                if (currentMedia != null) {
                    lockScreenCover = currentMedia.optString("lockScreenCover");
                    cover = currentMedia.optString("cover");
                    path = currentMedia.optString("path");
                    lyric = currentMedia.optString("lyric");
                }
            }
            // Each callback records the index it was requested for, which its handler compares
            // with the controller's index when the result arrives.
            LyricsUtil.loadLyrics(lyric, path, new ILoadLyricsImpl(currentMediaItemIndex, this));
            BitmapUtil.loadBitmap(lockScreenCover, cover, new LoadBitmapImpl(currentMediaItemIndex, this), currentMediaItem.mediaMetadata.artworkData, path);
        } catch (Exception e) {
            MbLog.e2(TAG, "updateCurrentMediaStatus", e);
        }
    }

    /**
     * Holds the activity weakly so delayed messages, up to a minute for the clock, do not keep it
     * alive. A message whose activity is gone is ignored.
     */
    static class RefreshStatusHandler extends Handler {

        WeakReference<ScreenLockActivity> activityRef;

        public RefreshStatusHandler(Looper looper, ScreenLockActivity screenLockActivity) {
            super(looper);
            activityRef = new WeakReference<>(screenLockActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_UPDATE_STATUS_WHAT: {
                        if (activityRef.get() != null) {
                            // obj is the boxed light flag captured when the message was posted.
                            boolean lightBg = (Boolean) msg.obj;
                            activityRef.get().setLockerWindow(activityRef.get().getWindow(), lightBg);
                        }
                        break;
                    }
                    case MESSAGE_UPDATE_TIME_WHAT: {
                        if (activityRef.get() != null) {
                            activityRef.get().updateTime();
                        }
                        break;
                    }
                    case MESSAGE_UPDATE_LYRICS_WHAT: {
                        if (activityRef.get() != null) {
                            activityRef.get().updateLyrics();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                MbLog.e2(TAG, "handleMessage", e);
            }
        }
    }

    /**
     * Applies loaded lyrics only while the controller is still on the requested index. A result
     * for an earlier track is discarded, so it cannot overwrite the current track's lyrics.
     */
    static class ILoadLyricsImpl implements HandleLyricsTask.ILoadLyrics {
        int index;

        WeakReference<ScreenLockActivity> activityRef;

        public ILoadLyricsImpl(int index, ScreenLockActivity screenLockActivity) {
            this.index = index;
            this.activityRef = new WeakReference<>(screenLockActivity);
        }

        @Override
        public void onLoadLyrics(LyricInfo lyricInfo) {
            try {
                if (activityRef.get() != null) {
                    if (activityRef.get().mediaController.getCurrentMediaItemIndex() == index) {
                        activityRef.get().lyricInfo = lyricInfo;
                        activityRef.get().updateLyrics();
                    }
                }
            } catch (Exception e) {
                MbLog.e2(TAG, "onLoadLyrics", e);
            }
        }
    }

    /**
     * Forwards every result, including a null bitmap, to updateCover, which performs the index
     * check.
     */
    static class LoadBitmapImpl implements LoadCoverTask.ILoadBitmap {
        int index;

        WeakReference<ScreenLockActivity> activityRef;

        public LoadBitmapImpl(int index, ScreenLockActivity activity) {
            this.index = index;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoadBitmap(Bitmap bitmap) {
            try {
                MbLog.d(TAG, "onLoadBitmap", "bitmap: ", bitmap);
                if (activityRef.get() != null) {
                    activityRef.get().updateCover(index, bitmap);
                }
            } catch (Exception e) {
                MbLog.e2(TAG, "onLoadBitmap", e);
            }
        }
    }

    /**
     * Forwards the extracted colour. A null colour means none was found, and updateCoverBg
     * substitutes the heavy default.
     */
    static class ILoadCoverColorImpl implements LoadCoverColorTask.ILoadCoverColor {
        int index;

        WeakReference<ScreenLockActivity> activityRef;

        public ILoadCoverColorImpl(int index, ScreenLockActivity activity) {
            this.index = index;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoadCoverColor(Integer lightColor) {
            try {
                if (activityRef.get() != null) {
                    activityRef.get().updateCoverBg(index, lightColor);
                }
            } catch (Exception e) {
                MbLog.e2(TAG, "onLoadCoverColor", e);
            }
        }
    }

    /**
     * Resource colours loaded in onCreate. Light is the top of the cover-mask gradient, and heavy
     * is the fallback bottom colour.
     */
    private int defaultGradientLightColor;
    private int defaultGradientHeavyColor;

    /**
     * If the item is still current, shows the cover and starts colour extraction with a fresh
     * callback for the same index. This gives a chain of cover, then colour, then background, with
     * each step checking that the item is still current.
     */
    private void updateCover(int index, Bitmap bitmap) {
        try {
            if (mediaController.getCurrentMediaItemIndex() == index) {
                ivScreenCover.setImageBitmap(bitmap);
                CoverColorUtil.loadColor(bitmap, new ILoadCoverColorImpl(mediaController.getCurrentMediaItemIndex(), this));
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "updateCover", e);
        }
    }

    /**
     * Paints the mask with a linear gradient from the cover colour at the bottom up to the default
     * light colour. The function container gets the same solid colour, so it continues the bottom
     * of the gradient. Example: a null colour gives the heavy default at the bottom and in the
     * container.
     */
    private void updateCoverBg(int index, Integer lightColor) {
        try {
            MbLog.d(TAG, "updateCoverBg", "color: ", lightColor);
            if (mediaController.getCurrentMediaItemIndex() == index) {
                if (lightColor == null) {
                    lightColor = defaultGradientHeavyColor;
                }
                int[] colors = new int[]{lightColor, defaultGradientLightColor};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                vCoverMask.setBackground(gradientDrawable);
                rlFuncContainer.setBackgroundColor(lightColor);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "updateCoverBg", e);
        }
    }

    /**
     * Shows the line at the current position and schedules the next refresh for when that line
     * ends. Example: at 12,300 ms with a line ending at 15,000 ms, the refresh is posted after
     * 2,700 ms. If no line covers the position, the text is blanked and the check repeats after
     * 500 ms.
     */
    private void updateLyrics() {
        try {
            if (lyricInfo != null) {
                long position = mediaController.getCurrentPosition();
                LyricInfo.LyricPosition lyricPosition = lyricInfo.getLyric(position);
                long delay = 500;
                if (lyricPosition != null) {
                    tvLyrics.setText(lyricPosition.lyric);
                    delay = lyricPosition.end - position;
                } else {
                    tvLyrics.setText("");
                }
                // updateLyrics is reached from item changes, seeks, lyric loads and the handler.
                // Clearing first keeps a single refresh chain.
                statusHandler.removeMessages(MESSAGE_UPDATE_LYRICS_WHAT);
                statusHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_LYRICS_WHAT, delay);
            } else {
                tvLyrics.setText("");
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "updateLyrics", e);
        }
    }

    /**
     * Moves to the previous playlist item rather than restarting the current one. The button is
     * hidden when there is none.
     */
    private void previous() {
        try {
            if (mediaController != null) {
                mediaController.seekToPreviousMediaItem();
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "previous", e);
        }
    }

    private void playOrPause() {
        try {
            if (mediaController != null) {
                // Derives the state from the controller only before the first listener event.
                // After that, playing follows playWhenReady, and a tap leaves it unchanged, with
                // the resulting event updating it.
                if (playing == null) {
                    playing = mediaController.isPlaying();
                    if (!playing && mediaController.getPlaybackState() == Player.STATE_BUFFERING) {
                        playing = true;
                    }
                }
                if (playing) {
                    mediaController.pause();
                } else {
                    // With an empty playlist, the tap does nothing. In the IDLE state, after a
                    // stop or an error, the player must be prepared before play can start
                    // playback.
                    if (mediaController.getMediaItemCount() > 0) {
                        if (mediaController.getPlaybackState() == Player.STATE_IDLE) {
                            mediaController.prepare();
                        }
                        mediaController.play();
                    }
                }
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "playOrPause", e);
        }
    }

    /**
     * Mirrors previous: moves to the next playlist item and does nothing before the controller
     * connects.
     */
    private void next() {
        try {
            if (mediaController != null) {
                mediaController.seekToNextMediaItem();
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "next", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Redraws the clock immediately and restarts the minute tick that onStop cancelled.
            updateTime();
        } catch (Exception e) {
            MbLog.e2(TAG, "onStop", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Only the clock tick is cancelled here, so the clock stops updating while the panel
            // is not visible.
            statusHandler.removeMessages(MESSAGE_UPDATE_TIME_WHAT);
        } catch (Exception e) {
            MbLog.e2(TAG, "onStop", e);
        }
    }

    /**
     * Runs on the UI thread and schedules the next tick at the next minute boundary. Example: at
     * 10:41:37 the delay is (60 - 37) * 1000 = 23,000 ms, so it fires at 10:42:00. Calendar.MONTH
     * is zero-based, hence the +1. The date is shown as year/MM/dd and the time as 24-hour HH:mm.
     */
    public void updateTime() {
        runOnUiThread(() -> {
            try {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                statusHandler.removeMessages(MESSAGE_UPDATE_TIME_WHAT);
                statusHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME_WHAT, (60 - second) * 1000);
                String dateStr = year + "/" + String.format("%02d", month) + "/" + String.format("%02d", day);
                tvDate.setText(dateStr);
                String timeStr = String.format("%02d", hour) + ":" + String.format("%02d", min);
                tvTime.setText(timeStr);
            } catch (Exception e) {
                MbLog.e2(TAG, "updateTime", e);
            }
        });
    }

    /**
     * Lets the window show over the keyguard and request keyguard dismissal, then chooses the bar
     * setup. On R and later it uses the insets controller, unless isSpecialDevice is true, in
     * which case it uses the legacy visibility flags. The handler's status message calls this
     * again to reapply the setup.
     */
    private void setLockerWindow(Window window, boolean lightBg) {
        try {
            MbLog.d(TAG, "setLockerWindow", "lightBg: ", lightBg);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //兼容部分特殊设备使用旧api
                if (isSpecialDevice()) {
                    doSetWindowLegacyWay(window);
                    return;
                }
                doSetWindow(window);
            } else {
                doSetWindowLegacyWay(window);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "setLockerWindow", e);
        }
    }

    /**
     * Delegates to isHarmonyOS. setLockerWindow uses the result to choose the legacy bar path on R
     * and later.
     */
    public boolean isSpecialDevice() {
        return isHarmonyOS();
    }

    // 鸿蒙系统判断
    public boolean isHarmonyOS() {
        if (isHarmonyOS != null) {
            return isHarmonyOS;
        }
        // Looks up a class by name and compares the brand it reports. Where the class or method is
        // absent, the exception is caught and false is cached, so the lookup is not retried.
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = clz.getMethod("getOsBrand");
            isHarmonyOS = "harmony".equals(getOsBrand.invoke(clz));
        } catch (Exception e) {
            MbLog.e(TAG, "isHarmonyOS", e.getMessage());
            isHarmonyOS = false;
        }
        return isHarmonyOS;
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void doSetWindowLegacyWay(Window window) throws Exception {
        MbLog.d(TAG, "doSetWindowLegacyWay");
        // Created once and reused, so reapplying the setup keeps the same listener on the decor
        // view.
        if (onSystemUiVisibilityChangeListener == null) {
            onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    try {
                        MbLog.d(TAG, "doSetWindowLegacyWay", "onSystemUiVisibilityChange visibility: ", visibility);
                        MbLog.d(TAG, "doSetWindowLegacyWay", "onSystemUiVisibilityChange navigation visibility: ", (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                        // When the navigation bar reappears, for example after a swipe clears the
                        // immersive hide, a reapplication is scheduled 2 seconds later. Pending
                        // messages are removed first, so several changes collapse into one
                        // reapply, which hides the bar again.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            statusHandler.removeMessages(MESSAGE_UPDATE_STATUS_WHAT);
                            Message message = Message.obtain();
                            message.what = MESSAGE_UPDATE_STATUS_WHAT;
                            message.obj = lightBg;
                            statusHandler.sendMessageDelayed(message, 2000);
                        }
                    } catch (Exception e) {
                        MbLog.e2(TAG, "doSetWindowLegacyWay", e);
                    }
                }
            };
        }
        View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
        // Transparent system-bar colours take effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // set and the translucent-status flag cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Without this, Q and later can draw a contrast scrim behind the transparent
            // navigation bar.
            window.setNavigationBarContrastEnforced(false);
        }
        // Starting from the saved flags means repeated calls produce the same result instead of
        // building on the previous call's bits.
        int v = oriSystemUiVisibility;
        v |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightBg) {
                v |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            } else {
                // The light bits are cleared explicitly because the saved base may already contain
                // them.
                v &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        MbLog.d(TAG, "doSetWindowLegacyWay", "v: ", v);
        decorView.setSystemUiVisibility(v);
    }

    private View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener;

    /**
     * Lays the content out behind the bars so the cover reaches the screen edges, shows the status
     * bar and hides the navigation bar, which a swipe reveals only temporarily.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void doSetWindow(Window window) throws Exception {
        MbLog.d(TAG, "doSetWindow");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            // The controller is null while the decor view is not attached to a window. In that
            // case only the edge-to-edge layout is applied.
            if (insetsController != null) {
                //显示状态栏
                insetsController.show(WindowInsets.Type.statusBars());
                //隐藏导航栏
                insetsController.hide(WindowInsets.Type.navigationBars());
                //系统栏交互模式
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                //浅色状态栏
                insetsController.setSystemBarsAppearance(lightBg ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                //浅色导航栏
                insetsController.setSystemBarsAppearance(lightBg ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from list pushes, and releaseFuture either releases the connected controller
        // or cancels a connection still pending.
        super.onDestroy();
        try {
            SwipeBackHelper.onDestroy(this);
            MediaListChangedListener.unregister(this);
            if (controllerFuture != null) {
                MediaController.releaseFuture(controllerFuture);
            }
        } catch (Exception e) {
            MbLog.e2(TAG, "onDestroy", e);
        }
    }

    @Override
    public void onListChanged(JSONArray mediaList) {
        // Only stores the list. Cover and lyrics for the current track are not reloaded until the
        // item changes.
        this.mediaList = mediaList;
    }

}
