/*
 * Renders home-screen widgets from a JSON layout description, leaving size, widget id, file paths
 * and a static fallback layout to subclasses. onUpdate calls update, which looks up role info.
 * Without it, the unbound placeholder is drawn at once; with it, layout info is fetched on a
 * background task and rendered when it returns. updateAppWidget resolves widget ids and tries a
 * full build, then the layout's "empty" section, then the subclass's static layout. It pushes the
 * result and records the update. Below Android 12 the component disables itself.
 */
package org.belnofen.widget.parse.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.api.ApiUtil;
import org.belnofen.widget.parse.handler.WidgetUtil;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.WidgetUpdateInfo;
import org.belnofen.widget.parse.provider.parser.StateParser;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.util.AssetHolder;
import org.belnofen.widget.parse.util.LogUtil;

public abstract class BaseProvider extends AppWidgetProvider implements UXProvider {

  @Override
  public WidgetUpdateInfo getLayoutInfo(Context context, WidgetRoleInfo roleInfo) {
    return ApiUtil.getLayoutInfo(context, roleInfo, getUXWidgetId(), getUXWidgetSize());
  }

  @Override
  public RemoteViews buildRemoteViews(Context context,
      AppWidgetManager appWidgetManager,
      WidgetUpdateInfo widgetUpdateInfo) {
    // Below Android 12 (API S) nothing is built; a null return sends updateAppWidget to its
    // fallbacks.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      Log.i("[UXWidget]", "Android版本过低:" + Build.VERSION.SDK_INT);
      return null;
    }
    if (widgetUpdateInfo == null) {
      Log.i("[UXWidget]", "获取widgetUpdateInfo失败");
      return null;
    }
    RemoteViews views;
    // Only "small", "medium" and "large" are accepted. The size also picks the root id further
    // down, which must belong to this outer layout.
    if ("small".equals(getUXWidgetSize())) {
      views = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
    } else if ("medium".equals(getUXWidgetSize())) {
      views = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
    } else if ("large".equals(getUXWidgetSize())) {
      views = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
    } else {
      Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
      return null;
    }

    // The layout description is looked up by the subclass's file path; without it no elements can
    // be built.
    JSONObject layoutConfig = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
    if (layoutConfig == null) {
      Log.i("[UXWidget]", "没有找到对应布局文件" + getFigmaFilePath());
      return null;
    }

    JSONObject settingConfig = AssetHolder.getConfigJSON(context);
    JSONArray layoutArray;
    // Example: an unbound small widget whose layout has "unbind": {"small": [...]} renders that
    // array. If the layout has no "unbind" key, it renders the top-level "small" array even though
    // unbound.
    if (widgetUpdateInfo.isUnBind() && layoutConfig.containsKey("unbind")) {
      JSONObject unbindObject = layoutConfig.getJSONObject("unbind");
      layoutArray = unbindObject.getJSONArray(getUXWidgetSize());
    } else {
      layoutArray = layoutConfig.getJSONArray(getUXWidgetSize());
    }

    // Every parsed element goes into one relative container, cleared first, which is then placed
    // inside the sized root.
    RemoteViews allElementLayout = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
    allElementLayout.removeAllViews(R.id.one_layout_relative);
    for (int i = 0; i < layoutArray.size(); i++) {
      try {
        JSONObject layoutItem = layoutArray.getJSONObject(i);
        String layoutType = layoutItem.getString("type");
        // A type with no matching parser gives null and that element is skipped without logging.
        BaseParser parser = BaseParser.getParser(context, layoutType, this);
        if (parser != null) {
          DataMerge dataMerge = new DataMerge(layoutItem, settingConfig,
              widgetUpdateInfo.getData());
          // A StateParser adds its own views into the container it is given by id instead of
          // returning a single view.
          if (parser instanceof StateParser) {
            ((StateParser) parser).initState(context, dataMerge, allElementLayout, R.id.one_layout_relative);
          } else {
            allElementLayout.addView(R.id.one_layout_relative, parser.parse(context, dataMerge).remoteView());
          }
        }
      } catch (Exception e) {
        Log.e("[UXWidget]", "解析UI对象失败:" + LogUtil.errorMsg(e));
        e.printStackTrace();
      }
    }
    // The root id must match the outer layout inflated above, e.g. widget_small_layout pairs with
    // widget_small_root.
    int layoutId = 0;
    if ("small".equals(getUXWidgetSize())) {
      layoutId = R.id.widget_small_root;
    } else if ("medium".equals(getUXWidgetSize())) {
      layoutId = R.id.widget_medium_root;
    } else if ("large".equals(getUXWidgetSize())) {
      layoutId = R.id.widget_large_root;
    } else {
      Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
      return null;
    }
    // After clearing, the built container is the root's only child.
    views.removeAllViews(layoutId);
    views.addView(layoutId, allElementLayout);
    return views;
  }

  /**
   * Builds a placeholder from the layout file's "empty" section. It ignores any update info and
   * returns null when that section is missing, which lets updateAppWidget fall back to
   * getEmptyLayout.
   */
  public RemoteViews buildEmptyRemoteViews(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      Log.i("[UXWidget]", "Android版本过低:" + Build.VERSION.SDK_INT);
      return null;
    }
    RemoteViews views;
    if ("small".equals(getUXWidgetSize())) {
      views = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
    } else if ("medium".equals(getUXWidgetSize())) {
      views = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
    } else if ("large".equals(getUXWidgetSize())) {
      views = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
    } else {
      Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
      return null;
    }

    JSONObject layoutConfig = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
    if (layoutConfig == null) {
      Log.i("[UXWidget]", "没有找到对应布局文件" + getFigmaFilePath());
      return null;
    }

    JSONObject settingConfig = AssetHolder.getConfigJSON(context);
    JSONArray layoutArray;
    if (layoutConfig.containsKey("empty")) {
      JSONObject emptyObject = layoutConfig.getJSONObject("empty");
      layoutArray = emptyObject.getJSONArray(getUXWidgetSize());
    } else {
      return null;
    }

    RemoteViews allElementLayout = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
    allElementLayout.removeAllViews(R.id.one_layout_relative);
    for (int i = 0; i < layoutArray.size(); i++) {
      try {
        JSONObject layoutItem = layoutArray.getJSONObject(i);
        String layoutType = layoutItem.getString("type");
        BaseParser parser = BaseParser.getParser(context, layoutType, this);
        if (parser != null) {
          // With null data, elements can draw only on their layout item and the settings.
          DataMerge dataMerge = new DataMerge(layoutItem, settingConfig, null);
          if(parser instanceof StateParser){
              ((StateParser) parser).initState(context,dataMerge,allElementLayout,R.id.one_layout_relative);
          }else {
              allElementLayout.addView(R.id.one_layout_relative, parser.parse(context, dataMerge).remoteView());
          }
        }
      } catch (Exception e) {
        Log.e("[UXWidget]", "解析UI对象失败:" + LogUtil.errorMsg(e));
        e.printStackTrace();
      }
    }
    int layoutId = 0;
    if ("small".equals(getUXWidgetSize())) {
      layoutId = R.id.widget_small_root;
    } else if ("medium".equals(getUXWidgetSize())) {
      layoutId = R.id.widget_medium_root;
    } else if ("large".equals(getUXWidgetSize())) {
      layoutId = R.id.widget_large_root;
    } else {
      Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
      return null;
    }
    views.removeAllViews(layoutId);
    views.addView(layoutId, allElementLayout);
    return views;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Below Android 12 the provider disables its own component without killing the app and skips
    // dispatch, so onUpdate and the other callbacks never run there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      ComponentName componentName = new ComponentName(context, getClass());
      context.getPackageManager().setComponentEnabledSetting(componentName,
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      return;
    }
    super.onReceive(context, intent);
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
  }

  @Override
  public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
    super.onRestored(context, oldWidgetIds, newWidgetIds);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    // Each system update request goes through update, which decides between the placeholder and a
    // fetch.
    update(context, appWidgetManager, appWidgetIds);
  }

  @Override
  public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Without role info there is nothing to fetch, so the default WidgetUpdateInfo (unbound, empty
    // data) is rendered synchronously.
    WidgetRoleInfo widgetRoleInfo = WidgetUtil.getRoleInfo(context);
    if (widgetRoleInfo == null) {
      Log.i("[UXWidget]", "update: empty widgetRoleInfo");
      updateAppWidget(context, appWidgetManager, appWidgetIds, new WidgetUpdateInfo());
      return;
    } else {
      Log.i("[UXWidget]", "update: WidgetRoleInfo" + JSONObject.toJSONString(widgetRoleInfo));
    }
    // getLayoutInfo runs off the main thread in doInBackground. onPostExecute runs on the main
    // thread and renders the result, which may be null. The argument passed to execute is never
    // read.
    new AsyncTask<Integer, Integer, WidgetUpdateInfo>() {
      @Override
      protected WidgetUpdateInfo doInBackground(Integer... integers) {
        return getLayoutInfo(context, widgetRoleInfo);
      }

      @Override
      protected void onPostExecute(WidgetUpdateInfo widgetUpdateInfo) {
        updateAppWidget(context, appWidgetManager, appWidgetIds, widgetUpdateInfo);
      }
    }.execute(0);


  }

  private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds, WidgetUpdateInfo widgetUpdateInfo) {
    // Null or empty ids mean every placed instance of this provider class; with none placed,
    // nothing is pushed or recorded.
    if (appWidgetIds == null || appWidgetIds.length == 0) {
      appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
      if (appWidgetIds == null || appWidgetIds.length == 0) {
        return;
      }
    }
    Log.i("[UXWidget]", "updateAppWidget:" + getUXWidgetId());
    // Fallback order: the full build, then the "empty" section, then the subclass's static empty
    // layout, so a view is always pushed.
    RemoteViews rv = buildRemoteViews(context, appWidgetManager, widgetUpdateInfo);
    if (rv == null) {
      Log.i("[UXWidget]", "empty layout");
      rv = buildEmptyRemoteViews(context);
      if (rv == null) {
        Log.i("[UXWidget]", "default empty layout");
        rv = new RemoteViews(context.getPackageName(), getEmptyLayout());
      }
    }
    Log.i("[UXWidget]", "updateAppWidget:" + JSONObject.toJSONString(appWidgetIds));
    appWidgetManager.updateAppWidget(appWidgetIds, rv);
    // Reached only after a push, so the early return above skips recording.
    WidgetUtil.recordWidgetUpdate(context, this);
  }

  /**
   * Defaults to null; each size subclass overrides it with a per-widget settings file name.
   */
  @Override
  public String getConfigFilePath() {
    return null;
  }

}
