package org.belnofen.widget.parse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "org.belnofen.widget.parse";
  public static final String BUILD_TYPE = "debug";
}
