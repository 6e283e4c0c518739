/*
 * Constant key strings for the options properties file and for export metadata, plus accessors for
 * a metadata table held by implementors. Several key strings differ from their constant names, so
 * an options file must use the string value.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * Metadata information and attributes for the export format
 */

public interface NdDecTableExImMetaData {

  /**
   * The constant name is DT_EXIM_ACN_FILE, but the key an options file must contain is
   * "DT_EXIM_ACN_FILE_PATH"; likewise DT_EXIM_APPEND_ONLY below reads the key "DT_EXIM_APPEND".
   */
  public static final String DT_EXIM_ACN_FILE = "DT_EXIM_ACN_FILE_PATH";
  public static final String DT_EXIM_DECISION_TABLE_INSTANCE_LOCATION = "DT_EXIM_DECISION_TABLE_INSTANCE_LOCATION";
  public static final String DT_EXIM_PROJECT_LOCATION = "DT_EXIM_PROJECT_FOLDER_LOCATION";
  public static final String DT_EXIM_PROJECT_NAME = "DT_EXIM_PROJECT_STORAGE_NAME";
  public static final String DT_EXIM_TARGET_FILE_PATH = "DT_EXIM_TARGET_FILE_PATH";
  public static final String DT_EXIM_DECISION_TABLE_INSTANCE_GUID = "DT_EXIM_DECISION_TABLE_INSTANCE_GUID";
  // Format Info
  public static final String DT_EXIM_FORMAT_VERSION = "DT_EXIM_FORMAT_VERSION";
  public static final String DT_EXIM_FORMAT_TYPE = "DT_EXIM_FORMAT_TYPE";
  public static final String DT_EXIM_TARGET = "DT_EXIM_TARGET";
  // Task type:IMPORT, EXPORT
  public static final String DT_EXIM_TASK = "DT_EXIM_TASK_TYPE";
  public static final String DT_EXIM_EXPORT_USER = "DT_EXIM_EXPORT_USER";
  public static final String DT_EXIM_EXPORT_DATETIME = "DT_EXIM_EXPORT_DATETIME";
  public static final String DT_EXIM_EXPORT_COMMENTS = "DT_EXIM_EXPORT_COMMENTS";
  public static final String DT_EXIM_METADATA_HEADERS = "DT_EXIM_METADATA_HEADERS";
  public static final String DT_EXIM_METADATA_VALUES = "DT_EXIM_METADATA_VALUES";
  // appendonly
  public static final String DT_EXIM_APPEND_ONLY = "DT_EXIM_APPEND";

  public String[][] getMetaData();
  public void setMetaData(String[][] meta_data);

}
