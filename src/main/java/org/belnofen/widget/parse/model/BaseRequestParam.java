/*
 * Holds the identifying fields shared by widget data requests and turns them into a fastjson
 * object. Subclasses add a request-type field on top of the eight keys that toJSON writes. They
 * can also fill the per-widget fields after construction.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class BaseRequestParam {
  protected String gameId;
  protected String token;
  protected String orderId;
  protected String server;
  protected String roleId;
  protected String widgetId;
  protected String widgetSize;
  /**
   * This default holds only for the three-argument constructor; the full constructor overwrites
   * it, even with null.
   */
  protected String platform = "android";

  /**
   * Leaves server, roleId, widgetId and widgetSize null until setters or a subclass setParam fill
   * them.
   */
  public BaseRequestParam(String gameId, String token, String orderId) {
    this.gameId = gameId;
    this.token = token;
    this.orderId = orderId;
  }

  public BaseRequestParam(String gameId, String token, String orderId, String server, String roleId,
      String widgetId, String widgetSize, String platform) {
    this.gameId = gameId;
    this.token = token;
    this.orderId = orderId;
    this.server = server;
    this.roleId = roleId;
    this.widgetId = widgetId;
    this.widgetSize = widgetSize;
    this.platform = platform;
  }

  public String getGameId() {
    return gameId;
  }

  public void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getWidgetId() {
    return widgetId;
  }

  public void setWidgetId(String widgetId) {
    this.widgetId = widgetId;
  }

  public String getWidgetSize() {
    return widgetSize;
  }

  public void setWidgetSize(String widgetSize) {
    this.widgetSize = widgetSize;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  /**
   * Writes every field under a key equal to its field name, so a null field still gets a key with
   * a null value. Subclass overrides start from this object and add their own keys.
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    json.put("gameId", gameId);
    json.put("token", token);
    json.put("orderId", orderId);
    json.put("server", server);
    json.put("roleId", roleId);
    json.put("widgetId", widgetId);
    json.put("widgetSize", widgetSize);
    json.put("platform", platform);
    return json;
  }
}
