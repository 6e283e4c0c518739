package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.dectable.NdDecTableModel;

/**
 * <code>NdDecTableExImFormatInfo</code> is used to hold meta information and meta data for
 * a specific export or import task between a decision table and the CSV file format.
 */
public class NdDecTableExImFormatInfo implements NdDecTableExImMetaData {

    /** Version of Meta Information. */
    private String formatVersion;

    /** Type of Format. */
    private String formatType;

    /** Format Import/Export Target. */
    private String target;

    /** Format Task. */
    private String task;

    /** Inidicates Append-Only Import Task. */
    private boolean appendOnly;


    /**
     * Sets the default format attributes.
     */
    public void setExImFormatAttributes() {
        // With these defaults, getMetaData yields "1.0", DEFAULT_FORMAT, CSV, EXPORT and "false".
        this.formatVersion = "1.0";
        this.formatType = "DEFAULT_FORMAT";
        this.target = "CSV";
        this.task = "EXPORT";
        this.appendOnly = false;
    }


    /**
     * Get the format Version.
     * @return The format version.
     */
    public String getExImFormatVersion() {
        return this.formatVersion;
    }


    /**
     * Get the format Type.
     * @return The format type.
     */
    public String getExImFormatType() {
        return this.formatType;
    }


    /**
     * Get the target of import/export.
     * @return The target.
     */
    public String getExImTarget() {
        return this.target;
    }


    /**
     * Set the format Type.
     * @param newFormatType The new format type.
     */
    public void setExImFormatType(String newFormatType) {
        this.formatType = newFormatType;
    }


    /**
     * Set the Target of import/export.
     * @param newTarget The name of the new target.
     */
    public void setExImTarget(String newTarget) {
        this.target = newTarget;
    }


    /**
     * Get the task of the import/export.
     * @return The task.
     */
    public String getExImTask() {
        return this.task;
    }

    /**
     * Set the task of the import/export.
     * @param newTask The task to set.
     */
    public void setExImTask(String newTask) {
        this.task = newTask;
    }

    /**
     * Check whether an Append-Only import is required.
     * @return true if importing to this format only requires Append-Only import
     */
    public boolean isAppendOnly() {
        return this.appendOnly;
    }

    /**
     * Set whether an Append-Only import is required.
     * @param newAppendOnly The new state of the flag.
     */
    public void setAppendOnly(boolean newAppendOnly) {
        this.appendOnly = newAppendOnly;
    }

    /**
     * Get a 2d array of meta data.
     * Note: Values in the first row hold the name which identifies the value (e.g.
     * <code>"DT_EXIM_FORMAT_VERSION"</code>), the second row holds the
     * value (e.g. <code>"1.0"</code>).
     * @return The 2d array of meta data.
     */
    public String[][] getMetaData() {
        // Row 0 holds the five keys and row 1 the values in the same columns. setMetaData reads
        // them back by key, so the column order does not matter for a round trip.
        String[][] metaData = new String[2][5];
        metaData[0][0] = "DT_EXIM_FORMAT_VERSION";
        metaData[1][0] = this.formatVersion;
        metaData[0][1] = "DT_EXIM_FORMAT_TYPE";
        metaData[1][1] = this.formatType;
        metaData[0][2] = "DT_EXIM_TARGET";
        metaData[1][2] = this.target;
        metaData[0][3] = "DT_EXIM_TASK_TYPE";
        metaData[1][3] = this.task;
        metaData[0][4] = "DT_EXIM_APPEND";
        // Written as "true" or "false", which setMetaData compares case-insensitively.
        metaData[1][4] = new Boolean(this.appendOnly).toString();
        return metaData;
    }


    /**
     * Set the meta data.
     * @param newMetaData The meta data to set. Must be a null free 2d array.
     * Note: Values in the first row hold the name which identifies the value (e.g.
     * <code>"DT_EXIM_FORMAT_VERSION"</code>), the second row holds the
     * value (e.g. <code>"1.0"</code>).
     */
    public void setMetaData(final String[][] newMetaData) {
        // Each field is looked up by key, so a missing key sets that field to null rather than
        // keeping its previous value.
        this.formatVersion = findMetaValue(newMetaData, "DT_EXIM_FORMAT_VERSION");
        this.formatType = findMetaValue(newMetaData, "DT_EXIM_FORMAT_TYPE");
        this.target = findMetaValue(newMetaData, "DT_EXIM_TARGET");
        this.task = findMetaValue(newMetaData, "DT_EXIM_TASK_TYPE");
        final String temp = findMetaValue(newMetaData, "DT_EXIM_APPEND");
        // A missing append entry means a full import. Only "true", in any case, enables
        // append-only.
        if (temp != null) {
            this.appendOnly = temp.equalsIgnoreCase(Boolean.TRUE.toString());
        } else {
            this.appendOnly = false;
        }

    }


    /**
     * Get the appropriate exporter/importer for this format for the specified
     * decision table model.
     * @param model The decision table model to work with.
     * @return The formatting class.
     */
    public NdDecTableExImFormatter getFormatter(final NdDecTableModel model) {
        NdDecTableExImFormatter formatter = null;
        // Format types are matched exactly and case-sensitively. A missing type, as in an options
        // file that names none, gives the default as-is format.
        if (this.formatType == null || "DEFAULT_FORMAT".equals(this.formatType)) {
            formatter = new NdDecTableExImAsIsFormatter(model);
        }
        if ("SPLIT_CELL_FORMAT".equals(this.formatType)) {
            formatter = new NdDecTableExImSplitCellFormatter(model);
        }
        // The formatter takes over the append-only flag, which selects the append path in
        // _import2DArrayToDecTable.
        if (formatter == null) {
            throw new IllegalStateException("Unsupported format type: " + this.formatType);
        }
        formatter.setAppendOnly(this.appendOnly);
        return formatter;
    }


    /**
     * Find the value to a given key.
     * @param cellsArray String array of META data.
     * @param key Key name. The value is returned if present in specified meta data.
     * @return null if not found, otherwise the value of the meta attribute.
     */
    static String findMetaValue(final String[][]cellsArray, final String key) {
        String value = null;
        // Every column is scanned without stopping early, so with duplicate keys the last
        // occurrence wins.
        for (int i = 0; i < cellsArray[0].length; i++) {
            if (key.equals(cellsArray[0][i])) {
                value = cellsArray[1][i];
            }
        }
        return value;
    }


    /**
     * Return a human readble text representation of this class.
     * @return The string.
     */
    public String toString() {
        String text = super.toString() + "\n";
        text += "------------" + " Format Info " + "------------\n";
        text += "Target \t\t\t\t= " + this.target + "\n";
        text += "Format Type \t\t\t= " + this.formatType + "\n";
        text += "Format Version \t\t= " + this.formatVersion + "\n";
        text += "Append-Only\t \t\t= " + this.appendOnly + "\n";
        text += "------------" + " Format Info " + "------------\n";
        return text;
    }
}
