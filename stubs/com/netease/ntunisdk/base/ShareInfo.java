/*
 * Each setter stores its value in the package-visible fields map under its field name, replacing
 * any earlier value, so same-package code can read back what was set; the share channel is kept
 * apart, in its own field.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): what the game shares, by field name, and the
 * share channel that picks who shares it.
 */
public class ShareInfo {
    private int shareChannel;
    final Map<String, Object> fields = new HashMap<>();

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public void setType(String v) { fields.put("type", v); }
    public void setTitle(String v) { fields.put("title", v); }
    public void setText(String v) { fields.put("text", v); }
    public void setDesc(String v) { fields.put("desc", v); }
    public void setLink(String v) { fields.put("link", v); }
    public void setImage(String v) { fields.put("image", v); }
    public void setVideoUrl(String v) { fields.put("videoUrl", v); }
    public void setShareBitmap(Bitmap v) { fields.put("shareBitmap", v); }
    public void setShareThumb(Bitmap v) { fields.put("shareThumb", v); }
    public void setUserName(String v) { fields.put("userName", v); }
    public void setPath(String v) { fields.put("path", v); }
    public void setMiniProgramType(String v) { fields.put("miniProgramType", v); }
    public void setTemplateId(String v) { fields.put("templateId", v); }
    public void setToUserList(List<String> v) { fields.put("toUserList", v); }
    public void setTextMsg(Map<String, String> v) { fields.put("textMsg", v); }
    public void setSubTextMsg(Map<String, String> v) { fields.put("subTextMsg", v); }
    public void setAltTextMsg(Map<String, String> v) { fields.put("altTextMsg", v); }
    public void setLinkTextMsg(Map<String, String> v) { fields.put("linkTextMsg", v); }
    public void setALinkParams(Map<String, String> v) { fields.put("aLinkParams", v); }
    public void setILinkParams(Map<String, String> v) { fields.put("iLinkParams", v); }
    public void setExtJson(String v) { fields.put("extJson", v); }
}
