/*
 * A static registry that remembers the latest media list JSON and pushes it to every listener, and
 * new listeners get the current value as soon as they register. All access is synchronized on the
 * listener list, so callbacks run on the caller's thread while that lock is held.
 */
package com.netease.ntunisdk.musicbox;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class MediaListChangedListener {

    private static final List<IListChanged> list = new LinkedList<>();
    private static JSONArray lastJsonArray;

    public static void update(JSONArray jsonArray) {
        synchronized (list) {
            MediaListChangedListener.lastJsonArray = jsonArray;
            for (IListChanged change : list) {
                change.onListChanged(jsonArray);
            }
        }
    }

    public static void register(IListChanged iListChanged) {
        synchronized (list) {
            // Replays lastJsonArray first, which is null if update has never been called.
            iListChanged.onListChanged(lastJsonArray);
            list.add(iListChanged);
        }
    }

    public static void unregister(IListChanged iListChanged) {
        synchronized (list) {
            list.remove(iListChanged);
        }
    }

    public static void release() {
        synchronized (list) {
            list.clear();
        }
    }

    public interface IListChanged {
        void onListChanged(JSONArray jsonArray);
    }
}
