package com.quarilix.template.repository.reports;

import com.quarilix.template.repository.reports.stat.NdStaticReportGenerationLauncher;

public class NdReportGenerationLauncher implements NdReportConstants {
	/**
	 * Returns given name minus all the extensions, i.e. if 
	 * given "C:\repository\AwardLetter.html" then will return "AwardLetter".
	 */
	protected static String getDefaultPrefixName(String name) {
		// Only FILE_SEP counts as a separator, and everything from the first dot is dropped, so
		// "a.b.html" becomes "a".
		String pathlessName = name;
		// strip of any directory paths if present
		if (pathlessName.indexOf(FILE_SEP) != -1) {
			pathlessName = pathlessName.substring(pathlessName.lastIndexOf(FILE_SEP) + 1);
		}
		// return name without extension
		if (pathlessName.indexOf(".") != -1) {
			pathlessName = pathlessName.substring(0, pathlessName.indexOf("."));
		}
		return pathlessName;
	}

	/**
	 * Command-line entry; always delegates to the static report launcher.
	 */
	public static void main(String[] args) {
		NdStaticReportGenerationLauncher launcher = new NdStaticReportGenerationLauncher();
		launcher.generate(args);
	}
}
