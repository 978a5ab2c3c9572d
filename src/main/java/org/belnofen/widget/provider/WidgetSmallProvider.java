package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * The generic small widget (manifest meta-data appId "widget_", size "small"): it shows the app id
 * cached when it was pinned, and the asset widget_small.json while the server has given no view.
 */
public class WidgetSmallProvider extends BaseProvider {

    @Override
    public String getSize() {
        return "small";
    }

    @Override
    public String getFigmaFilePath() {
        return "widget_" + getSize() + ".json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.vision_widget_default;
    }
}
