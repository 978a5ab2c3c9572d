/*
 * Builds a MyRelative container and fills its remote view with one child for each entry of the
 * node's "children" array. Each entry is parsed by the parser that BaseParser.getParser returns
 * for the entry's "type".
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyRelative;
import org.belnofen.widget.parse.provider.view.MyView;

public class RichTextParser extends BaseParser {

    public RichTextParser(Context context, UXProvider provider) {
        super(context, provider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        JSONArray items = dataMerge.getJSONArray("children");

        MyRelative myRelative = new MyRelative(context, uxProvider);

        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);

            // Entries whose type yields no parser are skipped. Each child gets its own DataMerge,
            // which shares the parent's langConfig and originHttpData.
            BaseParser parser = BaseParser.getParser(context, item.getString("type"), uxProvider);
            if (parser != null) {
                MyView view = parser.parse(context, new DataMerge(item, dataMerge.langConfig, dataMerge.originHttpData));
                // The child's remote view is nested under the view whose id is myRelative.getId().
                myRelative.remoteView().addView(myRelative.getId(), view.remoteView());
            }
        }
        return myRelative;
    }

}
