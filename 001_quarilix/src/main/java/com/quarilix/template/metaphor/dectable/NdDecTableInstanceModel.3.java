package com.quarilix.template.metaphor.dectable;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.repository.NdPromProject;
import java.util.Vector;

public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel {
    private Vector rowGroups;
    private Vector columnGroups;
    private Vector actionGroups;
    private NdDecisionMetaphorCellGroupDescriptor[] leftConditionDescriptors;
    private NdDecisionMetaphorCellGroupDescriptor[] colConditionDescriptors;
    private NdDecisionMetaphorCellGroupDescriptor[] actionDescriptors;
    private DecisionTableRenderer cellValueRegistry;
    private int colCount;
    private boolean isDynamicMetaphor;
    private DecTableErrors errorReporter;

    /**
     * Reads the condition-value count once and caches it in colCount; -1 means "not read yet", so
     * later calls skip the lookup until the cache is reset.
     */
    int getConditionValueCount() throws NdMetaphorModelException {
        if (colCount == -1) {
            try {
                NdValuedInstance valuedElement = getValuedElement("editingInfo.colCondValueCount");
                String value = null;
                NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
                // The value is read only while the project lock is held, and the finally block
                // releases the lock even if the read fails.
                project.acquireLock();
                try {
                    value = valuedElement.getValue();
                } catch (NdInstantiationRuntimeException e) {
                    errorReporter.rethrowSourceError(e);
                } finally {
                    project.releaseLock();
                }
                // A missing value is reported as an invalid count rather than letting parseInt
                // fail on null.
                if (value == null) {
                    errorReporter.throwInvalidConditionValueCount();
                }
                colCount = Integer.parseInt(value);
            } catch (NdInstantiationRuntimeException e) {
                // The cache is reset to -1 so the next call reads the stored value again instead
                // of keeping a half-set count.
                colCount = -1;
                errorReporter.throwInvalidConditionValueCount();
            }
        }

        return colCount;
    }

    /**
     * Updates the cached count and the stored "editingInfo.colCondValueCount" value together under
     * the project lock, so later reads of either agree.
     */
    void setConditionValueCount(int newCount) throws NdMetaphorModelException {
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
            colCount = newCount;
            getValuedElement("editingInfo.colCondValueCount").setValue(
                            new Integer(newCount).toString());
        } catch (NdInstantiationRuntimeException e) {
            errorReporter.throwInvalidConditionValueCount();
        } finally {
            project.releaseLock();
        }
    }

    /**
     * Row count depends on the layout. Row layout gives row groups plus action groups, raised to
     * the first case's cell count when that is larger. Column layout gives one heading row plus
     * one row per case. Cross layout gives row groups plus condition values plus one label row.
     */
    public int getRowCount() throws NdMetaphorModelException {
        // Stays -1 unless descriptors exist and the first case has at least one action or
        // condition cell, so it can only raise the row-layout count.
        int casesRowCount = -1;
        if (hasDescriptors()) {
            NdInstantiationList casesList = getCasesListOrNull();
            if (casesList.getElementCount() > 0) {
                NdInstantiationElement cases = casesList.getElement(0);
                NdInstantiationElement actionCells = cases.lookup(
                                "action cells");
                NdInstantiationElement conditionCells = cases.lookup(
                                "condition cells");
                if (actionCells.getElementCount() > 0 ||
                                conditionCells.getElementCount() > 0) {
                    casesRowCount = actionCells.getElementCount() +
                                    conditionCells.getElementCount();
                }
            }
        }

        int rowGroupCount = rowGroups.size();
        int actionGroupCount = actionGroups.size();
        int caseCount = getCaseCount();

        int lastRow = -1;
        if (isRowLayout()) {
            lastRow = rowGroupCount + actionGroupCount;
            if (casesRowCount > lastRow) {
                lastRow = casesRowCount;
            }
        } else if (isColumnLayout()) {
            lastRow = 1 /* column heads */ + caseCount;
        } else if (isCrossLayout()) {
            lastRow = rowGroupCount + getConditionValueCount();
			// The label row is added only when there is something below it. For example, 2 row
			// groups and 3 condition values give 6 rows, while 0 and 0 give 0.
			if (lastRow > 0) {
				lastRow++;
			}
        } else {
            errorReporter.throwInvalidLayout();
        }

        return lastRow;
    }

    /**
     * Returns 0 when there are no cases; otherwise the number of condition cells in the first case
     * only.
     */
    private int countFirstRowConditionCells() {
        NdInstantiationList casesList = getCasesListOrNull();
        if (casesList.getElementCount() > 0) {
            NdInstantiationElement cases = casesList.getElement(0);
            NdInstantiationElement conditionCells = cases.lookup(
                            "condition cells");
            return conditionCells.getElementCount();
        }

        return 0;
    }

    private int countFirstRowConditionCellsFromList() {
        NdInstantiationList casesList = getCasesListOrNull();
        if (casesList.getElementCount() > 0) {
            NdInstantiationElement cases = casesList.getElement(0);
            NdInstantiationElement conditionCells = cases.lookup(
                            "condition cells");
            return conditionCells.getElementCount();
        }

        return 0;
    }

    private boolean hasDescriptors() {
        return getMarkedGroups().length > 0;
    }

    /**
     * Mirrors getRowCount with rows and columns swapped. Row layout gives one heading column plus
     * one column per case. In cross layout no label column is added here.
     */
    public int getColumnCount() throws NdMetaphorModelException {
        int casesColumnCount = -1;
        if (hasDescriptors()) {
            NdInstantiationList casesList = getCasesListOrNull();
            if (casesList.getElementCount() > 0) {
                NdInstantiationElement cases = casesList.getElement(0);
                NdInstantiationElement actionCells = cases.lookup(
                                "action cells");
                NdInstantiationElement conditionCells = cases.lookup(
                                "condition cells");
                if (actionCells.getElementCount() > 0 ||
                                conditionCells.getElementCount() > 0) {
                    casesColumnCount = actionCells.getElementCount() +
                                    conditionCells.getElementCount();
                }
            }
        }

        int columnGroupCount = columnGroups.size();
        int actionGroupCount = actionGroups.size();
        int caseCount = getCaseCount();

        int lastColumn = -1;
        if (isRowLayout()) {
            lastColumn = 1 /* row heads */ + caseCount;
        } else if (isColumnLayout()) {
            lastColumn = columnGroupCount + actionGroupCount;
            if (casesColumnCount > lastColumn) {
                lastColumn = casesColumnCount;
            }
        } else if (isCrossLayout()) {
            lastColumn = columnGroupCount + getRowCondValueCount();
        } else {
            errorReporter.throwInvalidLayout();
        }

        return lastColumn;
    }

    public int getActionCountInCell() throws NdMetaphorModelException {
        // A cross-table cell holds one value per action group. Row and column layouts put a single
        // action in each cell.
        if (isCrossLayout()) {
            return actionGroups.size();
        } else if (isColumnLayout() || isRowLayout()) {
            return 1;
        } else {
            errorReporter.throwInvalidLayout();
        }

        return 1;
    }

    /**
     * The stored flag is parsed with Boolean.valueOf, so only "true", in any letter case, counts
     * as true.
     */
    private boolean isNewInstance() throws NdMetaphorModelException {
        NdValuedInstance valuedElement =
                        getValuedElementChecked("editingInfo.isNewInstance");
        String isNewStr = null;
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
            isNewStr = valuedElement.getValue();
        } catch (NdInstantiationRuntimeException e) {
            errorReporter.rethrowSourceError(e);
        } finally {
            project.releaseLock();
        }

        if (isNewStr == null) {
            errorReporter.throwInvalidIsNewInstanceValue();
        }

        return Boolean.valueOf(isNewStr).booleanValue();
    }

    private void setNewInstance(boolean isNewInstance) throws NdMetaphorModelException {
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
            // The cached isDynamicMetaphor flag is set before the stored value, so the cache
            // changes even if the write then fails.
            isDynamicMetaphor = isNewInstance;
            getValuedElementChecked("editingInfo.isNewInstance").setValue(
                            new Boolean(isDynamicMetaphor).toString());
        } catch (NdInstantiationRuntimeException e) {
            errorReporter.throwInvalidIsNewInstanceValue();
        } finally {
            project.releaseLock();
        }
    }

    private String describeDescriptor(NdDecisionMetaphorCellGroupDescriptor metaphorDesc) {
        return describeCell(null,metaphorDesc);
    }

    /**
     * With null coordinates, or for a descriptor without a condition, this returns the localized
     * header text. Otherwise the coordinates are moved off the label line onto the first value
     * cell, and that cell's display name replaces the header when the cell can be read.
     */
    private String describeCell(NdDecTableCellCoordinates coordinates, NdDecisionMetaphorCellGroupDescriptor metaphorDesc) {
        String bundleName = getTemplateResourceBundle(getMetaphorInstance().
                getManager(), metaphorDesc.getMetaphor().
                getResourceBundleName());
        String headerText = metaphorDesc.getLocalizedText(getMetaphorInstance().
                getManager().getProviderContext().getClassLoadingContext(),
                bundleName);
        if (coordinates != null && metaphorDesc.hasCondition()) {
            int row = coordinates.getRow();
            int col = coordinates.getColumn();
            int actionIndex = coordinates.getActionIndex();
            if (isRowLayout()) {
                // Column 0 is the label column in row layout, so the lookup moves to the first
                // rule column.
                if (col == 0) {
                    col = 1;
                }
            } else if (isColumnLayout()) {
                if (row == 0) {
                    row = 1;
                }
            } else if (isCrossLayout()) {
                // In cross layout the span decides which way to step: span 1 moves down one row
                // and span 0 moves right one column.
                if (metaphorDesc.getSpan() == 1) {
                    row = row + 1;
                } else if (metaphorDesc.getSpan() == 0) {
                    col = col + 1;
                }
            }
            // buildCellInfo is used without validation here, so the adjusted coordinates are not
            // range-checked.
            CellInfo info = buildCellInfo(row, col, actionIndex);
            CasesCellInfo cellInfo = CasesCellUtils.readCell(getMetaphorInstance(), metaphorDesc.getDepth(), info.cellIndex);
            if (cellInfo != null) {
                headerText = cellInfo.getDisplayName();
            }
        }
        return headerText;
    }

    /**
     * Titles and names skip the same descriptors, those with a condition, in the same order, so a
     * title and the name at the same index belong together.
     */
    private String[] getColumnTitles() {
        Vector v = new Vector();
        int len = colConditionDescriptors.length;

        for (int i = 0; i < len; i++) {
            if (!colConditionDescriptors[i].hasCondition()) {
                v.addElement(describeDescriptor(colConditionDescriptors[i]));
            }
        }

        return vectorToStringArray(v);
    }

    private String[] getColumnNames() {
        Vector v = new Vector();
        int len = colConditionDescriptors.length;

        for (int i = 0; i < len; i++) {
            if (!colConditionDescriptors[i].hasCondition()) {
                v.addElement(colConditionDescriptors[i].getName());
            }
        }

        return vectorToStringArray(v);
    }

    private String[] getRowTitles() {
        Vector v = new Vector();
        int len = leftConditionDescriptors.length;

        for (int i = 0; i < len; i++) {
            if (!leftConditionDescriptors[i].hasCondition()) {
                v.addElement(describeDescriptor(leftConditionDescriptors[i]));
            }
        }
        return vectorToStringArray(v);
    }

    private String[] getRowNames() {
        Vector v = new Vector();
        int len = leftConditionDescriptors.length;

        for (int i = 0; i < len; i++) {
            if (!leftConditionDescriptors[i].hasCondition()) {
                v.addElement(leftConditionDescriptors[i].getName());
            }
        }
        return vectorToStringArray(v);
    }

    private String[] getActionTitles() {
        Vector v = new Vector();
        int len = actionDescriptors.length;

        for (int i = 0; i < len; i++) {
            if (!actionDescriptors[i].hasCondition()) {
                v.addElement(describeDescriptor(actionDescriptors[i]));
            }
        }

        return vectorToStringArray(v);
    }

    private String[] getActionNames() {
        Vector v = new Vector();
        int len = actionDescriptors.length;

        for (int i = 0; i < len; i++) {
            if (!actionDescriptors[i].hasCondition()) {
                v.addElement(actionDescriptors[i].getName());
            }
        }

        return vectorToStringArray(v);
    }

    // groupKind: -1 = action groups, 1 = column condition groups, anything else = left condition groups
    private NdDecisionMetaphorCellGroupDescriptor findDescriptorByName(String name,int groupKind) {
        NdDecisionMetaphorCellGroupDescriptor groupDesc = null;
        NdDecisionMetaphorCellGroupDescriptor[] groupDescriptors = null;
        switch (groupKind) {
            case -1:
                groupDescriptors = actionDescriptors;
                break;
            case 1:
                groupDescriptors = colConditionDescriptors;
                break;
            default:
                groupDescriptors = leftConditionDescriptors;

        }
        // Returns the first descriptor with an equal name; later duplicates in the same group are
        // never found.
        for (int i = 0; i < groupDescriptors.length; i++) {
            NdDecisionMetaphorCellGroupDescriptor descriptor = groupDescriptors[i];
            String descriptorName = descriptor.getName();
            if (descriptorName.equals(name)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Searches left condition groups, then column condition groups, then action groups. A name
     * that appears in more than one of them resolves to the first group searched.
     */
    NdDecisionMetaphorCellGroupDescriptor findCellGroupDescriptor(
                    String name) {
        NdDecisionMetaphorCellGroupDescriptor result = findDescriptorByName(
                        name, 0);
        if (result == null) {
            result = findDescriptorByName(name,
                            1);
            if (result == null) {
                result = findDescriptorByName(name,
                                -1);
            }
        }
        return result;
    }

    private NdDecisionMetaphorCellGroupDescriptor findAnyDescriptor(
                    String name) {
        NdDecisionMetaphorCellGroupDescriptor[] descriptors = getMarkedGroups();
        for (int i = 0; i < descriptors.length; i++) {
            String descrName = descriptors[i].getName();
            if (descrName.equals(name)) {
                return descriptors[i];
            }
        }
        return null;
    }

    /**
     * Result of mapping a grid position to its content. cellGroup null means the cell is empty.
     * cellIndex is -1 for labels. column is 1 for column-oriented headers and 0 for row-oriented
     * ones.
     */
    static class CellInfo {
        public NdDecisionMetaphorCellGroupDescriptor cellGroup;
        public boolean isLabel;
        public int ruleIndex;
        public int cellIndex;
        public int column;
    }

    private void validateCoordinates(NdDecTableCellCoordinates coord) throws
            NdMetaphorModelException {
        int row = coord.getRow();
        int col = coord.getColumn();
        int actionIndex = coord.getActionIndex();
        validateCell2(row, col,actionIndex);
    }

    /**
     * The local colCount is the table's column count and hides the cached condition-value count
     * field of the same name.
     */
    private void validateCell2(int row, int col,int actionIndex) {
        int colCount = getColumnCount();
        int rowCount = getRowCount();
        validateIndices(row, col ,actionIndex, rowCount, colCount);

    }

    /**
     * Only upper bounds are checked, and each check is skipped when its count is zero or less.
     * Coordinate errors are raised before the check for a table with no groups at all.
     */
    void validateIndices(int row, int col,int actionIndex,int rowCount,int colCount) {
        int rulCount = rowGroups.size();
        int colGroups = columnGroups.size();
        // The local name hides the field, so the field is reached through the outer-instance
        // qualifier.
        int actionGroups = NdDecTableInstanceModel.this.actionGroups.size();
        if ((colCount > 0 && col >= colCount) ||
                        (rowCount > 0 && row >= rowCount)||
                        (actionGroups > 0 && actionIndex >=actionGroups)) {
            errorReporter.throwInvalidCoordinates(row, col);
        }

        if ((rulCount == 0) && (colGroups == 0) && (actionGroups == 0)) {
            errorReporter.throwCouldNotFindCellGroups();
        }
    }

    private CellInfo getCellInfo2(NdDecTableCellCoordinates coord) throws
            NdMetaphorModelException {
        int row = coord.getRow();
        int col = coord.getColumn();
        int action= coord.getActionIndex();
        CellInfo info = resolveCellInfo(row, col,action);

        return info;
    }

    // typeOfLookup: 1 = column layout, 0 = row layout, anything else = cross layout
    private int getCellGroupIndex(int row, int col, int act, int rowCount,
                    int colCount, int typeOfLookup) {
        int cellGroupIndex = 0;
        int rowGroupCount = rowGroups.size();
        int colGroupCount = columnGroups.size();
        int actionGroupCount = actionGroups.size();

        try {
            if (typeOfLookup == 1) {
                if (col < colGroupCount) {
                    boolean isLabel = row == 0;
                    cellGroupIndex = row - 1;
                } else if (actionGroupCount > 0) {
                    boolean isLabel = row == 0;
                    cellGroupIndex = row - 1;
                }
            } else if (typeOfLookup == 0) {
                if (row < rowGroupCount) {
                    boolean isLabel = col == 0;
                    cellGroupIndex = col - 1;
                } else if (actionGroupCount > 0) {
                    boolean isLabel = col == 0;
                    cellGroupIndex = col - 1;
                }
            } else if (row < rowGroupCount) {
                if (col >= colGroupCount - 1) {
                    boolean isLabel = col == colGroupCount - 1;
                    if (isLabel) {
                        cellGroupIndex = -1;
                    } else {
                        cellGroupIndex = getConditionInstanceIndex(col, 0);
                    }
                }

            } else if (col < colGroupCount) {
                boolean isLabel = row == rowGroupCount;
                if (isLabel) {
                    cellGroupIndex = -1;
                } else {
                    cellGroupIndex = getActionInstanceIndex(row, 0);
                }
            } else if (actionGroupCount > 0) {
                boolean isLabel = row == rowGroupCount;
                if (isLabel) {
                    cellGroupIndex = -1;
                } else {
                    int columnCount = getColumnCount();
                    // Action-region cells are numbered row by row, starting below the label row.
                    // For example, with 5 columns and 2 column groups (3 value columns), row
                    // rowGroupCount+2 and column 3 give 3*1 + 1 = 4.
                    cellGroupIndex = (columnCount - colGroupCount) *
                                    (row - rowGroupCount - 1) +
                                    (col - colGroupCount);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of
            // IndexOutOfBoundsException, so an index outside any group is reported as an invalid
            // layout.
            errorReporter.throwInvalidLayout();
        }
        return cellGroupIndex;
    }

    // typeOfLookup: 1 = column layout, 0 = row layout, anything else = cross layout
    private NdDecisionMetaphorCellGroupDescriptor getCellGroupAt(int row, int col, int actionIndex, int rowCount,
                    int colCount, int typeOfLookup) {
        NdDecisionMetaphorCellGroupDescriptor cellG = null;
        int rowGroupCount = rowGroups.size();
        int colGroupCount = columnGroups.size();
        int actionGroupCount = actionGroups.size();

        try {
            if (typeOfLookup == 1) {
                if (col < colGroupCount) {
                    cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                    columnGroups.elementAt(col);
                } else if (actionGroupCount > 0) {
                    cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                    actionGroups.elementAt(col - colGroupCount);
                }
            } else if (typeOfLookup == 0) {
                if (row < rowGroupCount) {
                    cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                    rowGroups.elementAt(row);
                } else if (actionGroupCount > 0) {
                    cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                    actionGroups.elementAt(row - rowGroupCount);
                }
            } else {
                // In cross layout the top rows belong to row groups only from column
                // colGroupCount-1 onward, which is the label column followed by the value columns.
                // Cells to the left of it stay empty.
                if (row < rowGroupCount) {
                    if (col >= colGroupCount -1) {
                        cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                        rowGroups.elementAt(row);
                    }
                } else if (col < colGroupCount) {
                    cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                    columnGroups.elementAt(col);
                } else if (actionGroupCount > 0) {
                    cellG = (NdDecisionMetaphorCellGroupDescriptor)
                                    actionGroups.elementAt(actionIndex);
                }
            }

        } catch (IndexOutOfBoundsException e) {
            errorReporter.throwInvalidLayout();
        }
        return cellG;
    }

    /**
     * Validates before mapping. Callers of buildCellInfo that skip this step get no range check.
     */
    private CellInfo resolveCellInfo(int row, int col,int actionIndex) {
        validateCell2(row, col,actionIndex);
        return buildCellInfo(row, col,actionIndex);
    }

    /**
     * Never returns null, but a position that falls in no group returns an info with a null
     * cellGroup.
     */
    CellInfo buildCellInfo(int row, int col,int actionIndex) {
        int rowGroupCount = rowGroups.size();
        int colGroupCount = columnGroups.size();
        int actionGroupsCount = actionGroups.size();

        CellInfo info = new CellInfo();
        try {
            if (isColumnLayout()) {
                if (col < colGroupCount) {
                    info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                    columnGroups.elementAt(col));
                    // Row 0 holds the labels, so rule indexes start at 0 on row 1. Condition cells
                    // are indexed by column, and action cells are indexed from the first action
                    // column.
                    info.isLabel = row == 0;
                    info.ruleIndex = row - 1;
                    info.cellIndex = info.isLabel ? -1 : col;
                    info.column = 1;
                } else if (actionGroupsCount > 0) {
                    info.cellGroup =
                                    ((NdDecisionMetaphorCellGroupDescriptor)
                                                    actionGroups.elementAt(
                                                                    col - colGroupCount));
                     info.isLabel = row == 0;
					 info.ruleIndex = row - 1;
                     info.cellIndex =  info.isLabel ? -1 : col - colGroupCount;
                    info.column = 1;
                }
            } else if (isRowLayout()) {
                if (row < rowGroupCount) {
                    info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                    rowGroups.elementAt(row));
                    // Same as column layout with rows and columns swapped: column 0 holds the
                    // labels, and rules start at column 1.
                    info.isLabel = col == 0;
                    info.ruleIndex = col - 1;
                    info.cellIndex =  info.isLabel ? -1 : row;
                    info.column = 0;
                } else if (actionGroupsCount > 0) {
                    info.cellGroup =
                                    ((NdDecisionMetaphorCellGroupDescriptor)
                                                    actionGroups.elementAt(row -
                                                                    rowGroupCount));
                    info.isLabel = col == 0;
					info.ruleIndex = col - 1;
                    info.cellIndex =  info.isLabel ? -1 : row - rowGroupCount;
                    info.column = 0;
                }
				
            } else { // cross table
                if (row < rowGroupCount) {
                    if (col >= colGroupCount - 1) {
                        info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                        rowGroups.elementAt(row));
                        // The row-group label sits in column colGroupCount-1, just left of the
                        // value columns.
                        info.isLabel = col == colGroupCount - 1;
                        info.ruleIndex = info.isLabel ? -1 :
                                        getConditionInstanceIndex(col, 0);
                         info.cellIndex =  info.isLabel ? -1 : row;
                        info.column = 0;
                    }
                } else if (col < colGroupCount) {
                    info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                    columnGroups.elementAt(col));
                    // Row rowGroupCount, just below the row-group rows, is the label row for the
                    // left-hand and action areas.
                    info.isLabel = row == rowGroupCount;
                    info.ruleIndex = info.isLabel ? -1 :
                                    getActionInstanceIndex(row, 0);
                     // Column-group cells are numbered after all row-group cells. For example,
                     // with 2 row groups, column 1 gets cell index 3.
                     info.cellIndex =  info.isLabel ? -1 : rowGroupCount + col;
                    info.column = 1;
                } else if (actionGroupsCount > 0) {
                    info.cellGroup =
                                    ((NdDecisionMetaphorCellGroupDescriptor)
                                                    actionGroups.elementAt(actionIndex));
                    info.isLabel = row == rowGroupCount;
					int regionRowOfs = row - rowGroupCount - 1;
					int regionColumnOfs = col - colGroupCount;
	                // Same row-by-row numbering as getCellGroupIndex. The action group inside the
	                // cell comes from actionIndex, not from the position.
	                info.ruleIndex = info.isLabel ? -1
								: (getColumnCount() - colGroupCount) *
								  regionRowOfs + regionColumnOfs;
                    info.cellIndex = actionIndex ;
                    info.column = 1;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            errorReporter.throwInvalidLayout();
        }
        return info;
    }

    /**
     * The role is the depth of the cell's group; an empty cell is reported as invalid coordinates.
     */
    public int getCellRole(NdDecTableCellCoordinates coordinates) throws
            NdMetaphorModelException {
        CellInfo info = getCellInfo2(coordinates);
        if (info.cellGroup == null) {
            errorReporter.throwInvalidCellCoordinates(coordinates);
        }
        return info.cellGroup.getDepth();
    }

    public boolean isCellEmpty(NdDecTableCellCoordinates coordinates) throws
            NdMetaphorModelException {
        return getCellInfo2(coordinates).cellGroup == null;
    }

    public boolean isCellLabel(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo2(coordinates);

        return info.isLabel;
    }

    /**
     * Only non-label cells that belong to a group can be edited.
     */
    public boolean isCellEditable(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo2(coordinates);
        return !info.isLabel && info.cellGroup != null;
    }

    public int getCellHeaderOrientation(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo2(coordinates);

        return info.column;
    }

    private String formatCellText(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        NdInstantiationElement literalInstance =
                        getCellInstantiationElement(coordinates);

        return(cellValueRegistry.renderDisplay(literalInstance,
                        getCellPlaceholderCount(coordinates)));
    }

    /**
     * The edit rendering also receives the cell's placeholder elements and its row and column,
     * which the display rendering in formatCellText does not.
     */
    private String formatCellWithElements(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        NdInstantiationElement literalInstance =
                        getCellInstantiationElement(coordinates);
        NdInstantiationElement[] specElements =
                        getCellPlaceholderElements(coordinates);
        return(cellValueRegistry.renderEdit(literalInstance,
                        specElements, coordinates.getRow(),
                        coordinates.getColumn()));
    }

    /**
     * Gets the {@link NdDecisionMetaphorCellGroupDescriptor} of a cell. <p/>
     *
     * @param coordinates {@link NdDecTableCellCoordinates}
     * @return Returns a {@link NdDecisionMetaphorCellGroupDescriptor}.
     */
    public NdDecisionMetaphorCellGroupDescriptor getCellGroup(NdDecTableCellCoordinates coordinates) {
        return getCellInfo2(coordinates).cellGroup;
    }

    /**
     * Gives text only for label cells that have a group; every other cell gives null.
     */
    public String getCellLabel(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo2(coordinates);

        return(info.isLabel && info.cellGroup != null) ? describeDescriptor(
                        info.cellGroup) : null;
    }

    /**
     * Returns the enclosing cell's type only for an instance that is ready as a dynamic metaphor;
     * otherwise, or when no enclosing cell is found, returns null.
     */
    private String getDynamicCellText(NdInstantiationElement literalInstance, NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        if (isDynamicMetaphorReadyInstance()) {
            CasesCellInfo cellInfo = CasesCellUtils.getEnclosingCell(literalInstance);
            if (cellInfo != null) {
                return cellInfo.getType();
            }
        }
        return null;
    }
}
