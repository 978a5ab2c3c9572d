package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * The generic medium widget (manifest meta-data appId "widget_", size "medium"): it shows the app id
 * cached when it was pinned, and the asset widget_medium.json while the server has given no view.
 */
public class WidgetMediumProvider extends BaseProvider {

    @Override
    public String getSize() {
        return "medium";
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
