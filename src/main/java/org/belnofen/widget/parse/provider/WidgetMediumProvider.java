/*
 * Provider for the medium widget size, with a static empty layout and a reported width of 329 and
 * height of 155.
 */
package org.belnofen.widget.parse.provider;

import org.belnofen.widget.parse.R;

public class WidgetMediumProvider extends BaseProvider{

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
        return R.layout.widget_medium_empty;
    }

    @Override
    public int getHeight() {
        return 155;
    }

    @Override
    public String getUXWidgetId() {
        // Both file paths derive from this id: "default_medium_widget.json" and
        // "default_medium_widget_setting.json".
        return "default_medium_widget";
    }

    @Override
    public String getUXWidgetSize() {
        return "medium";
    }

    @Override
    public int getWidth() {
        return 329;
    }
}
