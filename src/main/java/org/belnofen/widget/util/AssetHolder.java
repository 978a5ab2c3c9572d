package org.belnofen.widget.util;

/**
 * The vision widget library's name for the helper that both widget libraries share.
 */
public class AssetHolder extends org.belnofen.widget.parse.util.AssetHolder {
}
