package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * The data is exported in columns formatted as-is i.e. in the Native Format. The
 * two distinguishing features of this format are:
 * 1) The table is exported as a table, i.e. it retains all of its (rows,columns)
 * 2) If range components render more than one column in their Window View representation (for example
 * an edit field and a spin box), then each such component will be represented
 * in individual columns in the exported data.
 * NOTE: The exported data in this format is good for viewing and editing, but
 *            the format may be specific to a given template, so importing
 *            this data may fail if templates are modified/exchanged with another
 */
public class NdDecTableExImSplitCellFormatter extends NdDecTableExImFormatter {
    /**
     * The separator inserted around placeholders, and the pair whose first character opens and
     * second closes a MessageFormat placeholder.
     */
    private static final String columnSeparator = "|";
    private static final String placeholderDelimiters = "{}";

    public NdDecTableExImSplitCellFormatter(NdDecTableModel decTableModel) {
        setModel(decTableModel);
        setFormatterType("SPLIT_CELL_FORMAT");
    }

    // Column widths will be greater than 1 (default) if any of the range components
    // in the range represented by the column would render more than 1 widgets in their Window Views
    static int[] computeColumnWidths(NdDecTableModel decTableModel) throws NdMetaphorModelException {
        int rowCount = decTableModel.getRowCount();
        int columnCount = decTableModel.getColumnCount();
        int headerColumnCount = columnCount;
        // Layout 0 measures only the first getHeaderColumnCount()+1 columns. Layout 1 scans only
        // the first getHeaderRowCount()+1 rows, and layout 2 limits both. Any other layout scans
        // the whole table.
        switch(decTableModel.getTableInfo().getTableLayout()) {
            case 0 : {
                headerColumnCount = decTableModel.getTableInfo().getHeaderColumnCount() + 1;
                break;
            }
            case 1 : {
                rowCount = decTableModel.getTableInfo().getHeaderRowCount() + 1;
                break;
            }
            case 2 : {
                rowCount = decTableModel.getTableInfo().getHeaderRowCount() + 1;
                headerColumnCount = decTableModel.getTableInfo().getHeaderColumnCount() + 1;
                break;
            }
            default : { // Nothing to do
            }
        }

        // Header rows + 1 can exceed the real row count, so the value is clamped to stay inside
        // the table.
        if (rowCount > decTableModel.getRowCount()) {
            rowCount = decTableModel.getRowCount();
        }
        if (headerColumnCount > columnCount) {
            headerColumnCount = columnCount;
        }

        int[] renderingWidths = new int[columnCount];

        int columnWidth = 0;
        for (int column = 0; column < headerColumnCount; column++ ) {

            // Label or empty columns still get width 1, so every table column takes at least one
            // exported column.
            columnWidth = 1; // Default , minimum width of non-empty colums is 1 
            
            for (int row = 0; row < rowCount; row++) {
                int tmpColWidth = 0;
                tmpColWidth = countRenderedParts(decTableModel, row, column);
                
                if (tmpColWidth > columnWidth) {
                    columnWidth = tmpColWidth;
                }
            }
            // Assign column width
            renderingWidths[column] = columnWidth;
        }

        // Widths of non-header columns will be same as their preceding columns
        for (int column = headerColumnCount; column < columnCount; column++) {
            // Every non-header column inherits the last measured width. Example: 5 columns, 2
            // measured as [1,3], gives [1,3,3,3,3].
            renderingWidths[column] = renderingWidths[column-1];
        }
        
        return renderingWidths;
    }

    /**
     * Returns the largest token count of the cell's rendering description over its current and all
     * allowed templates, or 0 for label and empty cells. Splitting on '{' and '}' counts text and
     * placeholders alike: "Server {0} clientID {1}" gives 4.
     */
    static int countRenderedParts (NdDecTableModel decTableModel, int row, int column) throws NdMetaphorModelException{
        int strLen = 0;

        NdDecTableCellInfo cellInfo = decTableModel.getCellInfo(row, column);
        NdRangeTableCellRenderingInfo rti = cellInfo.getRenderingInfo();
        NdDecTableCellCoordinates cellCoords = new NdDecTableCellCoordinates(row, column);

        if (!(rti).isLabel() && !(rti).isEmpty()) {
            NdRangeTableCellTemplatesInfo cti = decTableModel.getCellInfo(row,column).getTemplatesInfo();
            String[] templates = cti.getAllowedCellTemplateDisplayNames();

            String currentTemplate = cti.getCurrentCellTemplateDisplayName();
            // Values are saved before the templates are cycled so they can be written back by
            // index afterwards.
            Object[] currentInstValues = decTableModel.getCellInfo(row, column).getRenderingInfo().getValues();

            int numCols = 0;
            String currentRenderingDescription =  decTableModel.getCellInfo(row, column).getRenderingInfo().getRenderingDescription();
            StringTokenizer strToken = new StringTokenizer(currentRenderingDescription, placeholderDelimiters);
            while (strToken.hasMoreTokens()) {
                strToken.nextElement();
                numCols++;
            }
            if (numCols > strLen) strLen = numCols;

            boolean isAtLeastOneTemplate = false;
            for (int templateCount=0; templateCount < templates.length; templateCount++) {
                isAtLeastOneTemplate = true;
                numCols = 0;
                // This changes the model itself: the cell is switched to every allowed template in
                // turn just to measure it.
                decTableModel.selectCellTemplate(cellCoords, templates[templateCount]);
                String tmpRenderingDescription = decTableModel.getCellInfo(row, column).getRenderingInfo().getRenderingDescription();
                StringTokenizer strToken1 = new StringTokenizer(tmpRenderingDescription, placeholderDelimiters);
                while (strToken1.hasMoreTokens()) {
                    strToken1.nextElement();
                    numCols++;
                }
                if (numCols > strLen) strLen = numCols;
            }
            // Restore the original template first, then the values, because the values are written
            // against the template's fields.
            if (isAtLeastOneTemplate) { //Restore template if changed to other
                decTableModel.selectCellTemplate(cellCoords, currentTemplate);
                // Restore values
                for (int valCount=0; currentInstValues != null && valCount<currentInstValues.length; valCount++) {
                    if (currentInstValues[valCount] != null) {
                        decTableModel.setCellFieldValue(cellCoords, valCount, currentInstValues[valCount].toString());
                    }
                }
            }
        }
        return strLen;
    }

    /**
     * Builds a rowCount x sum(widths) matrix in which table column c fills columnWidths[c]
     * consecutive slots starting at colMark. Example: widths [1,3] put column 0 at slot 0 and
     * column 1 at slots 1..3.
     */
    public Object[][] exportFromDecTable() throws NdMetaphorModelException {
        int rowCount = getModel().getRowCount();
        int columnCount = getModel().getColumnCount();

        int[] columnWidths = computeColumnWidths(getModel());
        int deltaColumnCount = 0;
        for (int varCount=0; varCount<columnWidths.length; varCount++) {
            deltaColumnCount += columnWidths[varCount];
        }

        CellValue[][] workMatrix = new CellValue[rowCount][deltaColumnCount];
        MessageFormat messageFormat = new MessageFormat("");

        int colMark = 0;

        for (int column = 0; column < columnCount; column++) {
            for (int row =0; row < rowCount; row++) {
                NdDecTableCellInfo cellInfo = getModel().getCellInfo(row, column);
                NdRangeTableCellRenderingInfo rti = cellInfo.getRenderingInfo();
                // Set value (could be label, blank or instantiation
                String cellValueStr = rti.getRenderingDescription();

                for (int colCount=0; colCount<columnWidths[column]; colCount++) {// Column width greater than 1 if, and only if,  one or more of the range components render more than one widget in their Window Views
                    // Pre-fill every slot with an empty value, so none stays null when a cell
                    // yields fewer parts than the width or has a null description.
                    workMatrix[row][colCount+colMark] = new CellValue(cellInfo,"");
                }

                if (rti.isLabel()) {
                    for (int colCount=0; colCount<columnWidths[column]; colCount++) {// Column width greater than 1 if, and only if,  one or more of the range components render more than one widget in their Window Views
                        workMatrix[row][colCount+colMark] = new CellValue(cellInfo, rti.getLabel());
                    }
                }
                else if (rti.isEmpty()) {
                    for (int colCount=0; colCount<columnWidths[column]; colCount++) {// Column width greater than 1 if, and only if,  one or more of the range components render more than one widget in their Window Views
                        workMatrix[row][colCount+colMark] = new CellValue(cellInfo, "");
                    }
                }
                else {
                    if (cellValueStr != null) {
                        // An instantiation list goes whole into the first slot, each value
                        // followed by a newline; the other slots stay empty.
                        if (rti.isInstantiationList()) {
                            Object[] objArr = rti.getValues();
                            String oneValueStr = "";
                            for (int count=0; objArr != null && count<objArr.length; count++) {
                                oneValueStr += objArr[count] + "\n";
                            }
                             workMatrix[row][colMark] = new CellValue(cellInfo,oneValueStr);
                        }
                        else {
                            String[] rowCellStrings = new String[columnWidths[column]];
                            // The description is unescaped before it is used as a MessageFormat
                            // pattern.
                            cellValueStr = unescapeHtml(cellValueStr);
                            String[] objArr = rti.getValues();
                            // The pattern gets '|' around each placeholder, so the formatted text
                            // is "text|value|text..." and splits into one part per widget.
                            messageFormat.applyPattern(prepareMessagePattern(cellValueStr,objArr));
                            String formattedStr = messageFormat.format(objArr);

                            // StringTokenizer drops empty tokens, so adjacent separators produce
                            // no empty part and later parts shift left.
                            StringTokenizer strTok = new StringTokenizer(formattedStr, NdDecTableExImSplitCellFormatter.columnSeparator);
                            int actualCells = 0;

                            for (int colCount=0; colCount < rowCellStrings.length; colCount++) {
                                if (strTok.hasMoreElements()) {
                                    rowCellStrings[colCount] = strTok.nextToken();
                                    actualCells++;
                                }
                            }
                            // Parts beyond the column width are appended to the last slot with no
                            // separator between them.
                            while (strTok.hasMoreElements()) {
                                // If there are more tokens than there are cells to put them in,
                                //  then the tokens exceeding the last cell's range are appended
                                //  into the last cell
                                rowCellStrings[rowCellStrings.length - 1] = new StringBuffer().append(rowCellStrings[rowCellStrings.length - 1])
                                                                                              .append(strTok.nextToken())
                                                                                              .toString();
                            }

                            // Only slots that received a token are overwritten; the rest keep the
                            // pre-filled empty value.
                            for (int colCount=0; colCount < actualCells; colCount++) {
                                workMatrix[row][colCount+colMark] = new CellValue(cellInfo, rowCellStrings[colCount]);
                            }
                        }
                    }
                }
            }
            // Advance only after all rows, so every row of a table column shares the same slots.
            colMark += columnWidths[column];
        }

        return workMatrix;
    }

    /**
     * Reverses the export: consecutive imported columns are joined back into one string per table
     * cell, then imported with or without rollback.
     */
    public void importToDecTable(String[][] importedCellStrings) throws NdMetaphorModelException {

        // Special case : TABLE_LAYOUT = ROWS
        if (getModel().getTableInfo().getTableLayout() == 0) {

            // if needed, merge back the multi cell field range valued cells
            int[] columnWidths = computeColumnWidths(getModel());
            // All data columns are taken to share the width of column 1, which needs at least two
            // table columns.
            int columnWidth = columnWidths[1]; // All columns, apart from the header column, will have same width
            // Derived from the first imported row only. Example: 7 columns at width 3 gives 1 +
            // 6/3 = 3 cells, the header and two data cells; a trailing partial group is dropped.
            int nCellsPerRow = 1 + (importedCellStrings[0].length-1)/ columnWidth;

            String[][] tmpImportedStrings = new String[importedCellStrings.length][nCellsPerRow];

            for (int rowCount=0; rowCount<importedCellStrings.length; rowCount++) {
                for (int cellCount =0; cellCount < nCellsPerRow; cellCount++) {
                    String origStr = "";
                    if (cellCount == 0) { // 1st cell in row contains headers
                        origStr = importedCellStrings[rowCount][0];
                    }
                    else {
                        for (int tmpColCount=0; tmpColCount< columnWidth; tmpColCount++) {
                            // Data cell k joins imported columns 1+(k-1)*w through (k-1)*w+w.
                            // Columns past the row end are skipped, so short rows give shorter
                            // strings rather than errors.
                            int importedCellIndex = 1 + (cellCount-1) * columnWidth + tmpColCount;
                            if (importedCellStrings[rowCount].length > importedCellIndex) {
                                origStr += importedCellStrings[rowCount][importedCellIndex];
                            }
                        }
                    }

                    tmpImportedStrings[rowCount][cellCount] = origStr;
                }
            }
            if (isRollbackEnabled()) {
                importDTWithRollback(tmpImportedStrings);
            }
            else {
                _import2DArrayToDecTable(tmpImportedStrings);
            }
        } // Special case

        else { // General case
            int decTableColumnCount = getModel().getColumnCount();
            int[] rowWidths = computeColumnWidths(getModel());

            // Merge back multi column widths to in to single cell strings
            String[][] tmpImportedStrings = new String[importedCellStrings.length][decTableColumnCount];

            // Imported columns are used left to right by width. Example: widths [1,3,3] join
            // columns 0, 1..3 and 4..6.
            for (int rowCount=0; rowCount<importedCellStrings.length; rowCount++) {
                int importedCellIndex = 0;

                for (int colCount=0; colCount<decTableColumnCount; colCount++) {
                    String origStr = "";
                    for (int tmpColCount=0; tmpColCount< rowWidths[colCount]; tmpColCount++) {
                        if (importedCellStrings[rowCount].length > (importedCellIndex + tmpColCount) ) {
                            origStr += importedCellStrings[rowCount][importedCellIndex + tmpColCount];
                        }
                    }
                    tmpImportedStrings[rowCount][colCount] = origStr;
                    importedCellIndex += rowWidths[colCount];
                }
            }

            // Check for potential null ending columns
            int numActualColumns = decTableColumnCount;
            for (int rowCount = 0; rowCount < tmpImportedStrings.length; rowCount++) {
                for (int colCount = 0; colCount < tmpImportedStrings[rowCount].length; colCount++) {
                    if ( (tmpImportedStrings[rowCount][colCount] == null) &&
                         (numActualColumns > colCount) ) {
                        numActualColumns = colCount;
                        break;
                    }
                }
            }
            String[][] mergedImportedStrings = new String[tmpImportedStrings.length][numActualColumns];
            for (int i=0; i<tmpImportedStrings.length; i++) {
                for (int j=0; j<numActualColumns; j++) {
                    mergedImportedStrings[i][j] = tmpImportedStrings[i][j];
                }
            }
            if (isRollbackEnabled()) {
                importDTWithRollback(mergedImportedStrings);
            }
            else {
                _import2DArrayToDecTable(mergedImportedStrings);
            }
        }
    }

    /**
     * A null value array returns the pattern unchanged. Otherwise '|' is put after every '}' and
     * then before every '{'. Example: "Server {0} clientID {1}" becomes "Server |{0}| clientID
     * |{1}|".
     */
    static String prepareMessagePattern(String patternString, String[] valueArr) {
        String finalMessagePattern = patternString;
        if (valueArr != null) {
            // A single value in a pattern that starts with a placeholder also gets a trailing '|'.
            // Example: "{0} text" becomes "|{0}| text|".
            if ( (valueArr.length == 1) &&
                 (patternString.startsWith(placeholderDelimiters.substring(0,1)))) {
                // Special case :
                // There is only one value, the first object, whose state can be determined
                // by other values e.g. "info"
                //  This has to be separated from the others, else it will be absorbed into the
                //  pieces e.g. "Server " and " clientID ", where the only thing we would like is
                //  for example "Server info clientID".
                // A trailing separator needs to be appended in this case.
                patternString += NdDecTableExImSplitCellFormatter.columnSeparator;
            }


            // Insert splitters between.
            // If a placeholder exists at the start/end, a splitter will be placed there
            //  and if on seeing an empty string, the column will not be skipped, since columns
            //  with content have to follow en empty column.

            finalMessagePattern = HtmlUtils.replaceAll(patternString, placeholderDelimiters.substring(1,2),
                                                       placeholderDelimiters.substring(1,2) + NdDecTableExImSplitCellFormatter.columnSeparator);
            finalMessagePattern = HtmlUtils.replaceAll(finalMessagePattern, placeholderDelimiters.substring(0,1),
                                                       NdDecTableExImSplitCellFormatter.columnSeparator + placeholderDelimiters.substring(0,1));
        }
        return finalMessagePattern;
    }
}
