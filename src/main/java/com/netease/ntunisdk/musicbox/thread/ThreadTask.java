/*
 * Base for background jobs: run() calls doInBackground on whatever thread executes it, then posts
 * the outcome callbacks to a Handler, which is the main looper unless another is given. One atomic
 * state moves from NEW to a single end state, and that state decides which callbacks fire. A task
 * therefore runs at most once, and a cancel() that wins the race suppresses onSuccess and
 * onFailure.
 */
package com.netease.ntunisdk.musicbox.thread;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.musicbox.utils.MbLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Props <font color="purple">子线程base任务</font>
 */
public abstract class ThreadTask<T> implements Runnable {

    private static final String TAG = ThreadTask.class.getSimpleName();

    /**
     * cancel() tests state > RUNNING, so every end state must stay numbered above RUNNING.
     */
    private final int NEW = 0, RUNNING = 1, EXCEPTION = 2, COMPLETED = 3, CANCELED = 4, INTERRUPTED = 5;
    private final AtomicInteger state = new AtomicInteger(NEW);

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Handler handler;

    private Thread thread;

    public ThreadTask() {
        handler = uiHandler;
    }

    public ThreadTask(Handler h) {
        if (h == null) {
            handler = uiHandler;
        } else {
            handler = h;
        }
    }

    @Override
    public void run() {
        // A second run of the same instance, or a run after cancel(), returns here and does
        // nothing.
        if (!state.compareAndSet(NEW, RUNNING)) {
            return;
        }
        thread = Thread.currentThread();
        try {
            final T result = doInBackground();

            // This fails when cancel() set CANCELED while doInBackground was working; the result
            // is then dropped and only cancel's callbacks fire.
            if (!state.compareAndSet(RUNNING, COMPLETED)) {
                return;
            }
            handler.post(() -> {
                onSuccess(result);
                onDone();
            });
        } catch (InterruptedException e) {
            MbLog.e2(TAG, "run", e);
            // Only CANCELED moves to INTERRUPTED here, and no callback is posted because cancel()
            // already posted onCancel and onDone.
            state.compareAndSet(CANCELED, INTERRUPTED);
        } catch (Exception e) {
            MbLog.e2(TAG, "run", e);
            if (!state.compareAndSet(RUNNING, EXCEPTION)) {
                return;
            }
            handler.post(() -> {
                onFailure(e);
                onDone();
            });
        }
    }

    public abstract T doInBackground() throws Exception;

    public void onResult(T result) {

    }

    public void onSuccess(T result) {
        onResult(result);
    }

    public void onFailure(Exception e) {
        onResult(null);
    }

    public void onCancel() {
    }

    public void onDone() {
    }

    public void cancel() {
        synchronized (state) {
            if (state.get() > RUNNING) { // Do nothing when task is done.
                return;
            } else if (!state.compareAndSet(NEW, CANCELED) && !state.compareAndSet(RUNNING, CANCELED)) {
                return; // run() finished in the meantime
            }
        }

        // thread is set only once run() has started, so a task cancelled while still queued is not
        // interrupted; its later run() sees CANCELED and exits.
        if (thread != null) {
            thread.interrupt();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                onCancel();
                onDone();
            }
        });
    }
}
