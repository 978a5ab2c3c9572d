/*
 * Merges an element's UI-edited JSON with data fetched over HTTP and answers typed lookups from
 * that merge. The constructor keeps lowercased-key copies of the sources, and every getter
 * lowercases its key, so lookups ignore key case. When the UI JSON has a name, the HTTP object
 * stored under that name becomes httpData and its keys take priority over the UI ones; otherwise
 * only the UI data is read.
 */
package org.belnofen.widget.parse.provider.parser.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

public class DataMerge {
    public JSONObject originUiData;
    public JSONObject uiData;
    public JSONObject langConfig;
    /**
     * Starts empty so the containsKey check in getData still works when no HTTP entry matches the
     * name.
     */
    public JSONObject httpData = new JSONObject();
    public JSONObject originHttpData;
    public boolean fromHttp;
   public boolean hasName;

    public DataMerge(JSONObject originUiData, JSONObject langConfig, JSONObject originHttpData){
        this.originUiData = originUiData;
        this.uiData = toLowercaseKey(this.originUiData);
        this.originHttpData = originHttpData;
        this.fromHttp = originHttpData != null && !originHttpData.isEmpty();
        this.langConfig = langConfig;

        // The name key is checked with its exact case on the original UI JSON, not on the
        // lowercased copy.
        if(originUiData.containsKey("name")){
            hasName = true;
            if(originHttpData == null) return;
            JSONObject jsonObject = originHttpData.getJSONObject(originUiData.getString("name") );
            if(jsonObject != null){
                this.httpData = toLowercaseKey(jsonObject);
            }
        }
    }

    /**
     * Copies only top-level keys; nested objects keep their original keys, and keys that differ
     * only in case collapse into one, the later one in iteration winning.
     */
    public JSONObject toLowercaseKey(JSONObject ori){
        JSONObject out = new JSONObject();
        for(Iterator<String> iter = ori.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            Object value = ori.get(key);
            out.put(key.toLowerCase(), value);
        }
        return out;
    }

    /**
     * Example: UI {"name":"t1","Text":"a"} and HTTP {"t1":{"TEXT":"b"}} give
     * getData("text","string") = "b"; without that HTTP entry it returns "a".
     */
    public Object getData(String key, String type){
        key = key.toLowerCase();
        if(hasName == true){
            if (httpData.containsKey(key)) { //  优先 name 获取的
                return getDataByType(httpData, key, type);
            }
            return getDataByType(uiData, key, type); //   没有则取ui 编辑的
        }else {
            return getDataByType(uiData, key, type);
        }
    }

    /**
     * Type names not listed in the switch return null.
     */
    public Object getDataByType(JSONObject jsonObject, String key, String type){
        switch (type){
            case "string":
                return jsonObject.getString(key);
            case "jsonObject":
                return jsonObject.getJSONObject(key);
            case "jsonArray":
                return jsonObject.getJSONArray(key);
            case "float":
                return jsonObject.getFloat(key);
            case "boolean":
                return jsonObject.getBoolean(key);
            case "integer":
                return jsonObject.getInteger(key);
        }
        return null;
    }

    /**
     * Reads the HTTP value under key1 but falls back to the UI value under key0, letting the two
     * sources use different field names for the same string.
     */
    public String getStringFrom2Key(String key0, String key1){
        key0 = key0.toLowerCase();
        key1 = key1.toLowerCase();
        if(hasName == true){
            if (httpData.containsKey(key1)) { //  优先 name 获取的 key1
                return httpData.getString(key1);
            }
            return uiData.getString(key0); //   没有则取ui 编辑的
        }else {
            return uiData.getString(key0);
        }
    }

    /**
     * Checks only the UI data; a key that exists only in the HTTP data reports false.
     */
    public boolean containsKey(String key){
        key = key.toLowerCase();
        return uiData.containsKey(key);
    }

    public Boolean getBooleanValue(String key){
        return (Boolean) getData(key, "boolean");
    }

    public Float getFloat(String key){
        return (Float) getData(key, "float");
    }

    public Float getX(){
        return getFloat("x");
    }

    public Float getY(){
        return getFloat("y");
    }
    public  Float getWidth(){
        return getFloat("width");
    }
    public  Float getHeight(){
        return getFloat("height");
    }

    public Integer getInteger(String key){
        return (Integer) getData(key, "integer");
    }

    public String getString(String key){
        return (String) getData(key, "string");
    }

    public JSONObject getJSONObject(String key){
        return (JSONObject) getData(key, "jsonObject");
    }

    public JSONArray getJSONArray(String key){
        return (JSONArray) getData(key, "jsonArray");
    }
}
