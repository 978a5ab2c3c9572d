/*
 * Request parameters for sending widget data. They combine the base fields, a request type
 * defaulting to "put_data", and a widgetInfo JSON payload that toJSON nests under its own key.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class PutDataParam extends BaseRequestParam {

  private String request = "put_data";
  /**
   * Null unless set by the full constructor, setParam or setWidgetInfo; toJSON then writes a
   * widgetInfo key with a null value.
   */
  private JSONObject widgetInfo;

  public PutDataParam(String gameId, String token, String orderId) {
    super(gameId, token, orderId);
  }

  public PutDataParam(String gameId, String token, String orderId, String server, String roleId,
      String widgetId, String widgetSize, String platform, String request,
      JSONObject widgetInfo) {
    super(gameId, token, orderId, server, roleId, widgetId, widgetSize, platform);
    this.request = request;
    this.widgetInfo = widgetInfo;
  }

  /**
   * Like the fetch variant's setParam, but also sets the payload in the same call.
   */
  public void setParam(String server, String roleId, String widgetId, String widgetSize,
      JSONObject widgetInfo) {
    this.server = server;
    this.roleId = roleId;
    this.widgetId = widgetId;
    this.widgetSize = widgetSize;
    this.widgetInfo = widgetInfo;
  }

  public String getRequest() {
    return request;
  }

  public void setRequest(String request) {
    this.request = request;
  }

  public JSONObject getWidgetInfo() {
    return widgetInfo;
  }

  public void setWidgetInfo(JSONObject widgetInfo) {
    this.widgetInfo = widgetInfo;
  }

  @Override
  public JSONObject toJSON() {
    JSONObject json = super.toJSON();
    json.put("request", request);
    // The payload is put as one nested value rather than merged, so its keys stay under
    // "widgetInfo" and cannot clash with base keys.
    json.put("widgetInfo", widgetInfo);
    return json;
  }
}
