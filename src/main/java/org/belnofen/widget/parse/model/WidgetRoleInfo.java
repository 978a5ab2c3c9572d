package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

/**
 * The logged-in role that the widgets show: account udid, server, role id and free extra data.
 */
public class WidgetRoleInfo {
  private String udid;
  private String server;
  private String roleId;
  private JSONObject extraData;

  public WidgetRoleInfo() {
  }

  public String getUdid() {
    return udid;
  }

  public void setUdid(String udid) {
    this.udid = udid;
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

  public JSONObject getExtraData() {
    return extraData;
  }

  public void setExtraData(JSONObject extraData) {
    this.extraData = extraData;
  }
}
