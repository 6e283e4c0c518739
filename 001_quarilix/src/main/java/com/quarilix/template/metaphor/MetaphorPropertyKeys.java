/*
 * Gathers the property keys and key fragments used for the metaphor property file as string
 * constants. Interface fields are implicitly public, static and final, so any class can read them
 * or implement the interface to use them unqualified.
 */
package com.quarilix.template.metaphor;

/**
 * This interface extracts all the constant String magic values for the metaphor
 * property file.
 */
public interface MetaphorPropertyKeys {

  /** Constants */
  static final String PREFIX_IWAG = "iwag.";

  static final String METAPHOR_NAME = "metaphor";

  /**
   * Same text as PREFIX_IWAG followed by METAPHOR_NAME, but without a trailing dot.
   */
  static final String METAPHOR_PREFIX = "iwag.metaphor";

  static final String HIDDEN_PREFIX = "hidden.";

  /**
   * Each suffix starts and ends with a dot, so it fits between a key prefix and a further key
   * part.
   */
  static final String COLOR_SUFFIX = ".color.";

  static final String FONT_SUFFIX = ".font.";

  static final String FILTER_SUFFIX = ".filter.";

  static final String CSV_EXPORT_IMPORT_SUFFIX = ".csvexportimport.";

  static final String SHOW_SUFFIX = ".show.";

  static final String NAME_FIELD = "name.field";

  /** Java Plugins */
  static final String JAVA_PLUGIN_PREFIX = "iwag.metaphor.java-plugin.";

  static final String LABEL = "label";

  static final String IE_CLASS_ID = "IEClassID";

  static final String IE_URL = "IEUrl";

  static final String NETSCAPE_URL = "NetscapeUrl";

  static final String TYPE_ATTRIBUTE = "typeAttribute";

  /**
   * Concatenated at compile time into "iwag.metaphor.java-plugin.selectedPlugin".
   */
  static final String SELECTED_PLUGIN_KEY = JAVA_PLUGIN_PREFIX
      + "selectedPlugin";

}
