/*
 * Log record for a widget event, made of nine String fields named in snake_case with plain getters
 * and setters. No constructor is declared, so all fields start null. Every field, t_when and
 * is_success included, is stored as given with no parsing or checks, so callers decide each
 * value's format.
 */
package org.belnofen.widget.parse.model.log;

public class WidgetLog {
  private String account_id;
  private String t_when;
  private String server;
  private String role_id;
  private String state;
  private String widget_id;
  private String link;
  private String res;
  private String is_success;

  public String getAccount_id() {
    return account_id;
  }

  public void setAccount_id(String account_id) {
    this.account_id = account_id;
  }

  public String getT_when() {
    return t_when;
  }

  public void setT_when(String t_when) {
    this.t_when = t_when;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getRole_id() {
    return role_id;
  }

  public void setRole_id(String role_id) {
    this.role_id = role_id;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getWidget_id() {
    return widget_id;
  }

  public void setWidget_id(String widget_id) {
    this.widget_id = widget_id;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getRes() {
    return res;
  }

  public void setRes(String res) {
    this.res = res;
  }

  public String getIs_success() {
    return is_success;
  }

  public void setIs_success(String is_success) {
    this.is_success = is_success;
  }
}
