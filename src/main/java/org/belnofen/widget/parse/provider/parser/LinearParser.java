/*
 * Builds a MyLinear container from a merged node and applies the inherited setLayout and
 * setBaseViewConfig to it; no children are added here.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyLinear;
import org.belnofen.widget.parse.provider.view.MyView;

public class LinearParser extends BaseParser {

    public LinearParser(Context context, UXProvider provider) {
        super(context, provider);
    }


    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        // The overridden entry point always lays out horizontally. Callers that need another
        // orientation use the three-argument overload.
        return parse(context, dataMerge, MyLinear.HORIZONTAL);
    }

    /**
     * The orientation value is passed straight to the MyLinear constructor.
     */
    public MyView parse(Context context, DataMerge dataMerge, int orientation) {

        MyLinear myLinear = new MyLinear(context, uxProvider, orientation);
        setLayout(myLinear, dataMerge);
        setBaseViewConfig(myLinear, dataMerge);
        return myLinear;
    }

}
