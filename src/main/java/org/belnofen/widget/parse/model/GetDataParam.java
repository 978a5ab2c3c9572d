/*
 * Request parameters for fetching widget data: the base fields plus a request type that defaults
 * to "get_data", which toJSON emits alongside the base keys.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class GetDataParam extends BaseRequestParam {

  private String request = "get_data";

  public GetDataParam(String gameId, String token, String orderId) {
    super(gameId, token, orderId);
  }

  public GetDataParam(String gameId, String token, String orderId, String server, String roleId,
      String widgetId, String widgetSize, String platform, String request) {
    super(gameId, token, orderId, server, roleId, widgetId, widgetSize, platform);
    this.request = request;
  }

  /**
   * Fills the four per-widget fields the short constructor leaves null and keeps gameId, token,
   * orderId and platform as they were.
   */
  public void setParam(String server, String roleId, String widgetId, String widgetSize) {
    this.server = server;
    this.roleId = roleId;
    this.widgetId = widgetId;
    this.widgetSize = widgetSize;
  }

  public String getRequest() {
    return request;
  }

  public void setRequest(String request) {
    this.request = request;
  }

  @Override
  public JSONObject toJSON() {
    // A default instance yields the eight base keys plus request "get_data".
    JSONObject json = super.toJSON();
    json.put("request", request);
    return json;
  }
}
