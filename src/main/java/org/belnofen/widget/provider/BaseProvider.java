/*
 * Base AppWidgetProvider that draws a widget from a JSON view description. update starts one
 * AsyncTask per widget id: in the background it fetches the view JSON through getView and scans
 * its images with ImgManage, then on the main thread updateAppWidget checks that the id still
 * belongs to this provider and calls buildRemoteViews. That method picks an outer layout by size,
 * takes its design frame, scales it to the widget's reported bounds and fills a container by
 * running a parser per layout element. Width and height fields are shared state written on every
 * build. Below Android S the provider disables itself instead of handling broadcasts.
 */
package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.parser.BaseParser;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ImgManage;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.AssetHolder;
import org.belnofen.widget.util.LangUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.ScreenUtil;
import org.belnofen.widget.util.ViewUtil;

public abstract class BaseProvider extends AppWidgetProvider implements Provider {
    /**
     * Design-frame size of the view being built; buildRemoteViews overwrites both on each call, so
     * with several ids they hold the values of the latest build.
     */
    private int width;
    private int height;

    public BaseProvider() {
    }

    /**
     * Kept as a field so the anonymous AsyncTask in update can hand the provider to ImgManage,
     * since this inside the task refers to the task.
     */
    protected BaseProvider mProvider = this;

    @Override
    public String getFigmaFilePath() {
        // Layout asset name follows the app id, e.g. app id "clock" reads asset "clock.json".
        return getAppId() + ".json";
    }

    @Override
    public JSONObject getView(Context context, int appWidgetId) {
        return ViewUtil.getView(context, appWidgetId, getAppId(), getSize(), getClass().getName());
    }

    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        // setViewLayoutWidth and setViewLayoutHeight used below need API 31; a null return makes
        // updateAppWidget show getDefaultLayout instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i("[widget_sdk]", "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        }

        RemoteViews widgetRemoteViews;
        // The size string selects the outer layout; any value other than small, medium or large
        // gives null and hence the default layout.
        if ("small".equals(getSize())) {
            widgetRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getSize())) {
            widgetRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getSize())) {
            widgetRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i("[widget_sdk]", "不正确的size:" + getSize());
            return null;
        }

        JSONObject figmaJsonObject = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
        if (figmaJsonObject == null) {
            Log.i("[widget_sdk]", "没有找到对应布局文件" + getFigmaFilePath());
            return null;
        }

        // The asset layout is used only when the ViewData has no view; a view already fetched in
        // update is kept and its image scan reused.
        if (viewData.getView() == null || viewData.getView().isEmpty()) {
            // 解析UI对象：当前语言不存在时使用默认语言
            JSONObject currentLanguagePack;
            String currentLanguage = LangUtil.getLang(context);
            if (figmaJsonObject.containsKey(currentLanguage)) {
                currentLanguagePack = figmaJsonObject.getJSONObject(currentLanguage);
            } else {
                currentLanguagePack = figmaJsonObject.getJSONObject(figmaJsonObject.getString("defaultLanguage"));
            }

            JSONObject currentViewJson = currentLanguagePack.getJSONObject("view");
            if (currentViewJson == null) {
                Log.i("[widget_sdk]", "布局文件view为空");
                return null;
            }
            ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
            // The same two options, max height and min width, are read again below to compute the
            // scale, so images and layout are sized against identical bounds.
            imgManage.scanImg(currentViewJson, appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT), appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));

            viewData.setView(currentViewJson);
            viewData.setImgManage(imgManage);
        }

        // The frame's width and height are stored in the fields and read back through getWidth and
        // getHeight for the scale and container size.
        JSONObject frame = viewData.getView().getJSONObject("frame");
        setWidth(frame.getInteger("width"));
        setHeight(frame.getInteger("height"));

        int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        float scale = ScreenUtil.getScale(getWidth(), getHeight(), minWidth, maxHeight);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        remoteViews.removeAllViews(R.id.one_layout_relative);
        // The container is the design size times the scale in dp, e.g. a width of 160 with scale
        // 1.5 becomes 240 dp.
        remoteViews.setViewLayoutWidth(R.id.one_layout_relative, getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        remoteViews.setViewLayoutHeight(R.id.one_layout_relative, getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);
        JSONArray layoutArray = viewData.getView().getJSONArray("layout");
        // Each top-level element gets its own try, so one that fails to parse is logged and
        // skipped while the rest still render.
        for (int i = 0; i < layoutArray.size(); i++) {
            try {
                JSONObject thisObject = layoutArray.getJSONObject(i);
                addLayout(context, appWidgetId, thisObject, viewData, scale, remoteViews);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "解析UI对象失败:" + LogUtil.errorMsg(e));
            }
        }

        // 设置widget对象
        int rootId;
        // The root id has to belong to the outer layout picked at the start, so the same size test
        // is repeated here.
        if ("small".equals(getSize())) {
            rootId = R.id.widget_small_root;
        } else if ("medium".equals(getSize())) {
            rootId = R.id.widget_medium_root;
        } else if ("large".equals(getSize())) {
            rootId = R.id.widget_large_root;
        } else {
            Log.i("[widget_sdk]", "不正确的size:" + getSize());
            return null;
        }
        // Clearing the root first keeps a rebuilt view from being added beside the previous one.
        widgetRemoteViews.removeAllViews(rootId);
        widgetRemoteViews.addView(rootId, remoteViews);

        return widgetRemoteViews;
    }

    /**
     * Picks a parser by the element's eId and adds its view; children are visited only after their
     * parent produced a view, and all are added flat to the same container, depth first. An
     * exception in a child is not caught here, so it ends the whole top-level element in the loop
     * of buildRemoteViews.
     */
    private void addLayout(Context context, int appWidgetId, JSONObject layoutObject, ViewData viewData, float scale, RemoteViews remoteViews) {

        BaseParser baseParser = BaseParser.getParser(
                context,
                appWidgetId,
                layoutObject.getString("eId"),
                viewData,
                scale,
                this
        );
        if (baseParser != null) {
            MyView myView = baseParser.parse(context, viewData);
            if (myView != null && myView.remoteView() != null) {
                remoteViews.addView(R.id.one_layout_relative, myView.remoteView());
                JSONArray childArray = layoutObject.getJSONArray("children");
                if (childArray != null && !childArray.isEmpty()) {
                    for (int i = 0; i < childArray.size(); i++) {
                        addLayout(context, appWidgetId, childArray.getJSONObject(i), viewData, scale, remoteViews);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // On older releases the provider switches its own component off, with DONT_KILL_APP so the
        // process keeps running, and the broadcast is not passed to super, so no update callbacks
        // run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ComponentName thisWidget = new ComponentName(context, this.getClass());
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(thisWidget, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            super.onReceive(context, intent);
        }
    }


    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIdArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIdArray);
        update(context, appWidgetManager, appWidgetIdArray);
    }

    @Override
    public void update(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIdArray) {
        // The loop variable is copied into appWidgetId so each task captures its own id.
        for (int i = 0; i < appWidgetIdArray.length; i++) {
            int appWidgetId = appWidgetIdArray[i];
            AsyncTask<Integer, Integer, ViewData> task = new AsyncTask<Integer, Integer, ViewData>() {
                @Override
                protected ViewData doInBackground(Integer... params) {
                    try {
                        // Fetching the view and scanning images run off the main thread; any
                        // exception yields null, which updateAppWidget ignores, leaving the widget
                        // unchanged.
                        JSONObject viewObject = getView(context, appWidgetId);
                        ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
                        imgManage.scanImg(viewObject, appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT), appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
                        return new ViewData(viewObject, imgManage);
                    } catch (Exception e) {
                        Log.e("[widget_sdk]", "get ViewData failed:" + appWidgetId + " " + LogUtil.errorMsg(e));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ViewData viewData) {
                    try {
                        // onPostExecute runs on the main thread, where the RemoteViews are built
                        // and pushed.
                        updateAppWidget(context, appWidgetManager, appWidgetId, viewData);
                    } catch (Exception e) {
                        Log.e("[widget_sdk]", "update appWidgetId failed:" + appWidgetId + " " + LogUtil.errorMsg(e));
                    }
                }
            };
            task.execute(0);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        if (viewData == null) {
            return;
        }
        // The id is checked against this provider's current ids because the widget may have been
        // removed while the task ran; an unknown id is only logged.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        if (appWidgetIds != null && appWidgetIds.length != 0) {

            for (int id : appWidgetIds) {
                if (id == appWidgetId) {
                    Log.i("[widget_sdk]", "update appWidgetId:" + appWidgetId);
                    RemoteViews remoteViews = buildRemoteViews(context, appWidgetManager, appWidgetId, viewData);
                    if (remoteViews == null) {
                        Log.i("[widget_sdk]", "default layout");
                        remoteViews = new RemoteViews(context.getPackageName(), getDefaultLayout());
                    }
                    // Only this one id is updated, even when the provider has several placed
                    // widgets.
                    appWidgetManager.updateAppWidget(new int[]{appWidgetId}, remoteViews);
                    return;
                }
            }
            Log.i("[widget_sdk]", "appWidgetId does not exist:" + appWidgetId);
        }
    }

    @Override
    public String getAppId() {
        // Default app id; subclasses override it, since it names both the layout asset and the
        // view fetched in getView.
        return "";
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }
}
