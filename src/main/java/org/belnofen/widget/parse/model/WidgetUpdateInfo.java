/*
 * Result of a layout lookup that the widget providers render. It carries an unbound flag, which
 * selects a layout's "unbind" section, and data and config objects read from a JSON response.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class WidgetUpdateInfo {

  /**
   * Neither constructor changes id, so it stays "init" unless setId is called.
   */
  private String id = "init";
  private boolean isUnBind = true;
  private JSONObject data = new JSONObject();
  private JSONObject config = new JSONObject();

  public WidgetUpdateInfo() {
    isUnBind = true;
    data = new JSONObject();
  }

  /**
   * Marks the widget bound. A missing "data" key becomes an empty object, but a missing "config"
   * key leaves config null, replacing the initializer's empty object. jsonObject must not be null.
   */
  public WidgetUpdateInfo(JSONObject jsonObject) {
    isUnBind = false;
    data = jsonObject.getJSONObject("data");
    if (data == null) {
      data = new JSONObject();
    }
    config = jsonObject.getJSONObject("config");
  }

  public boolean isUnBind() {
    return isUnBind;
  }

  public void setUnBind(boolean unBind) {
    isUnBind = unBind;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public JSONObject getData() {
    return data;
  }

  public void setData(JSONObject data) {
    this.data = data;
  }

  public JSONObject getConfig() {
    return config;
  }

  public void setConfig(JSONObject config) {
    this.config = config;
  }
}
