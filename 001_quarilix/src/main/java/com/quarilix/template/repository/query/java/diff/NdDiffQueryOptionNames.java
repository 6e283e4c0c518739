/*
 * Defines the string keys for diff query display options. Each color key is built by joining a
 * shared prefix and infix, a change kind, and a background or text suffix. VIEW_OPTIONS gathers
 * the eight resulting keys.
 */
package com.quarilix.template.repository.query.java.diff;

/**
 * Options used in diff queries.
 */
public interface NdDiffQueryOptionNames 
{
	  public static final String DIFF_QUERY_PREFIX			 = "diffquery";
	  public static final String DIFF_QUERY_APPLET_PREFIX	 = "iwag.";
	  public static final String DIFF_QUERY_WEB_SUFFIX		 = ".web";

	  public static final String COLOR_INFIX                 = ".color.";
	  /**
	   * COLOR resolves to "diffquery.color.", so the added background key below becomes
	   * "diffquery.color.add.background".
	   */
	  public static final String COLOR                       = DIFF_QUERY_PREFIX + COLOR_INFIX;
	  public static final String BACKGROUND                  = "background";
	  public static final String TEXT                        = "text";

	  // Keys for the diff display colors
	  public static final String DIFF_ADDED_BACKGROUND_COLOR       = COLOR + "add." + BACKGROUND;
	  public static final String DIFF_DELETED_BACKGROUND_COLOR     = COLOR + "delete." + BACKGROUND;
	  public static final String DIFF_CHANGED_BACKGROUND_COLOR     = COLOR + "change." + BACKGROUND;
	  /**
	   * Position-change keys use the "orderchange." kind, which keeps them apart from the plain
	   * "change." keys.
	   */
	  public static final String DIFF_POSITION_CHANGED_BACKGROUND_COLOR = COLOR + "orderchange." + BACKGROUND;
	  public static final String DIFF_ADDED_FOREGROUND_COLOR       = COLOR + "add." + TEXT;
	  public static final String DIFF_CHANGED_FOREGROUND_COLOR     = COLOR + "change." + TEXT;
	  public static final String DIFF_POSITION_CHANGED_FOREGROUND_COLOR = COLOR + "orderchange." + TEXT;
	  public static final String DIFF_DELETED_FOREGROUND_COLOR     = COLOR + "delete." + TEXT;
  
	/**
	 * Lists the background and then text keys for add, delete and change, with the two
	 * order-change keys last.
	 */
	String VIEW_OPTIONS[] = { DIFF_ADDED_BACKGROUND_COLOR,
							   DIFF_DELETED_BACKGROUND_COLOR,
							   DIFF_CHANGED_BACKGROUND_COLOR,
							   DIFF_ADDED_FOREGROUND_COLOR,
							   DIFF_DELETED_FOREGROUND_COLOR,
							   DIFF_CHANGED_FOREGROUND_COLOR,
						 	   DIFF_POSITION_CHANGED_BACKGROUND_COLOR,
							   DIFF_POSITION_CHANGED_FOREGROUND_COLOR };
}
