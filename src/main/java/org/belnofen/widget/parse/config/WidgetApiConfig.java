package org.belnofen.widget.parse.config;

/**
 * What WidgetHolder.initConfig stores: the widget server's address, the game's id, its token and
 * the order id that the logs report.
 */
public class WidgetApiConfig {
  private final String apiDomain;
  private final String gameId;
  private final String token;
  private final String orderId;

  public WidgetApiConfig(String apiDomain, String gameId, String token, String orderId) {
    this.apiDomain = apiDomain;
    this.gameId = gameId;
    this.token = token;
    this.orderId = orderId;
  }

  public String getApiDomain() {
    return apiDomain;
  }

  public String getGameId() {
    return gameId;
  }

  public String getToken() {
    return token;
  }

  public String getOrderId() {
    return orderId;
  }
}
