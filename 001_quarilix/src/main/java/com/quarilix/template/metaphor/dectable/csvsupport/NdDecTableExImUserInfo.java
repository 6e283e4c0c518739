/*
 * Holds who performed an export, when, and with what comments, and converts these to and from a
 * two-row string table of key/value columns. getMetaData writes keys in row 0 and values in row 1.
 * setMetaData reads the same layout back and matches columns by key, so the two methods form a
 * round trip. Dates pass through a default-pattern SimpleDateFormat in both directions.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents User Information for tracking as Metadata for the
 * exported file.
 *
 *
 */
public class NdDecTableExImUserInfo implements NdDecTableExImMetaData {

    private String userName = ""; //$NON-NLS-1$
    private Date operationDateTime;
    private String userComments = ""; //$NON-NLS-1$

    /**
     * Constructor 
     * 
     * @param userName
     * @param operationDateTime
     * @param userComments
     */
    public NdDecTableExImUserInfo(String userName, Date operationDateTime, String userComments) {
        super();
        this.userName = userName;
        this.operationDateTime = operationDateTime;
        this.userComments = userComments;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        // An empty name leaves the current value unchanged. The argument must be non-null because
        // length() is called on it.
        if( userName.length() > 0)
            this.userName = userName;
    }

    /**
     * @return the operationDateTime
     */
    public Date getOperationDateTime() {
        return operationDateTime;
    }

    /**
     * @param exportDateTime
     *            the exportDateTime to set
     */
    public void setExportDateTime(Date exportDateTime) {
        this.operationDateTime = exportDateTime;
    }

    /**
     * @return the userComments
     */
    public String getUserComments() {
        return userComments;
    }

    /**
     * @param userComments
     *            the userComments to set
     */
    public void setUserComments(String userComments) {
        // As with the user name, an empty string is ignored rather than clearing the existing
        // comments.
        if( userComments.length() > 0)
            this.userComments = userComments;
    }

    /**
     * Columns are user, date-time and comments, in that order. A reader should match them by the
     * row-0 key rather than by position. The date uses the default-locale pattern of
     * SimpleDateFormat, so the text parses back reliably only under the same default locale.
     */
    public String[][] getMetaData() {
        String[][] metaData = new String[2][3];
        metaData[0][0] = "DT_EXIM_EXPORT_USER"; //$NON-NLS-1$
        metaData[1][0] = userName;
        
        metaData[0][1] = "DT_EXIM_EXPORT_DATETIME"; //$NON-NLS-1$
        SimpleDateFormat formatter = new SimpleDateFormat();
        metaData[1][1] = formatter.format(operationDateTime);
        
        metaData[0][2] = "DT_EXIM_EXPORT_COMMENTS"; //$NON-NLS-1$
        metaData[1][2] = userComments;
        
        return (metaData);
    }

    public void setMetaData(String[][] metaData) {
        // Columns are scanned up to the length of row 0, so row 1 needs at least as many entries.
        // Unknown keys are ignored, and a repeated key keeps the value from its last column.
        for (int i = 0; i < metaData[0].length; i++) {
            if ("DT_EXIM_EXPORT_USER" //$NON-NLS-1$
                    .equals(metaData[0][i])) {
                this.userName = metaData[1][i];
            }
            if ("DT_EXIM_EXPORT_DATETIME" //$NON-NLS-1$
                    .equals(metaData[0][i])) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat();
                    this.operationDateTime = formatter.parse(metaData[1][i]);
                } catch (ParseException e) {
                    // An unparseable date falls back to the current time instead of failing the
                    // whole read.
                    this.operationDateTime = new Date();
                }
            }
            if ("DT_EXIM_EXPORT_COMMENTS" //$NON-NLS-1$
                    .equals(metaData[0][i])) {
                this.userComments = metaData[1][i];
            }
        }
        
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // super here resolves to Object, so the first line is the class name and hash code. The
        // date below prints through Date.toString, not through the export formatter.
        String outText = super.toString() + "\n" ; //$NON-NLS-1$
        outText += "------------" + " User Info " + "------------\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        outText += "Exported By User\t\t= " + userName + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        outText += "Export DateTime\t\t= " + operationDateTime + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        outText += "Export Comments \t\t= " + userComments + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        outText += "------------" + " User Info " + "------------\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        return outText;
        
    }

}
