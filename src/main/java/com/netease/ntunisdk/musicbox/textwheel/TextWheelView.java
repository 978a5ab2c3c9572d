/*
 * Empty FrameLayout subclass that is built only from a Context and adds no behavior of its own.
 */
package com.netease.ntunisdk.musicbox.textwheel;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * @Props <font color="purple">文本滚轮View</font>
 */
public class TextWheelView extends FrameLayout {

    public TextWheelView(Context context) {
        super(context);
    }
}
