package com.quarilix.template.metaphor.dectable;

import com.quarilix.engines.rules.SrlTypeNames;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSelectableInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdBaseObject;
import java.util.HashMap;
import java.util.Vector;

/**
 * Decision table model over a metaphor instance. Cell and table info is produced by
 * CellInfoProvider and served through cellModel. Reads and writes of the instance take the project
 * lock.
 */
public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel,
        NormalizingDecTableModel {
    private Vector rowGroups;

    private Vector columnGroups;

    private Vector actionGroups;

    AbstractDecTableInfoFactory cellModel;

    private Vector diffCoordinates;

    private Vector diffTypes;

    private boolean editing = false;

    private Vector cellGroupIndexes;

    private DecTableErrors errorReporter;

    /**
     * Location of a cell within the table as returned by locateCell.
     */
    static class CellInfo {
        /**
         * Group that owns the cell, or null for an empty cell.
         */
        public NdDecisionMetaphorCellGroupDescriptor cellGroup;
        /** True when the cell is a label. */
        public boolean isLabel;
        /** First index of the cell's binding path. */
        public int ruleIndex;
        /** Last index of the cell's binding path. */
        public int cellIndex;
        /** Orientation reported for the cell's header. */
        public int headerOrientation;
    }

    /**
     * Supplies cell, table and axis info to the factory. Metaphor model failures are stored on the
     * returned info object instead of being thrown. Every lock acquired here is released in a
     * finally block.
     */
    private class CellInfoProvider extends AbstractDecTableInfoFactory {


        protected NdRangeTableCellRenderingInfo loadCellRenderingInfo(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdRangeTableMutableCellRenderingInfo result = new NdRangeTableMutableCellRenderingInfo();

            // The cell is located before the lock is taken, so a failure here propagates without
            // touching the lock.
            CellInfo cellInfo = locateCell(coordinates);
            NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
            project.acquireLock ();
            try {
                int cellOrientation = cellInfo.headerOrientation;
                boolean emptyCell = cellInfo.cellGroup == null;
                int cellRole = emptyCell ? 0 : cellInfo.cellGroup.getDepth();
                int tableLayout = getTableLayoutType();
                boolean isLabelCell = cellInfo.isLabel;
                boolean editableCell = !isLabelCell && !emptyCell;

                // A label cell whose group has a condition is still editable.
                if (isLabelCell && cellInfo.cellGroup != null && cellInfo.cellGroup.hasCondition()) {
                    editableCell = true;
                }

                boolean columnOptional = false;
                boolean rowOptional = false;

                // Only the header row can mark a column as removable, and not for layout 0.
                // Likewise only the first column marks a row as removable, and not for layout 1.
                if (coordinates.getRow() == 0 && tableLayout != 0) {
                    columnOptional = canRemoveGroup(coordinates.getColumn(), 1);
                }

                if (coordinates.getColumn() == 0 && tableLayout != 1) {
                    rowOptional = canRemoveGroup(coordinates.getRow(), 0);
                }

                // Label and empty cells get no rendering text or values. A label is described only
                // when the cell belongs to a group.
                String renderingDescription = isLabelCell || emptyCell ? null : formatCellText(coordinates);
                String label = isLabelCell && !emptyCell ? describeCell(coordinates, cellInfo.cellGroup) : null;
                String[] values = isLabelCell || emptyCell ? null : getCellValues(coordinates);
                boolean instantiationList = false;
                boolean instantiationSelection = false;

                if (!cellInfo.isLabel && !emptyCell) {
                    int placeholderCount = getCellPlaceholderCount(coordinates);

                    // The first placeholder that holds a value list decides the list and selection
                    // flags; later placeholders are not examined.
                    for (int index = 0; index < placeholderCount; index++) {
                        if (isCellValueListForPlaceholderIndex(coordinates, index)) {
                            instantiationSelection = ((NdInstantiationList) getInstantiationElementForPlaceholderIndex(
                                    coordinates, index)).isSelection();
                            instantiationList = true;
                            break;
                        }
                    }
                }

                result.setRole(cellRole);
                result.setEmpty(emptyCell);
                result.setIsLabel(isLabelCell);
                result.setEditable(editableCell);
                result.setRowOptional(rowOptional);
                result.setColumnOptional(columnOptional);
                result.setHeaderOrientation(cellOrientation);
                result.setRenderingDescription(renderingDescription);
                result.setLabel(label);
                result.setValues(values);
                result.setInstantiationList(instantiationList);
                result.setInstantiationSelection(instantiationSelection);

                // diffCoordinates and diffTypes are parallel vectors: the Integer at the same
                // index gives the diff type. The lookup relies on the equals method of the
                // coordinates.
                int index = diffCoordinates.indexOf(coordinates);
                if (index > -1) {
                    result.setDiffType(((Integer) diffTypes.elementAt(index)).intValue());
                }

            } catch (NdMetaphorModelException e) {
                result.setException(e);
            } finally {
                project.releaseLock ();
            }

            return result;
        }

        protected NdRangeTableCellEditingInfo loadCellEditingInfo(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdRangeTableMutableCellEditingInfo result = new NdRangeTableMutableCellEditingInfo();
            try {
                CellInfo info = locateCell(coordinates);
                // Label and empty cells have no editing info; null is returned and the prepared
                // result is discarded.
                if (info.isLabel || info.cellGroup == null) {
                    return null;
                }

                int placeholderCount = getCellPlaceholderCount(coordinates);
                boolean instantiationList = false;
                boolean instantiationSelection = false;
                String[][] allowedValues;


                // The list editor is used only when the cell has exactly one placeholder and that
                // placeholder is a value list. Otherwise there is one row of allowed values per
                // placeholder.
                if (placeholderCount == 1 && isCellValueListForPlaceholderIndex(coordinates, 0)) {
                    instantiationList = true;
                    NdInstantiationList list =
                        (NdInstantiationList)getInstantiationElementForPlaceholderIndex(coordinates, 0);
                    result.setUnlimitedMaximum(list.hasUnlimitedMaximum());
                    result.setMinimum(list.getMinimum());
                    if (!result.hasUnlimitedMaximum()) {
                        result.setMaximum(list.getMaximum());
                    } else {
                        // -1 stands for an unlimited maximum.
                        result.setMaximum(-1);
                    }
                    int count = list.getElementCount();
                    // Reserves at least one row, so index 0 exists even when the list has no
                    // elements. With 0 elements this gives 1 row; with 3 elements, 3 rows.
                    allowedValues = new String[(count == 0 ? 1 : count)][];
                    // Selection lists constrained by their allowed values replace the array with
                    // element rows plus an unused-values row. Any other list fills only row 0.
                    if (list.isSelection() && list.isValueConstrainedByList()) {
                        allowedValues = buildAllowedValueRows(list);
                    } else {
                        allowedValues[0] = getAllowedCellValuesForPlaceholderIndex(coordinates, 0);
                    }
                } else {
                    allowedValues = new String[placeholderCount][];
                    for (int index = 0; index < placeholderCount; index++) {
                        allowedValues[index] = getAllowedCellValuesForPlaceholderIndex(coordinates, index);
                    }
                }
                String editingDescription = formatCellWithElements(coordinates);
                if (instantiationList) {
                    // Keep only the multi-value part between its prologue and epilogue markers
                    int pmIndex = editingDescription.indexOf("<!--MVH_PROLOGUE-->");
                    if (pmIndex > 0) {
                        editingDescription = editingDescription.substring(pmIndex);
                    }
                    pmIndex = editingDescription.indexOf("<!--MVH_EPILOGUE-->");
                    if (pmIndex > 0) {
                        editingDescription = editingDescription.substring(0, pmIndex +
                                "<!--MVH_EPILOGUE-->".length());
                    }
                }

                result.setEditingDescription(editingDescription);
                result.setAllowedValues(allowedValues);
                result.setInstantiationList(instantiationList);
                result.setInstantiationSelection(instantiationSelection);

            } catch (NdMetaphorModelException e) {
                result.setException(e);
            }

            return result;
        }

        /**
         * Builds one row per current list element followed by a last row of the still-unused
         * allowed values. Each element row starts with that element's display value (null shown as
         * "") and then lists the unused values. Example: elements A, B and allowed values A, B, C,
         * D give [A, C, D], [B, C, D], [C, D].
         */
        private String[][] buildAllowedValueRows(NdInstantiationList list) {
            String[] usedValues = collectUnusedAllowedValues(list);
            String[] currentValues = new String[list.getElementCount()];

            for (int i = 0; i < currentValues.length; i++) {
                Object value = ((NdValuedInstance) list.getElement(i)).getDisplayValue();
                currentValues[i] = value == null ? "" : value.toString();
            }

            String[][] values = new String[list.getElementCount() + 1][];

            for (int i = 0; i < list.getElementCount(); i++) {
                String[] rowValues = new String[usedValues.length + 1];
                rowValues[0] = currentValues[i];
                System.arraycopy(usedValues, 0, rowValues, 1, usedValues.length);
                values[i] = rowValues;
            }
            values[list.getElementCount()] = usedValues;
            return values;
        }

        /**
         * Returns the allowed display values that no current element shows, in the allowed list's
         * order. Current values are compared as strings, with a null display value counted as "".
         * The map is used only as a set. An allowed value that repeats and is unused appears once
         * per occurrence.
         */
        private String[] collectUnusedAllowedValues(NdInstantiationList list) {
            Object[] allowedValues = list.getAllowedDisplayValues();
            NdInstantiationElement[] currentElements = list.getElements();
            HashMap currentValues = new HashMap();

            for (int i = 0; i < currentElements.length; i++) {
                Object value = ((NdValuedInstance) currentElements[i]).getDisplayValue();
                String stringValue = value == null ? "" : value.toString();
                currentValues.put(stringValue, stringValue);
            }

            String[] unusedAllowedValues = new String[0];

            for (int i = 0; i < allowedValues.length; i++) {
                String stringValue = allowedValues[i].toString();
                if (currentValues.get(stringValue) == null) {
                    String[] newValues = new String[unusedAllowedValues.length + 1];
                    System.arraycopy(unusedAllowedValues, 0, newValues, 0, unusedAllowedValues.length);
                    newValues[unusedAllowedValues.length] = stringValue;
                    unusedAllowedValues = newValues;
                }
            }
            return unusedAllowedValues;
        }

        protected NdRangeTableCellTemplatesInfo loadCellTemplatesInfo(
                NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
            CellInfo info = locateCell(coordinates);
            // Label and empty cells have no template info; null is returned before the lock is
            // taken.
            if (info.isLabel || info.cellGroup == null) {
                return null;
            }

            NdRangeTableMutableCellTemplatesInfo result = new NdRangeTableMutableCellTemplatesInfo();
            String templateName = null;
            NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
            project.acquireLock ();
            try {

                // Only editable cells report a current template name; other cells keep null but
                // still get the allowed names.
                if (isCellEditable(coordinates)) {
                    if (isDynamicMetaphorEnabled()) {
                        NdInstantiationElement element = getCellInstantiationElement(coordinates);
                        String currentSelection = getDynamicCellText(element, coordinates);
                        NdTemplate elementTemplate = element.getTemplate();
                        templateName = getBindingsDisplayName(elementTemplate, currentSelection);
                    } else {
                        templateName = getCurrentCellTemplateDisplayName(coordinates);
                    }
                }

                result.setCurrentCellTemplateDisplayName(templateName);
                result.setAllowedCellTemplateDisplayNames(getAllowedCellTemplateDisplayNames(coordinates));
            } catch (NdMetaphorModelException e) {
                result.setException(e);
            } catch (NdTemplateException _ex) {
            } finally {
                project.releaseLock ();
            }

            return result;
        }

        protected void validateCellCoordinates(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdDecTableInstanceModel.this.validateCoordinates(coordinates);
        }

        protected NdDecTableCellInfo loadCellInfo(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdDecTableMutableCellInfo result = new NdDecTableMutableCellInfo();

            NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
            project.acquireLock ();
            // The nested loaders take the same project lock again while it is held here.
            try {
                result.setRenderingInfo(loadCellRenderingInfo(coordinates));
                result.setEditingInfo(loadCellEditingInfo(coordinates));
                result.setTemplatesInfo(loadCellTemplatesInfo(coordinates));

                boolean isLink = false;

                // Link status is computed only for cells with an instantiation element. Template
                // and repository failures go to the error reporter.
                NdInstantiationElement value = getCellInstantiationElement(coordinates);
                if (value != null) {
                    try {
                        if (isLinkSupportEnabled(value)) {
                            isLink = true;
                        }
                    } catch (NdTemplateException tte) {
                        errorReporter.throwDecisionTableFailure(tte.getMessage());
                    } catch (NdRomException tte) {
                        errorReporter.throwDecisionTableFailure(tte.getMessage());
                    }
                }

                // Instance values are filled only for link cells and are null otherwise.
                if (isLink) {
                    result.setIsLink(true);
                    result.setInstanceValues(value.getAllowedInstantiationValues());
                } else {
                    result.setIsLink(false);
                    result.setInstanceValues(null);
                }
            } catch (NdMetaphorModelException e) {
                result.setException(e);
            } finally {
                project.releaseLock ();
            }
            return result;
        }

        protected NdDecTableInfo loadTableInfo()
                throws NdMetaphorModelException {
            NdDecTableMutableInfo result = new NdDecTableMutableInfo();

            // Collects the table-wide counts and flags. Each dynamic-condition flag checks one
            // group kind, and the action flag checks the secondary groups.
            try {

                result.setTableLayout(getTableLayoutType());

                result.setRowConditionGroupCount(rowGroups.size());
                result.setColumnConditionGroupCount(columnGroups.size());

                result.setContainAnyDynamicConditionCellGroup(hasMatchingGroup(
                                NdDecTableInstanceModel.this.getConditionGroupsByKind(101),
                                0));

                result.setContainAnyDynamicConditionColumnCellGroup(hasMatchingGroup(
                                NdDecTableInstanceModel.this.getConditionGroupsByKind(103),
                                0));

                result.setContainAnyDynamicConditionRowCellGroup(hasMatchingGroup(
                                NdDecTableInstanceModel.this.getConditionGroupsByKind(102),
                                0));

                result.setActionGroupCount(actionGroups.size());
                result.setContainAnyDynamicActionCellGroup(hasMatchingGroup(
                                getSecondaryGroups(),
                                1));

                result.setRowConditionValueCount(getRowCondValueCount());
                // The column value count comes from getConditionValueCount, and the row value
                // count from its own method.
                result.setColumnConditionValueCount(getConditionValueCount());

                result.setRuleIdVisible(getMetaphorDescriptor().getRuleIdSettings().isRuleIdVisible());
                result.setRuleIdEditable(getMetaphorDescriptor().getRuleIdSettings().isRuleIdEditable());

            } catch (NdMetaphorModelException e) {
                result.setException(e);
            }

            return result;
        }

        protected NdDecTableOptionalAxesInfo loadOptionalAxesInfo()
                throws NdMetaphorModelException {
            NdDecTableMutableOptionalAxesInfo result = new NdDecTableMutableOptionalAxesInfo();

            try {
                result.setOptionalRowNames(getRowNames());

                result.setOptionalRowLabels(getRowTitles());

                result.setOptionalColumnNames(getColumnNames());

                result.setOptionalColumnLabels(getColumnTitles());

                result.setOptionalActionNames(getActionNames());

                result.setOptionalActionLabels(getActionTitles());
            } catch (NdMetaphorModelException e) {
                result.setException(e);
            }

            return result;
        }
    }

    /**
     * Rows and columns are passed straight to the factory, which validates them through
     * validateCellCoordinates.
     */
    public NdDecTableCellInfo[] getCellsInfo(int fromRow,
            int fromColumn,
            int toRow,
            int toColumn) throws NdMetaphorModelException {
        return cellModel.getCellInfos(fromRow, fromColumn, toRow, toColumn);
    }

    public NdDecTableCellInfo getCellInfo(int row, int column) throws NdMetaphorModelException {
        return cellModel.fetchCellInfo(row, column);
    }

    public NdDecTableInfo getTableInfo() {
        return cellModel.fetchTableInfo();
    }

    public NdDecTableOptionalAxesInfo getOptionalAxesInfo() {
        return cellModel.fetchOptionalAxesInfo();
    }

    /**
     * Builds the cell info for the group and creates its cell in the metaphor instance.
     */
    CasesCellInfo addCellGroupInfo(NdDecisionMetaphorCellGroupDescriptor cellGroup, int cellGroupDepth) {
        // Builds the group's cell info, creates the cell at the given depth and returns that info.
        if (cellGroup.hasCondition() || CasesCellUtils.hasCell(getMetaphorInstance(), cellGroup.getDepth(),
                cellGroupDepth)) {
            NdBaseObject.advAssert(true);
        }

        CasesCellInfo cellInfo = buildCellGroupInfo(cellGroup);

        CasesCellUtils.createCell(getMetaphorInstance(), cellInfo, cellGroupDepth);

        return cellInfo;
    }

    /**
     * Builds the cell info of a group, falling back to the metaphor's default SRL type
     * for groups of role 1 that have none.
     */
    CasesCellInfo buildCellGroupInfo(NdDecisionMetaphorCellGroupDescriptor cellGroup) {
        String typeName = cellGroup.getEntityName();
        String fileTypeName = null;

        if (typeName != null) {
            fileTypeName = getSrlTypeFor(typeName);
        }
        // Groups of depth 1 with no SRL type, null or empty, fall back to the metaphor's default
        // SRL type unless that default is NO_TYPE. A null entity name skips the lookup entirely.
        if ((fileTypeName == null || fileTypeName.length() == 0) &&
                cellGroup.getDepth () == 1 &&
                !SrlTypeNames.NO_TYPE.equals(getMetaphorDescriptor().getDefaultSrlType())) {
            fileTypeName = getMetaphorDescriptor().getDefaultSrlType();
        }

        return CasesCellUtils.newCellInfo(cellGroup.getName(), cellGroup.getText (), typeName, fileTypeName,
                cellGroup.getDepth ());
    }

    /**
     * Creates the instance of a cell group at its path and initializes it.
     */
    void createCellGroupInstance(int startIndex, int stopIndex, int groupKind,
            NdDecisionMetaphorCellGroupDescriptor cellGroup,
            String binding) throws NdMetaphorModelException {
        // The path is derived from the start index, stop index and group kind. The created
        // instance must be a structured instance.
        String path = cellPath(startIndex, stopIndex, groupKind);
        NdStructuredInstance instance = (NdStructuredInstance) getMetaphorInstance().create(path);
        initializeCellGroupInstance(instance, startIndex, cellGroup, binding);
    }

    private void initializeCellGroupInstance(NdStructuredInstance instance, int startIndex,
            NdDecisionMetaphorCellGroupDescriptor cellGroup,
            String binding) {
        NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
        project.acquireLock ();
        try {


            // The name child is created first, then the binding list. The binding list is
            // initialized whether or not binding was done.
            NdValuedInstance nameInstance = (NdValuedInstance) instance.create("CELL GROUP NAME");
            nameInstance.setValue(cellGroup.getName());
            NdSelectableInstantiationList bindingInstanceList =
                (NdSelectableInstantiationList)instance.create("binding");
            // Bindings are applied only when the instance is ready for dynamic metaphors.
            if (isDynamicMetaphorReadyInstance()) {
                doBinding(bindingInstanceList, cellGroup, binding);
            }
            bindingInstanceList.initializeAllValues(true);

            if (cellGroupIndexes == null) {
                cellGroupIndexes = new Vector();
            }
            // Each start index is recorded once; the vector is created on first use.
            if (!cellGroupIndexes.contains(new Integer(startIndex))) {
                cellGroupIndexes.addElement(new Integer(startIndex));
            }

            // While editing is true the group values are not refreshed here.
            if (!editing) {
                refreshCellGroupValues();
            }


        } catch (NdInvalidTemplateException ite) {
            errorReporter.throwDecisionTableProblem(ite.getMessage());
        } catch (NdInvalidPathRuntimeException ipre) {
            errorReporter.throwCouldNotCreateCaseElement(ipre.getPath());
        } catch (NdInstantiationRuntimeException ire) {
            errorReporter.rethrowInstantiationError(ire);
        } catch (NdTemplateException tre) {
            errorReporter.throwDecisionTableFailure(tre.getMessage());
        } finally {
            project.releaseLock ();
        }
    }

    /**
     * Lists the display names of the bindings the cell could switch to. In dynamic mode these are
     * the group's bindings minus the current one; otherwise they are the unselected display values
     * at the cell's binding path. Label and empty cells give null.
     */
    protected String[] getBindingsDisplayName(NdDecTableCellCoordinates coordinates) {
        String[] result = null;
        NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
        project.acquireLock ();
        try {
            if (isDynamicMetaphorEnabled()) {
                CellInfo info = locateCell(coordinates);
                if (info.isLabel || info.cellGroup == null) {
                    return null;
                } else {
                    NdInstantiationElement element = getCellInstantiationElement(coordinates);
                    String currentSelection = getDynamicCellText(element, coordinates);
                    String[] bindings = getBindings(info.cellGroup, currentSelection);
                    bindings = removeCurrentBindingFromList(element, bindings);
                    return getBindingsDisplayName(bindings, currentSelection,info.cellGroup);
                }
            } else {
                CellInfo info = locateCell(coordinates);
                try {
                    if (info.isLabel || info.cellGroup == null) {
                        return null;
                    } else {
                        String location = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                        Object[] unselectedInstantiations =
                            getMetaphorInstance().getUnselectedDisplayValues(location);
                        result = new String[unselectedInstantiations.length];
                        for (int i = 0; i < unselectedInstantiations.length; ++i) {
                            result[i] = unselectedInstantiations[i].toString();
                        }
                    }
                } catch (NdInvalidPathRuntimeException e) {
                    errorReporter.throwNoBinding(coordinates);
                }
            }
        } finally {
             // Released in finally, so the early returns above also free the lock.
             project.releaseLock ();
        }
        return result;
    }

    /**
     * Same as the display-name variant but returns binding values: unselected instantiation values
     * in the static case.
     */
    protected String[] getBindings(NdDecTableCellCoordinates coordinates) {
        String[] result = null;
        NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
        project.acquireLock ();
        try {
            if (isDynamicMetaphorEnabled()) {
                CellInfo info = locateCell(coordinates);
                if (info.isLabel || info.cellGroup == null) {
                    return null;
                } else {
                    NdInstantiationElement element = getCellInstantiationElement(coordinates);
                    String currentSelection = getDynamicCellText(element, coordinates);
                    String[] bindings = getBindings(info.cellGroup, currentSelection);
                    return removeCurrentBindingFromList(element, bindings);
                }
            } else {
                CellInfo info = locateCell(coordinates);
                try {
                    if (info.isLabel || info.cellGroup == null) {
                        return null;
                    } else {
                        String location = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                        String[] unselectedInstantiations =
                            getMetaphorInstance().getUnselectedInstantiationValues(location);
                        result = new String[unselectedInstantiations.length];
                        for (int i = 0; i < unselectedInstantiations.length; ++i) {
                            result[i] = unselectedInstantiations[i].toString();
                        }
                    }
                } catch (NdInvalidPathRuntimeException e) {
                    errorReporter.throwNoBinding(coordinates);
                }
            }
        } finally {
            project.releaseLock ();
        }
        return result;
    }

}
