/*
 * Parser base for container elements; addView nests a child's RemoteViews inside the group's
 * container view through MyGroup.addView.
 */
package org.belnofen.widget.parse.provider.parser.base;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.view.MyGroup;
import org.belnofen.widget.parse.provider.view.MyView;

public class GroupParser extends BaseParser {

    public GroupParser(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
    }

    public void addView(MyGroup myGroup,  MyView myView){
        myGroup.addView(myView);
    }
}
