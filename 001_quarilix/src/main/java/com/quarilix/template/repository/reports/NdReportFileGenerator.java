/*
 * Base for generators that write one report file into a directory from a context map.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdFileGeneratorBase;

abstract public class NdReportFileGenerator extends NdFileGeneratorBase implements NdReportConstants {	
	abstract public void generateFile(String directory, NdHashMap context) throws NdReportException;
}
