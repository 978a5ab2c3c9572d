/*
 * Provider for the small widget size, with a static empty layout and a reported width and height
 * of 155 each.
 */
package org.belnofen.widget.parse.provider;

import org.belnofen.widget.parse.R;

public class WidgetSmallProvider extends BaseProvider{

    @Override
    public String getFigmaFilePath() {
        return getUXWidgetId() + ".json";
    }

    @Override
    public String getConfigFilePath() {
        return getUXWidgetId() + "_setting.json";
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.widget_small_empty;
    }

    @Override
    public int getHeight() {
        return 155;
    }

    @Override
    public String getUXWidgetId() {
        // Both file paths derive from this id: "default_small_widget.json" and
        // "default_small_widget_setting.json".
        return "default_small_widget";
    }

    @Override
    public String getUXWidgetSize() {
        return "small";
    }

    @Override
    public int getWidth() {
        return 155;
    }
}
