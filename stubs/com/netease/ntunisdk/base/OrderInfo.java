/*
 * Products live in one static map keyed by pid: a later regProduct for the same pid replaces the
 * earlier one, and the values map is copied first. jsonStr2Obj builds an order from JSON, with a
 * missing "count" giving 1. orderStatus stays 0 unless code in this package sets it.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): an order, and the products the game registers.
 * SdkMgr answers every order unpaid.
 */
public class OrderInfo {
    public static final int ORDER_STATUS_UNPAID = 2;

    private static final Map<String, Map<String, String>> products = new HashMap<>();

    final String productId;
    String orderId = "";
    int orderStatus;
    String orderErrReason = "";
    int count;
    String orderDesc, orderChannel, orderEtc, userName, serverId, uid, aid, jfExtInfo;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public static void regProduct(String pid, String name, float price, int count) {
        regProduct(pid, name, price, count, new HashMap<String, String>());
    }

    public static void regProduct(String pid, String name, float price, int count, Map<String, String> values) {
        Map<String, String> product = new HashMap<>(values);
        product.put("name", name);
        product.put("price", String.valueOf(price));
        product.put("count", String.valueOf(count));
        products.put(pid, product);
    }

    public static boolean hasProduct(String pid) {
        return products.containsKey(pid);
    }

    /** An order from its JSON: "pid" and "orderId" (both required), "count". */
    public static OrderInfo jsonStr2Obj(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        OrderInfo order = new OrderInfo(obj.getString("pid"));
        order.orderId = obj.getString("orderId");
        order.count = obj.optInt("count", 1);
        return order;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setJfExtInfo(String jfExtInfo) {
        this.jfExtInfo = jfExtInfo;
    }
}
