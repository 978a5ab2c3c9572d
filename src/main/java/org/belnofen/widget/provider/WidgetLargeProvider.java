package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * The generic large widget (manifest meta-data appId "widget_", size "large"): it shows the app id
 * cached when it was pinned, and the asset widget_large.json while the server has given no view.
 */
public class WidgetLargeProvider extends BaseProvider {

    @Override
    public String getSize() {
        return "large";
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
