/*
 * Expands a selected-state node into views inside an existing RemoteViews. Nested state entries
 * recurse with the same parent and index, so all their children are flattened into one container.
 * Entries of other types are parsed and added directly.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyView;

/**
 * 选中、未选中
 */
public class StateParser extends BaseParser {

    public StateParser(Context context, UXProvider provider) {
        super(context, provider);
    }

    public void initState(Context context, DataMerge dataMerge, RemoteViews parentView, int index){
        // The array key comes from getStringFrom2Key, which is given the two names selectedState
        // and selected.
        JSONArray items = dataMerge.getJSONArray(dataMerge.getStringFrom2Key("selectedState","selected"));
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            BaseParser parser = BaseParser.getParser(context, item.getString("type"), uxProvider);
            if (parser != null) {
                DataMerge childState = new DataMerge(item, dataMerge.langConfig, dataMerge.originHttpData);
                if(parser instanceof StateParser){
                    StateParser subParser = (StateParser) parser;
                    subParser.initState(context, childState, parentView, index);
                }else{
                    MyView subView = parser.parse(context, childState);
                    // The index is used as the viewId of RemoteViews.addView, so it names the
                    // container that receives each child view in array order.
                    parentView.addView(index, subView.remoteView());
                }
            }
        }
    }

}
