/*
 * Shared string constants for decision table import and export: format type names, target names,
 * and the keys under which offline settings and connection metadata are stored in a properties
 * file.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

public class NdDecTableExImConstants {
    public static final String EXIM_FORMAT_VERSION = "1.0";
    public static final String EXIM_FORMAT_TYPE_ASIS = "DEFAULT_FORMAT";
    public static final String EXIM_FORMAT_TYPE_CELL_SPLIT = "SPLIT_CELL_FORMAT";
    /**
     * Aliases the as-is name, so the as-is formatter, which sets this type, reports
     * "DEFAULT_FORMAT".
     */
    public static final String EXIM_FORMAT_TYPE_DEFAULT = EXIM_FORMAT_TYPE_ASIS;
    
    public static final String EXIM_TARGET_CSV = "CSV";
    public static final String EXIM_TARGET_XLSX = "XLSX";
    /**
     * CSV is the default target, and the offline CSV target constant below reuses this same value.
     */
    public static final String EXIM_TARGET_DEFAULT = EXIM_TARGET_CSV;
    
    public static final String EXIM_OFFLINE_TASK_NAME_PROPERTY = "DT_EXIM_TASK_TYPE";
	public static final String EXIM_OFFLINE_TASK_IMPORT = "IMPORT"; 
	public static final String EXIM_OFFLINE_TASK_EXPORT = "EXPORT";
    
	public static final String EXIM_OFFLINE_TARGET_PROPERTY = "DT_EXIM_TARGET";
	public static final String EXIM_OFFLINE_CSV_TARGET = EXIM_TARGET_CSV;
	
	/**
	 * This key, the next three and the project name key are the row-0 names that connection info
	 * pairs with its fields in getMetaData; setMetaData ignores values stored under any other
	 * name.
	 */
	public static final String EXIM_OFFLINE_PROJECT_LOCATION_PROPERTY = "DT_EXIM_PROJECT_FOLDER_LOCATION";
	public static final String EXIM_OFFLINE_ACN_PATH_PROPERTY = "DT_EXIM_ACN_FILE_PATH";
    public static final String EXIM_OFFLINE_DECISION_TABLE_INSTANCE_LOCATION_PROPERTY = "DT_EXIM_DECISION_TABLE_INSTANCE_LOCATION";
    public static final String EXIM_OFFLINE_TARGET_FILE_PATH_PROPERTY = "DT_EXIM_TARGET_FILE_PATH";
    public static final String EXIM_OFFLINE_FORMAT_PROPERTY = "FORMAT";
    public static final String EXIM_OFFLINE_AS_IS_FORMAT = "DEFAULT";
    public static final String EXIM_OFFLINE_SPLIT_CELL_PROPERTY = "SPLIT_CELL";
    public static final String EXIM_OFFLINE_EXPORT_COMMENTS_PROPERTY = "DT_EXIM_EXPORT_COMMENTS";
	public static final String EXIM_OFFLINE_PROJECT_NAME_PROPERTY = "DT_EXIM_PROJECT_STORAGE_NAME";
	public static final String EXIM_PROPERTIES_FILE_EXTENSION = ".properties";
 
}
