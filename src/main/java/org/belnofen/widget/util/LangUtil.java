package org.belnofen.widget.util;

import android.content.Context;

import java.util.Locale;

public class LangUtil {
    /** The language of the app's current locale, e.g. "en" or "zh": the key of a layout asset's language pack. */
    public static String getLang(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }
}
