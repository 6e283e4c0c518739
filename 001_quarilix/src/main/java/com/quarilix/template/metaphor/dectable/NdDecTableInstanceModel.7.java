package com.quarilix.template.metaphor.dectable;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.repository.NdPromProject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instance model of a decision table metaphor.
 */

public class NdDecTableInstanceModel
        extends NdMetaphorInstanceModel implements NdDecTableModel,
                                                   NormalizingDecTableModel {
    /**
     * When true, every can* check returns false.
     */
    private boolean frozen;

    private Vector rowGroups;
    private Vector columnGroups;
    private Vector actionGroups;
    private boolean isDynamicMetaphor;
    private Hashtable ruleCache;
    private DecTableErrors errorReporter;

    //this is a helper structure for storing cell information
    static class CellInfo {

        /**
         * isLabel marks header cells. column tells resolveCell which neighbour holds the rule.
         */
        public NdDecisionMetaphorCellGroupDescriptor cellGroup;

        public boolean isLabel;

        public int ruleIndex;

        public int cellIndex;

        public int column;
    }



    void setCell(int caseIndex, int depth, int index,
            NdDecisionMetaphorCellGroupDescriptor cgd, String category)
            throws NdMetaphorModelException {
        String path = caseCellsLabel(caseIndex, depth);
        NdInstantiationElement instance = safeLookupElement(path);

        // The cells container at this depth must be a list. The new element is created at index
        // and then initialized.
        if (!instance.isList())
            errorReporter.throwInvalidCellList(path);

        initializeCellGroupInstance(
                (NdStructuredInstance) ((NdInstantiationList) instance).createElementAt(index),
                caseIndex, cgd, category);
    }


    private void addCellGroup(int index, NdDecisionMetaphorCellGroupDescriptor cgd,
            String entityName, String category, String type)
            throws NdMetaphorModelException {
        int caseCount = getCaseCount();
        int depth = cgd.getDepth();
        CasesCellInfo cellInfo = null;

        // Missing entity name and category are taken from the descriptor. The type is looked up
        // only for a non-empty entity name. The shared cell description is created at index before
        // any case receives its cell.
        if (isDynamicMetaphorReadyInstance()) {
            if (entityName == null)
                entityName = cgd.getEntityName();

            if (type == null && entityName != null && entityName.length() > 0)
                type = getSrlTypeFor(entityName);

            if (category == null)
                category = cgd.getText();

            cellInfo = CasesCellUtils.newCellInfo(cgd.getName(), category,
                    entityName, type, depth);
            CasesCellUtils.createCell(getMetaphorInstance(), cellInfo, index);
        }

        // The resolved type is passed as each case cell's category, as createCaseElement does with
        // the stored cell type. With zero cases only the description is created.
        for (int caseIndex = 0; caseIndex < caseCount; caseIndex++)
            setCell(caseIndex, depth, index, cgd, type);
    }


    /**
     * rowCoord may equal getRowCount, which inserts after the last row. Column layouts protect
     * header row 0, and cross layouts allow only rows below the condition rows. Row layouts need a
     * named cell group, so this returns false.
     */
    private boolean canInsertRow(int rowCoord) {
        if (frozen)
            return false;

        if (rowCoord > getRowCount())
            return false;

        if (isColumnLayout())
            return rowCoord > 0;
        else if (isCrossLayout())
            return rowCoord > rowGroups.size();
        else
            return false;
    }


    /**
     * Headers are editable only in row or cross layouts and only for rows up to rowGroups.size().
     */
    private boolean canEditRowHeader(int rowCoord) {
        if (frozen)
            return false;

        if (isColumnLayout())
            return false;

        if (!(isRowLayout() || isCrossLayout()))
            return false;

        if (rowCoord > getRowCount())
            return false;

        if (rowCoord > rowGroups.size())
            return false;

        return true;
    }


    /**
     * Row layout only, with rowGroups.size() <= rowCoord <= getRowCount().
     */
    private boolean canAppendRow(int rowCoord) {
        if (frozen)
            return false;

        if (isColumnLayout() || isCrossLayout())
            return false;
        else if (isRowLayout()) {
            if (rowCoord > getRowCount())
                return false;

            if (rowCoord < rowGroups.size())
                return false;

            return true;
        } else
            return false;
    }

    /**
     * Inserts the row.
     *
     * @param insertIndex
     *            The new insert index value
     * @param cellGroupName
     *            The new insert cell group name value
     *
     * @exception NdMetaphorModelException
     */
    public void insertRow(int insertIndex, String cellGroupName)
            throws NdMetaphorModelException {
        addRowGroup(insertIndex, cellGroupName, null, null, null);
    }


    /**
     * Inserts the row.
     *
     * @param insertIndex
     *            The new insert index value
     * @param cellGroupName
     *            The new insert cell group name value
     * @param entityName
     *            The new insert entity name value
     * @param category
     *            The new insert category value
     */
    public void insertRow(int insertIndex, String cellGroupName,
            String entityName, String category) {
        addRowGroup(insertIndex, cellGroupName, entityName, category, null);
    }


    /**
     * Gets the ruleInformation attribute of the NdDecTableInstanceModel object
     *
     * @param coords
     *            The cell coordinates
     *
     * @return The ruleInformation value
     *
     * @exception NdMetaphorModelException
     */
    public NdMetaphorRuleInformation getRuleInformation(
            NdDecTableCellCoordinates coords) throws NdMetaphorModelException {
        CellInfo info = resolveCell(coords);

        return findRuleInformation(info.ruleIndex);
    }


    /**
     * Updates the ruleId of the NdDecTableInstanceModel object
     *
     * @param coords
     *            The cell coordinates
     * @param value
     *            The new ruleId value
     *
     * @exception NdMetaphorModelException
     */
    public void updateRuleId(NdDecTableCellCoordinates coords, String value)
            throws NdMetaphorModelException {
        CellInfo info = resolveCell(coords);

        setRuleIdAt(info.ruleIndex, value);
    }


    /**
     * Label cells carry no rule, so the neighbouring value cell is used instead. That is the cell
     * to the right for label column 0 and the cell below for label column 1. Any other label
     * column leaves the coordinates unchanged.
     */
    private CellInfo resolveCell(NdDecTableCellCoordinates coords) {
        CellInfo info = getCellInfo2(coords);

        // if the cell is a label, find the rule index using it neighbor.
        if (info.isLabel) {
            int row = coords.getRow();
            int column = coords.getColumn();

            // find the rule using the neighbors cell
            if (info.column == 0)
                column++;
            else if (info.column == 1)
                row++;

            info = getCellInfo2(new NdDecTableCellCoordinates(row, column));
        }

        return info;
    }


    /**
     * Updates the header of the NdDecTableInstanceModel object
     *
     * @param coords
     *            The cell coordinates
     * @param value
     *            The new header value
     *
     * @exception NdMetaphorModelException
     */
    public void updateHeader(NdDecTableCellCoordinates coords, String value) {
        CellInfo info = getCellInfo2(coords);

        if (!info.isLabel) {
            String rsrc = "HeaderUpdateErrorInvalidCoord";
            Integer[] args = new Integer[2];
            args[0] = new Integer(coords.getRow());
            args[1] = new Integer(coords.getColumn());
            rsrc = NdStrings.formatWithArray(rsrc, args);
            throw new NdMetaphorModelException(rsrc);
        }

        // Only cell groups with a condition have an editable header.
        if (!info.cellGroup.hasCondition()) {
            throw new NdMetaphorModelException(NdStrings.getString("HeaderUpdateErrorStaticCellGroup"));
        }

        // The depth comes from the label's cell group, and the cell index comes from the
        // neighbouring value cell.
        int depth = info.cellGroup.getDepth();
        int index = resolveCell(coords).cellIndex;

        if (!CasesCellUtils.hasCell(getMetaphorInstance(), depth, index)) {
            int layoutType = getTableLayoutType();
            errorReporter.throwHeaderUpdateError(layoutType, depth, index);
        }

        CasesCellInfo cellInfo = CasesCellUtils.readCell(getMetaphorInstance(),
                depth, index);

        // The cell is written back only when the display name actually changes.
        if (!cellInfo.getDisplayName().equals(value)) {
            cellInfo.setDisplayName(value);
            CasesCellUtils.updateCell(getMetaphorInstance(), cellInfo, index);
        }
    }


    // some private helper functions for id and name management of the
    // decision
    // table metaphor (meta-d-type)
    private NdMetaphorRuleInformation findRuleInformation(int index) {
        // Returns null when the case lacks either the rule-name or the cell-created handle. The
        // lock is held only while the cache is read.
        NdInstantiationList caseList = getCasesListOrNull();
        NdInstantiationElement caseInstance = caseList.getElement(index);
        NdValuedInstance rleInst = (NdValuedInstance) caseInstance.lookup("__ND_MetaphorRuleNameVH");
        NdValuedInstance cellCreatedInst = (NdValuedInstance) caseInstance.lookup("__ND_DecTableCellCreatedVH");

        // if there are no rules then just return
        if (rleInst == null || cellCreatedInst == null)
            return null;

        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();

        project.acquireLock();
        try {
            // ruleCache maps a rule name to a boxed cell-created index. A name with no entry
            // yields -1.
            int cellCreatedIndex = ruleCache.get(rleInst.getValue()) == null
                                   ? -1
                                   : ((Integer) (ruleCache.get(rleInst.getValue())))
                                           .intValue();

            return new NdMetaphorRuleInformation(rleInst.getValue(),
                    cellCreatedInst.getValue(), cellCreatedIndex);
        } finally {
            project.releaseLock();
        }
    }


    private void setRuleIdAt(int ruleIndex, String id)
            throws NdMetaphorModelException {
        NdInstantiationList caseList = getCasesListOrNull();
        NdInstantiationElement caseInstance = caseList.getElement(ruleIndex);
        NdValuedInstance rleInst = (NdValuedInstance) caseInstance.lookup("__ND_MetaphorRuleNameVH");
        String oldValue = null;
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();

        project.acquireLock();
        try {
            oldValue = rleInst.getValue();
            rleInst.setValue(id);
            rleInst.validate();
        } catch (NdInvalidInstantiationException e) {
            // The previous id is restored before reporting, so the case never keeps an id that
            // failed validation. The lock is released in finally on both paths.
            rleInst.setValue(oldValue);

            String rsrc = NdStrings.formatWithOneArg("RuleIdValidationError", id);
            throw new NdMetaphorModelException(this, rsrc);
        } finally {
            project.releaseLock();
        }
    }


    /**
     * Callers pass the entity name third and the category fourth. addCellGroup also takes the
     * entity name third, and this method forwards its third and fourth arguments in that order.
     * The values therefore reach addCellGroup in caller order whatever the local names say, so
     * reordering either list alone would swap them.
     */
    private void addRowGroup(int index, String cellGroupName, String category,
            String entityName, String entityType) {
        boolean existingCellGroup = true;
        NdDecisionMetaphorCellGroupDescriptor cgd = findAnyDescriptor(cellGroupName);

        // if that fails look for a CellGroup that is yet to be added.
        if (cgd == null) {
            existingCellGroup = false;
            cgd = findCellGroupDescriptor(cellGroupName);
        }

        checkRowInsert(existingCellGroup, index, cellGroupName, category, cgd);

        // Depth 0 marks a condition group, and any other depth is filed as an action group. The
        // cell-adding call after the if/else runs for both kinds, whatever its indentation
        // suggests.
        boolean conditionGroup = cgd.getDepth() == 0;
        int conditionCount = countFirstRowConditionCellsFromList();
        // Action groups are numbered after the condition cells of the first row. For example, 3
        // conditions and index 4 give action slot 1.
        int actualIndex = conditionGroup ? index : index - conditionCount;

        // if this is a condition group insert a row
        if (conditionGroup)
            insertGroup(rowGroups, cgd, actualIndex);
        else
            // else it's an action group
            insertGroup(actionGroups, cgd, actualIndex);

            // add the condition information to all the cases for this cell
            // group
        addCellGroup(actualIndex, cgd, category, entityName, entityType);
    }


    /**
     * Maps a flat cell-group index to a table cell. Column layout gives (0, index) and row layout
     * gives (index, 0). For a cross table with 2 row groups and 3 column groups, indexes 0-1 map
     * to (index, 2) and 2-4 map to (2, index - 2). Index 5 and above map to (2, 3) with action
     * index index - 5.
     */
    private CellInfo findCellByIndex(int index)
            throws NdMetaphorModelException {
        int rowGroupSize = rowGroups.size();
        int columnGroupSize = columnGroups.size();
        int row = 0;
        int column = 0;
        int actionIndex = 0;

        // if its is a column type table
        if (isColumnLayout()) {
            // the row is always 0
            row = 0;

            // the column is the same as the index.
            column = index;

        } // if it's a row layout
        else if (isRowLayout()) {
            // the row is the same as the index of the row with respect to
            // the
            // top of the table
            row = index;

            // the column is always 0, the table flows downwards
            column = 0;
        }
        // this is a cross table
        else if (isCrossLayout()) {
            // if the index is less than the number of conditions
            if (index < rowGroupSize) {
                // the row is the index
                row = index;

                // the column is the last column
                column = columnGroupSize - 1;
            }
            // if we are not beyond the condition and in the condition value
            // region
            else if (index < rowGroupSize + columnGroupSize) {
                // the row is the number of conditions
                row = rowGroupSize;

                // and the column is the index - condition size
                column = index - rowGroupSize;
            }
            // otherwise we are beyond the condition table
            else {
                // the column is the column group size
                column = columnGroupSize;
                // and the row is the row group size
                row = rowGroupSize;

                // and the index is the actual index - the row and column group
                // size
                actionIndex = index - rowGroupSize - columnGroupSize;
            }
        } else
            errorReporter.throwInvalidLayout();

        CellInfo cellInfo = getCellInfo2(new NdDecTableCellCoordinates(row,
                column, actionIndex));

        return cellInfo;
    }


    /**
     * The project lock is held for the whole creation. An invalid path is reported as a case
     * creation error.
     */
    private NdInstantiationElement createCaseElement()
            throws NdMetaphorModelException {
        int caseCount = getCaseCount();
        int cellGroupSize = getDimensionCount();
        int conditionNumber = cellGroupSize - actionGroups.size();
        NdInstantiationElement caseInstance = null;
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();

        project.acquireLock();
        try {
            // create the case instance
            String path = caseLabel(caseCount);

            caseInstance = getMetaphorInstance().create(path);

            caseInstance.initializeAllValues(true);

            // need to create the condition and action groups for this case
            path = caseCellsLabel(caseCount, 0);
            // The depth-0 and depth-1 cell lists must both exist before the loop, which places
            // each cell group into one of them by depth.
            getMetaphorInstance().create(path);

            path = caseCellsLabel(caseCount, 1);
            getMetaphorInstance().create(path);

            CellInfo cellInfo = null;

            // add each of the cells to this case
            for (int index = 0; index < cellGroupSize; index++) {
                cellInfo = findCellByIndex(index);

                // Condition cells keep the table index, and action cells are renumbered from zero
                // after the conditions. With 5 dimensions and 2 action groups, conditionNumber is
                // 3 and index 3 becomes action item 0.
                int itemIndex = cellInfo.cellGroup.getDepth() == 0
                                ? index
                                : index - conditionNumber;
                String categoryId = null;

                // For dynamic-ready instances, a cell description missing from the shared metadata
                // is created on the fly. Its type becomes the category of this case's cell.
                if (isDynamicMetaphorReadyInstance()) {
                    CasesCellInfo cci = CasesCellUtils.readCell(getMetaphorInstance(),
                            cellInfo.cellGroup.getDepth(), itemIndex);

                    if (cci == null)
                        cci = addCellGroupInfo(cellInfo.cellGroup, itemIndex);

                    categoryId = cci.getType();
                }

                // pass index of the element to this instance being added.
                createCellGroupInstance(caseCount, cellInfo.cellGroup.getDepth(),
                        itemIndex, cellInfo.cellGroup, categoryId);
            }

            // Find the rule name handle and set the default rule label
            NdInstantiationElement instance = caseInstance.lookup("__ND_MetaphorRuleNameVH");

            // Default rule labels are written only for instances that are not dynamic-ready,
            // matching refreshState.
            if (!isDynamicMetaphorReadyInstance())
                if (instance != null)
                    ((NdValuedInstance) instance).setValue(formatRuleLabel(caseCount));
        } catch (NdInvalidPathRuntimeException e) {
            // Unexpected error.
            errorReporter.throwCouldNotCreateCaseElement(e.getPath());
        } finally {
            project.releaseLock();
        }

        return caseInstance;
    }


    /**
     * A runtime failure while inserting is reported as a case creation error naming the list path.
     */
    private void insertCaseElement(NdInstantiationElement caseInstance,
            int index) throws NdMetaphorModelException {
        NdInstantiationList caseList = null;

        try {
            caseList = getCasesListOrNull();
            caseList.insertElementAt(caseInstance, index);
        } catch (NdInstantiationRuntimeException e) {
            errorReporter.throwCouldNotCreateCaseElement(caseList.getPath());
        }
    }


    /**
     * Rule names are renumbered only for instances that are not dynamic-ready. Coordinates are
     * always refreshed.
     */
    private void refreshState() {

        if (!isDynamicMetaphorReadyInstance())
            refreshRuleNames();

        refreshAllCellCoordinates();

        if (isDynamicMetaphor)
            setNewInstance(false);
    }


    /**
     * Labels come from case positions, so after inserts or removals the names follow the new
     * order.
     */
    private void refreshRuleNames() {
        NdInstantiationList caseList = getCasesListOrNull();
        int caseCount = getCaseCount();

        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();

        project.acquireLock();
        try {
            for (int index = 0; index < caseCount; index++) {
                NdInstantiationElement caseInstance = caseList.getElement(index);
                NdInstantiationElement instance = caseInstance.lookup("__ND_MetaphorRuleNameVH");

                if (instance != null)
                    ((NdValuedInstance) instance).setValue(formatRuleLabel(index));
            }
        } finally {
            project.releaseLock();
        }
    }


    private void insertCaseAt(int index) throws NdMetaphorModelException {

        NdInstantiationElement caseInstance = createCaseElement();
        int lastIndex = getCaseCount();

        // createCaseElement always appends, so the new case sits at lastIndex - 1. For an earlier
        // target it is removed from that tail slot and reinserted at index. With 3 cases and index
        // 1, the case is built at 3, lastIndex is 4, slot 3 is removed and the element goes to 1.
        // A target at or past the tail leaves the appended case where it is.
        if (index < lastIndex - 1) {
            removeCase(lastIndex - 1);
            insertCaseElement(caseInstance, index);
        }
    }


    /**
     * layoutType 1 means a column insert, and any other value means a row insert. For each of
     * endCount lines, shiftCount depth-0 cells starting at startCount are cloned from the source
     * position to the target position. A failed path lookup is reported as a cell-group insertion
     * error.
     */
    private void shiftCells(int startIndex, int endIndex, int layoutType)
            throws NdMetaphorModelException {
        int shiftCount = 0;
        int startCount = 0;
        int endCount = 0;

        // if we are inserting a column
        if (layoutType == 1) {
            shiftCount = columnGroups.size();
            endCount = getRowCount() - rowGroups.size() - 1;
            startCount = rowGroups.size();
        } // we are inserting a row
        else {
            shiftCount = rowGroups.size();
            endCount = getColumnCount() - columnGroups.size();
            startCount = 0;
        }

        try {
            // walk through the entire list and copy shift the cells
            for (int index = 0; index < endCount; index++)
                // for each other element in the column
                for (int cellIndex = startCount; cellIndex < startCount +
                        shiftCount; cellIndex++) {
                    // get the element to clone
                    String elementPath = cellPath((layoutType == 0)
                            ? getActionInstanceIndex(startIndex, index)
                            : getConditionInstanceIndex(startIndex, index),
                            0, cellIndex);
                    NdInstantiationElement cell2Insert = safeLookupElement(elementPath);

                    insertCellClone(cell2Insert, cellIndex,
                            ((layoutType == 0) ? getActionInstanceIndex(endIndex, index) :
                            getConditionInstanceIndex(endIndex, index)));
                }
        } catch (NdInvalidPathRuntimeException e) {
            errorReporter.throwCannotInsertCellGroup();
        }
    }


    /**
     * Inserts the row.
     *
     * @param rowCoord
     *            The new insert row value
     *
     * @exception NdMetaphorModelException
     */
    public void insertRow(int rowCoord) throws NdMetaphorModelException {
        // don't allow insert row on row layouts
        if (isRowLayout())
            errorReporter.throwMissingCellGroupForInsertion();

        // Row layouts reject this call because every row there is a cell group and needs a name.
        int rowSize = getRowCount();

        // can't add a row beyond the end of the table
        if (rowCoord > rowSize)
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord, 0));

        // if this is a column table just add a case element.
        if (isColumnLayout()) {
            // can't insert at row 0
            if (rowCoord == 0)
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord, 0));

            // Row 0 is the column header, so row r holds case r - 1.
            insertCaseAt(rowCoord - 1);
            refreshOrDefer();
        } else if (isCrossLayout()) {
            int rowCount = rowGroups.size();

            // can't insert a row at the cross table origin
            // where the conditions and actions cross
            if (rowCoord <= rowCount)
                errorReporter.throwMissingCellGroupForInsertion();

            // A cross row holds one case per row condition value. The condition value count grows
            // by one afterwards.
            int numCondValues = getRowCondValueCount();

            // need to make numCondValue insert calls
            for (int index = 0; index < numCondValues; index++)
                insertCaseAt(getActionInstanceIndex(rowCoord, index));

            // update the condition value counter
            setConditionValueCount(getConditionValueCount() + 1);

            // if there is at least one action, then we need to shift the
            // cell data
            if (rowSize - rowCount - 1 > 0) {
                int cellIndex = rowCoord - 1;

                // When the new row directly follows the condition rows, the row above it is
                // condition header, not value data. Cells are then copied from rowCount + 2, the
                // value row pushed down by the insertion, rather than from rowCoord - 1.
                if (rowCoord == rowCount + 1)
                    cellIndex = rowCount + 2;

                shiftCells(cellIndex, rowCoord, 0);
            }

            refreshOrDefer();
        } else
            errorReporter.throwInvalidLayout();
    }


    /**
     * colCount may equal getColumnCount, which appends. Row layouts protect header column 0, and
     * cross layouts allow columns from columnGroups.size() on.
     */
    private boolean canInsertColumn(int colCount) {
        if (frozen)
            return false;

        if (colCount > getColumnCount())
            return false;

        if (isRowLayout())
            return colCount > 0;
        else if (isCrossLayout())
            return colCount >= columnGroups.size();
        else
            return false;
    }


    private boolean canEditColumnHeader(int colCount) {
        if (frozen)
            return false;

        if (isRowLayout())
            return false;

        if (!(isColumnLayout() || isCrossLayout()))
            return false;

        if (colCount > getColumnCount())
            return false;

        if (colCount > columnGroups.size())
            return false;

        return true;
    }


    /**
     * Column layout only, with the column between the condition count and the condition plus
     * action count.
     */
    private boolean canAppendColumn(int colCount) {
        if (frozen)
            return false;

        if (isRowLayout() || isCrossLayout())
            return false;
        else if (isColumnLayout()) {
            if (colCount > getColumnCount())
                return false;

            int condSize = columnGroups.size();
            int actSize = actionGroups.size();

            if (colCount < condSize || colCount > condSize + actSize)
                return false;

            return true;
        } else
            return false;
    }

    /**
     * Inserts the column.
     *
     * @param insertIndex
     *            The new insert index value
     * @param cellGroupName
     *            The new insert cell group name value
     * @param entityName
     *            The new insert entity name value
     * @param category
     *            The new insert category value
     */
    public void insertColumn(int insertIndex, String cellGroupName,
            String entityName, String category) {
        addColumnGroup(insertIndex, cellGroupName, entityName, category, null);
    }


    private void addColumnGroup(int insertIndex, String cellGroupName,
                                String entityName, String category, String type)
    {
        boolean existingCellGroup = true;
        NdDecisionMetaphorCellGroupDescriptor cgd = findAnyDescriptor(cellGroupName);

        // if that fails look for a CellInstanceModel that is yet to be added.
        if (cgd == null) {
            existingCellGroup = false;
            cgd = findCellGroupDescriptor(cellGroupName);
        }

        checkColumnInsert(existingCellGroup, insertIndex, cellGroupName,
                category, cgd);

        boolean isConditionGroup = cgd.getDepth() == 0;

        int conditionCount = countFirstRowConditionCells();
        // Action groups are numbered after the condition cells. In cross layouts each case stores
        // the row-group cells first, so the cell position is moved rowGroups.size() further on.
        int index = isConditionGroup
                    ? insertIndex
                    : insertIndex - conditionCount;

        // if this is a condition group insert a column
        if (isConditionGroup)
            insertGroup(columnGroups, cgd, index);
        else
            // else it's an action group
            insertGroup(actionGroups, cgd, index);

            // if this is the "Cross" layout type, we have to adjust the
        // condition index
        // to account for row group rows.
        if (isCrossLayout())
            addCellGroup(index + rowGroups.size(), cgd, entityName,
                    category, type);
        else
            addCellGroup(index, cgd, entityName, category, type);
    }


    /**
     * Inserts the column.
     *
     * @param insertIndex
     *            The new insert index value
     * @param cellGroupName
     *            The new insert cell group name value
     *
     * @exception NdMetaphorModelException
     */
    public void insertColumn(int insertIndex, String cellGroupName)
            throws NdMetaphorModelException {
        addColumnGroup(insertIndex, cellGroupName, null, null, null);
    }


    /**
     * Inserts the column.
     *
     * @param colCount
     *            The new insert column value
     *
     * @exception NdMetaphorModelException
     */
    public void insertColumn(int colCount) throws NdMetaphorModelException {
        // no column insert if it is column layout
        if (isColumnLayout())
            errorReporter.throwMissingCellGroupForInsertion();

        int columnSize = getColumnCount();

        // can't add a column beyond the end of the table
        if (colCount > columnSize)
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, colCount));

        // if this is a row table just add a case element.
        if (isRowLayout()) {
            // can't insert at 0
            if (colCount == 0)
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, colCount));

            // Column 0 is the row header, so column c holds case c - 1.
            insertCaseAt(colCount - 1);
            refreshOrDefer();
        } else if (isCrossLayout()) {
            int colCount2 = columnGroups.size();

            // can't insert a column at the cross table origin
            // where the conditions and actions cross
            if (colCount < colCount2)
                errorReporter.throwMissingCellGroupForInsertion();

            // Each insertion pushes the later cases down by one. The computed position is
            // therefore offset by the number of cases already inserted in this loop. With
            // positions 2 and 5 and three condition values, the inserts go to 2, 6 and the third
            // position plus 2.
            int numCondValues = getConditionValueCount();

            // need to make numCondValue insert calls
            for (int index = 0; index < numCondValues; index++)
                insertCaseAt(getConditionInstanceIndex(colCount, index) + index);

            // update the row number counter
            setRowCondValueCount(getRowCondValueCount() + 1);

            // if there is at least one action then we need to shift the
            // actions from
            // one column to the next
            if (columnSize - colCount2 > 0) {
                int cellIndex = colCount - 1;

                // When the new column directly follows the condition columns, the column before it
                // holds no value data. Cells are then copied from colCount2 + 1, the column pushed
                // right by the insertion, rather than from colCount - 1.
                if (colCount == colCount2)
                    cellIndex = colCount2 + 1;

                shiftCells(cellIndex, colCount, 1);
            }

            refreshOrDefer();
        } else
            errorReporter.throwInvalidLayout();
    }


    /**
     * Inserts the actionInCell.
     *
     * @param actionIndex
     *            The new insert action index value
     * @param name
     *            The new insert name value
     *
     * @exception NdMetaphorModelException
     */
    public void insertActionInCells(int actionIndex, String name)
            throws NdMetaphorModelException {
        /// can't add an action cell to a column or row layout.
        if (isColumnLayout() || isRowLayout())
            errorReporter.throwCannotInsertCellGroup();

        if (!isCrossLayout())
            errorReporter.throwInvalidLayout();

        // Test the insert index. can't insert beyond the end of the action
        // range.
        if (actionIndex > getActionCountInCell())
            errorReporter.throwInvalidActionIndex(actionIndex);

        // Find the class descriptor and add it.
        NdDecisionMetaphorCellGroupDescriptor cgd = findCellGroupDescriptor(name);

        // Only descriptors with span -1 can become actions inside cells. actionIndex may equal the
        // current count, which appends.
        if (cgd == null || cgd.getSpan() != -1)
            errorReporter.throwCouldNotFindCellGroup(name);

        insertGroup(actionGroups, cgd, actionIndex);
        addCellGroup(actionIndex, cgd, null, null, null);
    }


    /**
     * Removes the whole case element at this position, including its cell lists.
     */
    private void removeCase(int index) {
        // remove the decisions row list associated with this case
        String path = caseLabel(index);

        getMetaphorInstance().removeElement(path);
    }


    /**
     * Each case's cell is removed before the shared description. With zero cases only the
     * description goes.
     */
    void removeCellElements(int depth, int index)
            throws NdMetaphorModelException {
        int caseCount = getCaseCount();

        // remove all of the cell groups associated with this actions
        for (int caseIndex = 0; caseIndex < caseCount; caseIndex++) {
            // remove the decisions row list
            String path = cellPath(caseIndex, depth, index);
            getMetaphorInstance().removeElement(path);
        }

        if (isDynamicMetaphorReadyInstance())
            CasesCellUtils.removeCell(getMetaphorInstance(), depth, index);
    }


    private void removeGroupAt(int coord) throws NdMetaphorModelException {
        // need to find the cell group instance model associated with the
        // remove
        // index.
        int columnCount = columnGroups.size();

        // The cell group is read from the label at column columnGroups.size().
        NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(coord,
                columnCount);
        CellInfo cellInfo = getCellInfo2(coords);
        NdDecisionMetaphorCellGroupDescriptor cgd = cellInfo.cellGroup;

        if (cgd == null)
            return;

        String cgdName = describeDescriptor(cgd);

        // Only descriptors whose isMandatory() is true may be removed.
        if (!cgd.isMandatory())
            errorReporter.throwCannotDeleteFixedCellGroup(cgdName);

        int depth = cgd.getDepth();

        // if this is a condition cell group
        boolean isConditionGroup = depth == 0;
        int conditionCount = rowGroups.size();
        // Action rows follow the condition rows. For example, 2 conditions and coord 3 give action
        // 1.
        int index = isConditionGroup
                    ? coord
                    : coord - conditionCount;

        // remove all of the cell groups associated with this action
        removeCellElements(depth, index);

        // if this is a condition group removeAt a row
        if (isConditionGroup)
            rowGroups.removeElementAt(index);
        else
            // else it's an action group
            actionGroups.removeElementAt(index);
    }


    private boolean canRemoveGroup(int index, int depth) {
        CellInfo cellInfo = null;
        boolean isCrossTable = isCrossLayout();

        if ((depth == 0) && (isRowLayout() || isCrossTable)) {
            int columnCoord = columnGroups.size();

            cellInfo = getCellInfo2(new NdDecTableCellCoordinates(index,
                    columnCoord));
        } else if ((depth == 1) && (isColumnLayout() || isCrossTable)) {
            int rowCoord = rowGroups.size();

            cellInfo = getCellInfo2(new NdDecTableCellCoordinates(rowCoord, index));
        } else
            return false;

        // Depth 0 checks the label column and depth 1 checks the label row. A cross table always
        // keeps its last action group.
        NdDecisionMetaphorCellGroupDescriptor cgd = cellInfo.cellGroup;

        if (cgd == null)
            return false;

        //can't delete the last action group of a cross table
        if (isCrossTable && cgd.getDepth() == 1)
            if (actionGroups.size() == 1)
                return false;

        return cgd.isMandatory();
    }


    /**
     * Cross tables count rows past rowGroups.size() and columns from columnGroups.size(). Column
     * layouts at depth 0 and row layouts at depth 1 count any index above 0, since index 0 is the
     * header.
     */
    private boolean isBeyondGroup(int index, int depth) {
        boolean isCrossTable = isCrossLayout();

        if (isCrossTable) {
            if ((depth == 0) && index > rowGroups.size())
                return true;
            else if ((depth == 1) && index >= columnGroups.size())
                return true;
        } else if (((depth == 0) && isColumnLayout()) ||
                ((depth == 1) && isRowLayout())) {
            if (index > 0) // can remove any row except for column headers
                return true;
        }

        return false;
    }


    /**
     * Column layouts protect header row 0, and row layouts always keep at least one row.
     */
    private void deleteRow(int rowCoord) throws NdMetaphorModelException {
        int rowCount = getRowCount();

        // can't delete a row beyond the end of the table
        if (rowCoord >= rowCount)
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord,
                    0));

        // if we have a column table removeAt the row
        if (isColumnLayout()) {
            // can't removeAt first row from a column layout
            if (rowCoord == 0)
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord,
                        0));

            removeCase(rowCoord - 1);
        } else if (isRowLayout()) {
            // only remove the row if we have more than one.
            if (rowCount > 1)
                removeGroupAt(rowCoord);

            // else do nothing
        } else if (isCrossLayout()) {
            // Cross tables keep at least one condition row and at least one value row.
            int rowCount2 = rowGroups.size();

            // if the row is less than or equal to the condition table
            // borders
            if (rowCoord <= rowCount2) {
                // only remove the row if there is more than 1
                if (rowCount2 > 1)
                    removeGroupAt(rowCoord);
            } else {
                // one of the actions in the action rows. With cross layout we
                // do not allow removal of action rows that result in zero
                // action rows.
                if (getConditionValueCount() == 1) {
                    errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord,
                            0));
                } else {
                    int numCondValues = getRowCondValueCount();

                    // need to make numCondValue delete calls
                    for (int index = 0; index < numCondValues; index++) {
                        int caseRemoveIndex = getActionInstanceIndex(rowCoord, index);

                        // Each earlier removal in this loop moves the later cases up by one, so
                        // the index is reduced by the count already removed. For example,
                        // positions 4 and 9 become removals at 4 and 8.
                        removeCase(caseRemoveIndex - index);
                    }

                    // update the row number counter
                    setConditionValueCount(getConditionValueCount() - 1);
                }
            }
        } else
            errorReporter.throwInvalidLayout();
    }

}
