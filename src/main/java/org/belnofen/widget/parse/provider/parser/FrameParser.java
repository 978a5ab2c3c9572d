/*
 * Builds a MyFrame view from one merged node: an optional "link" value is attached through the
 * provider, then the inherited setLayout and setBaseViewConfig are applied before the frame is
 * returned.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyFrame;
import org.belnofen.widget.parse.provider.view.MyView;

public class FrameParser extends BaseParser {

    public FrameParser(Context context, UXProvider provider) {
        super(context, provider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {

        MyFrame myFrame = new MyFrame(context, uxProvider);

        String link = dataMerge.getString("link");
        // A missing link key leaves the frame without a link, and no default is set.
        if (link != null) {
            myFrame.setLink(uxProvider, link);
        }

        setLayout(myFrame, dataMerge);
        setBaseViewConfig(myFrame, dataMerge);
        return myFrame;
    }


}
