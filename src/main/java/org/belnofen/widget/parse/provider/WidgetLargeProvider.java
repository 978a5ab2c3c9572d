/*
 * Provider for the large widget size, with a static empty layout and a reported width of 329 and
 * height of 345.
 */
package org.belnofen.widget.parse.provider;

import org.belnofen.widget.parse.R;

public class WidgetLargeProvider extends BaseProvider{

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
        return R.layout.widget_large_empty;
    }

    @Override
    public int getHeight() {
        return 345;
    }

    @Override
    public String getUXWidgetId() {
        // Both file paths derive from this id: "default_large_widget.json" and
        // "default_large_widget_setting.json".
        return "default_large_widget";
    }

    @Override
    public String getUXWidgetSize() {
        return "large";
    }

    @Override
    public int getWidth() {
        return 329;
    }
}
