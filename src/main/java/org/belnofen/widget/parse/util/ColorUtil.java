package org.belnofen.widget.parse.util;

public class ColorUtil {
    /**
     * "AARRGGBB" or "RRGGBB" (opaque), with or without a leading '#', to a colour int.
     */
    public static int hexStr2Rgb(String hex) {
        hex = hex.replace("#", "");
        if (hex.length() == 6) {
            hex = "FF" + hex;
        }
        return (int) Long.parseLong(hex, 16);
    }
}
