package org.belnofen.widget.parse.util;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.model.BaseRequestParam;

public class HttpUtil {
    /**
     * Posts the request's JSON to the url and returns the JSON answer, or null when the post fails
     * or the answer is no JSON object (the vision widget library's post serves both libraries).
     */
    public static JSONObject postJson(String url, BaseRequestParam param) {
        return org.belnofen.widget.util.HttpUtil.sendPost(url, param.toJSON().toJSONString(), null);
    }
}
