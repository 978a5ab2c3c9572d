/*
 * Shows the widget settings screen by inflating its layout, and does nothing more.
 */
package org.belnofen.widget.parse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class UXWidgetSettingActivity extends Activity {

    private Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ux_widget_setting);
    }
}
