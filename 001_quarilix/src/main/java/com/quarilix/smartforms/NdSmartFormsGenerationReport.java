package com.quarilix.smartforms;

import java.util.ArrayList;

/**
 * This interface allows templates to deliver information
 * to the end user about their outcome.
 */

public interface NdSmartFormsGenerationReport {
    
	/**
	 * Levels rise with severity, from OFF at 0 to FATAL at 4. Each level is its own Integer
	 * object, and an equal value created elsewhere is a different object, so compare with equals
	 * or intValue, not ==.
	 */
	public static Integer FATAL = new Integer(4);
    public static Integer ERROR = new Integer(3);
    public static Integer INFO = new Integer(2);
    public static Integer DEBUG = new Integer(1);
    public static Integer OFF = new Integer(0);
    /**
     * Labels are fetched through NdStrings once, when this interface is initialized.
     */
    public static String CODES[] = {
        NdStrings.getString("Off"), NdStrings.getString("Debug"), NdStrings.getString("Info"), NdStrings.getString("Warning"), NdStrings.getString("Error"),
    };

    /**
     * This method adds a message at the given level.
     */

    public void addMessage(Integer level, String message);

    /**
     * This method merges the contents of two reports
     *
     * @param report the report to merge into this object
     */

    public void mergeReport(NdSmartFormsGenerationReport report);

    /**
     * Returns the list of message within this report.
     *
     * @return The list of message as strings.
     */
    public ArrayList getMessages();

    /**
     * Returns the corresponding log code for each message in this
     * report.
     *
     * @return the log code corresponding to each message in this report
     */

    public ArrayList getMessageCodes();
}
