/*
 * Receives JSON commands from the SDK host, ignores any whose channel is not this SDK's, and runs
 * the rest one at a time on a background handler thread, choosing the action by methodId: playback
 * control, notification and overlay permission checks, or lock-screen settings. Init picks one of
 * two playback modes. In background mode a Media3 MediaController talks to MusicBoxService; with
 * background audio disabled, a ForegroundHandler takes every playback call instead. Each command
 * answers by adding result and error fields to its own JSON and passing it to extendFuncCall.
 * Player listener events and the lifecycle hooks also push status JSON through that same path.
 * init(Activity) must run before any command, since nearly every path uses the stored activity.
 */
package com.netease.ntunisdk.musicbox;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.musicbox.constant.ExtendFuncCallbackCodeMsg;
import com.netease.ntunisdk.musicbox.constant.PlayStatus;
import com.netease.ntunisdk.musicbox.utils.BitmapCache;
import com.netease.ntunisdk.musicbox.utils.CoverColorCache;
import com.netease.ntunisdk.musicbox.utils.ExtendFuncUtil;
import com.netease.ntunisdk.musicbox.utils.MbLog;
import com.netease.ntunisdk.musicbox.utils.PermissionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the playback mode, the last reported status and any pending permission request, all per
 * instance except the static item count.
 */
public class ExtendFuncHandler {
	private static final String TAG = ExtendFuncHandler.class.getSimpleName();

	/**
	 * Set by init. It is the context for building the controller, checking permissions, starting
	 * settings screens and stopping the service, and it stays null until init runs.
	 */
	private Activity activity;
	/**
	 * Static so other classes can read it through getBackgroundPlayItemSize without an instance.
	 * It follows the controller's item count after init and play, is reset to 0 on deinit, and is
	 * not touched in foreground mode.
	 */
	private static int backgroundPlayItemSize = 0;

	private final SdkBase sdkInst;

	/**
	 * sdkInst supplies the channel used to filter commands and receives every reply.
	 */
	public ExtendFuncHandler(SdkBase base) {
		sdkInst = base;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing with the intent.
	 */
	public void sdkOnNewIntent(Intent intent) {}

	/**
	 * Created lazily by initWorkHandler. It is volatile so a thread that skips the lock sees a
	 * fully built handler.
	 */
	private volatile Handler workHandler;
	/**
	 * Parsing and the channel check run on the caller's thread, and the command runs later on the
	 * worker thread, so this returns before any reply is sent. A command for another channel is
	 * dropped with no reply at all.
	 */
	public void extendFunc(final String json) {
		try {
			MbLog.d(TAG, "extendFunc", "json: ", json);
			final JSONObject jsonObject = new JSONObject(json);
			String channel = jsonObject.optString("channel");
			if (!sdkInst.getChannel().equals(channel)) {
				return;
			}
			initWorkHandler();

			// Every command is posted to the one worker thread, so handlers never overlap and run
			// in the order they were posted.
			workHandler.post(() -> {
				try {
					// A missing methodId reads as an empty string and falls through to the
					// param-error reply.
					String methodId = jsonObject.optString("methodId");
					switch (methodId) {
						case "initMusicBox":
							initMediaController(jsonObject);
							break;
						case "musicBoxControl":
							musicBoxControl(jsonObject);
							break;
						case "deinitMusicBox":
							deinitMusicBox(jsonObject);
							break;
						case "musicBoxCurrentInfo":
							handleMusicBoxCurrentInfo(jsonObject);
							break;
						case "checkNotificationPermission":
							checkNotificationPermission(jsonObject);
							break;
						case "setNotificationPermission":
							setNotificationPermission(jsonObject);
							break;
						case "requestPermission":
							handleRequestPermissionResult(jsonObject);
							break;
						case "notificationTargetActivity":
							notificationTargetActivity(jsonObject);
							break;
						case "checkDrawOverlaysPermission":
							checkDrawOverlaysPermission(jsonObject);
							break;
						case "setDrawOverlaysPermission":
							setDrawOverlaysPermission(jsonObject);
							break;
						case "setShowLockScreen":
							setShowLockScreen(jsonObject);
							break;
						default:
							ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeParamError, "param error, please check methodId");
							extendFuncCall(jsonObject);
							break;
					}

				} catch (Exception e) {
					// The reply is built from a fresh parse of the original text rather than from
					// jsonObject. That way it carries only the failure info, not fields a handler
					// added before it threw.
					MbLog.e2(TAG, "extendFunc", e);
					try {
						JSONObject errorJson = new JSONObject(json);
						ExtendFuncUtil.injectErrorInfo(errorJson, ExtendFuncCallbackCodeMsg.errorCodeFailed, e.getClass().getName() + ":" + e.getMessage());
						extendFuncCall(errorJson);
					} catch (Exception e1) {
						MbLog.e(TAG, "extendFunc", e1.getMessage());
					}
				}
			});
		} catch (Exception e) {
			// Catches malformed JSON and errors in creating the worker thread. For malformed input
			// the re-parse below throws again, so the failure is only logged and no reply is sent.
			MbLog.e2(TAG, "extendFunc", e);
			try {
				JSONObject jsonObject = new JSONObject(json);
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeFailed, e.getClass().getName() + ":" + e.getMessage());
				extendFuncCall(jsonObject);
			} catch (Exception e1) {
				MbLog.e(TAG, "extendFunc", e1.getMessage());
			}
		}
	}

	/**
	 * Double-checked so that concurrent first calls start a single HandlerThread. The thread's
	 * looper then runs every posted command.
	 */
	private void initWorkHandler() {
		if (workHandler == null) {
			synchronized (ExtendFuncHandler.class) {
				if (workHandler == null) {
					HandlerThread workerThread = new HandlerThread("uni_music_box");
					workerThread.start();
					workHandler = new Handler(workerThread.getLooper());
				}
			}
		}
	}

	/**
	 * Set only on the pre-Android 13 path of setNotificationPermission, which sends the user to
	 * system settings. onResume uses it to report the result once.
	 */
	private boolean toPermissionSetting = false;

	/**
	 * Foreground mode resumes its own playback first. When the user comes back from notification
	 * settings, this builds a fresh setNotificationPermission reply, because the original request
	 * JSON was not kept. It runs on the lifecycle caller's thread, not the worker thread.
	 */
	public void onResume() {
		try {
			if (foregroundHandler != null) {
				foregroundHandler.resumePassively();
			}

			if (toPermissionSetting) {
				// Cleared before reporting so that later resumes do not report again.
				toPermissionSetting = false;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("channel", sdkInst.getChannel());
				jsonObject.put("methodId", "setNotificationPermission");
				jsonObject.put("hasNotificationPermission", hasNotificationPermission());
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
				extendFuncCall(jsonObject);
			}
		} catch (Exception e) {
			MbLog.e2(TAG, "onResume", e);
		}
	}

	/**
	 * Only foreground mode reacts to stopping. The background controller and its service are left
	 * as they are.
	 */
	public void onStop() {
		try {
			if (foregroundHandler != null) {
				foregroundHandler.pausePassively();
			}
		} catch (Exception e) {
			MbLog.e2(TAG, "onStop", e);
		}
	}

	/**
	 * Releases only foreground mode, and the field keeps its reference.
	 */
	public void exit() {
		try {
			if (foregroundHandler != null) {
				foregroundHandler.release();
			}
		} catch (Exception e) {
			MbLog.e2(TAG, "exit", e);
		}
	}

	public static int getBackgroundPlayItemSize() {
		return backgroundPlayItemSize;
	}

	/**
	 * Masking with 0xFFFF keeps the request code in 0..65535. onActivityResult matches on this
	 * same value.
	 */
	private final static int MUSIC_BOX_DRAW_OVERLAY_REQ_CODE = Math.abs(-860552318) & 0xFFFF;

	/**
	 * Non-null only in background mode, after the async build succeeds. deinitMusicBox sets it
	 * back to null.
	 */
	private MediaController mediaController;
	/**
	 * A parsed copy of the last item list, kept index for index alongside the controller's media
	 * items. musicBoxCurrentInfo uses it to echo the caller's fields for the current item.
	 */
	private JSONArray currentItems;

	/**
	 * Blocks a second init while the async build is pending. It is volatile because the completion
	 * callback clears it from another thread.
	 */
	private volatile boolean initializingMediaController;
	/**
	 * The status reported to the caller. Commands set it optimistically (for example buffering
	 * right after play), and player listener callbacks correct it, so it is written from more than
	 * one thread.
	 */
	private volatile PlayStatus playStatus = PlayStatus.stopped;

	/**
	 * Rejects a repeat init while a controller exists, is being built, or foreground mode is
	 * active. With disableBackgroundAudio true, a new ForegroundHandler takes over, including the
	 * reply. Otherwise a controller is built against MusicBoxService and the reply waits for the
	 * connection to finish.
	 */
	private void initMediaController(JSONObject jsonObject) throws Exception {
		if (mediaController != null || initializingMediaController || foregroundHandler != null) {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeRepeatInit, "repeat init");
			extendFuncCall(jsonObject);
			return;
		}
		boolean disableBackgroundAudio = jsonObject.optBoolean("disableBackgroundAudio");
		MbLog.d(TAG, "initMediaController", "disableBackgroundAudio: ", disableBackgroundAudio);
		if (disableBackgroundAudio) {
			foregroundHandler = new ForegroundHandler(sdkInst);
			foregroundHandler.initMediaController(jsonObject);
			return;
		}

		// Set before the build starts. The completion runs later, so a second initMusicBox posted
		// in between must still see init as in progress.
		initializingMediaController = true;

		//启动MusicBoxService
		SessionToken sessionToken = new SessionToken(activity,
				new ComponentName(activity, MusicBoxService.class));
		// buildAsync returns at once, and this method returns without replying. The listener below
		// sends the reply.
		ListenableFuture<MediaController> controllerFuture =
				new MediaController.Builder(activity, sessionToken).buildAsync();
		// The executor below runs the runnable in place, so this body runs on whichever thread
		// completes the future.
		controllerFuture.addListener(new Runnable() {
			@Override
			public void run() {
				try {
					// get() throws if the connection failed, which leads to the errorCodeFailed
					// reply below.
					mediaController = controllerFuture.get();
					MbLog.d(TAG, "initMediaController", "mediaController: ", mediaController);

					playStatus = PlayStatus.stopped;

					mediaController.addListener(new Player.Listener() {
						@Override
						public void onPlayerError(PlaybackException error) {
							// The failed status stays until another event changes it. Meanwhile
							// musicBoxCurrentInfo reports errorCodePlayFailed along with the
							// status.
							Player.Listener.super.onPlayerError(error);
							MbLog.d(TAG, "addListener", "onPlayerError");
							playStatus = PlayStatus.failed;
							musicBoxCurrentInfo();
						}

						@Override
						public void onPlaybackStateChanged(@Player.State int playbackState) {
							Player.Listener.super.onPlaybackStateChanged(playbackState);
							MbLog.d(TAG, "addListener", "onPlaybackStateChanged", " playbackState: ", playbackState);
							// BUFFERING only updates the status here. The branches below skip it,
							// so no event is pushed for it.
							if (playbackState == Player.STATE_BUFFERING) {
								playStatus = PlayStatus.buffering;
							}
							// IDLE is reported only after an explicit stop, where stop() has
							// already set the status to stopped. IDLE reached after an error
							// (status failed) pushes nothing here.
							if (playStatus == PlayStatus.stopped && playbackState == Player.STATE_IDLE) {
								//stop后进入Player.STATE_IDLE
								musicBoxCurrentInfo();
							} else if (playbackState == Player.STATE_ENDED) {
								//播放结束
								playStatus = PlayStatus.stopped;
								musicBoxCurrentInfo();
							} else if (playbackState == Player.STATE_READY) {
								// READY maps to playing or paused by playWhenReady. For example, a
								// prepared player whose playWhenReady is false reports paused.
								playStatus = mediaController.getPlayWhenReady() ? PlayStatus.playing : PlayStatus.paused;
								musicBoxCurrentInfo();
							}
						}

						@Override
						public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
							Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
							MbLog.d(TAG, "addListener", "onPlayWhenReadyChanged", "playWhenReady: ", playWhenReady);
							// This can fire before media is ready. musicBoxCurrentInfo then sees
							// the player not playing but still buffering, so the event carries
							// buffering rather than playing.
							if (playWhenReady) {
								playStatus = PlayStatus.playing;
							} else {
								playStatus = PlayStatus.paused;
							}
							musicBoxCurrentInfo();
						}

						@Override
						public void onMediaItemTransition(MediaItem mediaItem, int reason) {
							Player.Listener.super.onMediaItemTransition(mediaItem, reason);
							MbLog.d(TAG, "addListener", "onMediaItemTransition", "mediaItem mediaId: ", mediaItem != null ?
									mediaItem.mediaId : "");
							musicBoxCurrentInfo();
						}

						@Override
						public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
							Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
							try {
								// Only seeks within the same item are pushed here. A move to
								// another item is already pushed by onMediaItemTransition, so
								// skipping it avoids a duplicate event.
								if (oldPosition.mediaItemIndex == newPosition.mediaItemIndex) {
									musicBoxCurrentInfo();//seek方法
								}
							} catch (Exception e) {
								MbLog.e2(TAG, "addListener", e);
							}
						}
					});

					// Items are optional at init. Without them no media is set and currentItems
					// keeps its value.
					JSONArray items = jsonObject.optJSONArray("items");
					if (items != null && items.length() > 0) {
						List<MediaItem> mediaItems = MediaItemTransformer.transform(activity, items);
						// Parsing the text makes an independent copy, so later changes to the
						// request JSON do not touch the stored list.
						currentItems = new JSONArray(items.toString());
						mediaController.setMediaItems(mediaItems);
						MediaListChangedListener.update(items);
					}

					// Read back from the controller rather than from items.length(), so it
					// reflects what the controller actually holds.
					backgroundPlayItemSize = mediaController.getMediaItemCount();

					ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
					extendFuncCall(jsonObject);

				} catch (Exception e) {
					MbLog.e2(TAG, "initMediaController", e);
					try {
						ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeFailed, e.getClass().getName() + ":" + e.getMessage());
						extendFuncCall(jsonObject);
					} catch (Exception e1) {
						MbLog.e(TAG, "initMediaController", e1.getMessage());
					}
				}
				// Cleared after both success and failure, outside the try, so a failed build can
				// be retried with a new init.
				initializingMediaController = false;
			}
		}, new Executor() {
			@Override
			public void execute(Runnable runnable) {
				runnable.run();
			}

		});
	}

	//--------------------通知栏权限begin---------------------------------------

	private void checkNotificationPermission(JSONObject jsonObject) throws Exception {
		jsonObject.put("hasNotificationPermission", hasNotificationPermission());
		ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		extendFuncCall(jsonObject);
	}

	/**
	 * The runtime permission is checked only when both the target SDK and the device are Android
	 * 13 or later. Otherwise a blocked importance on Android O and later means false. Failing
	 * that, the post-notification app op is read by reflection, and any reflection failure also
	 * yields false.
	 */
	private boolean hasNotificationPermission() throws Exception {
		if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //targetSdk >= android13
			return activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				int importance = notificationManager.getImportance();
				if (importance == NotificationManager.IMPORTANCE_NONE) {
					return false;
				}
			}

			AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = activity.getApplicationInfo();
			String pkg = activity.getApplicationContext().getPackageName();
			int uid = appInfo.uid;

			try {
				Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
				// OP_POST_NOTIFICATION is a static field, so the argument passed to get is
				// ignored.
				int value = (int)opPostNotificationValue.get(Integer.class);
				return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
			} catch (Exception e) {
				MbLog.e2(TAG, "hasNotificationPermission", e);
			}
			return false;
		}
	}

	/**
	 * No reply is sent here. On the Android 13 path the reply is left to PermissionUtil's request
	 * flow; on the settings path onResume sends it.
	 */
	private void setNotificationPermission(JSONObject jsonObject) throws Exception {
		if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //targetSdk >= android13
			PermissionUtil.requestPermission(sdkInst.getChannel(), activity, jsonObject, "android.permission.POST_NOTIFICATIONS");
		} else {
			toPermissionSetting = true;
			PermissionUtil.goToNotificationSetting(activity);
		}
	}

	/**
	 * Restores the caller's original request JSON through PermissionUtil so the reply answers that
	 * request. The permission is then read again rather than taken from the request.
	 */
	private void handleRequestPermissionResult(JSONObject jsonObject) throws Exception {
		jsonObject = PermissionUtil.getOriJsonInput(jsonObject);
		jsonObject.put("hasNotificationPermission", hasNotificationPermission());
		ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		extendFuncCall(jsonObject);
	}

	/**
	 * Accepts targetActivity only if a class by that name loads. An empty or unloadable name gets
	 * a param error; a valid one is stored statically on MusicBoxService.
	 */
	private void notificationTargetActivity(JSONObject jsonObject) throws Exception {
		String targetActivity = jsonObject.optString("targetActivity");
		if (!TextUtils.isEmpty(targetActivity)) {
			try {
				// The loaded class is discarded; this only tests that the name resolves.
				Class.forName(targetActivity);
			} catch (Exception e) {
				targetActivity = null;
			}
		}
		if (TextUtils.isEmpty(targetActivity)) {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeParamError, "param error, please check targetActivity");
		} else {
			MusicBoxService.targetActivity = targetActivity;
			ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		}
		extendFuncCall(jsonObject);
	}

	//--------------------通知栏权限end---------------------------------------

	//--------------------锁屏权限begin---------------------------------------

	private JSONObject drawOverlaysJson;
	/**
	 * Reports whether the overlay permission needed to show on the lock screen is currently
	 * granted.
	 */
	private void checkDrawOverlaysPermission(JSONObject jsonObject) throws Exception {
		jsonObject.put("hasCanDrawOverlaysPermission", PermissionUtil.checkOverlayLockScreen(activity));

		ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);

		extendFuncCall(jsonObject);
	}

	/**
	 * On Android M and later this opens the overlay settings screen and holds the request;
	 * onActivityResult sends the reply. Below M no settings screen is opened, and the current
	 * state is returned immediately.
	 */
	private void setDrawOverlaysPermission(JSONObject jsonObject) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only one pending request is held. A later call replaces it, and only that later
			// request is answered.
			drawOverlaysJson = jsonObject;
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
			activity.startActivityForResult(intent, MUSIC_BOX_DRAW_OVERLAY_REQ_CODE);
		} else {
			jsonObject.put("hasCanDrawOverlaysPermission", PermissionUtil.checkOverlayLockScreen(activity));
			ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
			extendFuncCall(jsonObject);
		}
	}

	/**
	 * lightBg is updated only when enabling, defaulting to true when omitted. Disabling leaves the
	 * previous lightBg in place.
	 */
	private void setShowLockScreen(JSONObject jsonObject) throws Exception {
		LockScreenControl.showLockScreen = jsonObject.optBoolean("enable");
		if (LockScreenControl.showLockScreen) {
			ScreenLockActivity.lightBg = jsonObject.optBoolean("lightBg", true);
		}

		ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		extendFuncCall(jsonObject);
	}

	/**
	 * resultCode and data are ignored. The permission is read again from the system because the
	 * settings screen does not return it. This runs on the lifecycle caller's thread.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == MUSIC_BOX_DRAW_OVERLAY_REQ_CODE) {
				drawOverlaysJson.put("hasCanDrawOverlaysPermission", PermissionUtil.checkOverlayLockScreen(activity));

				ExtendFuncUtil.injectErrorSuccessInfo(drawOverlaysJson);
				extendFuncCall(drawOverlaysJson);
			}
		} catch (Exception e) {
			MbLog.e2(TAG, "onActivityResult", e);
		}
	}

	//--------------------锁屏权限end---------------------------------------

	private void deinitMusicBox(JSONObject jsonObject) throws Exception {
		// Foreground mode releases and replies through ForegroundHandler, then drops the field so
		// a new init can choose either mode. Background mode clears the items, releases the
		// controller, stops MusicBoxService and empties both caches. playStatus and currentItems
		// are left unchanged.
		MbLog.d(TAG, "deinitMusicBox");
		if (foregroundHandler != null) {
			foregroundHandler.release(jsonObject);
			foregroundHandler = null;
			return;
		} else if (mediaController != null) {
			backgroundPlayItemSize = 0;
			mediaController.clearMediaItems();
			mediaController.release();
			mediaController = null;
			Intent service = new Intent(activity, MusicBoxService.class);
			activity.stopService(service);
			BitmapCache.release();
			CoverColorCache.release();
			ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * In foreground mode the whole JSON is passed on and the control key is not read here.
	 */
	private void musicBoxControl(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.musicBoxControl(jsonObject);
			return;
		}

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
	 * New items replace the list, with a stop first. A missing index reads as 0. An index out of
	 * range pushes a stopped status but still replies success; for example, with 3 items, index 3
	 * is out of range. An empty list plays nothing and replies success.
	 */
	private void play(JSONObject jsonObject) throws Exception {
		MbLog.d(TAG, "play");
		if (foregroundHandler != null) {
			foregroundHandler.play(jsonObject);
			return;
		}

		if (mediaController != null) {
			JSONArray items = jsonObject.optJSONArray("items");
			if (items != null && items.length() > 0) {
				// Stopped before the list is swapped, so the old item is halted before the new
				// media is set.
				mediaController.stop();
				List<MediaItem> mediaItems = MediaItemTransformer.transform(activity, items);
				currentItems = new JSONArray(items.toString());
				mediaController.setMediaItems(mediaItems);
				MediaListChangedListener.update(items);
			}

			int mediaItemCount = mediaController.getMediaItemCount();
			backgroundPlayItemSize = mediaItemCount;
			int index = jsonObject.optInt("index");
			MbLog.d(TAG, "play", "mediaItemCount: ", mediaItemCount);
			MbLog.d(TAG, "play", "index: ", index);
			if (mediaItemCount > 0) {
				if (index < 0 || index >= mediaItemCount) { //index越界
					playStatus = PlayStatus.stopped;//重置状态
					musicBoxCurrentInfo();
				} else {
					mediaController.prepare();
					mediaController.seekTo(index, 0);
					mediaController.play();
					// Set after play() as an interim status; the listener moves it to playing once
					// the player reports READY.
					playStatus = PlayStatus.buffering;
				}
			}
			ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		}
		else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * Needs a non-stopped status and at least one item. If the status is already buffering or
	 * playing, no state change will fire an event, so one is pushed now. From IDLE, for example
	 * after an error, prepare() must run or play() would have nothing loaded.
	 */
	private void resume(JSONObject jsonObject) throws Exception {
		MbLog.d(TAG, "resume");
		if (foregroundHandler != null) {
			foregroundHandler.resume(jsonObject);
			return;
		}

		if (mediaController != null) {
			if (playStatus == PlayStatus.stopped || mediaController.getMediaItemCount() <= 0) {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
			} else {
				if (playStatus == PlayStatus.buffering || playStatus == PlayStatus.playing) {
					//状态不变时主动回调一次当前信息
					musicBoxCurrentInfo();
				}
				if ((mediaController.getPlaybackState() == Player.STATE_IDLE)) {
					mediaController.prepare();
				}
				mediaController.play();
				playStatus = PlayStatus.buffering;
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
			}
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * Same guard as resume. When the status is already paused, pause() fires no change event, so
	 * the current info is pushed directly.
	 */
	private void pause(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.pause(jsonObject);
			return;
		}

		if (mediaController != null) {
			if (playStatus == PlayStatus.stopped || mediaController.getMediaItemCount() <= 0) {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
			} else {
				if (playStatus == PlayStatus.paused) {
					//状态不变时主动回调一次当前信息
					musicBoxCurrentInfo();
				}
				mediaController.pause();
				playStatus = PlayStatus.paused;
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
			}
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * Pushes the current info when the status is already stopped, since no IDLE transition will
	 * follow.
	 */
	private void stop(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.stop(jsonObject);
			return;
		}

		if (mediaController != null) {
			if (playStatus == PlayStatus.stopped) {
				//状态不变时主动回调一次当前信息
				musicBoxCurrentInfo();
			}
			// Must be set before stop(). The IDLE callback pushes an event only when the status is
			// already stopped.
			playStatus = PlayStatus.stopped;
			mediaController.stop();
			ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * list maps to no repeat, loop to repeat all, shuffle to repeat all plus shuffle, and
	 * singleloop to repeat one. An unknown mode leaves the player unchanged and replies with a
	 * param error.
	 */
	private void setMode(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.setMode(jsonObject);
			return;
		}

		if (mediaController != null) {
			boolean exist = true;
			String mode = jsonObject.optString("mode");

			switch (mode) {
				case "list":
					mediaController.setRepeatMode(Player.REPEAT_MODE_OFF);
					break;
				case "loop":
					mediaController.setRepeatMode(Player.REPEAT_MODE_ALL);
					break;
				case "shuffle":
					mediaController.setRepeatMode(Player.REPEAT_MODE_ALL);
					break;
				case "singleloop":
					mediaController.setRepeatMode(Player.REPEAT_MODE_ONE);
					break;
				default:
					exist = false;
					break;
			}

			if (exist) {
				// The shuffle flag follows the mode, so switching from shuffle to any other mode
				// turns it off.
				mediaController.setShuffleModeEnabled("shuffle".equals(mode));
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
				musicBoxCurrentInfo();
			} else {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeParamError, "param error, please check mode");
			}

		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * Steps back in list order, not shuffle order, and wraps at the start. For example, with 4
	 * items at index 0 it seeks to index 3. Index 0 gets past the guard only when the repeat or
	 * shuffle setting makes hasPreviousMediaItem true.
	 */
	private void previous(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.previous(jsonObject);
			return;
		}

		if (mediaController != null) {
			if (playStatus == PlayStatus.stopped || !mediaController.hasPreviousMediaItem()) {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
			} else {
				if ((mediaController.getPlaybackState() == Player.STATE_IDLE)) {
					mediaController.prepare();
				}
				int currentIndex = mediaController.getCurrentMediaItemIndex();
				int mediaItemCount = mediaController.getMediaItemCount();
				if (currentIndex == 0 && mediaItemCount > 0) {
					mediaController.seekTo(mediaItemCount - 1, 0);
				} else if (currentIndex > 0) {
					mediaController.seekTo(currentIndex - 1, 0);
				} else {
					mediaController.seekToPrevious();
				}
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
			}
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * Unlike previous, seekToNext follows the player's own repeat and shuffle order.
	 */
	private void next(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.next(jsonObject);
			return;
		}

		if (mediaController != null) {
			if (playStatus == PlayStatus.stopped || !mediaController.hasNextMediaItem()) {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
			} else {
				if ((mediaController.getPlaybackState() == Player.STATE_IDLE)) {
					mediaController.prepare();
				}
				mediaController.seekToNext();
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
			}
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * time is in seconds and is clamped at 0; for example, 12.5 becomes 12500 ms. An IDLE player
	 * has nothing prepared, so it gets the no-playing-item error.
	 */
	private void seek(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.seek(jsonObject);
			return;
		}

		if (mediaController != null) {
			if (playStatus == PlayStatus.stopped || mediaController.getMediaItemCount() <= 0) {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
			} else if (mediaController.getPlaybackState() == Player.STATE_IDLE) {
				ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeNoPlayingItem, "no playing item");
			} else {
				// A missing time reads as NaN, which fails the < 0 test, and casting NaN to long
				// gives 0, so the seek goes to the start.
				double time = jsonObject.optDouble("time");
				if (time < 0) {
					time = .0;
				}
				long seekMs = (long) (time * 1000);
				mediaController.seekTo(seekMs);
				ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
			}
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable, "music box not available");
		}
		extendFuncCall(jsonObject);
	}

	private void handleMusicBoxCurrentInfo(JSONObject jsonObject) throws Exception {
		if (foregroundHandler != null) {
			foregroundHandler.musicBoxCurrentInfo(jsonObject);
		} else {
			musicBoxCurrentInfo(jsonObject);
		}
	}

	/**
	 * Builds a fresh request for status pushes from listeners and commands. Any exception is only
	 * logged, so callers never fail because of it.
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

	/**
	 * With no controller, the reply is an unavailable error. With an empty list it reports just a
	 * stopped status. Otherwise it reports the corrected status and, unless stopped, the current
	 * item's fields plus timing.
	 */
	private void musicBoxCurrentInfo(JSONObject jsonObject) throws Exception {
		if (playStatus == null) {
			return;
		}
		if (mediaController != null) {
			int mediaItemCount = mediaController.getMediaItemCount();
			if (mediaItemCount <= 0) {
				jsonObject.put("status", PlayStatus.stopped);
			} else {
				int currentIndex = mediaController.getCurrentMediaItemIndex();
				MbLog.d(TAG, "musicBoxCurrentInfo", "currentMediaItemIndex: ", currentIndex);
				// Assumes currentItems is in step with the controller's list, since the
				// controller's index is used to look it up.
				JSONObject currentItem = currentItems.getJSONObject(currentIndex);
				int playbackState = mediaController.getPlaybackState();
				MbLog.d(TAG, "musicBoxCurrentInfo", "playbackState: ", playbackState);
				// The status is corrected against the live player at read time, so a stale stored
				// status is repaired before it is sent.
				if (mediaController.isPlaying()) {
					playStatus = PlayStatus.playing;
				} else {
					if (playbackState == Player.STATE_BUFFERING) {
						playStatus = PlayStatus.buffering;
					}
				}
				jsonObject.put("status", playStatus);

				if (playStatus != PlayStatus.stopped) {
					// The item's own keys are copied over any key of the same name in the request.
					Iterator<String> iterator = currentItem.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						jsonObject.putOpt(key, currentItem.opt(key));
					}
					long duration;
					// A duration in seconds, from the item or the request, takes priority over the
					// player's. A negative player duration is reported as 0. For example, 215.5
					// becomes 215500 ms for formatting.
					if (jsonObject.has("duration")) {
						duration = (long) (jsonObject.optDouble("duration") * 1000);
					} else {
						duration = mediaController.getDuration();
						if (duration < 0) {
							duration = 0;
						}
						jsonObject.put("duration", duration / 1000D);
					}

					// rate is the current playback speed multiplier.
					jsonObject.put("rate", mediaController.getPlaybackParameters().speed);

					jsonObject.put("durationFormat", format(duration));

					// The position is read in milliseconds and sent in seconds, with a formatted
					// copy alongside.
					long time = mediaController.getCurrentPosition();
					jsonObject.put("time", time / 1000D);

					jsonObject.put("timeFormat", format(time));
				}

				// A failed status still carries the item fields gathered above, but with
				// errorCodePlayFailed instead of success.
				if (playStatus == PlayStatus.failed) {
					ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodePlayFailed, "failed to play");
				} else {
					ExtendFuncUtil.injectErrorSuccessInfo(jsonObject);
				}
			}
		} else {
			ExtendFuncUtil.injectErrorInfo(jsonObject, ExtendFuncCallbackCodeMsg.errorCodeMusicBoxNotAvailable,
					"music box not available");
		}
		extendFuncCall(jsonObject);
	}

	/**
	 * Milliseconds are truncated to whole seconds before formatting, so 59999 ms shows as 59
	 * seconds. A negative input is treated as 0.
	 */
	private String format(long ms) {
		if (ms < 0) {
			ms = 0;
		}
		return DateUtils.formatElapsedTime(ms / 1000);
	}

	//---------------------------------begin--ForegroundMusicBox-------------------------------------
	private ForegroundHandler foregroundHandler;
	//---------------------------------end----ForegroundMusicBox-------------------------------------

	private void extendFuncCall(JSONObject jsonObject) {
		// Every reply and status push passes through here, from the worker thread, the controller
		// callback thread or a lifecycle caller. It adds the platform key, and any failure is only
		// logged.
		try {
			jsonObject.put("platform", "android");
			sdkInst.extendFuncCall(jsonObject.toString());
		} catch (Exception e) {
			MbLog.e2(TAG, "extendFuncCall", e);
		}
	}
}
