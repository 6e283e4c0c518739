package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Parent class for formatters which provide operations for importing and
 * exporting a decision table model to other formats of representation (e.g. csv).
 */
public abstract class NdDecTableExImFormatter {

    /**
     * System property controlling rollback on import. Rollback is enabled unless set to false:
     * -Dnd.importDtWithRollback=false
     */
    public static final String IMPORT_WITH_ROLLBACK_PROPERTY = "nd.importDtWithRollback";
    /** The decision table model to work with. */
    private NdDecTableModel model;

    /** The type of formatter. */
    private String formatterType;

    /** In-progress flag used by the formatter. */
    private boolean inProgress;

    /** flag to indicate Append-Only import task type */
    private boolean appendOnly;

    /** Cached cellInfos of model */
    private NdDecTableCellInfo[] cellInfos;

    /** Cell has No-Data value, i.e. no Data at all, blank cell. */
    public static final String EMPTY_CELL_VALUE = "";

    /** Multiple Value CSV Cell Content Value Separator. */
    public static final String MULTIPLE_VALUE_SEPERATOR = "\n";

    /**
     * Export the decision table to an array.
     * @return The array containing the information from the decision table.
     * @throws NdDecTableExImExportException if the model can not be exported.
     */
    public abstract Object[][] exportFromDecTable() throws NdDecTableExImExportException;

    /**
     * Import the data into the decision table.
     * @param data The String array containing the data to be put into the decision table.
     * @throws NdDecTableExImImportException if the data can not be imported.
     */
    public abstract void importToDecTable(final String[][] data) throws NdDecTableExImImportException;

    /**
     * Import the data into the decision table. In case of error the previous contents of the
     * decision table are restored.
     * @param data The String array containing the data to be put into the decision table.
     * @throws NdDecTableExImImportException if the data can not be imported.
     */
    protected void importDTWithRollback(final String[][] data) throws NdDecTableExImImportException {
        // The current contents are exported before the model is touched, so this snapshot can be
        // written back if the import throws. If the export fails, no import is attempted.
        Object[][] oldDTVal = this.exportFromDecTable(); //export DT firstly to rollback new import in case something goes wrong while importing
        try {
            _import2DArrayToDecTable(data);
        } catch (NdDecTableExImImportException e) {
            // A null snapshot restores an empty array. The column count is taken from row 0, so
            // the snapshot is treated as rectangular.
            int oldDTRowCount = oldDTVal != null ? oldDTVal.length : 0;
            int oldDTColumnCount = oldDTRowCount > 0 ? oldDTVal[0].length : 0;
            String[][] oldDTValArr = new String[oldDTRowCount][oldDTColumnCount];
            for (int i = 0; i < oldDTRowCount; i++) {
                for (int j = 0; j < oldDTColumnCount; j++) {
                    // Snapshot elements are cast to CellValue, and only their string value is used
                    // for the restore.
                    oldDTValArr[i][j] = ((CellValue) oldDTVal[i][j]).getValue();
                }
            }
            // The restore runs in a new edit session, separate from the one the failed import
            // used.
            this.getModel().stopEditing();
            this.getModel().startEditing();
            this.setAppendOnly(false);  //restore the whole table, not only appended cells
            // The restore goes through importToDecTable with append-only off, so the whole
            // snapshot is written back. The original exception is then rethrown so the caller
            // still sees the failure. If the restore itself throws, that exception replaces the
            // original.
            this.importToDecTable(oldDTValArr);  //seeks to rollback DTable back to its state before import
            throw e;
        }

    }

    /**
     * Get the model configured in this decision table exporter.
     * @return The model.
     */
    NdDecTableModel getModel() {
        return this.model;
    }


    /**
     * Set the model for this decision table exporter.
     * @param newModel The model to set for this decision table exporter.
     */
    void setModel(final NdDecTableModel newModel) {
        this.model = newModel;
    }


    /**
     * Get the in-progress flag.
     * @return the flag
     */
    boolean isInProgress() {
        return this.inProgress;
    }


    /**
     * Set the in-progress flag.
     * @param inProgress the new state of the flag
     */
    void setInProgress(final boolean inProgress) {
        this.inProgress = inProgress;
    }


    /**
     * Get the type of formatter.
     * @return The type.
     */
    public String getFormatterType() {
        return this.formatterType;
    }


    /**
     * Set the type of formatter.
     * @param newFormatterType The type to set.
     */
    void setFormatterType(final String newFormatterType) {
        this.formatterType = newFormatterType;
    }


    /**
     * Get the append-only additional attribute
     * @return append-only
     */
    public boolean isAppendOnly() {
        return this.appendOnly;
    }

    /**
     * Set the append-only flag which indicates that this import task only appends
     * the imported cells to the end of the table.
     * @param appendOnly New state of the flag
     */
    void setAppendOnly(final boolean appendOnly) {
        this.appendOnly = appendOnly;
    }

    /**
     * Replaces HTML encoded control characters (e.g. &gt;)  with their equivalent ASCII values.<br/>
     * This method does not provide a general un-escaping.
     * @param value The value to un-escape.
     * @return The un-escaped value.
     */
    static String unescapeHtml(final String value) {
        // Only these three entities are replaced; all others pass through unchanged. Null is
        // returned as null.
        String newValue = value;
        if (newValue != null) {
            newValue = HtmlUtils.replaceAll(newValue, "&nbsp;", " ");
            newValue = HtmlUtils.replaceAll(newValue, "&gt;", ">");
            newValue = HtmlUtils.replaceAll(newValue, "&lt;", "<");
        }
        return newValue;
    }


    /**
     * Print a 2-D array to the console.
     * @param array The array to print.
     * @param message Debug message printed around the output.
     */
    static void printArray(final String[][] array, final String message) {
        System.out.println("================" + message + "=================");
        // print array
        for (int i = 0; i < array.length; i++) {
            System.out.print("Row " + i + " -> " + "||");
            for (int j = 0; j < array[i].length; j++) {
                System.out.print(" || " + array[i][j] + " || ");
            }
            System.out.println();
        }
        System.out.println("================" + message + "=================");
    }


    /**
     * Imports a 2D-Array into a Decision Table.
     * @param array The String Array.
     * @throws NdDecTableExImImportException If the Array does not meet the limitations of the
     *  original Decision Table.
     * <br/> Examples:
     * <ul>
     *  <li>The Decision is SMALLER than the original (less entries in at least one dimension, less dimensions)</li>
     * </ul>
     */
    protected void _import2DArrayToDecTable(final String[][] array) throws NdDecTableExImImportException {
        final NdDecTableModel localModel = getModel();

        final int oldRows = getModel().getRowCount();
        final int oldCols = getModel().getColumnCount();

        final int newRows = array.length;

        // The widest row defines newCols; for example, rows of length 3, 5 and 4 give 5. Shorter
        // rows are padded with EMPTY_CELL_VALUE in setCellFromArray.
        int newCols = 0;
        for (int i = 0; i < array.length; i++) {
            if (newCols < array[i].length) {
                newCols = array[i].length;
            }
        }

        final NdDecTableInfo tableInfo = localModel.getTableInfo();

        // Change size of table if size changed..
        switch (tableInfo.getTableLayout()) {
            // 1x rows layout: change rhs
            case 0: {

                // Sanity checks.
                if (oldRows > newRows) {
                    // In this layout the array may not have fewer rows than the table.
                    throw new NdDecTableExImImportException(NdStrings.formatOne("CSVFileRowsDeletedIn1xRowsTable", new Integer(oldRows - newRows)));
                }
                // With a single column, nothing is left after the first column.
                if (newCols == 1) {
                    throw new NdDecTableExImImportException(NdStrings.formatOne("CSVFileAllDataColsDeletedIn1xRowsTable", new Integer(oldRows - newRows)));
                }

                // Append only: The only difference is that we add the new cells to the end of the table, the rest is the same code
                if (this.appendOnly) {
                    // In append-only mode, every array column past the header columns becomes a
                    // new column after the existing ones. For example, 2 header columns and a
                    // 5-column array insert 3 columns at oldCols, oldCols+1 and oldCols+2.
                    int newColsToInsert = newCols - tableInfo.getHeaderColumnCount();  //create the right table size for the append
                    for (int i = 0; i < newColsToInsert; i++) {
                        localModel.insertColumn(oldCols + i);
                    }
                    // The cached cell infos are refreshed after the insertions so they cover the
                    // new columns.
                    this.cellInfos = getModel().getCellsInfo(0, localModel.getRowCount(), 0, localModel.getColumnCount());  //updated cellInfos for new columns
                    for (int column = tableInfo.getHeaderColumnCount(); column < newCols; column++) {  //start filling with the first rhs-column
                        for (int row = 0; row < oldRows; row++) {
                            // Array column c goes to table column oldCols + c - headerColumns. For
                            // example, with oldCols 6 and 2 header columns, array column 2 lands
                            // in table column 6. Rows map one to one.
                            setCellFromArray(array, row, column, row, oldCols + column - tableInfo.getHeaderColumnCount());  //oldCols is first column to fill
                        }
                    }
                    // Returns before the common fill loop, so the existing cells are left
                    // untouched.
                    return;
                }

                // Do the import
                if (oldCols > newCols) {
                    // Only columns are resized, to the width of the widest array row. Array rows
                    // beyond the table's row count are never read by the fill loop below.
                    localModel.deleteColumns(newCols, oldCols - newCols);
                } else if (newCols > oldCols) {
                    for (int i = oldCols; i < newCols; i++) {
                        localModel.insertColumn(i);
                    }
                }
                break;
            }
            // 1x columns layout: change lhs
            case 1: {

                // Sanity checks.
                if (newRows == 1) {
                    // With a single row, nothing is left after the first row.
                    throw new NdDecTableExImImportException(NdStrings.formatOne("CSVFileAllDataRowsDeletedIn1xColsTable", new Integer(oldRows - newRows)));
                }

                // Append only: The only difference is that we add the new cells to the end of the table, the rest is the same code
                if (this.appendOnly) {
                    // In append-only mode, every array row past the header rows becomes a new row
                    // after the existing ones.
                    int newRowsToInsert = newRows - tableInfo.getHeaderRowCount();  //create the right table size for the append
                    for (int i = 0; i < newRowsToInsert; i++) {
                        localModel.insertRow(oldRows + i);
                    }
                    this.cellInfos = getModel().getCellsInfo(0, localModel.getRowCount(), 0, localModel.getColumnCount());  //updated cellInfos for new rows shift
                    for (int row = tableInfo.getHeaderRowCount(); row < newRows; row++) {  //start filling with the first data row
                        for (int i = 0; i < oldCols; i++) {
                            // Every appended row must supply a value for each existing column. A
                            // short row is rejected with 1-based column and row numbers rather
                            // than padded.
                            if (i >= array[row].length) {
                                throw new NdDecTableExImImportException(NdStrings.formatTwo("CSVFileMissingsCellInRow", new Integer(i + 1), new Integer(row + 1)));
                            }
                        }
                        for (int column = 0; column < oldCols; column++) {  //start filling with the first lhs-column
                            // Array row r goes to table row oldRows + r - headerRows. For example,
                            // with oldRows 10 and 1 header row, array row 1 lands in table row 10.
                            setCellFromArray(array, row, column, oldRows + row - tableInfo.getHeaderRowCount(), column);  //oldRows is first row to fill
                        }
                    }
                    return;
                }

                // Do the import
                if (oldRows > newRows) {
                    localModel.deleteRows(newRows, oldRows - newRows);
                } else if (newRows > oldRows) {
                    for (int i = oldRows; i < newRows; i++) {
                        localModel.insertRow(i);
                    }
                }

                // Sanity check.
                if (oldCols > newCols) {
                    // This check runs after the rows were resized, so the row count has already
                    // changed when it throws. Under importDTWithRollback the snapshot restores it.
                    throw new NdDecTableExImImportException(NdStrings.formatOne("CSVFileColsDeletedIn1xColsTable", new Integer(oldCols - newCols)));
                }
                break;
            }
            // 2x layout: dimensions must not change
            case 2: {
                // Both dimensions must match exactly, header rows and columns included.
                if (oldRows != newRows || newCols != oldCols) {
                    throw new NdDecTableExImImportException(NdStrings.getString("CSVFileDimensionsModifiedIn2xTable"));
                }
                break;
            }
        }

        // Do the import
        final int localRows = getModel().getRowCount();
        final int localCols = getModel().getColumnCount();
        // Refreshed after resizing so the cache matches the current grid.
        this.cellInfos = getModel().getCellsInfo(0, localRows, 0, localCols);

        for (int row = 0; row < localRows; row++) {
            for (int column = 0; column < localCols; column++) {
                // A full import visits every table cell, header cells included. Label and empty
                // cells are skipped inside setCellValue.
                setCellFromArray(array, row, column, row, column);
            }
        }
    }


    /**
     * Sets a cell in the decision table from a String-array.
     * @param array The String Array to read.
     * @param arrayRow Row to read
     * @param arrayColumn Column to read
     * @param tableRow Row to write in table.
     * @param tableColumn Column to write in table.
     * @throws NdDecTableExImImportException If any error occurs.
     */
    private void setCellFromArray(final String[][] array, final int arrayRow, final int arrayColumn, final int tableRow, final int tableColumn) throws NdDecTableExImImportException {
        // A row shorter than the target column yields an empty value instead of an index error.
        if (array[arrayRow].length > arrayColumn) {
            setCellValue(array[arrayRow][arrayColumn], tableRow, tableColumn);
        } else {
            setCellValue(EMPTY_CELL_VALUE, tableRow, tableColumn);
        }

    }


    /**
     * Sets a value in a cell.
     * @param value The value to set.
     * @param row The row number to set to.
     * @param column Column Number to set to.
     * @throws NdDecTableExImImportException If any error occurs.
     * <br/> Examples:
     * <ul>
     *  <li>The value did not parse and no template is available into which to put the value</li>
     *  <li>The value did not parse and no change to a template possible.</li>
     * </ul>
     */
    protected void setCellValue(final String value, final int row, final int column) throws NdDecTableExImImportException {
        // Some preperations.
        final MessageFormat formatter = new MessageFormat("");
        // The current template is tried first, then each allowed template, until one accepts the
        // value. The template that succeeds stays selected.
        NdDecTableCellInfo info = getModel().getCellInfo(row, column);
        final NdRangeTableCellRenderingInfo renderingInfo = info.getRenderingInfo();
        // A newline separates multiple values. Such a value is only accepted by instantiation-list
        // templates.
        final boolean multiLineEntry = (value.indexOf(MULTIPLE_VALUE_SEPERATOR) > -1);

        // Label or Empty, so no entry..
        if (renderingInfo.isLabel() || renderingInfo.isEmpty()) {
            // Label and empty cells take no value, so the input is ignored without error.
            return;
        }

        // Not label or empty.
        // Generate list of templates to check.
        final NdRangeTableCellTemplatesInfo templatesInfo = info.getTemplatesInfo();
        final String[] templateDisplayNames = templatesInfo.getAllowedCellTemplateDisplayNames();
        final String currentTemplateDisplayName = templatesInfo.getCurrentCellTemplateDisplayName();
        // This holds one slot more than the allowed templates, to make room for the current one.
        // For example, current "A" with allowed ["A","B"] gives ["A","A","B"]. Current "=
        // 'string'" with allowed ["A","B"] gives ["A","B","= 'string'"].
        final String[] availableTemplates = new String[templateDisplayNames.length + 1];
        int index = 0;
        if (currentTemplateDisplayName.equals("= 'string'")) {
            availableTemplates[availableTemplates.length - 1] = currentTemplateDisplayName;  //put the = 'string' template at the end so it is tried last
        } else {
            availableTemplates[0] = currentTemplateDisplayName;
            index++;
        }
        for (int i = 0; i < templateDisplayNames.length; i++) {
            availableTemplates[index] = templateDisplayNames[i];
            index++;
        }
        // Kept so the original values can be restored if no template accepts the input.
        final String[] oldValues = info.getRenderingInfo().getValues();

        // Loop over available templates.
        boolean done = false;
        int i = 0;
        final NdDecTableCellCoordinates coordinates = new NdDecTableCellCoordinates(row, column);
        Object[] templateVal = null;
        int oldValuesSize = -1;
        String oldTemplateName = null;

        while (!done && i < availableTemplates.length) {
            // Set new template if different from old one
            final String selectedTemplate = availableTemplates[i];
            // Switching the template replaces the cell info, so it is read again.
            if (!info.getTemplatesInfo().getCurrentCellTemplateDisplayName().equals(selectedTemplate)) {
                getModel().selectCellTemplate(coordinates, selectedTemplate);
                info = getModel().getCellInfo(row, column);
            }

            final NdRangeTableCellRenderingInfo newRenderingInfo = info.getRenderingInfo();
            final String description = newRenderingInfo.getRenderingDescription();

            if (description != null) {
                // Unescape the rendering description.
                String tempDescription = description;
                // The description is used as a MessageFormat pattern. HTML entities are decoded
                // first so that literal characters match the input.
                tempDescription = unescapeHtml(tempDescription);

                // Apply to formatter...
                formatter.applyPattern(tempDescription);

                try {
                    if (value.length() > 0) {
                        // If handling with instantiation-list, first read in everything, and then put the values in. If there are too much values, remove them.
                        if (multiLineEntry && newRenderingInfo.isInstantiationList()) {
                            // StringTokenizer skips empty tokens, so "a\n\nb" yields two values.
                            final StringTokenizer tokenizer = new StringTokenizer(value, NdDecTableExImFormatter.MULTIPLE_VALUE_SEPERATOR);
                            final String[] lastParsedValues = new String[tokenizer.countTokens()];
                            for (int i2 = 0; i2 < lastParsedValues.length; i2++) {
                                lastParsedValues[i2] = tokenizer.nextToken();
                                getModel().setCellFieldValue(coordinates, i2, lastParsedValues[i2]);
                            }
                            final String[] oldOldValues = newRenderingInfo.getValues();
                            if (oldOldValues.length > lastParsedValues.length) {
                                // Remove other values.
                                for (int i2 = lastParsedValues.length; i2 < oldOldValues.length; i2++) {
                                    getModel().deleteCellValueForValueList(coordinates, 0, lastParsedValues.length);
                                }
                            }
                            done = true;

                            // This is not useful for multi values
                        } else if (multiLineEntry) {
                            // Thrown as a model exception so the catch below moves on to the next
                            // template.
                            throw new NdMetaphorModelException(NdStrings.formatThree("InvalidValueAtCellError",
                                                                                     new Integer(row + 1),
                                                                                     new Integer(column + 1),
                                                                                     value));
                        } else {
                            // .. else parse and, if apropriate, set value which shall be sent back to model.
                            final Object[] parsedValues = formatter.parse(value);

                            // Counts the leading non-null values; counting stops at the first
                            // null.
                            int oldLastIdx = 0;
                            for (int idx = 0; idx < parsedValues.length; idx++) {
                                if (parsedValues[idx] != null) {
                                    oldLastIdx++;

                                    // Patch for String-Templates to handle String-Literals "True" and "False" as Literals
                                    if (parsedValues[idx].toString().equalsIgnoreCase("TRUE")
                                            || parsedValues[idx].toString().equalsIgnoreCase("FALSE")) {
                                        // TRUE or FALSE in any case is stored in lowercase; for
                                        // example, "True" becomes "true".
                                        parsedValues[idx] = parsedValues[idx].toString().toLowerCase();
                                    }
                                } else {
                                    // No more values to set..
                                    break;
                                }
                            }

                            for (int idx = 0; idx < oldLastIdx; idx++) {
                                getModel().setCellFieldValue(coordinates, idx, parsedValues[idx].toString());
                            }

                            // Remember the first template that parsed the value and go on trying the remaining templates
                            if (tempDescription.length() != 0 && oldTemplateName == null && availableTemplates.length > 1
                                    && !currentTemplateDisplayName.equals(NdStrings.getString("NATemplateDisplayName"))) {
                                templateVal = parsedValues;
                                oldValuesSize = oldLastIdx;
                                oldTemplateName = availableTemplates[i];
                                getModel().selectCellTemplate(coordinates, availableTemplates[i]);
                                info = getModel().getCellInfo(row, column);

                                i++;
                                continue;
                            }

                            done = true;
                        }
                    } else {
                        // Set null value.
                        getModel().setCellFieldValue(coordinates, 0, value);
                        done = true;
                    }
                } catch (ParseException pe) {
                    i++;
                } catch (NdMetaphorModelException mme) {
                    i++;
                }
            } else {
                // No rendering description: try the next template.
                i++;
            }
        }

        // Fall back to the first template that parsed the value
        if (!done && oldTemplateName != null) {
            // No later template completed, so the first template that parsed is selected again and
            // its parsed values are written again.
            getModel().selectCellTemplate(coordinates, oldTemplateName);
            for (int t = 0; t < oldValuesSize; t++) {
                getModel().setCellFieldValue(coordinates, t, templateVal[t].toString());
            }
            done = true;
        }

        // If it did not work, try to reset old template..
        if (!done) {
            // The original template and values are put back only when the template was switched.
            if (!currentTemplateDisplayName.equals(info.getTemplatesInfo().getCurrentCellTemplateDisplayName())) {
                getModel().selectCellTemplate(coordinates, currentTemplateDisplayName);
                // Reset values.
                for (int idx = 0; idx < oldValues.length; idx++) {
                    getModel().setCellFieldValue(coordinates, idx, oldValues[idx].toString());
                }
            }
        }

        // If not still done, throw exception.
        if (!done) {
            // Row and column in the message are 1-based.
            throw new NdDecTableExImImportException(NdStrings.formatThree("InvalidValueAtCellError",
                                                                          new Integer(row + 1),
                                                                          new Integer(column + 1),
                                                                          value));
        }
    }


    /**
     * Checks whether import with rollback is enabled.
     * @return false only if the rollback property is set to "false"
     */
    protected static boolean isRollbackEnabled() {
        // Rollback stays on when the property is unset or has any value other than exactly
        // "false". The match is case-sensitive, so "FALSE" does not disable it.
        final String property = System.getProperty(IMPORT_WITH_ROLLBACK_PROPERTY);
        if (property != null && String.valueOf(false).equals(property)) {
            return false;
        }
        return true;
    }

    /**
    * The <code>CellValue</code> wraps a cell info and the cell value itself.
    * It is used to restore the previous values of a decision table when an import fails.
    */
    class CellValue {

        /** cell info */
        private NdDecTableCellInfo cellInfo;

        /** cell value */
        private String value;

        /**
         * Constructor for CellValue object
         *
         * @param cellInfo cell info
         * @param value cell value
         */
        public CellValue(NdDecTableCellInfo cellInfo, String value) {
            this.cellInfo = cellInfo;
            this.value = value;

        }

        public NdDecTableCellInfo getCellInfo() {
            return cellInfo;
        }

        public void setCellInfo(NdDecTableCellInfo cellInfo) {
           this.cellInfo = cellInfo;
        }

        public String getValue() {
           return value;
        }

        public void setValue(String value) {
          this.value = value;
        }

        public String toString(){
            return value;
        }
    }
}
