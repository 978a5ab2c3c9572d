package org.belnofen.widget.callback;

/**
 * The vision widget library's name for the click callback that both widget libraries share:
 * onClick(context, appId, size, click, extra) with the clicked element's widgetExtra.
 */
public abstract class BaseOnWidgetClickCallback extends org.belnofen.widget.parse.handler.BaseOnWidgetClickCallback {
}
