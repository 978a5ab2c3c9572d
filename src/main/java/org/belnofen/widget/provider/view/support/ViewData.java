package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONObject;

/**
 * A widget's view JSON (frame, layout, elements) with the images scanned for it.
 */
public class ViewData {
    private JSONObject view;
    private ImgManage imgManage;

    public ViewData(JSONObject view, ImgManage imgManage) {
        this.view = view;
        this.imgManage = imgManage;
    }

    public JSONObject getView() {
        return view;
    }

    public void setView(JSONObject view) {
        this.view = view;
    }

    public ImgManage getImgManage() {
        return imgManage;
    }

    public void setImgManage(ImgManage imgManage) {
        this.imgManage = imgManage;
    }

    /** The element of this id from "elements", or null. */
    public JSONObject getElement(String eId) {
        JSONObject elements = view.getJSONObject("elements");
        return elements == null ? null : elements.getJSONObject(eId);
    }
}
