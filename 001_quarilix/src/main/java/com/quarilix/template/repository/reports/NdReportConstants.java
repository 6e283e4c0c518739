/*
 * Shared report constants: file-name parts, platform line and path separators, report type names,
 * the configuration keys read by NdReportDetails.configure, and image output settings.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.util.NdSystemProperties;

import java.io.File;

public interface NdReportConstants {
	public final static String PREFIX_LABEL = "Prefix";
	public static final String CONTENTS_SUFFIX = "Contents";
	/**
	 * Read from NdSystemProperties when the interface is first initialized and fixed afterwards.
	 */
	public final static String LINE_SEP = NdSystemProperties.getLineSeparator();
	public final static String FILE_SEP = File.separator;
	public final static char FILE_SEP_CHAR = File.separatorChar;
	public final static String STATIC_REPORT_TYPE = "static";
	public final static String PERFORMANCE_REPORT_TYPE = "perf";
	
	public static final String CONF_PREFIX = "prefix";
	public static final String CONF_LOCATION = "location";	
	public static final String CONF_IN_MEMORY = "inMemory";
	public static final String CONF_ASYNCHRONOUS = "asynchronous";

	// image
	public final static String IMAGE_FILE_TYPE = "png";
	public final static int GRAPH_MAX_WIDTH = 860;
}
