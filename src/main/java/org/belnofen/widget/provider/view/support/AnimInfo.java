package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;

/**
 * An element's entry animation. RemoteViews cannot start an animation, so each animation type has a
 * wrapper layout whose layout animation plays when the widget shows the element: "scale", "rotate",
 * "translate", and "fade" for any other type.
 */
public class AnimInfo {
    private final int layout;

    private AnimInfo(int layout) {
        this.layout = layout;
    }

    /** The element's first animation. */
    public static AnimInfo getAnim(Provider provider, JSONObject element) {
        JSONArray animations = element.getJSONArray("animations");
        String type = animations == null || animations.isEmpty() ? null : animations.getJSONObject(0).getString("type");
        if ("scale".equals(type)) {
            return new AnimInfo(R.layout.vision_anim_scale);
        } else if ("rotate".equals(type)) {
            return new AnimInfo(R.layout.vision_anim_rotate);
        } else if ("translate".equals(type)) {
            return new AnimInfo(R.layout.vision_anim_translate);
        }
        return new AnimInfo(R.layout.vision_anim_fade);
    }

    /** The wrapper layout; its root is R.id.vision_anim. */
    public int getLayout() {
        return layout;
    }
}
