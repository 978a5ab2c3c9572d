/*
 * Holds the library's version number and version name as compile-time constants.
 */
package org.belnofen.widget.parse;

public abstract class UXWidgetConfig {
    public static final int VERSION = 22;
    public static final String VERSION_NAME = "1.2.2";

}
