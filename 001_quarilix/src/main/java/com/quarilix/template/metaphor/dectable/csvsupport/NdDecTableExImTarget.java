/*
 * Base for import/export targets that holds the connection, user and format settings, the table
 * model and a status handler. Before an import, importSanityCheck compares the imported string
 * grid with the table's dimensions for its layout and leaves getSanityCheckResult true only if
 * every check passes or every warning question is accepted. Metadata from the three settings
 * objects is merged into one name/value array, which can be copied into a Properties object and
 * read back as a name/value array. Messages are routed through the shared status handler, which
 * must be set before any check or message.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

import java.util.Enumeration;
import java.util.Properties;

public abstract class NdDecTableExImTarget {
    protected NdDecTableExImConnectionInfo connectionInfo;
    protected NdDecTableExImUserInfo userInfo;
    protected NdDecTableExImFormatInfo formatInfo;
    protected NdDecTableModel decTableModel;
    private boolean userOk = false;
    protected NdDecTableExImStatusHandler statusHandler;
    
    /**
     * Reset to false at the start of each importSanityCheck and set true only at its very end.
     */
    protected boolean _sanityCheckResult = false;

    public boolean getSanityCheckResult() {
        return _sanityCheckResult;
    }

    public abstract void exportToTarget();

    // Should be run before an import: compares the imported data's dimensions with the table's
    // and sets the sanity check result accordingly
    public void importSanityCheck(String[][] importedCellStrings) throws NdMetaphorModelException {
        // Clearing first means every early return below leaves the check failed.
        _sanityCheckResult = false;

        int decTableRowCount =  decTableModel.getRowCount();
        int decTableColumnCount = decTableModel.getColumnCount();
        boolean splitCellFormat = false;
        // Matches the type string that NdDecTableExImSplitCellFormatter sets on itself, where one
        // table column can span several exported columns.
        if ("SPLIT_CELL_FORMAT".equals(formatInfo.getExImFormatType())){
            splitCellFormat = true;
        }
        int importedColumns = 0;
        int columnWidth = 0;
        int[] columnWidths = new int[0];
        // importedColumns becomes the expected exported column count (sum of widths) and
        // columnWidth the widest span; e.g. widths {1,2,2} give importedColumns 5 and columnWidth
        // 2.
        if (splitCellFormat) {
            try {
                columnWidths = NdDecTableExImSplitCellFormatter.computeColumnWidths(decTableModel);
            }
            catch (NdMetaphorModelException mex) {
                // A width computation failure is reported as an error and the result stays false.
                showMessage(mex.getMessage(), statusHandler.ERROR);
                return;
            }
            for (int varCount = 0; varCount < decTableColumnCount; varCount++) {
                importedColumns += columnWidths[varCount];
                if (columnWidths[varCount] > columnWidth) {
                    columnWidth = columnWidths[varCount];
                }
            }
        }

        int maxImportedColumnCount = 0;
        // Rows may be ragged, so the widest imported row stands for the imported column count.
        for (int variableCount=0; variableCount < importedCellStrings.length; variableCount++) {
            int lenCount = importedCellStrings[variableCount].length;
            if (maxImportedColumnCount < lenCount) maxImportedColumnCount = lenCount;
        }

        // Determine if table dimensions have changed.
        switch (decTableModel.getTableInfo().getTableLayout()) {
            // Row layout: the row count must match exactly, and a grid only one column wide means
            // every data column was removed; these are errors.
            case 0 : {
                if (decTableRowCount > importedCellStrings.length) {
                    showMessage(NdStrings.formatOne("CSVFileRowsDeletedIn1xRowsTable",
                        new Integer(decTableRowCount - importedCellStrings.length)), statusHandler.ERROR);
                    return;
                }
                if (decTableRowCount < importedCellStrings.length) {
                    showMessage(NdStrings.formatOne("CSVFileRowsAddedIn1xRowsTable",
                        new Integer(importedCellStrings.length - decTableRowCount)), statusHandler.ERROR);
                    return;
                }
                if (maxImportedColumnCount == 1) {
                    showMessage(NdStrings.formatOne("CSVFileAllDataColsDeletedIn1xRowsTable",
                        new Integer(decTableColumnCount - maxImportedColumnCount)), statusHandler.ERROR);
                    return;
                }
                if (formatInfo.isAppendOnly()) {
                    // Requires the table's widths to sum to one header column plus whole spans of
                    // columnWidth; e.g. widths {1,2,2} give 5 % 2 = 1 and pass.
                    if ( (splitCellFormat) && ((importedColumns % columnWidth) != 1) ) {
                        showMessage(NdStrings.getString("InvalidColumnCount"), statusHandler.ERROR);
                        return;
                    }
                }
                else  {
                    if (splitCellFormat) {
                        if ( importedColumns > maxImportedColumnCount ) {
                            // Column differences are only warnings, and declining the question
                            // aborts with the result false; dividing by columnWidth turns exported
                            // columns into table columns, e.g. 9 imported against 5 expected with
                            // width 2 reports 2 added.
                            if (!statusHandler.showQuestion(NdStrings.formatOne("CSVFileColsDeletedIn1xRowsTable",
                                new Integer((importedColumns - maxImportedColumnCount)/columnWidth)), statusHandler.WARNING)) {
                                return;
                            }
                        }
                        else if (maxImportedColumnCount > importedColumns) {
                            if (!statusHandler.showQuestion(NdStrings.formatOne("CSVFileColsAddedIn1xRowsTable",
                                new Integer((maxImportedColumnCount - importedColumns)/columnWidth)), statusHandler.WARNING)) {
                                return;
                            }
                        }
                    }
                    else {
                        // Without split cells, one imported column corresponds to one table
                        // column.
                        if(decTableColumnCount > maxImportedColumnCount) {
                            if (!statusHandler.showQuestion(NdStrings.formatOne("CSVFileColsDeletedIn1xRowsTable",
                                new Integer(decTableColumnCount - maxImportedColumnCount)), statusHandler.WARNING)) {
                                return;
                            }
                        }
                        else if (decTableColumnCount < maxImportedColumnCount) {
                            if (!statusHandler.showQuestion(NdStrings.formatOne("CSVFileColsAddedIn1xRowsTable",
                                new Integer(maxImportedColumnCount - decTableColumnCount)), statusHandler.WARNING)) {
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case 1 : {
                // Column layout: a single imported row means only the header row is left, which is
                // an error.
                if (importedCellStrings.length == 1) {
                    showMessage(NdStrings.formatOne("CSVFileAllDataRowsDeletedIn1xColsTable",
                                                     new Integer(decTableRowCount - importedCellStrings.length)),
                                 statusHandler.ERROR);
                    return;
                }
                // In this layout column counts must match exactly, so any difference is an error
                // rather than a question.
                if (splitCellFormat) {
                    if (importedColumns > maxImportedColumnCount) {
                        showMessage(NdStrings.formatOne("CSVFileColsDeletedIn1xColsTable",
                            new Integer(importedColumns - maxImportedColumnCount)), statusHandler.ERROR);
                        return;
                    }
                    else if (importedColumns < maxImportedColumnCount) {
                        showMessage(NdStrings.formatOne("CSVFileColsAddedIn1xColsTable",
                            new Integer(maxImportedColumnCount - importedColumns)), statusHandler.ERROR);
                        return;
                    }
                }
                else {
                    if (decTableColumnCount > maxImportedColumnCount) {
                        showMessage(NdStrings.formatOne("CSVFileColsDeletedIn1xColsTable",
                            new Integer(decTableColumnCount - maxImportedColumnCount)), statusHandler.ERROR);
                        return;
                    }
                    else if (decTableColumnCount < maxImportedColumnCount) {
                        showMessage(NdStrings.formatOne("CSVFileColsAddedIn1xColsTable",
                            new Integer(maxImportedColumnCount - decTableColumnCount)), statusHandler.ERROR);
                        return;
                    }

                }
                
                // Added or removed rows are questions only when the import is not append-only.
                if (!formatInfo.isAppendOnly()) {
                    if (decTableRowCount > importedCellStrings.length) {
                        if (!statusHandler.showQuestion(NdStrings.formatOne("CSVFileRowsDeletedIn1xColsTable",
                            new Integer(decTableRowCount - importedCellStrings.length)), statusHandler.WARNING)) {
                            return;
                        }
                    }
                    else if(importedCellStrings.length > decTableRowCount) {
                        if (!statusHandler.showQuestion(NdStrings.formatOne("CSVFileRowsAddedIn1xColsTable",
                            new Integer(importedCellStrings.length - decTableRowCount)), statusHandler.WARNING)) {
                            return;
                        }
                    }
                }

                break;
            }
            case 2 : {
                // Both dimensions must match exactly here, with the expected width taken from
                // split-cell spans when that format is used.
                int decTableImportedColumns ;
                if (splitCellFormat) {
                    decTableImportedColumns = importedColumns;
                }
                else {
                    decTableImportedColumns = decTableColumnCount;
                }
                if ( (decTableRowCount != importedCellStrings.length) ||
                     (maxImportedColumnCount != decTableImportedColumns)) {
                    
                    showMessage(NdStrings.getString("CSVFileDimensionsModifiedIn2xTable"), statusHandler.ERROR);
                    return;
                }
                break;
            }
            default :
                break;
        }

        // Reached only when no check above returned.
        _sanityCheckResult = true;
    }

    public abstract boolean importFromTarget();

    protected String[][] constructMetaData()  {
        // Metadata is a 2 x n array: row 0 holds the names, row 1 the values,
        // first the format, then the user and finally the connection metadata
        String [][] connectionProps = connectionInfo.getMetaData();
        String [][] userProps = userInfo.getMetaData();
        String [][] formatProps = formatInfo.getMetaData();
        // Each source must return two rows of equal length; with 2 format, 1 user and 3 connection
        // entries the user entry lands at index 2 and the connection entries at 3 to 5.
        String [][] finalMetadata = new String[2][connectionProps[0].length+userProps[0].length+formatProps[0].length];

        for (int varCount = 0; varCount < formatProps[0].length; varCount ++) {
            finalMetadata[0][varCount] = formatProps[0][varCount];
            finalMetadata[1][varCount] = formatProps[1][varCount];
        }
        for (int varCount = 0; varCount < userProps[0].length; varCount ++) {
            finalMetadata[0][formatProps[0].length+varCount] = userProps[0][varCount];
            finalMetadata[1][formatProps[0].length+varCount] = userProps[1][varCount];
        }
        for (int varCount = 0; varCount < connectionProps[0].length; varCount ++) {
            finalMetadata[0][formatProps[0].length+userProps[0].length+varCount] = connectionProps[0][varCount];
            finalMetadata[1][formatProps[0].length+userProps[0].length+varCount] = connectionProps[1][varCount];
        }
        return finalMetadata;
    }

    /**
     * Later entries overwrite earlier ones with the same name, so a connection entry wins over a
     * format entry with that name; Properties.put throws NullPointerException on a null name or
     * value.
     */
    public void writeMetaDataToProperties(Properties metaDataProperties) {
        String [][] metaData = constructMetaData();
        for(int varCount = 0; varCount < metaData[0].length; varCount++) {
            metaDataProperties.put(metaData[0][varCount],metaData[1][varCount]);
        }
    }

    /**
     * Counts the names in a first pass to size the array, then fills names into row 0 and values
     * into row 1 in a second pass; propertyNames also includes default properties and gives no
     * fixed order.
     */
    protected String[][] getMetaDataFromProperties(Properties metaDataProperties) {
        int aceCount = 0;
        String prop;
        Enumeration nameEnum = metaDataProperties.propertyNames();
        while(nameEnum.hasMoreElements()){
            nameEnum.nextElement();
            aceCount++;
        }
        String[][] metaData = new String[2][aceCount];

        int varCount = 0;
        nameEnum = metaDataProperties.propertyNames();
        while(nameEnum.hasMoreElements() ) {
            // propertyNames throws ClassCastException if any key is not a String.
            prop = (String)nameEnum.nextElement();
            metaData[0][varCount] = prop;
            metaData[1][varCount] = metaDataProperties.getProperty(prop);
            varCount++;
        }
        return metaData;
    }

    public boolean isUserOK() {
        return userOk;
    }

    public void setUserOK(boolean isUserOK) {
        userOk = isUserOK;
    }

    /**
     * The message is printed only if its level passes the handler's threshold.
     */
    protected void showMessage(String msg, int level) {
        statusHandler.setMessage(msg, level);
        statusHandler.showMessage();
    }
}
