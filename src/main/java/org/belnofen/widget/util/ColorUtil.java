package org.belnofen.widget.util;

/**
 * The vision widget library's name for the helper that both widget libraries share.
 */
public class ColorUtil extends org.belnofen.widget.parse.util.ColorUtil {
}
