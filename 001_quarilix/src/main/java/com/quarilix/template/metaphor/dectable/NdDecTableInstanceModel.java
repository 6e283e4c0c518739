/*
 * Backs a decision-table editor with a model over a metaphor instance whose "cases" list holds one
 * entry per rule, each with "condition cells" and "action cells" lists. setMetaphorInstance sorts
 * the template's cell group descriptors into row, column and action groups, repairs or initializes
 * the table and caches binding data types. After that, buildCellInfo maps each grid coordinate to
 * a rule index and a cell index, using row, column or cross layout arithmetic. Reads, edits,
 * insertions, deletions, copy, paste and moves all rest on that mapping and on the project lock.
 * Editing sessions defer refreshes until stopEditing, and getDAG builds a graph from the rendered
 * condition and action text.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.DisplaySectionResolver;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.MetaphorEntityPickerPropertyNodes;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdMessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TypedTemplateReference;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.metaphor.NdMetaphorNoActionInDoubleAxisException;
import com.quarilix.template.metaphor.NdMetaphorNoConditionsOrActionsException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import java.util.ArrayList;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSelectableInstantiationList;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.engines.rules.SrlTypeNames;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdBaseObject;
import java.util.HashMap;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.util.NdItem;
import com.quarilix.util.NdItemSelection;
import java.awt.datatransfer.Transferable;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import java.text.DateFormat;
import java.util.Date;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.metaphor.NdDecisionMetaphorBindingDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.GraphModelException;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import java.util.List;

/**
 * Implementation of the NdDecTableModel for a decision table metaphor instance
 */
public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel {

    static final int DEFAULT_SIZE = 64;
    /**
     * Pattern that formatRuleLabel fills with the rule index. refreshRuleNames and
     * createCaseElement write the result into each case's rule name element.
     */
    private static final String RULE_LABEL_PATTERN = "rule{0}";  //NON-NLS
    /**
     * Paths, relative to the metaphor instance, of the two stored counters behind
     * getRowCondValueCount and getConditionValueCount. In a cross layout these counters decide how
     * many value columns and value rows of cases exist.
     */
    private static final String ROW_COND_COUNT_PATH = "editingInfo.rowCondValueCount";  // NON-NLS
    private static final String COL_COND_COUNT_PATH = "editingInfo.colCondValueCount";  // NON-NLS
    /**
     * Path of the stored flag that isNewInstance reads and setNewInstance writes. The field
     * isDynamicMetaphor mirrors it in memory.
     */
    private static final String IS_NEW_INSTANCE_PATH = "editingInfo.isNewInstance";  // NON-NLS

    /**
     * Value that diffType keeps until a diff result sets it. getDecTableNameDiffType then reports
     * it as "-1".
     */
    static final int UNSET_INDEX = -1;

    /**
     * Set by initHasTableName from whether the metaphor has a name. When it is false, setTableName
     * does nothing and isTableNameEditable answers false.
     */
    private boolean hasTableName;

    /**
     * Holds the layout value taken from the template descriptor in setMetaphorInstance.
     * getTableLayoutType turns it into 0 (row), 1 (column) or 2 (cross) according to which groups
     * exist, and every layout test goes through that method.
     */
    private int caseIndex = 1;

    // set when no cell groups could be found
    private boolean frozen;

    /**
     * Counts the placeholders of a cell's bound instance and returns their display elements. Every
     * placeholder index used by the value getters and setters refers to its ordering.
     */
    private DisplaySectionResolver placeholderIntrospector = new DisplaySectionResolver();

    // base-depth condition cell groups with a span other than one
    private Vector rowGroups;

    // base-depth condition cell groups with a span of one
    private Vector columnGroups;

    // action cell groups
    private Vector actionGroups;

    // cached array of left conditions
    private NdDecisionMetaphorCellGroupDescriptor[] leftConditionDescriptors;
    // cached array of column conditions
    private NdDecisionMetaphorCellGroupDescriptor[] colConditionDescriptors;
    // cached array of action descriptors
    private NdDecisionMetaphorCellGroupDescriptor[] actionDescriptors;
    // cached array of descriptors that have a condition
    private NdDecisionMetaphorCellGroupDescriptor[] markedDescriptors;
    // cached array of action descriptors - generated by getAllActionGroups
    private NdDecisionMetaphorCellGroupDescriptor[] allActionDescriptors;
    // cached array of condition descriptors - generated by getAllConditionGroups
    private NdDecisionMetaphorCellGroupDescriptor[] allConditionDescriptors;

    /**
     * Supplies the decision metaphor descriptor for the attached template in setMetaphorInstance.
     */
    private DecisionTableMetaphor cellGroupRegistry;

    /**
     * Produces the display rendering of a cell in formatCellText and the edit rendering in
     * formatCellWithElements.
     */
    private DecisionTableRenderer cellValueRegistry;

    /**
     * The CellInfoProvider that serves getCellsInfo, getCellInfo, getTableInfo and
     * getOptionalAxesInfo. Its load methods call back into this model.
     */
    AbstractDecTableInfoFactory cellModel;

    /**
     * Cache of the stored row condition value count. A value of -1 means not yet read, so the
     * first getRowCondValueCount call reads the instance and later calls return the cached number.
     * setRowCondValueCount updates the cache together with the stored value.
     */
    private int cachedRowCondValueCount;

    /**
     * Cache for the stored column condition value count, used by getConditionValueCount. It
     * follows the same scheme: -1 forces a read.
     */
    private int colCount;
    /**
     * Mirrors the instance's isNewInstance flag. It is set on load and by setNewInstance, and
     * refreshState clears the stored flag once a dynamic table has been refreshed.
     */
    private boolean isDynamicMetaphor;
    /**
     * Set on load when the new-instance flag was true or could not be read. initializeEmptyTable
     * creates a first case only when it is set.
     */
    private boolean modifiedOnLoad;

    /**
     * Parallel vectors filled by setDiffQueryResultsTargetInfo: the coordinates of a changed cell,
     * and at the same position its difference type as an Integer. loadCellRenderingInfo looks
     * coordinates up with indexOf.
     */
    private Vector diffCoordinates;
    private Vector diffTypes;

    /**
     * Maps a rule name value to the difference type of a change to that rule name.
     * findRuleInformation reports the entry, or -1 when the rule has none.
     */
    private Hashtable ruleCache;
    /**
     * Difference type of the last change that could be placed neither on a cell nor on a rule
     * name.
     */
    private int diffType = UNSET_INDEX;
    /**
     * Maps a binding template's storage or IDE name to a data type name. loadBindingTypes fills
     * it, using "NA" for a binding template without parameters, and getCellDataType and
     * inferCellGroupType read it.
     */
    private Hashtable bindingTypes;
    /**
     * True between startEditing and stopEditing. While it is set, refreshOrDefer only records that
     * a refresh is owed, and initializeCellGroupInstance skips refreshCellGroupValues.
     */
    private boolean editing = false;
    /**
     * Set by refreshOrDefer during an editing session. stopEditing then runs the deferred refresh
     * and clears the flag.
     */
    private boolean isSaving = false;
    // an indicator that the table needs to be normalized on load
    private boolean isNewTable;

    /**
     * Case indexes whose cell groups were created since the last refresh.
     * initializeCellGroupInstance adds each index once, and updateNewCaseCoordinates stamps those
     * cases and empties the vector. The vector is created on first use.
     */
    private Vector cellGroupIndexes;

    // an error manager
    private DecTableErrors errorReporter;

    /**
     * Graph built by the last getDAG call. getRootNode reads it, so getDAG must run first.
     */
    private DecTableGraph dag;

    /**
     * No-argument constructor; performs the setup of our internal data structures
     */
    NdDecTableInstanceModel() {
        super();
        rowGroups = new Vector();
        columnGroups = new Vector();
        actionGroups = new Vector();
        // Zero-length arrays and empty vectors let layout and lookup methods see an empty table,
        // rather than null, before setMetaphorInstance classifies the groups.
        leftConditionDescriptors = new NdDecisionMetaphorCellGroupDescriptor[0];
        colConditionDescriptors = new NdDecisionMetaphorCellGroupDescriptor[0];
        actionDescriptors = new NdDecisionMetaphorCellGroupDescriptor[0];
        markedDescriptors = new NdDecisionMetaphorCellGroupDescriptor[0];

        cellGroupRegistry = new DecisionTableMetaphor();
        cellValueRegistry = new DecisionTableRenderer();

        cellModel =  new CellInfoProvider();

        diffCoordinates = new Vector();
        diffTypes = new Vector();
        ruleCache = new Hashtable();
        bindingTypes = new Hashtable();
        // New models normalize on load unless enableNormalizationOnLoad(false) is called before
        // the instance is attached. setMetaphorInstance reads this flag to choose between
        // initializing and repairing.
        isNewTable = true;
    }

    /**
     * Drops references so the model can be collected. Any later method that touches these fields
     * fails with a NullPointerException, so call it only when the model is no longer used.
     */
    public void dispose() {
        cellModel = null;
        placeholderIntrospector = null;
        rowGroups = null;
        columnGroups = null;
        actionGroups = null;
        leftConditionDescriptors = null;
        colConditionDescriptors = null;
        markedDescriptors = null;
        actionDescriptors = null;
        cellGroupRegistry = null;
        cellValueRegistry = null;
        diffCoordinates = null;
        diffTypes = null;
        ruleCache = null;
    }

    /**
     * Builds a default rule label from the index, turning the index into a string before
     * formatting. Index 3, for example, gives "rule3".
     */
    String formatRuleLabel(int rIndex) {
        final Object [] o = new Object[] {"" + rIndex};  // NON-NLS
        return NdMessageFormat.format(RULE_LABEL_PATTERN, o);
    }

    /**
     * Enable or disable normalization on load by setting the isNewTable flag
     */
    public void enableNormalizationOnLoad(boolean flag) {
        // Takes effect only if called before setMetaphorInstance, which is the only place the flag
        // is read.
        isNewTable = flag;
    }

    /**
     * Scans the element's children in order for the first one whose template element reference
     * prints exactly as the given name. Null children are skipped, and null is returned when
     * nothing matches.
     */
    private NdInstantiationElement findChildByReference(NdInstantiationElement ie, String  name) {
        NdInstantiationElement []ea = ie.getElements();
        for (int i = 0; i < ea.length; i++ ) {
            if (ea[i] != null && ea[i].getTemplateElementReference().toString().equals(name )) {
                return ea[i];
                }
            }
        return null;
        }

    /**
     * Returns the case at the index. It returns null when there is no cases list or the index is
     * at or past its end; a negative index is passed straight to getElement.
     */
    NdInstantiationElement getCaseElement(int caseIndex) {
        NdInstantiationList casesListInstance = getCasesListOrNull();
        if (casesListInstance == null || caseIndex >= casesListInstance.getElementCount()) {
            return null;
            }
        return casesListInstance.getElement(caseIndex);
    }

    /**
     * Kind 0 selects the case's "condition cells" list and any other kind its "action cells" list.
     * The result is null when the case does not exist. A child of another type makes the cast
     * throw ClassCastException, which requireCellList turns into an invalid-cell-list error.
     */
    private NdInstantiationList getCellList(int caseIndex, int cellKind ) {
        NdInstantiationElement ie = getCaseElement(caseIndex);
        if (ie != null) {
            return (NdInstantiationList) findChildByReference(ie, cellKind == 0 ? "condition cells" : "action cells" );  // NON-NLS
            }
        return null;
        }

    /**
     * Returns the "CELL GROUP NAME" child of the addressed cell. It is null when the case, cell
     * list, cell or child is absent.
     */
    NdValuedInstance getCellGroupNameValue(int ruleIndex, int cellKind, int cellIndex) {
        NdInstantiationElement ie = findCellChild(ruleIndex, cellKind, cellIndex, "CELL GROUP NAME");  // NON-NLS
        return (NdValuedInstance) ie;
    }

    /**
     * Returns the cell's "binding" list, following the same null path as findCellChild.
     */
    NdInstantiationList getBindingList(int ruleIndex, int cellKind, int cellIndex) {
        NdInstantiationElement ie = findCellChild(ruleIndex, cellKind, cellIndex, "binding");  // NON-NLS
        return (NdInstantiationList) ie;
    }

    /**
     * Returns the element holding the cell's stored "type" value. getDatatypeofColumn reads it for
     * dynamic cell groups.
     */
    private NdValuedInstance getTypeValue(int ruleIndex, int cellKind, int cellIndex) {
        NdInstantiationElement ie = findCellChild(ruleIndex, cellKind, cellIndex, "type");  // NON-NLS
        return (NdValuedInstance) ie;
    }

    /**
     * Shared path for the three getters above: find the cell in rule ruleIndex, list kind cellKind
     * and position cellIndex, then find its named child.
     */
    private NdInstantiationElement findCellChild(int ruleIndex, int cellKind, int cellIndex, String attributeName) {
        NdInstantiationElement cellElement =
                getCellInstance(ruleIndex, cellKind, cellIndex);
        if (cellElement != null) {
            return findChildByReference(cellElement, attributeName);
        }
        return null;
    }

    /**
     * Null when the rule's cell list is absent or cellIndex is at or past its end. Otherwise the
     * entry is cast to a structured instance.
     */
    private NdStructuredInstance getCellInstance(int ruleIndex, int cellKind, int cellIndex) {
        NdInstantiationList lst = getCellList(ruleIndex, cellKind);
        if (lst != null && cellIndex < lst.getElementCount()) {
            return (NdStructuredInstance) lst.getElement(cellIndex);
        }
        return null;
    }

    /**
     * Rule 2, kind 1, cell 0, for example, gives "cases[2].action cells[0].binding"; kind 0 would
     * use "condition cells" instead.
     */
    static String getBindingPath(int ruleIndex, int cellKind, int cellIndex) {
        String cell = cellPath(ruleIndex, cellKind, cellIndex);
        StringBuffer path = new StringBuffer(cell);
        path.append('.').append("binding");  // NON-NLS
        return path.toString();
    }

    /**
     * Unlike lookupElement, this declares NdInvalidPathRuntimeException. Callers catch it to
     * report a specific error, such as no binding or no counter.
     */
    private NdInstantiationElement safeLookupElement(String path) throws NdInvalidPathRuntimeException {
        return getMetaphorInstance().safeLookup(path);
    }

    NdInstantiationElement lookupElement(String path) {
        return getMetaphorInstance().lookup(path);
    }

    /**
     * A model exception while reading the cases list counts as "no cases", so getCaseCount returns
     * 0. A cases element of the wrong type is reported as an invalid case instead.
     */
    private NdInstantiationList getCasesListOrNull() throws NdMetaphorModelException {
        try {
            return getCasesList();
            } catch (NdMetaphorModelException cnfe) {
            return null;
            } catch (ClassCastException cce) {
            errorReporter.throwInvalidCase();
            return null;
            }
    }

    /**
     * Resolves a rule's cell list or reports failure. An absent list raises
     * NdInvalidPathRuntimeException naming the list path, and a list of the wrong type is reported
     * as an invalid cell list.
     */
    private NdInstantiationList requireCellList(int ruleIndex, int cellKind) throws NdMetaphorModelException, NdInvalidPathRuntimeException {
        try {
            NdInstantiationList cellList = getCellList(ruleIndex, cellKind);
            if (cellList == null) {
                throw new NdInvalidPathRuntimeException(caseCellsLabel(ruleIndex, cellKind), getMetaphorInstance());
            }
            return cellList;
        } catch (ClassCastException cce) {
                errorReporter.throwInvalidCellList(caseCellsLabel(ruleIndex, cellKind));
            return null;
        }
    }

    /**
     * Looks up a stored counter. An unresolvable path is reported as an absent condition value
     * count and a non-valued element as an invalid one; both counters use this.
     */
    private NdValuedInstance getValuedElement(String pathString) throws NdMetaphorModelException {
        NdInstantiationElement valElem = null;
        try {
            valElem = safeLookupElement(pathString);
            if (!valElem.isValued()) {
                errorReporter.throwInvalidConditionValueCount();
                }
            } catch (NdInvalidPathRuntimeException ex) {
                errorReporter.throwNoConditionValueCount();
                }
        return (NdValuedInstance)valElem;
    }

    /**
     * Applies the same check to the isNewInstance flag, with its own error messages. isNewInstance
     * and setNewInstance rely on it.
     */
    private NdValuedInstance getValuedElementChecked(String pathString) throws NdMetaphorModelException {
        NdInstantiationElement valElem = null;
        try {
            valElem = safeLookupElement(pathString);
            if (!valElem.isValued()) {
                errorReporter.throwInvalidIsNewInstanceValue();
                }
            } catch (NdInvalidPathRuntimeException ex) {
                errorReporter.throwUnableToGetIsNewInstanceValue();
                }
        return (NdValuedInstance)valElem;
    }

    /**
     * The unselected instantiation values and display values are indexed in parallel. The method
     * returns the instantiation value at the position of the first display value equal to colVal,
     * or null when none matches.
     */
    private String findInstantiationValueForDisplay(String colPathString, String colVal) {
        String [] instVals = getMetaphorInstance().getUnselectedInstantiationValues(colPathString);
        Object [] displayVals = getMetaphorInstance().getUnselectedDisplayValues(colPathString);

        for (int i =0; i < displayVals.length; i++) {
            if (displayVals[i].equals(colVal)) {
                return instVals[i];
                }
            }
        return null;
    }

    /**
     * Swaps a static binding selection. It removes the selected entry at "[0]", then creates the
     * entry named by the instantiation value behind the display name and initializes its values
     * under the project lock.
     */
    private void replaceSelectedValue(String path, String newValue) {
        getMetaphorInstance().removeElement(path + "[0]");  // NON-NLS
        String instValue = findInstantiationValueForDisplay(path, newValue);
        StringBuffer newPath = new StringBuffer(path);
        newPath.append('[');
        newPath.append(instValue).append(']');
        String fullPath = newPath.toString();
        getMetaphorInstance().create(fullPath);

        NdInstantiationElement el = lookupElement(fullPath);
        NdPromProject project = getMetaphorInstance().getProviderContext().
                getTemplateManager().getProject();
            project.acquireLock();
            try {
                el.initializeAllValues(true);
            } finally {
                project.releaseLock();
            }
    }

    /**
     * True when colVal equals the text of one of the cell's unselected display values, that is, a
     * template that could replace the current one. A label or empty cell is reported as invalid
     * coordinates, and an unresolvable binding path as no binding.
     */
    private boolean isUnselectedValue(NdDecTableCellCoordinates ccord, String colVal) throws NdMetaphorModelException {
        try {
            CellInfo info = locateCell(ccord);
            if (info.cellGroup == null) {
                errorReporter.throwInvalidCellCoordinates(ccord);
                }
            String path = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
            Object [] vals = getMetaphorInstance().getUnselectedDisplayValues(path);
            for (int i = 0; i < vals.length; i++) {
                if (vals[i].toString().equals(colVal)) {
                    return true;
                    }
                }
            } catch (NdInvalidPathRuntimeException ex) {
                errorReporter.throwNoBinding(ccord);
                }
        return false;
    }

    /**
     * Always works on the condition cell list (kind 0). The old cell at cellIndex is removed by
     * path and the clone is inserted at the same position, so the list length stays the same. The
     * clone is taken before the removal, so the source may be the very cell being replaced.
     */
    private void insertCellClone(NdInstantiationElement cloneSource, int cellIndex, int ruleIndex) throws NdInvalidPathRuntimeException {
        // replace the condition cell at the given position with a clone of the source
        NdInstantiationElement clone = (NdInstantiationElement)cloneSource.clone();
        String pathString = cellPath(ruleIndex, 0, cellIndex);
        getMetaphorInstance().removeElement(pathString);
        requireCellList(ruleIndex, 0).insertElementAt(clone, cellIndex);
    }

    /**
     * Copies a vector of descriptors into an array of exactly its size. An empty vector yields a
     * zero-length array, never null.
     */
    private NdDecisionMetaphorCellGroupDescriptor[] toDescriptorArray(Vector cellGroupVector) {
        int size = cellGroupVector.size();
        NdDecisionMetaphorCellGroupDescriptor [] descriptors = new NdDecisionMetaphorCellGroupDescriptor[size];
        if (size > 0) {
            cellGroupVector.copyInto(descriptors);
            }
        return descriptors;
    }

    // ****************************** NdMetaphorInstanceModel super class methods ***************************************************

    /**
     * Retrieve the localized resource label for a decision table metaphor
     */
    protected String getMetaphorTypeLabel() {
        return NdStrings.getString("DecisionTable");  // NON-NLS
    }


    protected MetaphorElementHelper getInnovatorModelSupport() {
        return super.getInnovatorModelSupport();
    }

    /**
     * Sorts the template's descriptors into two sets. Groups for which isMandatory() is true go to
     * local vectors that become the cached descriptor arrays; the others go to the live
     * columnGroups, rowGroups and actionGroups vectors that drive layout. Within each set, depth 0
     * with span 1 is a column condition, depth 0 with any other span is a row condition, and any
     * other depth is an action.
     */
    private void classifyCellGroups(NdDecisionMetaphorCellGroupDescriptor[] gList) throws NdMetaphorModelException,
            NdMetaphorWarningException {
        // An empty descriptor list freezes the model, after which canPasteCellsFromTransferable
        // and the can-insert checks refuse. The warning carries the message to the caller.
        if (gList.length == 0) {
            frozen = true;
            throw new NdMetaphorWarningException(NdStrings.getString("CouldNotFindCellGroups"));
            }
        // Only the live vectors are emptied here; the cached arrays are replaced wholesale at the
        // end.
        columnGroups.removeAllElements();
        rowGroups.removeAllElements();
        actionGroups.removeAllElements();
        Vector condColCGs = new Vector();
        Vector condRowCGs = new Vector();
        Vector actionCGs = new Vector();
        Vector markedGroups = new Vector();
        
        for (int i = 0; i < gList.length; i++) {
            NdDecisionMetaphorCellGroupDescriptor cgd = gList[i];
            int span = cgd.getSpan();
            boolean base = cgd.getDepth() == 0;
            // Groups with a condition are collected whatever their role. findAnyDescriptor and
            // hasDescriptors read this set through getMarkedGroups.
            if (cgd.hasCondition()) {
                markedGroups.addElement(cgd);
                }
            if (cgd.isMandatory()) {
            // at depth zero this is a condition cell group
            if (base) {
                if (span == 1) {
                        addGroup(condColCGs, cgd);
                    }
                else {
                        addGroup(condRowCGs, cgd);
                    }
                }
                else {
                // set the span to invalid
                cgd.setSpan(-1);
                // else this is an action column candidate; add it to the actionCGs vector
                addGroup(actionCGs, cgd);
                }
            }
            else {
            // Non-base groups lose their span (set to -1) before being stored as actions.
            // insertActionInCells later accepts only descriptors whose span is -1.
            if (base) {
                if (span == 1) {
                        addGroup(columnGroups, cgd);
                    }
                else {
                        addGroup(rowGroups, cgd);
                    }
                }
                else {
                // set the span to invalid
                cgd.setSpan(-1);
                // else this is an action column candidate; add it to the actionGroups vector
                addGroup(actionGroups, cgd);
                }
            }
        }
        // cache the results
        leftConditionDescriptors = toDescriptorArray(condRowCGs);
        // The arrays are rebuilt from this call's results only, so a reclassification replaces the
        // earlier cache completely.
        colConditionDescriptors = toDescriptorArray(condColCGs);
        actionDescriptors = toDescriptorArray(actionCGs);
        markedDescriptors = toDescriptorArray(markedGroups);
        
    }

    /**
     * Retrieve descriptors for condition cell groups
     */
    protected NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
        // Rebuilds the cache when the combined count of column and row groups differs from the
        // cached length. The array holds the column groups first, then the row groups.
        int condCols = columnGroups.size();
        int condRows = rowGroups.size();
        if (allConditionDescriptors == null ||
                condCols + condRows != allConditionDescriptors.length) {
                int counter = 0;
                allConditionDescriptors = new NdDecisionMetaphorCellGroupDescriptor[condCols + condRows];
                for (int i = 0, c = condCols; i < c; i++, counter++) {
                    allConditionDescriptors[counter] = (NdDecisionMetaphorCellGroupDescriptor)columnGroups.elementAt(i);
                    }
                for (int i = 0, c = condRows; i < c; i++, counter++) {
                    allConditionDescriptors[counter] = (NdDecisionMetaphorCellGroupDescriptor)rowGroups.elementAt(i);
                    }
                }
        return allConditionDescriptors;
    }

    /**
     * Unit 103 lists column conditions, 102 left (row) conditions, and 101 both with columns
     * first. Only groups with a condition are included, and any other unit gives an empty array.
     * Each included descriptor must have an entity, because toCellGroupNode reads it.
     */
    public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups(int unit) {
        int marked = colConditionDescriptors.length;
        int unmarked = leftConditionDescriptors.length;
        Vector v = new Vector();
        if (unit == 103) {
            for (int i = 0; i < marked; i++) {
                if (colConditionDescriptors[i].hasCondition()) {
                    v.addElement(toCellGroupNode(colConditionDescriptors[i]));
                    }
                }
            }
        else if (unit == 102) {
            for (int i = 0; i < unmarked; i++) {
                if (leftConditionDescriptors[i].hasCondition()) {
                    v.addElement(toCellGroupNode(leftConditionDescriptors[i]));
                    }
                }
            }
        else if (unit == 101) {
            for (int i = 0; i < marked; i++) {
                if (colConditionDescriptors[i].hasCondition()) {
                    v.addElement(toCellGroupNode(colConditionDescriptors[i]));
                    }
                }
            for (int i = 0; i < unmarked; i++) {
                if (leftConditionDescriptors[i].hasCondition()) {
                    v.addElement(toCellGroupNode(leftConditionDescriptors[i]));
                    }
                }
            }
        NdMetaphorEntityPickerCellGroupNodeDescriptor[] ret = new NdMetaphorEntityPickerCellGroupNodeDescriptor[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Uses the same unit codes as getConfigurableConditionCellGroups but keeps every descriptor,
     * conditional or not. An unknown unit returns null, which hasMatchingGroup treats as no match.
     */
    private NdDecisionMetaphorCellGroupDescriptor[] getConditionGroupsByKind(int unit) {
        int marked = colConditionDescriptors.length;
        int unmarked = leftConditionDescriptors.length;
        NdDecisionMetaphorCellGroupDescriptor [] ret = null;
        if (unit == 103) {
            ret = new NdDecisionMetaphorCellGroupDescriptor[marked];
            for (int i = 0; i < marked; i++) {
                ret[i] = colConditionDescriptors[i];
                }
            }
        else if (unit == 102) {
            ret = new NdDecisionMetaphorCellGroupDescriptor[unmarked];
            for (int i = 0; i < unmarked; i++) {
                ret[i] = leftConditionDescriptors[i];
                }
            }
        else if (unit == 101) {
            int counter = 0;
            ret = new NdDecisionMetaphorCellGroupDescriptor[marked + unmarked];
            for (int j = 0; j < marked; j++) {
                ret[counter++] = colConditionDescriptors[j];
                }
            for (int j = 0; j < unmarked; j++) {
                ret[counter++] = leftConditionDescriptors[j];
                }
            }
        return ret;
    }
    
    /**
     * Returns the cached action descriptor array itself, so callers share it.
     */
    private NdDecisionMetaphorCellGroupDescriptor[] getSecondaryGroups() {
        return actionDescriptors;
    }

    /**
     * Retrieve the set of descriptors describing the decision table's configured conditions
     */
    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedConditions(int mode) {
        // Mode 303 returns nodes for columnGroups, 302 for rowGroups and 301 for both, columns
        // first; any other mode returns null. The nodes are built fresh on each call.
        int rows = columnGroups.size();
        int cols = rowGroups.size();
        NdMetaphorEntityPickerPropertyNodeDescriptor [] ret = null;
        if (mode == 303) {
            ret = new NdMetaphorEntityPickerPropertyNodeDescriptor[rows];
            for (int i = 0; i < rows; i++) {
                ret[i] = toPropertyNode((NdDecisionMetaphorCellGroupDescriptor)columnGroups.elementAt(i));
                }
            }
        else if (mode == 302) {
            ret = new NdMetaphorEntityPickerPropertyNodeDescriptor[cols];
            for (int i = 0; i < cols; i++) {
                ret[i] = toPropertyNode((NdDecisionMetaphorCellGroupDescriptor)rowGroups.elementAt(i));
                }
            }
        else if (mode == 301) {
            int counter = 0;
            ret = new NdMetaphorEntityPickerPropertyNodeDescriptor[rows + cols];
            for (int i = 0; i < rows; i++) {
                ret[counter++] = toPropertyNode((NdDecisionMetaphorCellGroupDescriptor)columnGroups.elementAt(i));
                }
            for (int i = 0; i < cols; i++) {
                ret[counter++] = toPropertyNode((NdDecisionMetaphorCellGroupDescriptor)rowGroups.elementAt(i));
                }
            }
        return ret;
        }

    /**
     * One node per live action group, in vector order.
     */
    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedActions() {
        NdMetaphorEntityPickerPropertyNodeDescriptor [] pndd =
                new NdMetaphorEntityPickerPropertyNodeDescriptor [actionGroups.size()];
        for (int i = 0; i < pndd.length; i++) {
            pndd[i] = toPropertyNode(
                    (NdDecisionMetaphorCellGroupDescriptor)actionGroups.elementAt(i));
            }
        return pndd;
        }
    
    /**
     * Entity details are filled in only when the descriptor has an entity. A group with a
     * condition becomes a required node with cardinality 0 and an empty path; one without becomes
     * optional with cardinality 1.
     */
    private NdMetaphorEntityPickerPropertyNodeDescriptor toPropertyNode(NdDecisionMetaphorCellGroupDescriptor d) {
        NdMetaphorEntityPickerPropertyNodeDescriptor ret = new NdMetaphorEntityPickerPropertyNodeDescriptor();
        ret.setKey(d.getName());
        if (d.getEntity() != null) {
            ret.setCategory(d.getEntity().getEntityName());
            ret.setDescription(d.getText());
            ret.setReadOnly(d.hasDynamicEntity());
            }
        if (d.hasCondition()) {
            ret.setPath("");
            ret.setId(d.getText());
            ret.setName(d.getText());
            ret.setRequired(true);
            ret.setCardinality(0);
            }
        else {
            ret.setRequired(false);
            ret.setCardinality(1);
            }
        return ret;
    }

    /**
     * Creates both counter elements. path holds the one being created, so a failure reports the
     * right element. initializeEmptyTable calls this before writing the counts.
     */
    void ensureEditingInfoCounts() throws NdMetaphorModelException {
        String path = null;
        try {
            path = ROW_COND_COUNT_PATH;
            getMetaphorInstance().create(path);
            path = COL_COND_COUNT_PATH;
            getMetaphorInstance().create(path);
            } catch (NdInvalidPathRuntimeException ex) {
                 errorReporter.throwCouldNotCreateElement(path);
                }
        }

    /**
     * Descriptors with a condition, as cached by classifyCellGroups.
     */
    private NdDecisionMetaphorCellGroupDescriptor[] getMarkedGroups() {
        return markedDescriptors;
        }
    
    /**
     * Offers only action descriptors that have a condition for configuration, in cached order.
     */
    public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableActionCellGroups() {
        NdMetaphorEntityPickerCellGroupNodeDescriptor [] ed = null;
        Vector v = new Vector();
        for (int i = 0; i < actionDescriptors.length; i++) {
            if (actionDescriptors[i].hasCondition()) {
                v.addElement(toCellGroupNode(actionDescriptors[i]));
                }
            }
        ed = new NdMetaphorEntityPickerCellGroupNodeDescriptor[v.size()];
        v.copyInto(ed);
        return ed;
        }

    /**
     * Copies descriptor data into a picker node. The display value comes from resolveDisplayName
     * and is null when the entity type cannot be resolved. The descriptor must have an entity.
     */
    private NdMetaphorEntityPickerCellGroupNodeDescriptor toCellGroupNode(NdDecisionMetaphorCellGroupDescriptor ced) {
        NdMetaphorEntityPickerCellGroupNodeDescriptor ned = new NdMetaphorEntityPickerCellGroupNodeDescriptor();
        ned.setName(ced.getName());
        ned.setType(ced.getEntity().getEntityName());
        ned.setValue(resolveDisplayName(ced.getEntity().getEntityName()));
        ned.setShortName(ced.getText());
        ned.setQualifiedName(ced.getLocalizedText(null, null));
        ned.setIndex(ced.getDimensions());
        ned.setExpandable(ced.hasCondition());
        ned.setSelectable(ced.hasDynamicBindings());
        ned.setGeneric(ced.hasDynamicEntity());
        return ned;
    }

    /**
     * Template failures are swallowed and show up as a null display name.
     */
    private String resolveDisplayName(String entityType) {
        NdInstantiationElement ile = getMetaphorInstance();
        try {
            return MetaphorEntityPickerPropertyNodes.resolveEntityType(ile, entityType);
        } catch (NdTemplateException ex) {
            return null;
        }
    }

    /**
     * Built on first use from actionGroups and returned unchanged on later calls.
     */
    protected NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups() {
        if (allActionDescriptors == null) {
            allActionDescriptors = new NdDecisionMetaphorCellGroupDescriptor[actionGroups.size()];
            actionGroups.copyInto(allActionDescriptors);
            }
        return allActionDescriptors;
        }


    /**
     * Result of mapping one grid coordinate. It holds the group shown there (null for an empty
     * cell), whether the cell is a header label, the rule (case) index, and the position in that
     * rule's condition or action list; the last two are -1 for labels. The column flag is 1 for
     * column-oriented cells and 0 for row-oriented ones.
     */
    static class CellInfo {
        public NdDecisionMetaphorCellGroupDescriptor cellGroup;
        public boolean isLabel;
        public int ruleIndex;
        public int cellIndex;
        public int column;
        /** Orientation reported for the cell's header. */
        public int headerOrientation;
        }


  /**
   * With no display filter and a group whose entity has a name, the items are the available
   * entities. Otherwise the dynamic class properties are resolved for the given entity and filter.
   * The group is looked up only among descriptors with a condition.
   */
  public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(
      String cellGroupName, String displayEntityName, String displayFilter) {
    NdDecisionMetaphorCellGroupDescriptor cellGroup = findAnyDescriptor(cellGroupName);
    if (displayFilter == null || displayFilter.length() == 0)
      if (cellGroup.getEntity().getEntityName() != null)
        return getAvailableEntities(cellGroup);

    return getDynamicClassProperties(cellGroup, displayEntityName,
                                     displayFilter, true);
  }


  /**
   * Overrides are included when includeOverrides is true. A template failure is reported as a
   * provider-not-found error naming the group.
   */
  protected NdMetaphorEntityPickerPropertyNodeDescriptor[] getDynamicClassProperties(
      NdDecisionMetaphorCellGroupDescriptor cellGroup, String displayEntityName,
      String displayFilter, boolean includeOverrides) {
    try {
      return MetaphorEntityPickerPropertyNodes.resolvePropertyNodes(
          cellGroup, this.getMetaphorInstance(), displayEntityName,
          displayFilter, includeOverrides);
    }
    catch (NdTemplateException e) {
      errorReporter.throwDecisionTableFailure(
          NdStrings.formatWithOneArg("CellGroupProviderNotFound",
                                     cellGroup.getName()));
    }
    return null;
  }


  /**
   * Passes the group and the other groups of its role to collectPropertyNodes. A template failure
   * is reported with its message.
   */
  protected NdMetaphorEntityPickerPropertyNodeDescriptor[] getAvailableEntities(
      NdDecisionMetaphorCellGroupDescriptor cellGroup) {
    try {
      NdDecisionMetaphorCellGroupDescriptor[] cellGroups = null;
      int depth = cellGroup.getDepth();
      if (1 == depth) cellGroups = this.actionDescriptors;
      else if (0 == depth)
        if (cellGroup.getSpan() == 1) cellGroups = this.colConditionDescriptors;
        else cellGroups = this.leftConditionDescriptors;

      NdDecisionMetaphorCellGroupDescriptor[] otherCellGroups = getOtherCellGroups(cellGroup);
      return MetaphorEntityPickerPropertyNodes.collectPropertyNodes(
          cellGroup, otherCellGroups, this.getMetaphorInstance());
    }
    catch (NdTemplateException e) {
      errorReporter.throwDecisionTableFailure(e.getMessage());
    }
    return null;
  }
 // end getAvailableEntities

  private NdDecisionMetaphorCellGroupDescriptor[] getOtherCellGroups(
      NdDecisionMetaphorCellGroupDescriptor cellGroup) {
    // Picks the group's own kind (actions for depth 1; column or left conditions for depth 0, by
    // span) and returns that array without the group itself.
    NdDecisionMetaphorCellGroupDescriptor[] cellGroups = null;
    int depth = cellGroup.getDepth();
    if (1 == depth) cellGroups = this.actionDescriptors;
    else if (0 == depth)
      if (cellGroup.getSpan() == 1) cellGroups = this.colConditionDescriptors;
      else cellGroups = this.leftConditionDescriptors;

    ArrayList cellGroupsList = new ArrayList();
    for (int i = 0; i < cellGroups.length; i++)
      cellGroupsList.add(cellGroups[i]);

    // ArrayList.remove(Object) drops only the first element equal to the group.
    cellGroupsList.remove(cellGroup);
    NdDecisionMetaphorCellGroupDescriptor[] otherCellGroups = new
        NdDecisionMetaphorCellGroupDescriptor[cellGroupsList.size()];

    cellGroupsList.toArray(otherCellGroups);
    return otherCellGroups;
  }


  /**
   * Creates the editingInfo.isNewInstance element. setMetaphorInstance calls this when reading the
   * flag failed.
   */
  private void createIsNewInstanceFlag() throws NdMetaphorModelException
     {
    String path = null;
    try {
      path = "editingInfo.isNewInstance";
      getMetaphorInstance().create(path);
    }
    catch (NdInvalidPathRuntimeException e) {
      errorReporter.throwCouldNotCreateElement(path);
    }
  }


  /**
   * Gives an empty table its starting counters: a cross layout starts with one row value and one
   * column value, while row and column layouts start with zero. Any other layout is reported as
   * invalid.
   */
  private void initializeEmptyTable() throws NdMetaphorModelException {
    String path = null;
    try {
      path = "cases";
    }
    catch (NdInvalidPathRuntimeException e) {
      errorReporter.throwCouldNotCreateElement(path);
    }

    ensureEditingInfoCounts();
    if (isCrossLayout()) {
      setRowCondValueCount(1);
      setConditionValueCount(1);
    }
    else if (isColumnLayout() || isRowLayout()) {
      setRowCondValueCount(0);
      setConditionValueCount(0);
    }
    else
      errorReporter.throwInvalidLayout();

    // A first case is created only when the load already counts as a modification.
    if (modifiedOnLoad) createCaseElement();
  }


  /**
   * Freezes the model and throws when the table cannot be edited. A single-axis table must have at
   * least one row, column or action group, and a two-axis table at least one action group. A model
   * that is already frozen returns at once.
   */
  public void checkIfTableHasColumns() throws NdMetaphorWarningException {
    if (frozen) return; // we already warned the user about this

    // Two axes exist when row and column conditions are both present, counting live groups and
    // cached descriptors on either side. For example, one live column group plus one cached left
    // descriptor is enough.
    boolean doubleAxis = (columnGroups.size() > 0
        && (rowGroups.size() > 0 || leftConditionDescriptors.length > 0))
        || (rowGroups.size() > 0
        && (columnGroups.size() > 0 || colConditionDescriptors.length > 0))
        || (leftConditionDescriptors.length > 0
         && colConditionDescriptors.length > 0);

    if (!doubleAxis) {
      if (rowGroups.size() == 0 && columnGroups.size() == 0
          && actionGroups.size() == 0) {
        frozen = true;
        throw new NdMetaphorNoConditionsOrActionsException(NdStrings
            .getString("CouldNotFindCellGroupsExceptDynamic"));
      }
    }
    else {
      if (actionGroups.size() == 0) {
        frozen = true;
        throw new NdMetaphorNoActionInDoubleAxisException(NdStrings
          .getString("CouldNotFindActionCellGroupsExceptDynamic"));
      }
    }
  }


  /**
   * Reports whether classification or checkIfTableHasColumns froze the model.
   */
  public boolean isInexistentTable() {
    return frozen;
  }


  /**
   * A top-level repository instance is referenced by its repository GUID alone. A nested instance
   * is referenced by that GUID, then ".", then its path within the instantiation.
   */
  public String getInstanceReference() {
    if (getMetaphorInstance() instanceof NdPromInstance)
      return getMetaphorInstance().getInstantiation().getRepositoryItemGUID().toString();
    else
      return new StringBuffer(getMetaphorInstance().getInstantiation().getRepositoryItemGUID().toString())
        .append(".")
        .append(getMetaphorInstance().getPath())
        .toString();
  }


  public String getColumnName(NdDecTableCellCoordinates column) {
    return getCellGroup(column).getName();
  }


  /**
   * The type is inferred from binding types when the dynamic metaphor is off, or when the group
   * has neither explicit bindings nor an entity. When that yields nothing, the type stored on the
   * cell itself is read.
   */
  public String getDatatypeofColumn(NdDecTableCellCoordinates column) {
    NdDecisionMetaphorCellGroupDescriptor cg = getCellGroup(column);
    String s = null;

    if (!isDynamicMetaphorEnabled() ||
        cg != null && cg.getBindings().getBindings() == null &&
        cg.getEntity() == null) // not dynamic metaphor
      s = inferCellGroupType(cg);

    if (s == null) {
      // obtain the info on the cell
      if (column.getRow() == 0 && this.getTableInfo().getTableLayout() != 0)
        column = new NdDecTableCellCoordinates(column.getRow() + 1, column.getColumn(), column.getActionIndex());

      // Row 0 of a layout other than 0 holds headers, so the coordinate was moved one row down to
      // the first rule. Labels and empty cells have no type.
      CellInfo cell_info = locateCell(column);

      if (cell_info.isLabel || cell_info.cellGroup == null) {
        return null;
      }

      NdValuedInstance vel = getTypeValue(
          cell_info.ruleIndex, cell_info.cellGroup.getDepth(), cell_info.cellIndex);

      // The stored type is read under the project lock.
      NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();

      project.acquireLock();
      try {

        if (vel != null) {
          s = vel.getValue();
        }
      }
      finally {
        project.releaseLock();
      }
    }

    return s;
  }


  /**
   * Looks the cell's template IDE name up in bindingTypes. An unknown name, the "NA" marker and a
   * template failure all end with "string".
   */
  public String getCellDataType(NdDecTableCellCoordinates cellCoords) {
    String datatype = null;
    String typeCode = null;
    try {
      NdInstantiationElement elem = getCellInstantiationElement(cellCoords);
      if (elem != null) {
        String ideName = elem.getTemplate().getIdeName();
        datatype = (String) bindingTypes.get(ideName);
        if (datatype != null) {
          if (!datatype.equals("NA")) {
            typeCode = datatype;
          }
        }
      }
    }
    catch (NdTemplateException e) {
      errorReporter.throwDecisionTableProblem(e.getMessage());
    }

    if (typeCode == null) // fallback alternative
      typeCode = "string";
    return typeCode;
  }


  /**
   * Returns the template reference of the list's first entry as text, or null for an empty list.
   * An entry that is not an instantiation instance is reported as an invalid binding.
   */
  String getFirstElementReference(NdInstantiationList instList) throws
      NdMetaphorModelException {
    if (instList.getElementCount() == 0) return null;
    NdInstantiationElement cellInst = instList.getElement(0);
    if (!(cellInst instanceof NdInstantiationInstance)) // invalid binding
      errorReporter.throwInvalidBinding(cellInst.getPath());
    NdTemplate template = getElementTemplate(cellInst);
    return template.getReference().toString();
  }


  /**
   * Evaluated once per attach, so a table without a name stays without one for the life of this
   * attachment.
   */
  private void initHasTableName() {
    hasTableName = getMetaphorName() != null;
  }


  /**
   * The order of steps matters. The error reporter must exist before any helper reports; the
   * new-instance flag is read before layout so that a dynamic instance marks the load as modified;
   * and groups are classified before cases are counted. Every repair or initialization adds a bit
   * to reason, and a non-zero reason is raised as NdDecTableModifiedException only after binding
   * types are loaded, so the model is complete when the caller sees it.
   */
  protected void setMetaphorInstance(NdInstantiationElement instElem) throws NdMetaphorModelException,
      com.quarilix.template.metaphor.NdMetaphorModelException, NdMetaphorWarningException {
    super.setMetaphorInstance(instElem);
    // Both fields point to the same reporter, and later code uses either name.
    errorReporter = new DecTableErrors(this);
    validationFailedException = errorReporter;

    int caseCount = 0;
    int reason = 0;
    NdTemplate tmpl = null;
    try {
      tmpl = instElem.getTemplate();

      DecisionTableDescriptor tmplDescriptor;

      // Resetting the caches forces the stored counters to be read again from the new instance.
      colCount = -1;
      cachedRowCondValueCount = -1;
      try {
        // If reading the flag fails, the flag is created and set to true, and bit 4 records that
        // the element was added. If even that fails, the load still counts as modified.
        isDynamicMetaphor =
            this
             .isNewInstance();
        if (isDynamicMetaphor) modifiedOnLoad = true;
      }
      catch (NdMetaphorModelException ex) {
        // the new-instance flag could not be read: try to create it
        try {
          createIsNewInstanceFlag();
          modifiedOnLoad = true;
          setNewInstance(true);
          reason |= 4;
        }
        catch (NdMetaphorModelException ex1) {
          modifiedOnLoad = true;
        }
      }
      // A freeze from an earlier instance is lifted; classification may set it again.
      frozen = false;

      tmplDescriptor = cellGroupRegistry.getDescriptor(tmpl);

      initHasTableName();
      // The descriptor's layout value is stored before classification because getTableLayoutType
      // combines it with the group counts.
      caseIndex = (tmplDescriptor.getLayout());
      setMetaphorDescriptor(tmplDescriptor);

      // May throw a warning and freeze the model when the template has no cell groups.
      classifyCellGroups(tmplDescriptor.getCellGroups());
      try {
        // A runtime failure while counting leaves caseCount at 0, and the table is then handled as
        // empty.
        caseCount = getCaseCount();
      }
      catch (NdInstantiationRuntimeException ex) {}
      // An empty table being normalized is handled one of two ways. When the flag is false and
      // isDynamicMetaphorReadyInstance() holds, it is repaired and its groups are reloaded from
      // the stored cells; otherwise it is initialized afresh (bit 2). Tables that have cases, or
      // that load without normalization, go through repairTable.
      if (caseCount == 0 && isNewTable) { // empty table
        if (!isDynamicMetaphor && isDynamicMetaphorReadyInstance()) {
          reason |= repairTable(isNewTable);
          reloadCellGroups();
        }
        else {
          initializeEmptyTable();
          reason |= 2;
        }
      }
      else {
        reason |= repairTable(isNewTable);
      }
    }
    catch (NdTemplateException e) {
      errorReporter.throwDecisionTableFailure(e.getMessage());
    }
    // populate and cache binding datatypes
    loadBindingTypes(tmpl);

    // Thrown only after everything is loaded, so the model remains usable even though the caller
    // receives an exception.
    if (reason != 0)
      throw new NdDecTableModifiedException(buildModificationMessage(reason), reason);
  }


  /**
   * Concatenates the localized header with one localized line per set bit. Reason 6 (bits 2 and
   * 4), for example, adds the empty-table text and then the new-instance text.
   */
  private String buildModificationMessage(int reason) {
    StringBuffer ret = new StringBuffer();

    ret.append(NdStrings.formatWithOneArg("DecisionTableModifiedExceptionMessage",
        getMetaphorInstance().getDisplayName()));

    if ((reason & 2) == 2) {
      ret.append(NdStrings.getString("ModificationTypeEmptyTable"));
    }
    if ((reason & 4) == 4) {
      ret.append(NdStrings.getString("ModificationTypeNewInstanceElement"));
    }
    if ((reason & 8) == 8) {
      ret.append(NdStrings.getString("ModificationTypeDeletedCondition"));
    }
    if ((reason & 0x10) == 16) {
      ret.append(NdStrings.getString("ModificationTypeDeletedAction"));
    }
    if ((reason & 0x20) == 32) {
      ret.append(NdStrings.getString("ModificationTypeIncoherentTable"));
    }
    if ((reason & 0x40) == 64) {
      ret.append(NdStrings.getString("ModificationTypeCellGroupInfo"));
    }

    return ret.toString();
  }


  /**
   * Unresolved cells are removed only for tables being normalized. synchronize always runs, and
   * its bits are merged with those.
   */
  private int repairTable(boolean isNew) {
    int result = 0;

    DecTableSynchronizer synchronizer = new DecTableSynchronizer(this);
    if (isNew)
      result |= synchronizer.removeUnresolvedCells();

    result |= synchronizer.synchronize(isNew);

    return result;
  }


  /**
   * Rebuilds the live group vectors from the cells stored on the instance rather than from the
   * template. Condition cells (kind 0) come first, then action cells (kind 1); each is matched to
   * a descriptor through findCellGroupByName, and cells without a match are dropped.
   */
  private void reloadCellGroups() throws NdMetaphorModelException,
      NdMetaphorWarningException {
    columnGroups.removeAllElements();
    rowGroups.removeAllElements();
    actionGroups.removeAllElements();

    Vector cellGroups = new Vector();
    CasesCellInfo[] rowCells = CasesCellUtils.readCells(getMetaphorInstance(), 0);
    CasesCellInfo[] colCells = CasesCellUtils.readCells(getMetaphorInstance(), 1);

    CasesCellInfo[] allCells = new CasesCellInfo[rowCells.length + colCells.length];
    System.arraycopy(rowCells, 0, allCells, 0, rowCells.length);
    System.arraycopy(colCells, 0, allCells, rowCells.length, colCells.length);

    for (int i = 0; i < allCells.length; i++) {
      NdDecisionMetaphorCellGroupDescriptor cgDesc = findCellGroupByName(allCells[i].getName(),
          allCells[i].getIndex());
      if (cgDesc != null) cellGroups.addElement(cgDesc);
    }
    NdDecisionMetaphorCellGroupDescriptor[] cgArray = toDescriptorArray(
        cellGroups);
    // Applies the role rules of classifyCellGroups (depth 0 by span, depth 1 as action) without
    // touching the cached arrays or spans. Descriptors of other depths are ignored.
    for (int i = 0; i < cgArray.length; i++) {
      if (cgArray[i].getDepth() == 0) {
        if (cgArray[i].getSpan() == 1)
          columnGroups.addElement(cgArray[i]);
        else
          rowGroups.addElement(cgArray[i]);
      }
      else if (cgArray[i].getDepth() == 1) {
        actionGroups.addElement(cgArray[i]);
      }
    }
  }


  /**
   * Null or empty names match nothing. Otherwise the result is the first template descriptor with
   * that name and the given depth value.
   */
  private NdDecisionMetaphorCellGroupDescriptor findCellGroupByName(
      String name, int depth) {
    if (name == null || name.length() == 0) return null;
    NdDecisionMetaphorCellGroupDescriptor[] cds = getMetaphorDescriptor()
        .getCellGroups();
    for (int i = 0; i < cds.length; i++) {
      if (cds[i].getDepth() == depth && name.equals(cds[i].getName()))
        return cds[i];
    }
    return null;
  }


  /**
   * Works in two passes. The "dectable" content section yields every binding referenced by a cell
   * group, each first registered as "string" under the part after its first dot. Then each
   * subtemplate whose storage name was registered gets a type from its first parameter.
   */
  private void loadBindingTypes(NdTemplate tmpl) {
    NdContentSection[] sects = ((NdStructuredTemplate)tmpl).getContentSections();
    NdContentSection dtsect = null;
    for (int i = 0; i < sects.length; i++) {
      if (sects[i].getSectionName().equals("dectable")) {
        dtsect = sects[i];
        break;
      }
    }

    NdContentElement[] elems = dtsect.getElements();
    for (int i = 0; i < elems.length; i++) {
      if (elems[i].isNamedContent()) {
        if (elems[i].getTagName().equals("cell-group")) {
          NdContentElement[] cgelems = ((NdNamedContent)elems[i]).getElements();
          for (int j = 0; j < cgelems.length; j++) {
            if (cgelems[j].isNamedContent()) {
              if ("binding-reference".equals(cgelems[j].getTagName())) {
                String bindingRef = ((NdNamedContent)cgelems[j])
                    .getAttributeValue("ref");
                // Without a dot, indexOf returns -1 and the whole reference is used, e.g. "a.b"
                // gives "b" and "ab" gives "ab".
                String ideName = bindingRef.substring(bindingRef.indexOf(".") + 1);
                bindingTypes.put(ideName, "string");
              }
            }
          }
        }
      }
    }

    NdTemplate[] tmpls = ((NdStructuredTemplate)tmpl).getTemplates();
    for (int i = 0; i < tmpls.length; i++) {
      if (bindingTypes.get(tmpls[i].getStorageName()) != null) {
        // The subtemplate is cast to a repository template to read its parameters, and only the
        // first parameter is consulted.
        NdAbstractParameter[] params = ((NdPromTemplate)tmpls[i]).getParameters();
        String typing = "NA";
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
          if (params.length > 0) {
            // The type is taken, in this order, from an override argument named "type", from the
            // owner of a direct template reference, or from the "type" static argument of the
            // provider that the reference points to.
            if (params[0].hasOverrideArguments()) {
              NdProviderArg[] overridingArgs = params[0].getOverrideArguments();
              for (int j = 0; j < overridingArgs.length; j++) {
                if (overridingArgs[j].getName().equals("type")) {
                  typing = overridingArgs[j].getValue();
                  break;
                }
              }
            }
            else if (params[0].getTemplateReference().getInternalLocation() == null) { // direct reference
              typing = ((TypedTemplateReference)params[0].getTemplateReference()).getOwner().toString();
            }
            else { // a template reference pointing to a provider
              // The first component of the reference's internal location names the provider among
              // the sibling templates.
              String refName = params[0].getTemplateReference().getInternalLocation().getComponents()[0];
              for (int j = 0; j < tmpls.length; j++) {
                boolean done = false;
                if (tmpls[j] instanceof NdPromProvider &&
                    tmpls[j].getStorageName().equals(refName)) {
                  done = true;
                  NdProviderStaticArg[] sargs = ( (NdValuedTemplate) tmpls[j]).
                      getArguments();
                  for (int k = 0; k < sargs.length; k++) {
                    if (sargs[k].getName().equals("type")) {
                      typing = sargs[k].getValue();
                      break;
                    }
                  }
                  if (done) break;
                }
              }
            }

            // Anything other than integer, real, date, timestamp, time, boolean or money is stored
            // as "string". So only a template with no parameters keeps "NA".
            if (!(typing.equals("integer") || typing.equals("real") ||
                  typing.equals("date")
                  || typing.equals("timestamp") || typing.equals("time")
                  || typing.equals("boolean") || typing.equals("money"))) {
              typing = "string";
            }
          }
        }
        finally {
          project.releaseLock();
        }

        // The storage name is the key that getCellDataType later matches against a cell template's
        // IDE name.
        bindingTypes.put(tmpls[i].getStorageName(), typing);
      }
    }
  }


  public String getTableName() {
    return getMetaphorName();
  }


  /**
   * Editable only when the table has a name and the instance is not read-only.
   */
  public boolean isTableNameEditable() {
    return hasTableName && !isReadOnly();
  }


  /**
   * Does nothing for unnamed tables.
   */
  public void setTableName(String tableName) throws NdMetaphorModelException {
    if (!hasTableName) return;
    setMetaphorName(tableName);
  }


  /**
   * Maps the descriptor layout to 0 (row), 1 (column) or 2 (cross). A value of 3 gives column
   * layout when there are no row groups or left conditions, and row layout otherwise. A value of 2
   * falls back to column or row layout when one axis is empty; layout 2 with no row groups and no
   * left conditions, for example, gives 1.
   */
  private int getTableLayoutType() {
    int columnGroupCount = columnGroups.size();
    int rowGroupCount = rowGroups.size();
    int colConditionCount = colConditionDescriptors.length;
    int leftConditionCount = leftConditionDescriptors.length;

    if (caseIndex == 3) {
      if (rowGroupCount <= 0 && leftConditionCount <= 0) {
        return 1;
      }

      return 0;
    }
    else if (caseIndex == 2) {
      if (rowGroupCount == 0 && leftConditionCount == 0) {
        return 1;
      }
      else if (columnGroupCount == 0 && colConditionCount == 0) {
        return 0;
      }

    }

    // Reached for layout 2 with both axes present, and for any other stored value, which passes
    // through unchanged.
    return caseIndex;
  }


  private boolean isColumnLayout() {
    return getTableLayoutType() == 1;
  }


  private boolean isRowLayout() {
    return getTableLayoutType() == 0;
  }


  boolean isCrossLayout() {
    return getTableLayoutType() == 2;
  }


  /**
   * Zero when the cases list cannot be read.
   */
  int getCaseCount() throws NdMetaphorModelException {
    NdInstantiationList cases = getCasesListOrNull();
    if (cases == null) return 0;

    return cases.getElementCount();
  }


  /**
   * Case index of a cell in the left band of a cross table. Value rows start one row below the row
   * groups, and each row holds getRowCondValueCount cases. With 2 row groups, 3 cases per row, row
   * 4 and offset 1: (4-2-1)*3+1 = 4.
   */
  private int getActionInstanceIndex(int
                                     ndDecisionMetaphorCellGroupDescriptorIndex, int
                                     cellGroupInstanceRuleIndex) throws
      NdMetaphorModelException {
    return (ndDecisionMetaphorCellGroupDescriptorIndex - rowGroups.size() - 1) *
        getRowCondValueCount()
        + cellGroupInstanceRuleIndex;
  }


  /**
   * Case index for a value column of a cross table: the column's offset past the column groups,
   * plus offset rows of getRowCondValueCount cases each. With 1 column group, 3 cases per row,
   * column 2 and offset 1: (2-1)+1*3 = 4.
   */
  private int getConditionInstanceIndex(int
                                        ndDecisionMetaphorCellGroupDescriptorIndex, int
                                        cellGroupInstanceRuleIndex) throws
      NdMetaphorModelException {
    return ( (ndDecisionMetaphorCellGroupDescriptorIndex - columnGroups.size())
            + cellGroupInstanceRuleIndex * getRowCondValueCount());
  }


  /**
   * Number of cells each case holds: the column count in column layout, the row count in row
   * layout, and in a cross table one cell per row, column and action group.
   */
  private int getDimensionCount() throws NdMetaphorModelException {
    int dimension = 0;

    if (isColumnLayout())
      dimension = getColumnCount();
    else if (isRowLayout())
      dimension = getRowCount();
    else if (isCrossLayout()) {
      dimension += rowGroups.size() + columnGroups.size() + actionGroups.size();
    }
    else {
      errorReporter.throwInvalidLayout();
    }

    return dimension;
  }


  /**
   * Reads the stored counter once and caches it. The read happens under the project lock, a null
   * value is reported as invalid, and a runtime failure resets the cache to -1 before reporting.
   * The stored text must parse as an int.
   */
  int getRowCondValueCount() throws NdMetaphorModelException {
    if (cachedRowCondValueCount == -1) try {
      NdValuedInstance valuedEl = getValuedElement("editingInfo.rowCondValueCount");
      String valuedValue = null;
      NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
      project.acquireLock();
      try {
        valuedValue = valuedEl.getValue();
      }
      catch (NdInstantiationRuntimeException e) {
        errorReporter.rethrowSourceError(e);
      }
      finally {
        project.releaseLock();
      }

      if (valuedValue == null)
        errorReporter.throwInvalidConditionValueCount();

      cachedRowCondValueCount = Integer.parseInt(valuedValue);
    }
    catch (NdInstantiationRuntimeException e) {
      cachedRowCondValueCount = -1;
      errorReporter.throwInvalidConditionValueCount();
    }
    return cachedRowCondValueCount;
  }


  /**
   * The cache is updated before the stored element, so the two agree once the write succeeds.
   */
  void setRowCondValueCount(int value) throws NdMetaphorModelException {
    NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
    project.acquireLock();
    try {
      cachedRowCondValueCount = value;
      getValuedElement("editingInfo.rowCondValueCount").setValue(new Integer
          (value).toString());
    }
    catch (NdInstantiationRuntimeException e) {
      errorReporter.throwInvalidConditionValueCount();
    }
    finally {
      project.releaseLock();
    }
  }


    /**
     * Same caching and error handling as getRowCondValueCount, applied to the stored column
     * condition value count.
     */
    int getConditionValueCount() throws NdMetaphorModelException {
        if (colCount == -1) {
            try {
                NdValuedInstance valuedElement = getValuedElement("editingInfo.colCondValueCount");
                String value = null;
                NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
                project.acquireLock();
                try {
                    value = valuedElement.getValue();
                } catch (NdInstantiationRuntimeException e) {
                    errorReporter.rethrowSourceError(e);
                } finally {
                    project.releaseLock();
                }
                if (value == null) {
                    errorReporter.throwInvalidConditionValueCount();
                }
                colCount = Integer.parseInt(value);
            } catch (NdInstantiationRuntimeException e) {
                colCount = -1;
                errorReporter.throwInvalidConditionValueCount();
            }
        }

        return colCount;
    }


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
     * Row layout uses the row and action groups, or the number of cells in the first case when
     * that is larger. Column layout adds one header row to the number of cases. A cross table adds
     * the row groups to the stored column value count, plus one label row when the sum is
     * positive; 2 row groups and 3 values, for example, give 6 rows.
     */
    public int getRowCount() throws NdMetaphorModelException {
        int casesRowCount = -1;
        // The first case's cell total counts only when some group has a condition and the first
        // case has at least one cell. Otherwise it stays -1 and cannot win the comparison below.
        if (hasDescriptors()) {
            NdInstantiationList casesList = getCasesListOrNull();
            if (casesList != null && casesList.getElementCount() > 0) {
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
			if (lastRow > 0) {
				lastRow++;
			}
        } else {
            errorReporter.throwInvalidLayout();
        }

        return lastRow;
    }


    /**
     * Both helpers count the condition cells of the first case, or return 0 when there are none.
     * addRowGroup and addColumnGroup subtract the result to turn a table position into an action
     * cell position.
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


    /**
     * True when any cell group has a condition, which brings the stored cells into the size
     * calculation.
     */
    private boolean hasDescriptors() {
        return getMarkedGroups().length > 0;
    }


    /**
     * Mirror of getRowCount. Row layout has one header column plus one column per case; column
     * layout uses the column and action groups, or the first case's cell count when larger; a
     * cross table adds the column groups to the stored row value count, so 1 column group and 3
     * values give 4 columns.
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


    /**
     * A cross-table cell holds one value per action group; other layouts hold one.
     */
    public int getActionCountInCell() throws NdMetaphorModelException {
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
     * The flag text is parsed with Boolean.valueOf, so anything other than "true", in any letter
     * case, counts as false. A null value is reported as invalid.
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


    /**
     * The field is updated before the stored flag, inside the lock. refreshState calls this with
     * false once a dynamic table has been refreshed.
     */
    private void setNewInstance(boolean isNewInstance) throws NdMetaphorModelException {
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
            isDynamicMetaphor = isNewInstance;
            getValuedElementChecked("editingInfo.isNewInstance").setValue(
                            new Boolean(isDynamicMetaphor).toString());
        } catch (NdInstantiationRuntimeException e) {
            errorReporter.throwInvalidIsNewInstanceValue();
        } finally {
            project.releaseLock();
        }
    }


    /**
     * Header text of a descriptor with no cell-specific override.
     */
    private String describeDescriptor(NdDecisionMetaphorCellGroupDescriptor metaphorDesc) {
        return describeCell(null,metaphorDesc);
    }


    /**
     * Starts from the descriptor's localized text. For a group with a condition and given
     * coordinates, it moves from the header to a neighbouring data cell: in row layout column 0
     * becomes 1, in column layout row 0 becomes 1, and in a cross table the move depends on the
     * span. It then uses the display name stored for that cell when one exists.
     */
    private String describeCell(NdDecTableCellCoordinates coordinates, NdDecisionMetaphorCellGroupDescriptor metaphorDesc) {
        String bundleName = getTemplateResourceBundle(getMetaphorInstance().
                getManager(), metaphorDesc.getMetaphor().
                getName());
        String headerText = metaphorDesc.getLocalizedText(getMetaphorInstance().
                getManager().getProviderContext().getClassLoadingContext(),
                bundleName);
        if (coordinates != null && metaphorDesc.hasCondition()) {
            int row = coordinates.getRow();
            int col = coordinates.getColumn();
            int actionIndex = coordinates.getActionIndex();
            if (isRowLayout()) {
                if (col == 0) {
                    col = 1;
                }
            } else if (isColumnLayout()) {
                if (row == 0) {
                    row = 1;
                }
            } else if (isCrossLayout()) {
                // In a cross table, a span-1 group's header is moved one row down and a span-0
                // group's header one column right.
                if (metaphorDesc.getSpan() == 1) {
                    row = row + 1;
                } else if (metaphorDesc.getSpan() == 0) {
                    col = col + 1;
                }
            }
            // buildCellInfo skips coordinate validation. The stored cell is read by the group's
            // depth and the data cell's index.
            CellInfo info = buildCellInfo(row, col, actionIndex);
            CasesCellInfo cellInfo = CasesCellUtils.readCell(getMetaphorInstance(), metaphorDesc.getDepth(), info.cellIndex);
            if (cellInfo != null) {
                headerText = cellInfo.getDisplayName();
            }
        }
        return headerText;
    }


    /**
     * The title and name helpers list only groups without a condition, in descriptor order. Titles
     * are the localized header texts and names are the descriptor names; both feed
     * loadOptionalAxesInfo.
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
        // Returns the first descriptor whose name equals the argument; descriptor names must be
        // non-null.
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
     * Searches left conditions, then column conditions, then actions, and returns the first match
     * or null.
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


    /**
     * Searches only descriptors that have a condition. addRowGroup and addColumnGroup fall back to
     * findCellGroupDescriptor when this finds nothing.
     */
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
     * Used by the info provider before loading a cell. The bounds come from the current row and
     * column counts.
     */
    private void validateCoordinates(NdDecTableCellCoordinates coord) throws
            NdMetaphorModelException {
        int row = coord.getRow();
        int col = coord.getColumn();
        int actionIndex = coord.getActionIndex();
        validateCell(row, col,actionIndex);
    }


    private void validateCell(int row, int col,int actionIndex) {
        int colCount = getColumnCount();
        int rowCount = getRowCount();
        validateIndices(row, col ,actionIndex, rowCount, colCount);

    }


    /**
     * Each bound applies only when the count is positive, so a count of 0 or less never rejects an
     * index. With 4 columns, column 4 is rejected and column 3 passes. A table with no live groups
     * at all is reported whatever the coordinates.
     */
    void validateIndices(int row, int col,int actionIndex,int rowCount,int colCount) {
        int rulCount = rowGroups.size();
        int colGroups = columnGroups.size();
        // The local name shadows the field; the qualified access reads the field's size.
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


    /**
     * Validates before mapping, unlike buildCellInfo, so public cell queries reject coordinates
     * outside the table.
     */
    private CellInfo getCellInfo(NdDecTableCellCoordinates coord) throws
            NdMetaphorModelException {
        int row = coord.getRow();
        int col = coord.getColumn();
        int action= coord.getActionIndex();
        CellInfo info = resolveCellInfo(row, col,action);

        return info;
    }


    /**
     * Validates the coordinates and maps them to their cell; the header orientation is the
     * cell's column flag (1 for a cell of a column group, 0 for one of a row group).
     */
    private CellInfo locateCell(NdDecTableCellCoordinates coordinates) throws
            NdMetaphorModelException {
        CellInfo info = getCellInfo(coordinates);
        info.headerOrientation = info.column;
        return info;
    }


    /**
     * Records the coordinates and creation time of the cases whose cell groups were created
     * since the last refresh.
     */
    private void refreshCellGroupValues() throws NdMetaphorModelException {
        updateNewCaseCoordinates();
    }


    // typeOfLookup: 1 = column layout, 0 = row layout, anything else = cross layout
    private int getCellGroupIndex(int row, int col, int act, int rowCount,
                    int colCount, int typeOfLookup) {
        // Computes only the index part of the mapping for the given lookup kind. In column and row
        // layouts it is row - 1 or column - 1; in a cross table it follows the buildCellInfo
        // formulas, with -1 for labels.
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
                    // Cases of a cross table are stored row by row, each row holding
                    // getColumnCount() - colGroupCount of them.
                    cellGroupIndex = (columnCount - colGroupCount) *
                                    (row - rowGroupCount - 1) +
                                    (col - colGroupCount);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            errorReporter.throwInvalidLayout();
        }
        return cellGroupIndex;
    }


    // typeOfLookup: 1 = column layout, 0 = row layout, anything else = cross layout
    private NdDecisionMetaphorCellGroupDescriptor getCellGroupAt(int row, int col, int actionIndex, int rowCount,
                    int colCount, int typeOfLookup) {
        // Returns only the group that buildCellInfo would report for the same lookup kind.
        // Out-of-range vector access is reported as an invalid layout.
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
     * Validates the indexes against the current table size, then maps them.
     */
    private CellInfo resolveCellInfo(int row, int col,int actionIndex) {
        validateCell(row, col,actionIndex);
        return buildCellInfo(row, col,actionIndex);
    }


    /**
     * Core coordinate mapping. In column layout each row below the header is a rule and each
     * column a group, and row layout swaps the axes. In a cross table, the top band shows
     * row-group conditions across the value columns, the left band shows column-group conditions
     * down the value rows, and each remaining cell is one case whose actions are chosen by
     * actionIndex.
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
                    // In column layout row 0 is the header, so row r holds rule r-1. Action
                    // columns follow the condition columns, and their cell index restarts at 0.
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
                // In row layout column 0 is the header, so column c holds rule c-1. Action rows
                // follow the condition rows.
                if (row < rowGroupCount) {
                    info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                    rowGroups.elementAt(row));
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
                // In the cross top band, only columns from the last column-group column onward
                // belong to a row group. That column is the group's label, and each further column
                // is a value whose rule comes from getConditionInstanceIndex. Columns further left
                // stay empty (null group).
                if (row < rowGroupCount) {
                    if (col >= colGroupCount - 1) {
                        info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                        rowGroups.elementAt(row));
                        info.isLabel = col == colGroupCount - 1;
                        info.ruleIndex = info.isLabel ? -1 :
                                        getConditionInstanceIndex(col, 0);
                         info.cellIndex =  info.isLabel ? -1 : row;
                        info.column = 0;
                    }
                } else if (col < colGroupCount) {
                    // In the cross left band, the row just under the row groups is the label row,
                    // and each row below it maps to a rule through getActionInstanceIndex.
                    // Column-group cells are stored after the row-group cells in each case, hence
                    // rowGroupCount + col.
                    info.cellGroup = ((NdDecisionMetaphorCellGroupDescriptor)
                                    columnGroups.elementAt(col));
                    info.isLabel = row == rowGroupCount;
                    info.ruleIndex = info.isLabel ? -1 :
                                    getActionInstanceIndex(row, 0);
                     info.cellIndex =  info.isLabel ? -1 : rowGroupCount + col;
                    info.column = 1;
                } else if (actionGroupsCount > 0) {
                    // In the cross action area the group is chosen by actionIndex and the rule by
                    // row-major position. With 2 row groups, 1 column group and 4 columns, cell
                    // (4,2) gives 3*(4-2-1)+(2-1) = 4.
                    info.cellGroup =
                                    ((NdDecisionMetaphorCellGroupDescriptor)
                                                    actionGroups.elementAt(actionIndex));
                    info.isLabel = row == rowGroupCount;
					int regionRowOfs = row - rowGroupCount - 1;
					int regionColumnOfs = col - colGroupCount;
	                info.ruleIndex = info.isLabel ? -1
								: (getColumnCount() - colGroupCount) *
								  regionRowOfs + regionColumnOfs;
                    // In the action area the cell index is the action index itself: one action
                    // cell per action group in each case.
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
     * Depth of the group at the coordinates: 0 for conditions, 1 for actions. An empty cell is
     * reported as invalid coordinates.
     */
    public int getCellRole(NdDecTableCellCoordinates coordinates) throws
            NdMetaphorModelException {
        CellInfo info = getCellInfo(coordinates);
        if (info.cellGroup == null) {
            errorReporter.throwInvalidCellCoordinates(coordinates);
        }
        return info.cellGroup.getDepth();
    }


    /**
     * A cell is empty when no group maps to it, such as top-band cells left of the row-group label
     * column in a cross table with several column groups.
     */
    public boolean isCellEmpty(NdDecTableCellCoordinates coordinates) throws
            NdMetaphorModelException {
        return getCellInfo(coordinates).cellGroup == null;
    }


    public boolean isCellLabel(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo(coordinates);

        return info.isLabel;
    }


    /**
     * Labels and empty cells are not editable here. loadCellRenderingInfo additionally treats
     * labels of conditional groups as editable.
     */
    public boolean isCellEditable(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo(coordinates);
        return !info.isLabel && info.cellGroup != null;
    }


    /**
     * The column flag from CellInfo. It is 1 throughout column layout and in the left band and
     * action area of a cross table, and 0 in row layout and the cross top band.
     */
    public int getCellHeaderOrientation(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo(coordinates);

        return info.column;
    }


    /**
     * The display form needs only the bound instance and its placeholder count. The edit form
     * below also passes the placeholder elements and the coordinates.
     */
    private String formatCellText(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        NdInstantiationElement literalInstance =
                        getCellInstantiationElement(coordinates);

        return(cellValueRegistry.renderDisplay(literalInstance,
                        getCellPlaceholderCount(coordinates)));
    }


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
        return getCellInfo(coordinates).cellGroup;
    }


    /**
     * Localized header text for label cells that have a group; null for every other cell.
     */
    public String getCellLabel(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
        CellInfo info = getCellInfo(coordinates);

        return(info.isLabel && info.cellGroup != null) ? describeDescriptor(
                        info.cellGroup) : null;
    }


    /**
     * Only instances ready for dynamic cells have a stored cell type; otherwise the result is
     * null.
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


    /**
     * Returns the instance bound to a data cell. The cell's "binding" list must exist and be a
     * selection, and its first entry must be an instantiation instance. Labels and empty cells
     * give null.
     */
    NdInstantiationElement getCellInstantiationElement(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
        NdInstantiationElement instantiationList = null;
        CellInfo info = getCellInfo(decTableCellCoordinate);
        try{
            if (info.isLabel || info.cellGroup == null){
                return null;
            }
            else {
                NdInstantiationList cellInstanceModel = getBindingList(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                if(cellInstanceModel == null){
                    errorReporter.throwNoBinding(decTableCellCoordinate);
                }
                NdInstantiationList instList = cellInstanceModel;
                // A binding list that is not a selection is reported as an invalid binding.
                if(!instList.isSelection()){
                    String path = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                    errorReporter.throwInvalidBinding(path);
                }
                // With the dynamic metaphor enabled and a non-empty binding, the cell holding the
                // binding has its values initialized under the project lock before the entry is
                // read.
                if (isDynamicMetaphorEnabled() && instList.getElementCount() != 0) {
                    NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
                    project.acquireLock();
                    try {
                        instList.getParent().initializeAllValues(true);
                    }
                    finally {
                        project.releaseLock();
                    }
                }
                else if(instList.getElementCount() == 0){
                    String path = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                    errorReporter.throwInvalidBinding(path);
                }
                // Only the first entry counts; a selection binding holds the chosen template
                // there.
                instantiationList = instList.getElement(0);
                if(!(instantiationList instanceof NdInstantiationInstance)){
                    errorReporter.throwInvalidBinding(instantiationList.getPath());
                }
            }
        }
        catch(ClassCastException x){
            // A cast failure anywhere on the path is reported with the cell's binding path.
            String path = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
            errorReporter.throwInvalidBinding(path);
        }
        return instantiationList;
    }


    /**
     * Display label of the template currently bound to the cell.
     */
    public String getCurrentCellTemplateDisplayName(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
        String templateName = null;
        try {
            templateName = getCellInstantiationElement(decTableCellCoordinate).getTemplate().getDisplayLabel();
        }
        catch(NdTemplateException x) {
            errorReporter.throwDecisionTableProblem(x.getMessage());
        }
        return templateName;
    }


    public String[] getAllowedCellTemplateDisplayNames(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
            return getBindingsDisplayName(decTableCellCoordinate);
    }


    /**
     * Template failures are reported as decision table failures.
     */
    private NdTemplate getElementTemplate(NdInstantiationElement element) throws NdMetaphorModelException {
        NdTemplate template = null;
        try{
            template = element.getTemplate();
        }catch(NdTemplateException ex){
            errorReporter.throwDecisionTableFailure(ex.getMessage());
        }
        return template;
    }


    /**
     * Template failures are rethrown as model exceptions carrying the same message.
     */
    public int getCellPlaceholderCount(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
        try {
            NdInstantiationElement element = getCellInstantiationElement(decTableCellCoordinate);
            return (placeholderIntrospector.countPlaceholders(element));
        }
        catch(NdTemplateException x) {
            throw new NdMetaphorModelException(x.getMessage());
        }
    }


    private NdInstantiationElement[] getCellPlaceholderElements(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
        try {
            NdInstantiationElement element = getCellInstantiationElement(decTableCellCoordinate);
            return placeholderIntrospector.getDisplayElements(element);
        }
        catch(NdTemplateException x) {
            throw new NdMetaphorModelException(x.getMessage());
        }
    }


    /**
     * An index at or past the placeholder count is reported as invalid.
     */
    public NdInstantiationElement getInstantiationElementForPlaceholderIndex(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex) throws NdMetaphorModelException{
        NdInstantiationElement[] elements = getCellPlaceholderElements(decTableCellCoordinate);
        if(placeholderIndex >= elements.length){
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
        return elements[placeholderIndex];
    }


    /**
     * Reads the display values of all placeholders in order, showing null as empty text. A
     * placeholder that is a value list ends the scan: after its size and uniqueness checks, its
     * values are returned in place of the whole array. checkCellElementCounts allows this only
     * when the cell has no valued placeholders. A cell whose one list placeholder holds "a" and
     * "b", for example, returns {"a","b"}.
     */
    public String[] getCellValues(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException {
        NdInstantiationElement[] elements = getCellPlaceholderElements(decTableCellCoordinate);
        String[] values = new String[elements.length];

        checkCellElementCounts(elements);

        for(int elemIndex = 0; elemIndex < elements.length; elemIndex++){
            NdInstantiationElement elem = elements[elemIndex];
            if(elem == null){
                errorReporter.throwDecisionTableError(NdStrings.getString("MissingValueInCell"));
            }
            if (elem.isValued()) {
                NdValuedInstance valInstance = (NdValuedInstance)elem;
                try {
                    values [elemIndex] = (String)valInstance.getDisplayValue();
                }
                catch(NdInstantiationRuntimeException x) {
                    errorReporter.rethrowSourceError(x);
                }
                if (values [elemIndex] == null) {
                    values [elemIndex] = "";
                }
            }
            else if (elem.isList()) {
                NdInstantiationList valueList = (NdInstantiationList) elem;
                String[] instValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, elemIndex);
                // The list must meet its minimum, and its maximum unless that is unlimited. A
                // selection with more than one value must not repeat a value.
                if (instValues.length < valueList.getMinimum()){
                    errorReporter.throwNotEnoughValues(elem);
                }
                if (!valueList.hasUnlimitedMaximum() && instValues.length > valueList.getMaximum()){
                    errorReporter.throwTooManyValues(elem);
                }
               if (valueList.isSelection() && instValues.length > 1){
                    try {
                        assertValuesUnique(decTableCellCoordinate, elemIndex, instValues);
                    }
                    catch(NdInstantiationRuntimeException x) {
                        errorReporter.throwInstantiationError(x);
                    }
                }
                return instValues;

            }
            else {
                errorReporter.throwElementNotSupported(elem);
            }
        }
        return values;
    }


    /**
     * A cell may hold at most one value list and may not combine a list with valued placeholders.
     */
    private void checkCellElementCounts(NdInstantiationElement[] elements){
        int listElemCount = countListElements(elements);
        int valuedElemCount = countValuedElements(elements);

        if (listElemCount > 1) {
            errorReporter.throwMultipleListsNotSupported();
        }
        if (listElemCount > 0 && valuedElemCount > 0) {
            errorReporter.throwMixingElementTypesNotSupported();
        }
    }
 
    
    private int countListElements(NdInstantiationElement[] elements){
        int count = 0;
        // Counting stops at the first null slot, so elements after a gap are not counted.
        for (int elemIndex = 0; elemIndex < elements.length && elements[elemIndex] != null; elemIndex++) {
            if(elements[elemIndex].isList()){
                count++;
            }
        }
        return count;
    }
 

    private int countValuedElements(NdInstantiationElement[] elements){
        int count = 0;
        for (int elemIndex = 0; elemIndex < elements.length && elements[elemIndex] != null; elemIndex++) {
            if(elements[elemIndex].isValued()){
                count++;
            }
        } 
        return count;
    }
 

    /**
     * The placeholder must be a list or a valued element. Its allowed display values are copied
     * into a String array with System.arraycopy, so they must all be String instances.
     */
    public String[] getAllowedCellValuesForPlaceholderIndex(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex) throws NdMetaphorModelException {
        NdInstantiationElement currentElement = getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
        if(currentElement == null){
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
        if (!currentElement.isList() && !currentElement.isValued()){
            errorReporter.throwElementNotSupported(currentElement);
        }
        Object[] allowedValues = currentElement.tryGetAllowedDisplayValues();
        String[] stringValues = new String[allowedValues.length];
        System.arraycopy(allowedValues, 0, stringValues, 0, allowedValues.length);
        return stringValues;
    }


    /**
     * When placeholder 0 is a value list, placeholderIndex is a position within that list. A
     * position equal to the current size appends a value, within the maximum; any other position
     * replaces the value after a uniqueness check; then the whole list is written back. Otherwise
     * the valued placeholder is set and validated through the model support, and shared
     * cross-table headers are replicated afterwards.
     */
    public void setCellFieldValue(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex, String value) throws NdMetaphorModelException {
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try{
         if(isCellValueListForPlaceholderIndex(decTableCellCoordinate, 0)){
            String[] existingValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, 0);
            NdInstantiationList instList = (NdInstantiationList)getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, 0);
            // Values {"a","b"} with index 2, for example, become {"a","b",value}.
            if(placeholderIndex == existingValues.length){
                if (!instList.hasUnlimitedMaximum() && instList.getMaximum() < existingValues.length + 1){
                    errorReporter.throwTooManyValues(instList);
                }
                String[] newArray = new String[existingValues.length+1];
                System.arraycopy(existingValues, 0, newArray, 0, existingValues.length);
                newArray[placeholderIndex] = value;
                existingValues = newArray;
            }
            else{
                // Make sure we're not just select the same value twice
                if (instList.isSelection() && instList.getElementCount() > 1){
                    try {
                        assertValueUnique(decTableCellCoordinate, 0, placeholderIndex, value);
                    }
                    catch(NdInstantiationRuntimeException x) {
                        errorReporter.throwInstantiationError(x);
                    }
                }
                existingValues[placeholderIndex] = value;
            }
            // setCellValuesForPlaceholderIndex replicates header cells itself, and the early
            // return still releases the lock through finally.
            setCellValuesForPlaceholderIndex(decTableCellCoordinate, 0, existingValues);
            return;
        }
        // On the single-value path, labels and empty cells are rejected before the element is
        // fetched.
        if(!isCellEditable(decTableCellCoordinate)){
            errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
        }
        NdInstantiationElement currentElement = getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
        if(currentElement == null){
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
        if(currentElement.isValued()){
            NdValuedInstance valued = (NdValuedInstance)currentElement;
            NdInstantiationElement owner = getCellInstantiationElement(decTableCellCoordinate);
            // The owner is the cell's bound instance, against which the new value is validated.
            getInnovatorModelSupport().setDisplayValueAndValidate(owner, valued, value);
        }
        else{
            errorReporter.throwElementNotSupported(currentElement);
        }

        }
        finally
        {
            project.releaseLock();
        }
        // Runs outside the lock. In cross tables it copies the edited header cell to every case
        // that shares it.
        replicateHeaderCell(decTableCellCoordinate);    
    }


    /**
     * @see NdDecTableModel#positionCellValueForValueList
     */
    public synchronized void positionCellValueForValueList(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex, int positionIndex, boolean moveUp){
       // Swaps the value at positionIndex with its neighbour above (moveUp) or below, then writes
       // the list back to placeholder 0. Moving the first value up, moving the last value down, or
       // a position outside the list is rejected. {"a","b","c"} at position 1 with moveUp, for
       // example, gives {"b","a","c"}.
       if(isCellValueListForPlaceholderIndex(decTableCellCoordinate, placeholderIndex)){
            String[] existingValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
            // if current position index is larger than the array size once
            // we decrement maximum values by 1, assume this is an error
            if(positionIndex > existingValues.length-1 || positionIndex < 0 || (positionIndex == (existingValues.length - 1) && moveUp == false)
                    || (positionIndex == 0 && moveUp))
            {
                errorReporter.throwInvalidFieldPositionIndex(positionIndex);
            }

            String temp = existingValues[positionIndex];
            if(moveUp){
                existingValues[positionIndex] = existingValues[positionIndex-1];
                existingValues[positionIndex-1] = temp;
            }
            else{
                existingValues[positionIndex] = existingValues[positionIndex+1];
                existingValues[positionIndex+1] = temp;
            }

            setCellValuesForPlaceholderIndex(decTableCellCoordinate, 0, existingValues);
        }
        else{
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
    }


    public synchronized void deleteCellValueForValueList(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex, int positionIndex) throws NdMetaphorModelException{
       // Removes one value and writes the shortened list back to placeholder 0. It refuses when
       // the result would fall below the list minimum. {"a","b","c"} without position 1, for
       // example, gives {"a","c"}.
       if(isCellValueListForPlaceholderIndex(decTableCellCoordinate, placeholderIndex)){
            String[] existingValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
             // if current position index is larger than the array size once
            // we decrement maximum values by 1, assume this is an error
            if(positionIndex > existingValues.length-1 || positionIndex < 0)
            {
                errorReporter.throwInvalidFieldPositionIndex(positionIndex);
            }
            if  ((existingValues.length-1) < getCellMinimumForPlaceholderIndex(decTableCellCoordinate, placeholderIndex))
            {
               errorReporter.throwNotEnoughValues(getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, placeholderIndex));
            }
            String[] newValues = new String[existingValues.length-1];
            // The two copies take the values before and after the removed position.
            System.arraycopy(existingValues, 0, newValues, 0, positionIndex);
            System.arraycopy(existingValues, positionIndex + 1, newValues, positionIndex, (existingValues.length - (positionIndex + 1)));
            setCellValuesForPlaceholderIndex(decTableCellCoordinate, 0, newValues);
        }
        else{
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
    }


    /**
     * Collects display values under the project lock: each entry of a value list, dereferenced
     * first, or the single valued element. Null shows as empty text, and entries that are not
     * valued are reported as unsupported.
     */
    public String[] getCurrentCellValuesForPlaceholderIndex(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex) throws NdMetaphorModelException{
        Vector currentValues = new Vector();
        NdInstantiationElement currentElement = getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
        if(currentElement == null){
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try{
            if (currentElement.isList()) {
               NdInstantiationList instList = (NdInstantiationList) currentElement;
               for (int elemIndex = 0; elemIndex < instList.getElementCount(); elemIndex++) {
                  NdInstantiationElement element = instList.getElement(elemIndex);
                  NdValuedInstance instance;
                  if (!element.isValued()) {
                     errorReporter.throwElementNotSupported(element);
                  }
                  element.dereference();
                  instance = (NdValuedInstance) element;
                  Object value = null;
                  try {
                     value = instance.getDisplayValue();
                  } catch (NdInstantiationRuntimeException x) {
                     errorReporter.rethrowSourceError(x);
                  }
                  if (value == null) {
                     value = "";
                  }
                  currentValues.addElement(value);
               }
            }
            else if (currentElement.isValued()) {
               NdValuedInstance valued = (NdValuedInstance) currentElement;
               Object value = null;
               try {
                  value = valued.getDisplayValue();
               } catch (NdInstantiationRuntimeException x) {
                  errorReporter.rethrowSourceError(x);
               }
               if (value == null) {
                  value = "";
               }
               currentValues.addElement(value);
            }
            else {
               errorReporter.throwElementNotSupported(currentElement);
            }
        }
        finally
        {
            project.releaseLock();
        }
        return (vectorToStringArray(currentValues));

    }


    /**
     * Maps a template display name to the binding offered for the cell. Bindings and display names
     * are indexed in parallel, and the binding at the position of the first equal display name is
     * returned, or null when none matches.
     */
    private String findBindingForDisplayName(NdDecTableCellCoordinates decTableCellCoordinate, String displayName) throws NdMetaphorModelException{
        CellInfo info;
        NdInstantiationElement cellElement;
        String[] possibleBindings;
        String[] possibleDisplayNames;
        try {
            info = getCellInfo(decTableCellCoordinate);
            if(info.cellGroup == null){
                errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
            }
            cellElement = getCellInstantiationElement(decTableCellCoordinate);
            if (cellElement == null) {
                errorReporter.throwNoBinding(decTableCellCoordinate);
            }
            // In dynamic mode the stored cell type narrows the bindings considered.
            String templateName = getDynamicCellText(cellElement, decTableCellCoordinate);
            possibleBindings = getBindings(info.cellGroup, templateName);
            possibleDisplayNames = getBindingsDisplayName(possibleBindings, templateName);
            for (int index = 0; index < possibleDisplayNames.length; index++) {
                if (possibleDisplayNames[index].toString().equals(displayName)) {
                    return possibleBindings[index];
                }
            }
            return null;
        }
        catch(NdInvalidPathRuntimeException x)
        {
            errorReporter.throwNoBinding(decTableCellCoordinate);
            return null;
        }
    }


    /**
     * Static instances swap the selected template directly, while dynamic ones look up the binding
     * behind the display name and update the binding reference. Row and column layouts change only
     * the cell's own binding. In a cross table a header value is stored in every case of its
     * column or row, so all of those are updated; an action cell updates only its own case.
     */
    public void selectCellTemplate(NdDecTableCellCoordinates decTableCellCoordinate, String templateName) throws NdMetaphorModelException {
        if (!isDynamicMetaphorEnabled()) {
            selectCellTemplateStatically(decTableCellCoordinate, templateName);
            return;
        }
        String bindingRefValue = findBindingForDisplayName(decTableCellCoordinate, templateName);
        if (bindingRefValue == null) {
            errorReporter.throwCellTemplateNotAvailable(templateName);
        }
        
            CellInfo info = getCellInfo(decTableCellCoordinate);
            if(info.isLabel || info.cellGroup == null){
                errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
            }
            int depth = info.cellGroup.getDepth();
            int column = info.cellIndex;
            
            NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
            project.acquireLock();
            try
            {
            NdSelectableInstantiationList refModel = null;
                if(isColumnLayout() || isRowLayout()){
                String bindingPath = getBindingPath(info.ruleIndex, depth, column);
                
                refModel = (NdSelectableInstantiationList)(getMetaphorInstance().lookup(bindingPath));
                updateBindingRef(refModel, bindingRefValue);
            }
            else if(isCrossLayout()){
                int rowCount = rowGroups.size();
                int colCount = columnGroups.size();
                int currentRow = decTableCellCoordinate.getRow();
                int currentColumn = decTableCellCoordinate.getColumn();
                // Top band: one case per value row, all in the edited column, found through
                // getConditionInstanceIndex(column, i).
                if (currentRow < rowCount) {
                    for(int index = 0; index < getConditionValueCount(); ++index) {
                        int ruleIndex = getConditionInstanceIndex(currentColumn, index);
                        String bindingPath = getBindingPath(ruleIndex, depth, column);
                        refModel = (NdSelectableInstantiationList)(getMetaphorInstance().lookup(bindingPath));
                        updateBindingRef(refModel, bindingRefValue);
                    }
                }
                else if (currentColumn < colCount) {
                    // Left band: one case per value column, all in the edited row, found through
                    // getActionInstanceIndex(row, i).
                    for(int index = 0; index < getRowCondValueCount(); ++index) {
                        int ruleIndex = getActionInstanceIndex(currentRow, index);
                        String bindingPath = getBindingPath(ruleIndex, depth, column);
                        refModel = (NdSelectableInstantiationList)(getMetaphorInstance().lookup(bindingPath));
                        updateBindingRef(refModel, bindingRefValue);
                    }
                    
                }
                else{
                    String bindingPath = getBindingPath(info.ruleIndex, depth, column);
                    refModel = (NdSelectableInstantiationList)(getMetaphorInstance().lookup(bindingPath));
                    updateBindingRef(refModel, bindingRefValue);
                }
            }
            else{
                errorReporter.throwInvalidLayout();
            }
        } catch (NdInvalidPathRuntimeException x) {
            errorReporter.throwNoBinding(decTableCellCoordinate);
        } catch(NdTemplateException x) {
            errorReporter.throwDecisionTableFailure(x.getMessage());
        } catch (NdInvalidTemplateException y) {
            errorReporter.throwDecisionTableFailure(y.getMessage());
        } finally {
            project.releaseLock();
        }
    }


    /**
     * Uses the same traversal as selectCellTemplate but replaces the selected entry by display
     * name. The name must be one of the cell's unselected templates.
     */
    private void selectCellTemplateStatically(NdDecTableCellCoordinates decTableCellCoordinate, String templateName) throws NdMetaphorModelException {
        if (!isUnselectedValue(decTableCellCoordinate, templateName)) {
            errorReporter.throwCellTemplateNotAvailable(templateName);
        }
        CellInfo info = getCellInfo(decTableCellCoordinate);
        if(info.isLabel || info.cellGroup == null){
            errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
        }
        int depth = info.cellGroup.getDepth();
        int column = info.cellIndex;
            
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
            if(isColumnLayout() || isRowLayout()){
                String bindingPath = getBindingPath(info.ruleIndex, depth, column);
                replaceSelectedValue(bindingPath, templateName);
            }
            else if(isCrossLayout()){
                int rowCount = rowGroups.size();
                int colCount = columnGroups.size();
                int currentRow = decTableCellCoordinate.getRow();
                int currentColumn = decTableCellCoordinate.getColumn();
                if (currentRow < rowCount) {
                    for(int index = 0; index < getConditionValueCount(); ++index) {
                        int ruleIndex = getConditionInstanceIndex(currentColumn, index);
                        String bindingPath = getBindingPath(ruleIndex, depth, column);
                        replaceSelectedValue(bindingPath, templateName);
                    }
                }
                else if (currentColumn < colCount) {
                    for(int index = 0; index < getRowCondValueCount(); ++index) {
                        int ruleIndex = getActionInstanceIndex(currentRow, index);
                        String bindingPath = getBindingPath(ruleIndex, depth, column);
                        replaceSelectedValue(bindingPath, templateName);
                    }
                }
                else {
                    String bindingPath = getBindingPath(info.ruleIndex, depth, column);
                    replaceSelectedValue(bindingPath, templateName);
                }
            }
            else {
                errorReporter.throwInvalidLayout();
            }
        } catch (NdInvalidPathRuntimeException x) {
            errorReporter.throwNoBinding(decTableCellCoordinate);
        } finally {
            project.releaseLock();
        }
    }


    /**
     * An invalid instantiation is reported with the path of the offending element.
     */
    public void validateTable() throws NdMetaphorModelException {
        try {
            getMetaphorInstance().validate();
        } catch (NdInvalidInstantiationException x) {
            errorReporter.throwInvalidTable(x.getElement().getPath());
        }
    }


    /**
     * Validates the cell's instance and, in a cross table, every instance that shares the header
     * value, using the traversal of selectCellTemplate. An unresolvable path is reported as no
     * binding and a failed validation as an invalid cell.
     */
    public void validateCell(NdDecTableCellCoordinates coordinate) throws NdMetaphorModelException {
        NdInstantiationElement cellModel = null;
        CellInfo info = getCellInfo(coordinate);
        if (info.isLabel || info.cellGroup == null) {
            errorReporter.throwInvalidCellCoordinates(coordinate);
        }
        int depth = info.cellGroup.getDepth();
        int column = info.cellIndex;
        try {
            String path;
            int currentRow;
            int currentColumn;
            int rowCount;
            int colCount;
            if(isColumnLayout() || isRowLayout()){
                path = cellPath(info.ruleIndex, depth, column);
                cellModel = safeLookupElement(path);
                cellModel.validate();
            }
            else if(isCrossLayout()){
                currentRow = coordinate.getRow();
                currentColumn = coordinate.getColumn();
                rowCount = rowGroups.size();
                colCount = columnGroups.size();
                if (currentRow < rowCount) {
                    for(int index = 0; index < getConditionValueCount(); ++index) {
                        int ruleIndex = getConditionInstanceIndex(currentColumn, index);
                        path = cellPath(ruleIndex, depth, column);
                        cellModel = safeLookupElement(path);
                        cellModel.validate();
                    }
                }
                else if (currentColumn < colCount) {
                        for (int index = 0; index < getRowCondValueCount(); ++index) {
                            int ruleIndex = getActionInstanceIndex(currentRow, index);
                            path = cellPath(ruleIndex, depth, column);
                            cellModel = safeLookupElement(path);
                            cellModel.validate();
                        }
                    }
                else {
                    path = cellPath(info.ruleIndex, depth, column);
                    cellModel = safeLookupElement(path);
                    cellModel.validate();
                }
            }
            else {
                errorReporter.throwInvalidLayout();
            }
        }
        catch(NdInvalidPathRuntimeException x)
        {
            errorReporter.throwNoBinding(coordinate);
        }
        catch(NdInvalidInstantiationException y) {
            errorReporter.throwInvalidCell(coordinate);
        }
    }


	/**
	 * Reports validation failures by throwing the matching exceptions
	 */
	private DecTableErrors validationFailedException;


	/**
	 * Replicates the header cells of a group along the table.
	 * A direction of 1 works on the row groups, any other value on the column groups;
	 * a direction of 0 resolves instance indexes as actions, any other value as conditions.
	 */
	private void replicateElements(int insIndex, int direction) throws NdMetaphorModelException {
		// Direction 1 copies the row-group cells (positions 0 to rowGroups-1) of the first case in
		// column insIndex to every case of that column. Any other direction copies the
		// column-group cells, stored after the row groups, of the first case in row insIndex along
		// that row. With 2 row groups and 3 value rows, for example, a column copy rewrites cells
		// 0 and 1 of 3 cases.
		int firstElemInsertionIndex, insertionCount, groupCount;

		if (direction == 1) {
			groupCount = rowGroups.size();
			// The row count minus the row groups and the label row leaves the number of value
			// rows. The column count minus the column groups leaves the number of value columns.
			insertionCount = this.getRowCount() - groupCount - 1;
			firstElemInsertionIndex = 0;
		} else {
			groupCount = columnGroups.size();
			insertionCount = this.getColumnCount() - groupCount;
			firstElemInsertionIndex = rowGroups.size();
		}
		try {
			// The prototypes are looked up once, before cloning starts, so replacing cells does
			// not change the source. The first case (j = 0) receives a clone of its own cells.
			NdInstantiationElement[] groupPrototypes = new NdInstantiationElement[groupCount];

			for (int i = firstElemInsertionIndex; i < firstElemInsertionIndex + groupCount; i++) {
				// placeholder found in the first column. now find a corresponding NdInstance
				groupPrototypes[i - firstElemInsertionIndex] =
						safeLookupElement(cellPath(direction == 0 ? getActionInstanceIndex(insIndex, 0) : getConditionInstanceIndex(insIndex, 0), 0, i));
			}
			for (int j = 0; j < insertionCount; j++) {
				for (int i = firstElemInsertionIndex; i < firstElemInsertionIndex + groupCount; i++)
					insertCellClone(groupPrototypes[i - firstElemInsertionIndex], i, direction == 0 ? getActionInstanceIndex(insIndex, j) : getConditionInstanceIndex(insIndex, j));
			}
		} catch (NdInvalidPathRuntimeException e) {
			validationFailedException.throwCannotInsertCellGroup();
		}
	}


	/**
	 * In a cross layout, replicates the edited header cell over its row or column group.
	 */
	private void replicateHeaderCell(NdDecTableCellCoordinates cellCoord) throws NdMetaphorModelException {

		// Only cross tables share header values between cases. Action-area edits and other layouts
		// need no replication.
		if (isCrossLayout()) {

			int row, column, rowW, columnW;
			row = cellCoord.getRow();
			column = cellCoord.getColumn();
			rowW = rowGroups.size();
			columnW = columnGroups.size();

			if (row < rowW) {
				//the edited cell is a condition value placeholder
				replicateElements(column, 1);
			} else {
				if (column < columnW) {
					//the edited cell is an action value placeholder
					replicateElements(row, 0);
				}
			}
		}
	}


	/**
	 * Returns all the data required to determine if the cell value is a list and to assign list values to the cell.
	 * All checks are performed here.
	 *
	 * @return NdInstantiationList|null
	 */
	private NdInstantiationList getCellInstantiationList(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		// Label and empty cells are rejected. A placeholder that is not a list returns null rather
		// than failing.
		if (!isCellEditable(cellCoord)) {
			validationFailedException.throwInvalidCellCoordinates(cellCoord);
		}

		NdInstantiationElement element = getInstantiationElementForPlaceholderIndex(cellCoord, placeholderIndex);
		if (element == null) {
			validationFailedException.throwInvalidPlaceholderIndex(placeholderIndex);
		}
		if (!element.isList()) {
			return null;
		}
		NdInstantiationList list = (NdInstantiationList) element;

		return list;
	}


	/**
	 * This method tells if a cell attribute belongs to a List.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return ndInsance, for "placeholerIndex", is List
	 */
	public boolean isCellValueListForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		// A list whose entries are not all valued is reported as unsupported, not answered with
		// false.
		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		if (list == null) {
			// not a list
			return false;
		}

		for (int i = 0; i < list.getElementCount(); i++) {
			NdInstantiationElement element = list.getElement(i);
			if (!element.isValued()) {
				validationFailedException.throwElementNotSupported(element);
			}
		}
		return true;
	}


	/**
	 * Tells if the list of a cell attribute has no maximum.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return ndIntance, for "placeholerIndex", has unlimitedMaximum
	 */
	public boolean hasCellUnlimitedMaximumForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		if (list == null) {
			// not a list
			return false;
		}
		return list.hasUnlimitedMaximum();
	}


	/**
	 * Returns the maximum number of values of a cell attribute.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return the maximum of list instance, for "placeholerIndex"
	 */
	public int getCellMaximumForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		// A single-valued placeholder reports 1 as its maximum.
		if (list == null) {
			// not a list
			return 1;
		}
		return list.getMaximum();
	}


	/**
	 * Returns the minimum number of values of a cell attribute.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return the minimum of list instance, for "placeholerIndex".
	 */
	public int getCellMinimumForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		// A single-valued placeholder reports 1 as its minimum.
		if (list == null) {
			// not a list
			return 1;
		}
		return list.getMinimum();
	}


	/**
	 * This method sets list values and assigns a value to a cell attribute.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @param values           new Values assigned to list elements(values)
	 */
	public void setCellValuesForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex, String[] values) throws NdMetaphorModelException {

		// Replaces every value of a placeholder. For a value list, bounds and uniqueness are
		// checked, the old values are saved, the list is emptied, and one entry per value is
		// created at listPath[i]; any failure empties the list, restores the saved values and
		// reports. A valued element accepts exactly one value. Shared cross headers are replicated
		// afterwards.
		if (!isCellEditable(cellCoord)) {
			validationFailedException.throwInvalidCellCoordinates(cellCoord);
		}

		NdInstantiationElement element = getInstantiationElementForPlaceholderIndex(cellCoord, placeholderIndex);
		if (element == null) {
			validationFailedException.throwInvalidPlaceholderIndex(placeholderIndex);
		}

		int newValueCount = values.length;
		NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
		project.acquireLock();
		try {
			if (element.isList()) {
				NdInstantiationList list = (NdInstantiationList) element;

				int oldValueCount = list.getElementCount();
				if (newValueCount < list.getMinimum()) {
					validationFailedException.throwNotEnoughValues(list);
				}
				if (!list.hasUnlimitedMaximum()) {
					if (newValueCount > list.getMaximum()) {
						validationFailedException.throwTooManyValues(list);
					}
				}
				if (list.isSelection() && newValueCount > 1) {
					try {
						assertValuesUnique(cellCoord, placeholderIndex, values);
					} catch (NdInstantiationRuntimeException e) {
						validationFailedException.throwInstantiationError(e);
					}
				}

				// The old values are saved as instantiation values, not display values, before the
				// list is emptied.
				NdInstantiationElement[] oldValues = list.getElements();
				String[] oldCheckedValues = new String[oldValueCount];
				if (oldValues != null) {
					for (int i = 0; i < oldValueCount; i++) {
						oldCheckedValues[i] = ((NdValuedInstance) oldValues[i]).getValue();
					}
				}
				list.removeAll();
				String listPath = list.getPath();
				for (int i = 0; i < newValueCount; i++) {
					StringBuffer sb = new StringBuffer(listPath);
					sb.append('[');
					sb.append(i);
					sb.append(']');
					String elementPath = sb.toString();
					NdInstantiation instantiation = getMetaphorInstance().getInstantiation();
					// Entries are created through the instantiation by path. Index i is the
					// entry's new position because the list was just emptied.
					instantiation.create(elementPath);
					element = instantiation.lookup(elementPath);
					if (!element.isValued()) {
						list.removeAll();
						restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
						validationFailedException.throwElementNotSupported(element);
					}
					NdValuedInstance valuedInstance = (NdValuedInstance) element;
					try {
						// A blank value is replaced by the entry's default display value, and the
						// array, changed in place, is checked again for duplicates. {"", "x"} with
						// default "x", for example, fails and reports "x" at position 1.
						if (values[i].trim().length() == 0) {
							values[i] = valuedInstance.getDefaultDisplayValue().toString();
							if (list.isSelection() && values.length > 1) {
								try {
									assertValuesUnique(cellCoord, placeholderIndex, values);
								} catch (NdInstantiationRuntimeException e) {
									list.removeAll();
									restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
									validationFailedException.throwDefaultValuePresentInList(values[i], i + 1);
								}
							}
						}
						valuedInstance.setFromDisplayValue(values[i]);
						// After the value is set, the stored display value, or the default when it
						// is null, replaces the input in the array. Uniqueness is then checked
						// against the values already in the list.
						if (list.isSelection() && values.length > 1) {
							Object obj = valuedInstance.getDisplayValue();
							values[i] = (obj != null) ? obj.toString() : valuedInstance.getDefaultDisplayValue().toString();
							try {
								assertValueUnique(cellCoord, placeholderIndex, i, values[i]);
							} catch (NdInstantiationRuntimeException e) {
								list.removeAll();
								restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
								validationFailedException.throwDefaultValuePresentInList(values[i], i + 1);
							}
						}
					} catch (NdInstantiationRuntimeException ex) {
						list.removeAll();
						restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
						validationFailedException.rethrowInstantiationError(ex);
					}
				}
			} else if (element.isValued()) {
				// A single valued element needs exactly one value.
				if (newValueCount == 0) {
					validationFailedException.throwNotEnoughValues(element);
				}
				if (newValueCount > 1) {
					validationFailedException.throwTooManyValues(element);
				}
				NdValuedInstance valuedInstance = (NdValuedInstance) element;
				try {
					valuedInstance.setFromDisplayValue(values[0]);
				} catch (NdInstantiationRuntimeException ex) {
					validationFailedException.rethrowInstantiationError(ex);
				}
			} else {
				validationFailedException.throwElementNotSupported(element);
			}
		} finally {
			project.releaseLock();
		}
		// Runs outside the lock, as in setCellFieldValue.
		replicateHeaderCell(cellCoord);
	}


	/**
	 * Restores values that were before Exception has been thrown
	 *
	 * @param values values to restore
	 */
	private void restoreCellValues(NdDecTableCellCoordinates cellCoord, int placeholderIndex, String[] values) {

		// Calls back into setCellValuesForPlaceholderIndex with the saved values, so restoring
		// runs the same checks and replication.
		setCellValuesForPlaceholderIndex(cellCoord, placeholderIndex, values);
	}


    /**
     * Builds the info objects served through cellModel. Each load method stores model exceptions
     * in its result instead of throwing them.
     */
    private class CellInfoProvider extends AbstractDecTableInfoFactory {


        protected NdRangeTableCellRenderingInfo loadCellRenderingInfo(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdRangeTableMutableCellRenderingInfo result = new NdRangeTableMutableCellRenderingInfo();

            // locateCell supplies the header orientation and validates the coordinates, before the
            // lock is taken.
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

                // Header labels of groups with a condition are editable, so their display names
                // can be changed through updateHeader.
                if (isLabelCell && cellInfo.cellGroup != null && cellInfo.cellGroup.hasCondition()) {
                    editableCell = true;
                }

                boolean columnOptional = false;
                boolean rowOptional = false;

                // Row 0 of a layout other than row layout holds column headers, so a removable
                // group there makes its column optional. Likewise, column 0 outside column layout
                // holds row headers.
                if (coordinates.getRow() == 0 && tableLayout != 0) {
                    columnOptional = canRemoveGroup(coordinates.getColumn(), 1);
                }

                if (coordinates.getColumn() == 0 && tableLayout != 1) {
                    rowOptional = canRemoveGroup(coordinates.getRow(), 0);
                }

                // Labels and empty cells carry no rendering and no values. Labels of non-empty
                // cells get the stored header text instead.
                String renderingDescription = isLabelCell || emptyCell ? null : formatCellText(coordinates);
                String label = isLabelCell && !emptyCell ? describeCell(coordinates, cellInfo.cellGroup) : null;
                String[] values = isLabelCell || emptyCell ? null : getCellValues(coordinates);
                boolean instantiationList = false;
                boolean instantiationSelection = false;

                // The first value-list placeholder marks the cell as a list and tells whether it
                // is a selection; the scan stops there.
                if (!cellInfo.isLabel && !emptyCell) {
                    int placeholderCount = getCellPlaceholderCount(coordinates);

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

                // Diff marking finds the coordinates with indexOf, so a match depends on the
                // coordinates' equals.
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

        /**
         * Returns null for labels and empty cells. A cell whose only placeholder is a value list
         * gets the list bounds (maximum -1 when unlimited) and allowed values per row. Other cells
         * get one allowed-value array per placeholder.
         */
        protected NdRangeTableCellEditingInfo loadCellEditingInfo(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdRangeTableMutableCellEditingInfo result = new NdRangeTableMutableCellEditingInfo();
            try {
                CellInfo info = locateCell(coordinates);
                if (info.isLabel || info.cellGroup == null) {
                    return null;
                }

                int placeholderCount = getCellPlaceholderCount(coordinates);
                boolean instantiationList = false;
                boolean instantiationSelection = false;
                String[][] allowedValues;


                if (placeholderCount == 1 && isCellValueListForPlaceholderIndex(coordinates, 0)) {
                    instantiationList = true;
                    NdInstantiationList list =
                        (NdInstantiationList)getInstantiationElementForPlaceholderIndex(coordinates, 0);
                    result.setUnlimitedMaximum(list.hasUnlimitedMaximum());
                    result.setMinimum(list.getMinimum());
                    if (!result.hasUnlimitedMaximum()) {
                        result.setMaximum(list.getMaximum());
                    } else {
                        result.setMaximum(-1);
                    }
                    int count = list.getElementCount();
                    allowedValues = new String[(count == 0 ? 1 : count)][];
                    // For a selection constrained by its allowed values, buildAllowedValueRows
                    // gives one choice row per current value plus one row for adding. Otherwise
                    // only the first row is filled and the rest stay null.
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
                    // The edit markup is cut down to the part from the prologue marker through the
                    // end of the epilogue marker. A marker that is absent, or found at position 0,
                    // leaves that end untouched.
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
         * Each current value gets a row starting with itself, followed by the unused allowed
         * values; the last row holds the unused values alone, for adding one. Allowed {A,B,C} with
         * current {A}, for example, give rows {A,B,C} and {B,C}.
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
         * Returns the allowed values whose text matches no current value, in allowed order, with
         * null current values counting as empty text. The array grows by one copy per kept value.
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

        /**
         * Null for labels and empty cells. Otherwise it holds the current template's display name,
         * which dynamic cells resolve through the stored cell type, and the names of the other
         * allowed templates.
         */
        protected NdRangeTableCellTemplatesInfo loadCellTemplatesInfo(
                NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException {
            CellInfo info = locateCell(coordinates);
            if (info.isLabel || info.cellGroup == null) {
                return null;
            }

            NdRangeTableMutableCellTemplatesInfo result = new NdRangeTableMutableCellTemplatesInfo();
            String templateName = null;
            NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
            project.acquireLock ();
            try {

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

        /**
         * Combines the rendering, editing and template info. It then flags the cell as a link when
         * link support is enabled for its bound instance, and in that case attaches the allowed
         * instantiation values.
         */
        protected NdDecTableCellInfo loadCellInfo(NdDecTableCellCoordinates coordinates)
                throws NdMetaphorModelException {
            NdDecTableMutableCellInfo result = new NdDecTableMutableCellInfo();

            NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
            project.acquireLock ();
            try {
                result.setRenderingInfo(loadCellRenderingInfo(coordinates));
                result.setEditingInfo(loadCellEditingInfo(coordinates));
                result.setTemplatesInfo(loadCellTemplatesInfo(coordinates));

                boolean isLink = false;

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

        /**
         * Gathers the layout, group counts, value counts and rule id flags. The "dynamic" flags
         * test for groups with a condition: at depth 0 for the three condition kinds and depth 1
         * for actions.
         */
        protected NdDecTableInfo loadTableInfo()
                throws NdMetaphorModelException {
            NdDecTableMutableInfo result = new NdDecTableMutableInfo();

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
                result.setColumnConditionValueCount(getConditionValueCount());

                result.setRuleIdVisible(getMetaphorDescriptor().getRuleId().isConditional());
                result.setRuleIdEditable(getMetaphorDescriptor().getRuleId().isActionable());

            } catch (NdMetaphorModelException e) {
                result.setException(e);
            }

            return result;
        }

        /**
         * The optional axes are the groups without a condition, listed by name and by localized
         * label.
         */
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
     * Delegates to the info provider, which validates and loads each cell of the rectangle.
     */
    public NdDecTableCellInfo[] getCellsInfo(int fromRow,
            int fromColumn,
            int toRow,
            int toColumn) throws NdMetaphorModelException {
        return cellModel.getCellInfos(fromRow, fromColumn, toRow, toColumn);
    }


    public NdDecTableCellInfo getCellInfo(int row, int column) throws NdMetaphorModelException {
        return cellModel.getCellInfo(row, column);
    }


    public NdDecTableInfo getTableInfo() {
        return cellModel.getTableInfo();
    }


    public NdDecTableOptionalAxesInfo getOptionalAxesInfo() {
        return cellModel.getOptionalAxesInfo();
    }


    /**
     * Builds the cell info for the group and creates its cell in the metaphor instance.
     */
    CasesCellInfo addCellGroupInfo(NdDecisionMetaphorCellGroupDescriptor cellGroup, int cellGroupDepth) {
        // Builds the cell record for the group and stores it on the instance at the position given
        // by the second argument. createCaseElement calls this for positions with no stored cell.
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
        // The file type comes from the entity type name. An action group (depth 1) without one
        // falls back to the descriptor's tooltip value, unless that equals SrlTypeNames.NO_TYPE.
        String typeName = cellGroup.getEntityName();
        String fileTypeName = null;

        if (typeName != null) {
            fileTypeName = getSrlTypeFor(typeName);
        }
        if ((fileTypeName == null || fileTypeName.length() == 0) &&
                cellGroup.getDepth () == 1 &&
                !SrlTypeNames.NO_TYPE.equals(getMetaphorDescriptor().getTooltip())) {
            fileTypeName = getMetaphorDescriptor().getTooltip();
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
        // The parameters go to cellPath as case, kind and position, so (2, 0, 1), for example,
        // creates "cases[2].condition cells[1]".
        String path = cellPath(startIndex, stopIndex, groupKind);
        NdStructuredInstance instance = (NdStructuredInstance) getMetaphorInstance().create(path);
        initializeCellGroupInstance(instance, startIndex, cellGroup, binding);
    }


    /**
     * Works under the project lock. It writes the group name and creates the "binding" selection,
     * bound through doBinding when the instance supports dynamic cells, then initializes it and
     * records the case index for updateNewCaseCoordinates. Outside an editing session the
     * coordinates are refreshed at once.
     */
    private void initializeCellGroupInstance(NdStructuredInstance instance, int startIndex,
            NdDecisionMetaphorCellGroupDescriptor cellGroup,
            String binding) {
        NdPromProject project = getMetaphorInstance ().getProviderContext ().getTemplateManager ().getProject ();
        project.acquireLock ();
        try {


            NdValuedInstance nameInstance = (NdValuedInstance) instance.create("CELL GROUP NAME");
            nameInstance.setValue(cellGroup.getName());
            NdSelectableInstantiationList bindingInstanceList =
                (NdSelectableInstantiationList)instance.create("binding");
            if (isDynamicMetaphorReadyInstance()) {
                doBinding(bindingInstanceList, cellGroup, binding);
            }
            bindingInstanceList.initializeAllValues(true);

            if (cellGroupIndexes == null) {
                cellGroupIndexes = new Vector();
            }
            // A case index is recorded only once, even when several of its cells are created.
            if (!cellGroupIndexes.contains(new Integer(startIndex))) {
                cellGroupIndexes.addElement(new Integer(startIndex));
            }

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
     * Display names of the templates a data cell could switch to. In dynamic mode these are the
     * group's bindings for the stored cell type, minus the current one; in static mode, the
     * binding's unselected display values. Labels and empty cells return null.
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
             project.releaseLock ();
        }
        return result;
    }


    /**
     * Like getBindingsDisplayName, but returns binding references in dynamic mode and
     * instantiation values in static mode. matchesBinding compares pasted bindings against these.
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




    /**
     * Inserts a new cell for the group at position index in one case's condition or action list,
     * then initializes it. The list must exist and be a list.
     */
    void setCell(int caseIndex, int depth, int index,
            NdDecisionMetaphorCellGroupDescriptor cgd, String category)
            throws NdMetaphorModelException {
        String path = caseCellsLabel(caseIndex, depth);
        NdInstantiationElement instance = safeLookupElement(path);

        if (!instance.isList())
            errorReporter.throwInvalidCellList(path);

        initializeCellGroupInstance(
                (NdStructuredInstance) ((NdInstantiationList) instance).createElementAt(index),
                caseIndex, cgd, category);
    }



    /**
     * Adds the group's cell at position index to every existing case. An instance ready for
     * dynamic cells first stores a cell record, filling in the entity, the type (derived from the
     * entity) and the category (the group text) when they are not given. The type is then passed
     * to each new cell's binding.
     */
    private void addCellGroup(int index, NdDecisionMetaphorCellGroupDescriptor cgd,
            String entityName, String category, String type)
            throws NdMetaphorModelException {
        int caseCount = getCaseCount();
        int depth = cgd.getDepth();
        CasesCellInfo cellInfo = null;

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

        for (int caseIndex = 0; caseIndex < caseCount; caseIndex++)
            setCell(caseIndex, depth, index, cgd, type);
    }



    /**
     * Rows can be inserted only below the header in column layout and only among the value rows of
     * a cross table. Insertion never goes past the end, and a frozen model refuses.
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
     * Row headers exist only in row and cross layouts, and only up to the row-group count. A
     * frozen model refuses.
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
     * Only row layouts append row groups, at positions from the end of the row groups to the end
     * of the table.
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
        // Delegates with no entity, category or type, so those are taken from the descriptor.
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
        // Label coordinates are moved to a neighbouring data cell first, so a header also yields a
        // rule.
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
        // Resolves the rule as getRuleInformation does. The new id is validated and rolled back
        // when invalid.
        CellInfo info = resolveCell(coords);

        setRuleIdAt(info.ruleIndex, value);
    }



    /**
     * For a label, steps one column right for row-oriented cells or one row down for
     * column-oriented ones, then maps again. A row-layout label at (2,0), for example, resolves
     * through (2,1). The action index is not carried over.
     */
    private CellInfo resolveCell(NdDecTableCellCoordinates coords) {
        CellInfo info = getCellInfo(coords);

        // if the cell is a label, find the rule index using it neighbor.
        if (info.isLabel) {
            int row = coords.getRow();
            int column = coords.getColumn();

            // find the rule using the neighbors cell
            if (info.column == 0)
                column++;
            else if (info.column == 1)
                row++;

            info = getCellInfo(new NdDecTableCellCoordinates(row, column));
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
        // Only labels of groups with a condition can be renamed, and their stored cell must exist.
        // The stored display name is written only when it actually changes.
        CellInfo info = getCellInfo(coords);

        if (!info.isLabel) {
            String rsrc = "HeaderUpdateErrorInvalidCoord";
            Integer[] args = new Integer[2];
            args[0] = new Integer(coords.getRow());
            args[1] = new Integer(coords.getColumn());
            rsrc = NdStrings.formatWithArray(rsrc, args);
            throw new NdMetaphorModelException(rsrc);
        }

        if (!info.cellGroup.hasCondition()) {
            throw new NdMetaphorModelException(NdStrings.getString("HeaderUpdateErrorStaticCellGroup"));
        }

        int depth = info.cellGroup.getDepth();
        // The cell index comes from the neighbouring data cell, because labels carry -1.
        int index = resolveCell(coords).cellIndex;

        if (!CasesCellUtils.hasCell(getMetaphorInstance(), depth, index)) {
            int layoutType = getTableLayoutType();
            errorReporter.throwHeaderUpdateError(layoutType, depth, index);
        }

        CasesCellInfo cellInfo = CasesCellUtils.readCell(getMetaphorInstance(),
                depth, index);

        if (!cellInfo.getDisplayName().equals(value)) {
            cellInfo.setDisplayName(value);
            CasesCellUtils.updateCell(getMetaphorInstance(), cellInfo, index);
        }
    }



    // some private helper functions for id and name management of the
    // decision
    // table metaphor (meta-d-type)
    private NdMetaphorRuleInformation findRuleInformation(int index) {
        // Reads a case's rule name and cell-created values; null when either element is absent.
        // The third value is the diff type recorded for that rule name in ruleCache, or -1.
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



    /**
     * The old name is restored when validation fails, so an invalid id leaves the case unchanged.
     */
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
            rleInst.setValue(oldValue);

            String rsrc = NdStrings.formatWithOneArg("RuleIdValidationError", id);
            throw new NdMetaphorModelException(this, rsrc);
        } finally {
            project.releaseLock();
        }
    }



    /**
     * Finds the descriptor (conditional groups first, then any group) and checks the insertion. It
     * then inserts the group into rowGroups or actionGroups and adds its cell to every case. For
     * an action group the table position is reduced by the first case's condition cell count; 3
     * condition cells and position 5, for example, give action position 2.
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

        boolean conditionGroup = cgd.getDepth() == 0;
        int conditionCount = countFirstRowConditionCellsFromList();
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
     * Picks representative coordinates for the index-th cell of a case. Column layout uses the
     * header row and row layout the header column. A cross table uses the row-group labels, then
     * the column-group labels, then the action area with the remaining index as action index; with
     * 2 row groups and 1 column group, index 2 gives (2,0) and index 4 gives (2,1) with action
     * index 1.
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

        // getCellInfo validates the chosen coordinates before mapping them.
        CellInfo cellInfo = getCellInfo(new NdDecTableCellCoordinates(row,
                column, actionIndex));

        return cellInfo;
    }



    /**
     * Appends a new case to the end of the list. It creates and initializes the case, creates both
     * cell lists, and adds one cell per group in the order findCellByIndex gives: conditions
     * first, then actions with positions restarting at 0. Static instances also get a default rule
     * label.
     */
    private NdInstantiationElement createCaseElement()
            throws NdMetaphorModelException {
        int caseCount = getCaseCount();
        int cellGroupSize = getDimensionCount();
        // The total minus the action count gives the number of condition cells, which turns a
        // combined index into an action position.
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
            getMetaphorInstance().create(path);

            path = caseCellsLabel(caseCount, 1);
            getMetaphorInstance().create(path);

            CellInfo cellInfo = null;

            // add each of the cells to this case
            for (int index = 0; index < cellGroupSize; index++) {
                cellInfo = findCellByIndex(index);

                int itemIndex = cellInfo.cellGroup.getDepth() == 0
                                ? index
                                : index - conditionNumber;
                String categoryId = null;

                // A stored cell record is reused when present and created otherwise. Its type
                // becomes the binding category.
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

            // Dynamic-ready instances keep their rule names; the others get "rule" plus the case
            // index.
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
     * Insertion failures are reported with the cases list path.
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
     * Renumbers rule labels for static instances, rewrites the stored cell coordinates of every
     * case, and clears the new-instance flag of a dynamic table.
     */
    private void refreshState() {

        if (!isDynamicMetaphorReadyInstance())
            refreshRuleNames();

        refreshAllCellCoordinates();

        if (isDynamicMetaphor)
            setNewInstance(false);
    }



    /**
     * Rule labels follow case order, so after an insert or delete every static label is rewritten;
     * the third case, for example, becomes "rule2".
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



    /**
     * The new case is always built at the end. When it belongs elsewhere, the entry at the last
     * position is removed by path and the same instance is inserted at index. An index at or after
     * the last position leaves it at the end.
     */
    private void insertCaseAt(int index) throws NdMetaphorModelException {

        NdInstantiationElement caseInstance = createCaseElement();
        int lastIndex = getCaseCount();

        if (index < lastIndex - 1) {
            removeCase(lastIndex - 1);
            insertCaseElement(caseInstance, index);
        }
    }



    /**
     * After a cross-table row or column insertion, copies the header cells that the new cases
     * share. For a new row (layout 0), the row-group cells 0 to rowGroups-1 of each case in row
     * startIndex go to the matching case in row endIndex. For a new column (layout 1), the
     * column-group cells stored after the row groups go from column startIndex to column endIndex.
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
                    // Each copy replaces the destination cell with a clone through
                    // insertCellClone.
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

        // Row layouts have no rows to insert this way, and coordinates past the end are rejected.
        int rowSize = getRowCount();

        // can't add a row beyond the end of the table
        if (rowCoord > rowSize)
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord, 0));

        // if this is a column table just add a case element.
        if (isColumnLayout()) {
            // can't insert at row 0
            if (rowCoord == 0)
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowCoord, 0));

            // In column layout row r is case r-1, so the new case goes to that position.
            insertCaseAt(rowCoord - 1);
            refreshOrDefer();
        } else if (isCrossLayout()) {
            int rowCount = rowGroups.size();

            // can't insert a row at the cross table origin
            // where the conditions and actions cross
            if (rowCoord <= rowCount)
                errorReporter.throwMissingCellGroupForInsertion();

            // A new value row needs one case per value column. These are inserted consecutively,
            // starting at the row's first case index.
            int numCondValues = getRowCondValueCount();

            // need to make numCondValue insert calls
            for (int index = 0; index < numCondValues; index++)
                insertCaseAt(getActionInstanceIndex(rowCoord, index));

            // update the condition value counter
            setConditionValueCount(getConditionValueCount() + 1);

            // if there is at least one action, then we need to shift the
            // cell data
            if (rowSize - rowCount - 1 > 0) {
                // Headers are copied from the row above or, when inserting the first value row,
                // from the row now below it. With 2 row groups, inserting at row 3 copies from row
                // 4, and inserting at row 5 also copies from row 4.
                int cellIndex = rowCoord - 1;

                if (rowCoord == rowCount + 1)
                    cellIndex = rowCount + 2;

                shiftCells(cellIndex, rowCoord, 0);
            }

            refreshOrDefer();
        } else
            errorReporter.throwInvalidLayout();
    }



    /**
     * Columns can be inserted after the header column in row layout and from the first value
     * column on in a cross table.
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



    /**
     * Column headers exist in column and cross layouts, up to the column-group count.
     */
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
     * Only column layouts append column groups, at positions from the end of the column conditions
     * to the end of the actions.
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



    /**
     * Follows the scheme of addRowGroup for columns. In a cross table the cell position is shifted
     * past the row-group cells that each case holds first.
     */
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

        // In row layout column c is case c-1. A cross table needs one new case per value row.
        int columnSize = getColumnCount();

        // can't add a column beyond the end of the table
        if (colCount > columnSize)
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, colCount));

        // if this is a row table just add a case element.
        if (isRowLayout()) {
            // can't insert at 0
            if (colCount == 0)
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, colCount));

            insertCaseAt(colCount - 1);
            refreshOrDefer();
        } else if (isCrossLayout()) {
            int colCount2 = columnGroups.size();

            // can't insert a column at the cross table origin
            // where the conditions and actions cross
            if (colCount < colCount2)
                errorReporter.throwMissingCellGroupForInsertion();

            // Each new case lands in a different row, and adding index accounts for the cases
            // already inserted in earlier rows. With 1 column group, 2 cases per row and 2 rows, a
            // new column 3 puts its cases at 2 and 5.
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
                // Headers are copied from the column to the left or, when inserting the first
                // value column, from the column now to the right.
                int cellIndex = colCount - 1;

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

        // Action groups can be added only to cross tables, at positions up to the current action
        // count, and only for descriptors classified as actions (span -1).
        if (!isCrossLayout())
            errorReporter.throwInvalidLayout();

        // Test the insert index. can't insert beyond the end of the action
        // range.
        if (actionIndex > getActionCountInCell())
            errorReporter.throwInvalidActionIndex(actionIndex);

        // Find the class descriptor and add it.
        NdDecisionMetaphorCellGroupDescriptor cgd = findCellGroupDescriptor(name);

        if (cgd == null || cgd.getSpan() != -1)
            errorReporter.throwCouldNotFindCellGroup(name);

        insertGroup(actionGroups, cgd, actionIndex);
        addCellGroup(actionIndex, cgd, null, null, null);
    }



    /**
     * Removes the case element by its path; later cases move down by one.
     */
    private void removeCase(int index) {
        // remove the decisions row list associated with this case
        String path = caseLabel(index);

        getMetaphorInstance().removeElement(path);
    }



    /**
     * Removes position index from the given list of every case, and also the stored cell record
     * when the instance supports dynamic cells.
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



    /**
     * Maps coordinate coord in the header column to its group and rejects groups that may not be
     * removed. It then removes the cells at that position from every case and drops the group from
     * rowGroups or actionGroups. For an action the row-group count is subtracted, so 3 row groups
     * and coordinate 4 give action position 1.
     */
    private void removeGroupAt(int coord) throws NdMetaphorModelException {
        // need to find the cell group instance model associated with the
        // remove
        // index.
        int columnCount = columnGroups.size();

        NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(coord,
                columnCount);
        CellInfo cellInfo = getCellInfo(coords);
        NdDecisionMetaphorCellGroupDescriptor cgd = cellInfo.cellGroup;

        if (cgd == null)
            return;

        String cgdName = describeDescriptor(cgd);

        if (!cgd.isMandatory())
            errorReporter.throwCannotDeleteFixedCellGroup(cgdName);

        int depth = cgd.getDepth();

        // if this is a condition cell group
        boolean isConditionGroup = depth == 0;
        int conditionCount = rowGroups.size();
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



    /**
     * A row (depth 0) is probed in the column just right of the column groups, and a column (depth
     * 1) in the row just below the row groups. The group found there is removable when
     * isMandatory() holds, except for the last action group of a cross table.
     */
    private boolean canRemoveGroup(int index, int depth) {
        CellInfo cellInfo = null;
        boolean isCrossTable = isCrossLayout();

        if ((depth == 0) && (isRowLayout() || isCrossTable)) {
            int columnCoord = columnGroups.size();

            cellInfo = getCellInfo(new NdDecTableCellCoordinates(index,
                    columnCoord));
        } else if ((depth == 1) && (isColumnLayout() || isCrossTable)) {
            int rowCoord = rowGroups.size();

            cellInfo = getCellInfo(new NdDecTableCellCoordinates(rowCoord, index));
        } else
            return false;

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
     * Positions past the groups hold cases. These are value rows and columns of a cross table, any
     * row after the header of a column layout, or any column after the header of a row layout.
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
     * Column layout deletes the case for row r-1, and row layout deletes a group unless the table
     * has only one row. A cross table deletes a row group, keeping at least one, or the cases of a
     * value row, keeping at least one value row, and then decrements the counter.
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

                        // The cases of a row are consecutive, so each removal moves the next case
                        // to the same index; subtracting the loop index keeps hitting it. First
                        // case 3 with 3 cases per row, for example, removes index 3 three times.
                        removeCase(caseRemoveIndex - index);
                    }

                    // update the row number counter
                    setConditionValueCount(getConditionValueCount() - 1);
                }
            }
        } else
            errorReporter.throwInvalidLayout();
    }


	public void deleteRows(int row, int cnt) throws NdMetaphorModelException {
		NdBaseObject.advAssert(cnt > 0);
		// Deletes from the last row up, so earlier positions stay valid, then refreshes once, or
		// defers the refresh while editing.
		for (int r = row + cnt - 1; r >= row; r--)
			deleteRow(r);
		refreshOrDefer();
	}


	/**
	 * Removes the group at a column of the header row. In a cross table each case stores condition
	 * cells after the row-group cells, so the position is shifted by rowGroups.size().
	 */
	private void removeSlot(int slotIndex) throws NdMetaphorModelException {
		int headCols = rowGroups.size();

		NdDecisionMetaphorCellGroupDescriptor cg = locateCell(new NdDecTableCellCoordinates(headCols, slotIndex)).cellGroup;
		if (cg == null) return;
		String displayName = describeDescriptor(cg);
		if (!cg.isMandatory())
			errorReporter.throwCannotDeleteFixedCellGroup(displayName);
		int cellRow = cg.getDepth();
		boolean isLabel = (cellRow == 0);
		headCols = columnGroups.size();
		int actionIndex = (isLabel ? slotIndex : slotIndex - headCols);
		if (isCrossLayout())
			removeCellElements(cellRow, actionIndex + rowGroups.size());
		else
			removeCellElements(cellRow, actionIndex);
		if (isLabel)
			columnGroups.removeElementAt(actionIndex);
		else
			actionGroups.removeElementAt(actionIndex);

	}


	/**
	 * Column layout removes a group, keeping at least one column, and row layout removes case
	 * index-1 but never column 0. A cross table removes a column group, keeping at least one, or
	 * every case of a value column, keeping at least one, and then decrements the counter.
	 */
	private void deleteColumnAt(int index) throws NdMetaphorModelException {
		int numColumns = getColumnCount();
		if (index >= numColumns)
			errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, index));

		if (isColumnLayout()) {
			if (numColumns > 1)
				removeSlot(index);
		}
		else
			if (isRowLayout()) {
				if (index == 0)
					errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, index)); // the first column cannot be deleted
				removeCase(index - 1);
			}
			else
				if (isCrossLayout()) {
					// Remove slot in a cross table
					int colGroupCnt = columnGroups.size();
					if (index < colGroupCnt) {
						if (colGroupCnt > 1)
							removeSlot(index);
					}
					else
						// Remove cases in a cross table
						{
						if (getRowCondValueCount() == 1)
							errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, index));
						else {
							// Remove the cases of every condition value in this column
							int cValueCnt = getConditionValueCount();
							for (int cv = 0; cv < cValueCnt; cv++)
								removeCase(getConditionInstanceIndex(index, cv) - cv); // earlier removals shift the indices
							setRowCondValueCount(getRowCondValueCount() - 1);
						}
					}
				}
				else
					errorReporter.throwInvalidLayout();

	}


	/**
	 * Deletes from the last column back, as in deleteRows.
	 */
	public void deleteColumns(int column, int cnt) throws NdMetaphorModelException {
		NdBaseObject.advAssert(cnt > 0);
		for (int col = column + cnt - 1; col >= column; col--)
			deleteColumnAt(col);
		refreshOrDefer();
	}


	/**
	 * Checks the first action-area cell for that action and rejects groups that may not be
	 * removed. It then removes the action's cells from every case and drops the group.
	 */
	public void deleteActionInCells(int actionIndex) throws NdMetaphorModelException {
		if (!isCrossLayout())
			errorReporter.throwInvalidLayout();

		int curActionCnt = getActionCountInCell();
		if (actionIndex >= curActionCnt)
			errorReporter.throwInvalidActionIndex(actionIndex);

		int headCols = rowGroups.size();

		int actionCol = columnGroups.size(); // we are on action column
		NdDecTableCellCoordinates cc = new NdDecTableCellCoordinates(headCols + 1, actionCol, actionIndex);
		CellInfo ci = locateCell(cc);
		if (ci.cellGroup == null)
			errorReporter.throwInvalidCellCoordinates(cc);
		if (!ci.cellGroup.isMandatory())
			errorReporter.throwCannotDeleteFixedCellGroup(describeDescriptor(ci.cellGroup));

		removeCellElements(1, actionIndex);
		actionGroups.removeElementAt(actionIndex);
	}


	// Instances inside of a cell, stored in an auxiliary structure
	private class CellInstanceList {

		/**
		 * Instances copied from one cell: one per action group for cross-table action cells, one
		 * for other data cells, none for labels.
		 */
		private Vector instances = new Vector();

		public CellInstanceList() {
		}

		public void addInstance(NdStructuredInstance inst) {
			instances.addElement(inst);
		}

		public NdStructuredInstance getInstance(int index) {
			return (NdStructuredInstance) instances.elementAt(index);
		}

		public int getInstanceCount() {
			return instances.size();
		}

		/**
		 * Deep copy: every instance is cloned, so a copy does not share elements with the stored
		 * range.
		 */
		public Object clone() {
			CellInstanceList cil = new CellInstanceList();
			cil.instances = new Vector(instances.size());
			for (int i = 0; i < instances.size(); i++)
				cil.instances.addElement(((NdStructuredInstance) instances.elementAt(i)).clone());
			return cil;
		}
	}


	// Transferable cell range that also carries the copied cell instances, the rule ids of the copied
	// rows or columns and an enclosing metaphor cell.

	private class CellRangeTransferable extends NdDecTableTransferableCellRange {

		/**
		 * Per-cell instance lists in the order of the range's getAllCoordinates.
		 * copyCellsToTransferable sets the rule ids and stored cell after construction.
		 */
		private CellInstanceList[] cellInstances;
		private String[] ruleIds;
		private CasesCellInfo metaphor;

		public CellRangeTransferable(NdDecTableCellRange rng,
			CellInstanceList[] cellInstances,
			int[] axisTypes,
			String text
		) {
			super(rng, axisTypes, text);
			this.cellInstances = cellInstances;
		}

		private void setMetaphor(CasesCellInfo metaInfo) {
			this.metaphor = metaInfo;
		}

		private CasesCellInfo getMetaphor() {
			return metaphor;
		}

		public String[] getRuleIds() {
			return ruleIds;
		}

		public void setRuleIds(String[] ruleIds) {
			this.ruleIds = ruleIds;
		}

		/**
		 * Deep copy: every cell list is cloned as well.
		 */
		public Object clone() {
			CellRangeTransferable crt = (CellRangeTransferable) super.clone();
			CellInstanceList[] cilArray = new CellInstanceList[cellInstances.length];
			for (int i = 0; i < cilArray.length; i++)
				cilArray[i] = (CellInstanceList) cellInstances[i].clone();
			crt.cellInstances = cilArray;
			return crt;
		}

		public CellInstanceList[] getCellInstances() {
			return cellInstances;
		}

		public CellInstanceList[] getLineInstances(int line) {
			int colCnt = getCellCountInRowOrColumn();
			CellInstanceList[] linArray = new CellInstanceList[colCnt];
			NdDecTableCellRange rng = getCellRange();

			if (rng.getType() == 0) {
				// Copy one group of row cells
				int index = line * colCnt;
				for (int i = 0; i < colCnt; i++) {
					linArray[i] = cellInstances[index + i];
				}
			}
			else {
				// Copy one group of column cells
				int stride = rng.getXExtent();
				for (int i = 0; i < colCnt; i++) {
					linArray[i] = cellInstances[line + i * stride];
				}
			}
			return linArray;
		}

		public CellInstanceList getFirstFilledCell(int line) {
			// Find the first non-empty cell in a line
			int colCnt = getCellCountInRowOrColumn();

			int base = line * colCnt;
			NdDecTableCellRange rng = getCellRange();
			for (int i = 0; i < colCnt; i++) {
				// Uses the same indexing as getLineInstances. The result is null when every cell
				// on the line is empty.
				int index = rng.getType() == 0 ? base + i : line + i * rng.getXExtent();
				CellInstanceList cil = cellInstances[index];
				if (cil.getInstanceCount() > 0) return cil;
			}
			return null;
		}

	}


	/**
	 * Only an NdItemSelection carrying a range built by this model can be pasted; anything else
	 * gives null.
	 */
	private CellRangeTransferable getCellRangeTransferable(Transferable trans) {
		if (trans instanceof NdItemSelection) {
			NdItem item = ((NdItemSelection) trans).getItem();
			if (item instanceof CellRangeTransferable)
				return (CellRangeTransferable) item;
		}
		return null;
	}


	/**
	 * Only row ranges report a row count and only column ranges a column count; other kinds give
	 * 0.
	 */
	public int getTransferableRowCount(Transferable trans) {
		CellRangeTransferable range = getCellRangeTransferable(trans);
		if (range != null) {
			NdDecTableCellRange nrng = range.getCellRange();
			if (nrng.getType() == 0)
				return nrng.getYExtent();
		}
		return 0;
	}


	public int getTransferableColumnCount(Transferable trans) {
		CellRangeTransferable range = getCellRangeTransferable(trans);
		if (range != null) {
			NdDecTableCellRange nrng = range.getCellRange();
			if (nrng.getType() == 1)
				return nrng.getXExtent();
		}
		return 0;
	}


	/**
	 * A pasted cell fits when its first binding's template reference equals the target cell's, or
	 * is among the bindings the target could switch to. Labels, empty targets and targets without
	 * a binding list never fit.
	 */
	private boolean matchesBinding(NdInstantiationElement cellInstance, NdDecTableCellCoordinates cc)
	throws NdMetaphorModelException {
		NdPromProject prom = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
		prom.acquireLock();
		try {
			NdInstantiationElement bindingParam = cellInstance.safeLookup("binding");
			if (!bindingParam.isList())
				errorReporter.throwInvalidBinding(bindingParam.getPath());
			NdInstantiationList bindingList = (NdInstantiationList) bindingParam;
			String cellBinding = getFirstElementReference(bindingList);
			CellInfo ci = locateCell(cc);
			if (ci.isLabel || ci.cellGroup == null)
				return false; // Can't paste. A rule is not specified.
			// Get the cell binding
			NdInstantiationElement cellBindingParam = getBindingList(ci.ruleIndex, ci.cellGroup.getDepth(), ci.cellIndex);
			if (cellBindingParam == null || !cellBindingParam.isList())
				return false;
			String curCellBinding = getFirstElementReference(((NdInstantiationList) cellBindingParam));
			if (cellBinding != null && curCellBinding != null && cellBinding.equals(curCellBinding))
				return true;
			String[] bindings = getBindings(cc);
			for (int i = 0; i < bindings.length; i++) {
				if (cellBinding != null && cellBinding.equals(bindings[i]))
					return true;
			}
			return false;
		}
		catch (NdInvalidPathRuntimeException pathError) {
			errorReporter.throwCannotPasteCell(cc);
		}
		finally {
			prom.releaseLock();
		}
		return false;
	}


	/**
	 * Checks each copied instance against the same position with action index i. With setVal false
	 * an empty list is rejected; with setVal true it passes.
	 */
	private boolean allInstancesMatch(CellInstanceList cil, NdDecTableCellCoordinates pos, boolean setVal)
	throws NdMetaphorModelException {
		int index;
		int cellCnt = cil.getInstanceCount();
		if (!setVal && cellCnt == 0)
			return false; // Empty cells are not accepted here
		int row = pos.getRow();
		int column = pos.getColumn();
		for (index = 0; index < cellCnt; index++) {
			NdInstantiationElement cellInstance = cil.getInstance(index);
			if (!matchesBinding(cellInstance, new NdDecTableCellCoordinates(row, column, index)))
				return false;
		}
		return true;
	}


	// Tests whether a row (dir 0) or column (dir 1) of the given axis type can be pasted at index
	private boolean matchesAxisType(int index, int dir, int transferableAt, boolean lastRow) {
		// Axis type 1 needs an editable header position, type 3 an append position (also tried one
		// past the end when the position is the last one), and type 4 an insert position. Other
		// types never paste.
		boolean canPaste = false;
		switch (transferableAt) {
			case 1:
				if (dir == 0)
					canPaste = canEditRowHeader(index);
				else
					if (dir == 1)
						canPaste = canEditColumnHeader(index);
				break;
			case 3:
				if (dir == 0) {
					canPaste = canAppendRow(index);
					if (!canPaste && lastRow && index == getRowCount() - 1)
						// Also test appending right after the last row
						canPaste = canAppendRow(index + 1);
				}
				else
					if (dir == 1) {
						canPaste = canAppendColumn(index);
						if (!canPaste && lastRow && index == getColumnCount() - 1)
							// Also test appending right after the last column
							canPaste = canAppendColumn(index + 1);
					}
				break;
			case 4:
				if (dir == 0)
					canPaste = canInsertRow(index);
				else
					if (dir == 1)
						canPaste = canInsertColumn(index);
				break;
		}
		return canPaste;
	}


	/**
	 * Every axis type of the range is checked at the same starting row or column. Range type 2 is
	 * asserted never to reach this method.
	 */
	private boolean fitsRange(CellRangeTransferable trans, NdDecTableCellCoordinates pos) {
		NdDecTableCellRange rng = trans.getCellRange();
		int rtyp = rng.getType();
		NdBaseObject.advAssert(rtyp != 2);
		int count = -1, direction = -1, startPos = -1;
		if (rtyp == 0) {
			count = rng.getYExtent();
			direction = 0;
			startPos = pos.getRow();
		}
		else {
			count = rng.getXExtent();
			direction = 1;
			startPos = pos.getColumn();
		}
		// Test if rows/columns fit at the target position
		int[] axisTypes = trans.getAxisTypes();
		NdBaseObject.advAssert(axisTypes != null);
		for (int i = 0; i < count; i++) {
			if (!matchesAxisType(startPos, direction, axisTypes[i], true))
				return false;
		}
		return true;
	}


	/**
	 * A single-cell range needs exactly one copied cell, an editable target and matching bindings.
	 * A row or column range must match the target kind given by transferableAt and must fit at the
	 * position.
	 */
	public synchronized boolean canPasteCellsFromTransferable(Transferable trans, NdDecTableCellCoordinates pos, int transferableAt)
	throws NdMetaphorModelException {
		if (trans == null) return false; // Nothing to paste
		if (frozen) return false;

		CellRangeTransferable rtrans = getCellRangeTransferable(trans);
		if (rtrans == null) return false; // I don't know what to paste..

		CellInstanceList[] cis = rtrans.getCellInstances();
		int cisCount = cis.length;
		if (cisCount == 0) return false; // Nothing to paste anyway

		int rng = rtrans.getCellRange().getType();

		if (rng == 2) {
			if (cisCount > 1) return false; // Only a single cell can be pasted here
			// Test if we can edit the subject
			if (!isCellEditable(pos))
				return false; // We can't edit this cell
			// Make sure pasted binding fits in
			if (!allInstancesMatch(cis[0], pos, false))
				return false; // Bindings don't match the target cell
		}
		else {
			if (rng != transferableAt) return false; // Mixed selections are rejected
			// Test fit in range
			if (!fitsRange(rtrans, pos)) return false;
		}
		return true; // Ok to paste
	}


	// Text of an empty or label cell
	private String getCellText(NdDecTableCellCoordinates pos) {
		// An empty cell gives a single blank. A label gives its label text, joined with " | "
		// across all actions when the label belongs to an action group.
		StringBuffer buf = new StringBuffer();
		if (isCellEmpty(pos)) {
			buf.append(" ");
		}
		else {
			if (isCellLabel(pos)) {
				int at = getCellRole(pos);
				int width = 1;
				if (at == 1) {
					// Show the labels of all actions in the cell
					width = getActionCountInCell();
				}
				int row = pos.getRow();
				int col = pos.getColumn();
				for (int actionInd = 0; actionInd < width; actionInd++) {
					buf.append(getCellLabel(new NdDecTableCellCoordinates(row, col, actionInd)));
					if (actionInd < width - 1) buf.append(" | ");
				}
			}
		}
		return buf.toString();
	}


	// Text of the placeholder values of a cell, one group per action
	private String getPlaceholderText(NdDecTableCellCoordinates pos, int width) {
		// Formats two actions whose placeholders hold "a" and the list {"b","c"} as "(a, {b, c}) |
		// (...)". Each action gets parentheses when there are several, lists of more than one
		// value get braces, and commas separate placeholders.
		StringBuffer buf = new StringBuffer();
		int phCnt = getCellPlaceholderCount(pos);

		for (int actionInd = 0; actionInd < width; actionInd++) {
			NdDecTableCellCoordinates actionRef = new NdDecTableCellCoordinates(pos.getRow(), pos.getColumn(), actionInd);
			if (width > 1) buf.append("(");

			for (int phIndex = 0; phIndex < phCnt; phIndex++) {
				String[] cellValues = getCurrentCellValuesForPlaceholderIndex(actionRef, phIndex);
				int len = cellValues.length;
				if (len > 0) {
					if (len > 1) buf.append("{");
					for (int i = 0; i < len; i++) {
						buf.append(cellValues[i]);
						if (i < len - 1) buf.append(", ");
					}
					if (len > 1) buf.append("}");
				}
				if (phIndex < phCnt - 1) buf.append(", ");
			}
			if (width > 1) buf.append(")");
			if (actionInd < width - 1) buf.append(" | ");
		}
		return buf.toString();
	}


	// Paste axis type of one row (direction 0) or column (direction 1)
	private int getAxisType(int index, int direction) {
		// Classifies a row or column for pasting. A group header gives 0, or 1 when removable; a
		// position past the groups on a group axis gives 2, or 3 when removable; a case row or
		// column gives 4; and 5 covers the rest, such as the header row of a column layout.
		int headLen = rowGroups.size();
		int actionLen = columnGroups.size();
		boolean canRemove = canRemoveGroup(index, direction);

		int aType = 5;

		if (isColumnLayout()) {
			if (direction == 1) {
				if (index < actionLen) {
					aType = canRemove ? 1 :
						0;
				}
				else {
					aType = canRemove ? 3 :
						2;
				}
			}
			else {
				// row axis
				if (index > 0) {
					aType = 4;
				}
			}
		}
		else {
			if (isRowLayout()) {
				if (direction == 0) {
					if (index < headLen)
						aType = canRemove ? 1 :
							0;
					else
						aType = canRemove ? 3 :
							2;
				}
				else {
					// column axis
					if (index > 0) {
						aType = 4;
					}
				}
			}
			else {
				if (isCrossLayout()) {
					if ((direction == 0 &&
							index < headLen) ||
							(direction == 1 &&
							index < actionLen)) {
						aType = canRemove ? 1 :
							0;
					}
					else {
						if ((direction == 0 &&
								index > headLen) ||
								(direction == 1)) {
							aType = 4;
						}
					}
				}
			}
		}
		return aType;
	}


	/**
	 * Returns one axis type per row or column of a row or column range; a plain cell range gives
	 * null.
	 */
	private int[] getAxisTypes(NdDecTableCellRange selection) {
		int index = -1;
		int direction = -1;
		int count = -1;
		int type = selection.getType();
		if (type == 0) {
			index = selection.getOrigin().getRow();
			direction = 0;
			count = selection.getYExtent();
		}
		else {
			if (type == 1) {
				index = selection.getOrigin().getColumn();
				direction = 1;
				count = selection.getXExtent();
			}
			else
				return null; // Multiple selection. No paste constraint subject
		}

		int[] axisTypes = new int[count];
		int i = 0;
		for (int pos = index; pos < index + count; pos++) {
			axisTypes[i++] = getAxisType(pos, direction);
		}
		return axisTypes;
	}


	/**
	 * Copies the selection. Labels and empty cells contribute only text, while data cells also
	 * contribute a clone of their instance, one per action group for cross-table action cells. The
	 * clipboard text puts tabs between cells and a newline when the row changes. Rule ids, axis
	 * types and, for dynamic tables, the stored cell of the first cell after a label are attached.
	 */
	public synchronized Transferable copyCellsToTransferable(NdDecTableCellRange selection)
	throws NdMetaphorModelException {
		try {
			boolean isCross = isCrossLayout();
			NdDecTableCellCoordinates[] ccs = selection.getAllCoordinates();
			int cCount = ccs.length;

			CellInstanceList[] setVal = new CellInstanceList[cCount];

			// Copy each cell as a list of instances, possibly empty
			StringBuffer buf = new StringBuffer();
			int ln = -1;
			CasesCellInfo metaphor = null;
			boolean cascadeLoad = false;

			ln = ccs[0].getRow(); // Current cell of transfer
			for (int i = 0; i < cCount; i++) {
				setVal[i] = new CellInstanceList();
				NdDecTableCellCoordinates catchUp = ccs[i];
				CellInfo ci = locateCell(catchUp);
				int count = 1; // As a default, one list at a time

				// Once a label cell has been passed, remember the enclosing metaphor cell of the next cell
				if (selection.getType() != 2) {
					if (cascadeLoad && isDynamicMetaphorEnabled() && metaphor == null) {
						metaphor =
							CasesCellUtils.getEnclosingCell(getCellInstantiationElement(ccs[i]));
					}
				}

				if (ci.isLabel || ci.cellGroup == null) {
					// Row or column label; format accordingly
					String cellText = getCellText(ccs[i]);
					buf.append(cellText);
					if (i < cCount - 1) {
						// Advance separators
						if (ln != ccs[i + 1].getRow()) {
							buf.append("\n");
							ln = ccs[i + 1].getRow();
						}
						else
							buf.append("\t");
					}
					cascadeLoad = true; // a label cell enables the metaphor lookup
					continue;
				}
				// In a cross table an action cell holds one instance per action group, fetched by
				// action position.
				if (isCross && ci.cellGroup.getDepth() == 1) {
					count = actionGroups.size(); // One instance per action
				}
				for (int actionIndex = 0; actionIndex < count; actionIndex++) {
					NdStructuredInstance inst = getCellInstance(ci.ruleIndex, ci.cellGroup.getDepth(), (isCross && ci.cellGroup.getDepth() == 1) ? actionIndex : ci.cellIndex);
					setVal[i].addInstance(((NdStructuredInstance) inst.clone()));
				}
				// Add format cell contents
				buf.append(HtmlUtils.formatRenderedValue(getCellInfo(ccs[i].getRow(), ccs[i].getColumn()), ","));
				if (i < cCount - 1) {
					// Advance separators
					if (ln != ccs[i + 1].getRow()) {
						buf.append("\n");
						ln = ccs[i + 1].getRow();
					}
					else
						buf.append("\t");
				}
			}
			// getAxisTypes returns null for plain cell ranges; fitsRange is reached only for row
			// and column ranges.
			CellRangeTransferable cellRangeTrans = new CellRangeTransferable(selection, setVal, getAxisTypes(selection), buf.toString());
			cellRangeTrans.setRuleIds(collectRuleIds(selection));
			cellRangeTrans.setMetaphor(metaphor);
			return new NdItemSelection(cellRangeTrans);
		}
		catch (NdInvalidPathRuntimeException pathError) {
			errorReporter.throwCannotCopyCell(selection);
		}
		return null;
	}


	/**
	 * A cut is a copy followed by deleting the selected rows or columns. Plain cell ranges are
	 * copied but not removed.
	 */
	public synchronized Transferable cutCellsToTransferable(NdDecTableCellRange selection)
	throws NdMetaphorModelException {
		Transferable trans = copyCellsToTransferable(selection);
		// Now remove items in selection
		int selectionType = selection.getType();
		NdDecTableCellCoordinates origin = selection.getOrigin();
		if (selectionType == 0)
			deleteRows(origin.getRow(), selection.getYExtent());
		else
			if (selectionType == 1)
				deleteColumns(origin.getColumn(), selection.getXExtent());
		return trans;
	}


	// Rule ids of the rows or columns in the range; null for labels
	private String[] collectRuleIds(NdDecTableCellRange rng) {
		// Gives one entry per row or column of the range: null for labels and for rules without
		// rule information. The rule is read through column 0 for a row range and row 0 for a
		// column range.
		String[] ruleIds = null;
		if (rng.getType() == 0) {
			ruleIds = new String[rng.getYExtent()];
			for (int i = 0; i < rng.getYExtent(); i++) {
				NdDecTableCellCoordinates nc = new NdDecTableCellCoordinates(rng.getOrigin().getRow() + i, 0);
				CellInfo ci = buildCellInfo(nc.getRow(), nc.getColumn(), nc.getActionIndex());
				if (ci.isLabel)
					ruleIds[i] = null; // Label; no rule id
				else {
					NdMetaphorRuleInformation rule = getRuleInformation(nc);
					if (rule != null)
						ruleIds[i] = rule.getRuleId();
				}
			}
		}
		else {
			// Handle column ordering
			if (rng.getType() == 1) {
				ruleIds = new String[rng.getXExtent()];
				for (int i = 0; i < rng.getXExtent(); i++) {
					NdDecTableCellCoordinates nc = new NdDecTableCellCoordinates(0, rng.getOrigin().getColumn() + i);
					CellInfo ci = buildCellInfo(nc.getRow(), nc.getColumn(), nc.getActionIndex());
					if (ci.isLabel)
						ruleIds[i] = null; // Label; no rule id
					else {
						NdMetaphorRuleInformation rule = getRuleInformation(nc);
						if (rule != null)
							ruleIds[i] = rule.getRuleId();
					}
				}
			}
		}
		return ruleIds;
	}


	/**
	 * Pastes one cell. For each copied instance, the target cell at action index i is removed and
	 * replaced by a clone, and then shared cross headers are replicated. An unresolvable path is
	 * reported as a failed paste.
	 */
	private boolean pasteInstances(CellInstanceList cil, NdDecTableCellCoordinates pos)
	throws NdMetaphorModelException {

		try {

			int len = cil.getInstanceCount();

			int row = pos.getRow();
			int column = pos.getColumn();

			// Now paste the new instances into the concrete cells
			Object oldCellInstance = null;

			for (int i = 0; i < len; i++) {
				NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(row, column, i);
				// First remove entries of this slot at this position
				CellInfo ci = locateCell(coords);
				String cellPath = cellPath(ci.ruleIndex, ci.cellGroup.getDepth(), ci.cellIndex);
				// Remove old value
				getMetaphorInstance().removeElement(cellPath);
				NdInstantiationElement instClone =
					(NdInstantiationElement) (cil.getInstance(i).clone());
				NdInstantiationList cellList = requireCellList(ci.ruleIndex, ci.cellGroup.getDepth());

				cellList.insertElementAt(instClone, ci.cellIndex);
				replicateHeaderCell(coords);
			}

			return true;

		}
		catch (NdInvalidPathRuntimeException pathError) {
			errorReporter.throwCannotPasteCell(pos);
		}
		return false;
	}



  //--------------------------------------------------------------------
  // Returns true if the given cell range can be pasted at the indicated
  // edge and index.  This checks that each filled cell along that edge
  // matches the cell at its destination.
  //--------------------------------------------------------------------
  private boolean verifyPasteRange (CellRangeTransferable transferable,
                                    NdDecTableCellCoordinates  edge,
                                    int index)
  {
    // Checks the line's copied cells against the table cell by cell, starting at edge and moving
    // along the line. Only as many cells as fit in the table are checked.
    CellInstanceList [] lists = transferable.getLineInstances (index);
    int type = transferable.getCellRange ().getType ();

    // Get the number of filled cells.
    int filledCellCount = type == 0 ?
                          Math.min (lists.length, getColumnCount ())
                        :
                          Math.min (lists.length, getRowCount ());

    NdDecTableCellCoordinates coordinates =
      new NdDecTableCellCoordinates (edge.getRow (), edge.getColumn ());

    for (int i = 0; i < filledCellCount; i++)
    {
      if (!allInstancesMatch (lists [i], coordinates, true))
        return false;

      int row = coordinates.getRow ();
      int column = coordinates.getColumn ();

      if (type == 0)
        coordinates = new NdDecTableCellCoordinates (row, column + 1);
      else if (type == 1)
        coordinates = new NdDecTableCellCoordinates (row + 1, column);
    }

    return true;
  }



  //--------------------------------------------------------------------
  // Attempts to insert an empty cell group of the indicated type and
  // direction at the specified destination and verifies the pasted
  // range against it.  If the insertion or the verification fails, the
  // inserted row or column is removed and this returns false.
  //--------------------------------------------------------------------
  private boolean tryInsertCellGroup (CellRangeTransferable transferable,
                                      NdDecTableCellCoordinates  edge,
                                      int index)
    throws NdMetaphorModelException
  {
    // Get the metaphor information from the transferable.  If it gives a
    // name, the cell group name is not needed.
    CasesCellInfo metaphor = transferable.getMetaphor ();

    // Determine the axis type of the new cell group.
    int cellGroupType = transferable.getAxisTypes () [index];

    // If we don't have any information, extract it from the first
    // filled cell.
    String  name = null;
    // Inserts one row or column for line index of the range. Axis types 1 and 3 create a group,
    // named by the stored cell record or by the first filled cell; other types create a case row
    // or column. Returns false when insertion fails, and removes the new row or column again when
    // the copied cells do not match it.
    String  property = null;
    String  displayName = null;
    String  type = null;

    // If we have metaphor information, we always use that information.
    if (metaphor != null)
    {
      name = metaphor.getName ();
      property = metaphor.getProperty ();
      displayName = metaphor.getDisplayName ();
      type = metaphor.getType ();
    }

    // Otherwise, we have to fall back to the name of the cell group.
    if (name == null &&
        (cellGroupType == 1 ||
         cellGroupType == 3) )
    {
      // Extract the first filled cell in the group to extract the cell
      // group name.
      CellInstanceList list = transferable.getFirstFilledCell (index);
      if (list == null)
        return false;

      NdValuedInstance value = (NdValuedInstance) findChildByReference (
        list.getInstance (0), "CELL GROUP NAME");

      if (value == null)
        return false;

      NdPromProject project = getMetaphorInstance ().
        getProviderContext ().getTemplateManager ().getProject ();

      project.acquireLock ();

      try
      {
        name = value.getValue ();
      }
      catch (NdInstantiationRuntimeException e)
      {
        errorReporter.rethrowSourceError (e);
      }
      finally
      {
        project.releaseLock ();
      }
    }

    // Get the row, column and range type so we can delete later if
    // necessary.
    int  row = edge.getRow ();
    int  column = edge.getColumn ();
    int  rangeType = transferable.getCellRange ().getType ();

    // Now attempt to add a new group.
    try
    {
      if (rangeType == 0)
      {
        // First try adding the row group.

        if (cellGroupType == 1 ||
            cellGroupType == 3)
          addRowGroup (row, name, property, displayName, type);
        else
          insertRow (row);
      }
      else if (rangeType == 1)
      {
        // First try adding the column group.

        if (cellGroupType == 1 ||
            cellGroupType == 3)
          addColumnGroup (column, name, property, displayName, type);
        else
          insertColumn (column);
      }
    }
    catch (NdMetaphorModelException e)
    {
      // A refused insertion ends the paste for this line without deleting anything.
      return false;
    }

    // Now attempt to verify the signature of this axis with the range
    // we're working with.
    if (!verifyPasteRange (transferable, edge, index))
    {
      // Couldn't match signature -- return false.
      // Delete the range we just added.
      if (rangeType == 0)
        deleteRows (row, 1);
      else if (rangeType == 1)
        deleteColumns (column, 1);

      return false;
    }

    // Everything matched.
    return true;
  }



  //--------------------------------------------------------------------
  // Pastes all cells in the range indicated into the table.
  //--------------------------------------------------------------------
  private void pasteRangeCells (CellRangeTransferable transferable,
                                NdDecTableCellCoordinates  edge,
                                int index)
    throws NdMetaphorModelException
  {
    // Now we can paste cell instances in the range.

    int          type = transferable.getCellRange ().getType ();
    // Pastes one line. It first applies the line's rule id at the edge, then pastes each cell,
    // moving right for row ranges or down for column ranges.
    CellInstanceList [] lineInstancesList;
    lineInstancesList = transferable.getLineInstances (index);
    String [] ruleIds = transferable.getRuleIds ();

    // Compute the range of coordinates to paste the instances List into.
    NdDecTableCellCoordinates  coordinates;

    coordinates = new NdDecTableCellCoordinates (edge);

    // Get the number of cells to paste.
    int filledCellCount =
      type == 0 ?
        Math.min (lineInstancesList.length, getColumnCount ())
      :
        Math.min (lineInstancesList.length, getRowCount ());

    // Assign the rule ID to the insertion point before pasting the
    // instances.
    if (ruleIds != null)
      applyRuleIdAt (index, ruleIds [index], coordinates);
    else
      applyRuleIdAt (index, null, coordinates);

    for (int i = 0; i < filledCellCount; i++)
    {
      pasteInstances (lineInstancesList [i], coordinates);

      int row = coordinates.getRow ();
      int column = coordinates.getColumn ();

      if (type == 0)
        coordinates = new NdDecTableCellCoordinates (row, column + 1);
      else if (type == 1)
        coordinates = new NdDecTableCellCoordinates (row + 1, column);
    }
  }



  //--------------------------------------------------------------------
  // If there is a rule ID for this cell, this applies the rule to the
  // table.  Otherwise, this silently returns.
  //--------------------------------------------------------------------

  private void applyRuleIdAt (int index, String ruleId,
                              NdDecTableCellCoordinates   edge)
  {
    // Null or empty ids are skipped, and an invalid id is ignored, keeping the current name.
    if (ruleId == null ||
         0 >= ruleId.length ())
      return;

    // Attempt to change the rule ID; a failure is ignored.
    try
    {
      updateRuleId (edge, ruleId);
    }
    catch (NdMetaphorModelException e)
    {
    }
  }



  //--------------------------------------------------------------------
  // Pastes the contents of the transferable into the decision table.
  //--------------------------------------------------------------------
  private boolean pasteCellRange (CellRangeTransferable transferable,
                                  NdDecTableCellCoordinates edge)
      throws NdMetaphorModelException
  {
    // Determine the number of times we have to add cell groups.
    int     groupCount = transferable.getRowOrColumnCount ();

    // Works in two passes. The first inserts all rows or columns so the layout is final; the
    // second pastes the cells line by line from the original edge.
    NdDecTableCellRange  range = transferable.getCellRange ();

    int  row = edge.getRow ();
    int  column = edge.getColumn ();

    NdDecTableCellCoordinates newEdge = new NdDecTableCellCoordinates (row, column);

    // Now iterate over the request to add cell groups and
    // add the groups.
    for (int i = 0; i < groupCount; i++)
    {
      // The group we are adding is an "empty" group (no cells filled yet).
      if (!tryInsertCellGroup (transferable, newEdge, i))
        return false;

      int newRow = newEdge.getRow ();
      int newColumn = newEdge.getColumn ();

      if (range.getType () == 0)
        newEdge = new NdDecTableCellCoordinates (newRow + 1, newColumn);
      else
        newEdge = new NdDecTableCellCoordinates (newRow, newColumn + 1);
    }

    // Assign the cells in this range.
    newEdge = new NdDecTableCellCoordinates (row, column);
    for (int i = 0; i < groupCount; i++)
    {
      pasteRangeCells (transferable, newEdge, i);

      int newRow = newEdge.getRow ();
      int newColumn = newEdge.getColumn ();

      if (range.getType () == 0)
        newEdge = new NdDecTableCellCoordinates (newRow + 1, newColumn);
      else
        newEdge = new NdDecTableCellCoordinates (newRow, newColumn + 1);
    }

    // Successful situation.
    return true;
  }



  //--------------------------------------------------------------------
  // Pastes the instances in the transferable object at the given edge with
  // the given number of rows/columns.  Returns true if successful, false
  // otherwise.
  //--------------------------------------------------------------------
  public synchronized boolean pasteCellsFromTransferable (
    Transferable        anyTransferable,      // Contents to paste
    NdDecTableCellCoordinates edge,                 // Upper left coordinates
    int                 tableFlags)
      throws NdMetaphorModelException
{
  // Rechecks pasteability, then pastes either a row or column range by insertion or a single cell
  // in place.
  CellRangeTransferable transferable;

  transferable = getCellRangeTransferable (anyTransferable);
  if (transferable == null)
    return false;

  // Ensure we can paste there.
  if (!canPasteCellsFromTransferable (anyTransferable, edge, tableFlags))
    return false;

  // Based on the type of transferable we have, call the appropriate
  // paste handler routine.
  if (transferable.getCellRange ().getType () != 2)
  {
    if (pasteCellRange (transferable, edge))
      return true;
  }
  else
  {
    if (pasteInstances (transferable.getCellInstances () [0], edge))
      return true;
  }

  // Nothing was pasted.
  return false;
}



  //--------------------------------------------------------------------
  // Moves the rows or columns at the source index to the destination
  // index by cutting and pasting them.
  //--------------------------------------------------------------------
  private void moveCellsTo (
    int sourceRowColumn, int sourceRowColumnCount, int destinationRowColumn, int type)
      throws NdMetaphorModelException
  {
    // The source and destination must differ.
    NdBaseObject.advAssert (sourceRowColumn != destinationRowColumn);

    // If we are now beyond the destination, pull the destination back.
    if (sourceRowColumn + sourceRowColumnCount - 1 < destinationRowColumn)
      destinationRowColumn -= (sourceRowColumnCount - 1);

    // Moves rows (type 0) or columns by cutting the source range and pasting it at the
    // destination; the source and destination must differ. When the destination lies after the
    // source it is pulled back by count - 1, so source 2, count 3, destination 6 becomes 4.
    NdDecTableCellCoordinates sourceCoordinates = null;
    NdDecTableCellCoordinates destinationCoordinates = null;

    // Build coordinates for the source and the destination.
    int columns = sourceRowColumnCount;
    int rows = sourceRowColumnCount;
    if (type == 0)
    {
      sourceCoordinates = new NdDecTableCellCoordinates (sourceRowColumn, 0);
      destinationCoordinates = new NdDecTableCellCoordinates (destinationRowColumn, 0);

      type = 0;
      columns = getColumnCount ();
    }
    else
    {
      sourceCoordinates = new NdDecTableCellCoordinates (0, sourceRowColumn);
      destinationCoordinates = new NdDecTableCellCoordinates (0, destinationRowColumn);

      type = 1;
      rows = getRowCount ();
    }
    // The range spans the full width for rows or the full height for columns.
    NdDecTableCellRange entireSource =
      new NdDecTableCellRange(sourceCoordinates, columns, rows, type);

    Transferable transferable = cutCellsToTransferable (entireSource);
    pasteCellsFromTransferable (transferable, destinationCoordinates, entireSource.getType ());
  }



  //--------------------------------------------------------------------
  // Returns true if there are cells after the indicated range.  This
  // can be determined either in a cell group or beyond a cell group.
  //--------------------------------------------------------------------
  private boolean hasCellsAfterRange (
    int rowOrColumn, int rowOrColumnCount, int type)
  {
    // True when the position right after the range holds a removable group or a case row or
    // column.
    return canRemoveGroup (rowOrColumn + rowOrColumnCount, type) ||
        isBeyondGroup (rowOrColumn + rowOrColumnCount, type);
  }



  //--------------------------------------------------------------------
  // Shifts cells down contained within the given cell range.
  //--------------------------------------------------------------------
  private void shiftCellsDown (int rowOrColumn, int rowOrColumnCount,
                               int type)
      throws NdMetaphorModelException
  {
    // Assert that we're actually moving something.
    NdBaseObject.advAssert (rowOrColumnCount > 0);

    // In this case, we can move the row/column after the end of the
    // range to the start of the range and avoid moving the rest of the
    // range.  This only works, however, if the rows or columns after the
    // range actually belong to a cell group...
    if (hasCellsAfterRange (rowOrColumn, rowOrColumnCount, type))
      moveCellsTo (rowOrColumn + rowOrColumnCount, 1, rowOrColumn, type);
      // In this case, we have to move the range down.
    else
      moveCellsTo (
        rowOrColumn,
        rowOrColumnCount,
        rowOrColumn + rowOrColumnCount,
        type);
  }



  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range down by one row.
  //--------------------------------------------------------------------
  public void moveRowsDown (int rowStart, int rowCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (rowCount > 0);

    // shiftCellsDown moves the row just after the range to the range's start when that row holds a
    // group or cases, which shifts the range down by one. Otherwise it moves the whole range to
    // the position past its end. Rows 2 to 4 with row 5 present, for example, move row 5 to
    // position 2.
    shiftCellsDown (rowStart, rowCount, 0);
  }



  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range right by one column.
  //--------------------------------------------------------------------
  public void moveColumnsRight (int columnStart, int columnCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (columnCount > 0);

    // Same as moveRowsDown, along columns.
    shiftCellsDown (columnStart, columnCount, 1);
  }



  //--------------------------------------------------------------------
  // Returns true if there are cells before the indicated range.  This
  // can be determined either in a cell group or beyond a cell group.
  //--------------------------------------------------------------------
  private boolean hasCellsBeforeRange (int rowOrColumn, int type)
  {
    // Mirror of hasCellsAfterRange for the row or column just before the range. shiftCellsUp uses
    // it to move that preceding row or column to the end of the range, and otherwise moves the
    // range up by one.
    return canRemoveGroup (rowOrColumn - 1, type) ||
           isBeyondGroup (rowOrColumn - 1, type);
  }



  //--------------------------------------------------------------------
  // Shifts cells up contained within the given cell range.
  //--------------------------------------------------------------------
  private void shiftCellsUp (int rowOrColumn, int rowOrColumnCount,
                             int type)
      throws NdMetaphorModelException
  {
    // In this case, we can move the row/column before the start of the
    // range to the last row/column of the range and avoid moving the
    // rest of the range.  This only works, however, if the rows or
    // columns before the range actually belong to a cell group...
    if (hasCellsBeforeRange (rowOrColumn, type))
      moveCellsTo (rowOrColumn - 1, 1, rowOrColumn + rowOrColumnCount - 1, type);
      // In this case, we have to move the range up.
    else
      moveCellsTo (
        rowOrColumn,
        rowOrColumnCount,
        rowOrColumn - 1,
        type);
  }



  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range up by one row.
  //--------------------------------------------------------------------
  public void moveRowsUp (int rowStart, int rowCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (rowCount > 0);

    // Shift the cells up in the range indicated.
    shiftCellsUp (rowStart, rowCount, 0);
  }



  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range left by one column.
  //--------------------------------------------------------------------
  public void moveColumnsLeft (int columnStart, int columnCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (columnCount > 0);

    // Shift the cells left in the indicated range.
    shiftCellsUp (columnStart, columnCount, 1);
  }



  ////////////////////////////////////////////////////////////////////////////
  // Helper methods
  ////////////////////////////////////////////////////////////////////////////


  //--------------------------------------------------------------------
  // Records the cell coordinates and the creation time of each case
  // whose index was collected, then clears the collected indexes.
  //--------------------------------------------------------------------
  private void updateNewCaseCoordinates ()
      throws NdMetaphorModelException
  {
    // For each case recorded since the last refresh, finds a cell of that case in the action area
    // and stores its row and column on the case, then stamps the creation time. If a recorded case
    // has no row element, the update stops there and the recorded indexes are kept.
    NdInstantiationList casesList = getCasesList ();
    // One timestamp is shared by all cases updated in this pass.
    String timestamp = currentTimestamp ();
    int columnCount = getColumnCount ();
    int rowCount = getRowCount ();
    int layoutType = getTableLayoutType ();

    if (cellGroupIndexes != null)
    {
      NdPromProject project = getMetaphorInstance ().
        getProviderContext ().getTemplateManager ().getProject ();

      project.acquireLock ();

      try
      {
        for (int i = 0; i < cellGroupIndexes.size (); i++)
        {
          NdInstantiationElement caseEl = null;
          // The Integer is unboxed. An index past the end of the list leaves caseEl null.
          int caseIndex = (Integer) cellGroupIndexes.elementAt (i);

          if (casesList != null && caseIndex < casesList.getElementCount ())
            caseEl = casesList.getElement (caseIndex);

          // Give up if the case cannot hold cell coordinates.
          try
          {
            getInnovatorModelSupport ().findValuedInstance (caseEl, "__ND_DecTableCellRowVH");
          }
          catch (NdMetaphorModelException e)
          {
            return;
          }

          // Try the last cell first, then scan the whole table.
          boolean found = tryAssignCaseCoordinates (caseEl, rowCount - 1, columnCount - 1,
                                                    rowCount, columnCount, layoutType);

          // The last cell was tried first; the scan then runs row by row from the top left until a
          // cell of the case is found.
          for (int row = 0; row < rowCount && !found; row++)
          {
            for (int column = 0; column < columnCount; column++)
            {
              found = tryAssignCaseCoordinates (caseEl, row, column,
                                                rowCount, columnCount, layoutType);
              if (found)
                break;
            }
          }

          // The created-time element is created when absent and overwritten otherwise.
          getInnovatorModelSupport ().getOrCreateElement (caseEl, "__ND_DecTableCellCreatedVH");
          getInnovatorModelSupport ().setInstanceValue (caseEl, "__ND_DecTableCellCreatedVH", timestamp);
        }
      }
      finally
      {
        project.releaseLock ();
      }

      // Cleared only after a full pass.
      cellGroupIndexes.removeAllElements ();
    }
  }



  //--------------------------------------------------------------------
  // Stores the given coordinates on the case if the cell at those
  // coordinates belongs to it.  Returns true if the coordinates were
  // stored.
  //--------------------------------------------------------------------
  private boolean tryAssignCaseCoordinates (NdInstantiationElement caseEl,
                                            int row, int column,
                                            int rowCount, int columnCount,
                                            int layoutType)
  {
    // Only an action cell (depth 1) with a rule counts. When that rule's case is the given case,
    // the row and column are stored, creating their elements when needed.
    boolean assigned = false;

    CellInfo info = buildCellInfo (row, column, 0);

    int ruleIndex = info.ruleIndex;
    NdDecisionMetaphorCellGroupDescriptor cellGroup = info.cellGroup;

    if (ruleIndex != -1 && cellGroup != null && cellGroup.getDepth () == 1)
    {
      NdInstantiationElement ruleCase = getCaseElement (ruleIndex);

      if (ruleCase != null && ruleCase.equals (caseEl))
      {
        getInnovatorModelSupport ().getOrCreateElement (ruleCase, "__ND_DecTableCellRowVH");
        getInnovatorModelSupport ().getOrCreateElement (ruleCase, "__ND_DecTableCellColumnVH");

        setCellCoordinates (caseEl, row, column);

        assigned = true;
      }
    }

    return assigned;
  }



  //--------------------------------------------------------------------
  // Stores the coordinates of every cell on the case it belongs to.
  //--------------------------------------------------------------------
  private void refreshAllCellCoordinates ()
  {
    // Skipped when there are no cases or the first case has no row element. Otherwise every
    // coordinate of the table is mapped, and each cell with a rule writes its row and column to
    // that rule's case, so the last cell visited for a case wins.
    try
    {
      NdInstantiationElement firstCase = getCaseElement (0);
      if (firstCase == null)
        return;

      getInnovatorModelSupport ().findValuedInstance (firstCase, "__ND_DecTableCellRowVH");
    }
    catch (NdMetaphorModelException e)
    {
      return;
    }

    NdDecTableCellCoordinates [] allCoordinates =
      new NdDecTableCellRange (new NdDecTableCellCoordinates (0, 0),
                               getColumnCount (), getRowCount (), 2).getAllCoordinates ();

    for (int i = 0; i < allCoordinates.length; i++)
    {
      NdDecTableCellCoordinates coordinates = allCoordinates [i];
      // locateCell validates each coordinate. Labels have rule index -1 and are skipped.
      int ruleIndex = locateCell (coordinates).ruleIndex;

      if (ruleIndex != -1)
        setCellCoordinates (getCaseElement (ruleIndex),
                            coordinates.getRow (), coordinates.getColumn ());
    }
  }



  //--------------------------------------------------------------------
  // Stores the row and column on the given case element.
  //--------------------------------------------------------------------
  private void setCellCoordinates (NdInstantiationElement caseEl, int row, int column)
      throws NdMetaphorModelException
  {
    // Writes both values as decimal text under the project lock.
    NdPromProject project = getMetaphorInstance ().
      getProviderContext ().getTemplateManager ().getProject ();

    project.acquireLock ();

    try
    {
      getInnovatorModelSupport ().setInstanceValue (caseEl, "__ND_DecTableCellRowVH", String.valueOf (row));
      getInnovatorModelSupport ().setInstanceValue (caseEl, "__ND_DecTableCellColumnVH", String.valueOf (column));
    }
    finally
    {
      project.releaseLock ();
    }
  }



  //--------------------------------------------------------------------
  // Returns the current system time as a human-readable string.
  //--------------------------------------------------------------------
  private String currentTimestamp ()
  {
    Date date = new Date();

    // Formats with the default locale, a medium date and a short time, so the stored text depends
    // on where the code runs.
    return DateFormat.getDateTimeInstance (
      DateFormat.MEDIUM, DateFormat.SHORT).format (date);
  }



  //--------------------------------------------------------------------
  // Returns the name of the rule at the given coordinates.
  //--------------------------------------------------------------------
  public String getRuleName (NdDecTableCellCoordinates coordinates)
  {
    // Labels have no rule.
    CellInfo cellInfo = buildCellInfo (coordinates.getRow (), coordinates.getColumn (), 0);

    // buildCellInfo, with action index 0, tells whether the cell is a label, which has no rule.
    if (cellInfo.isLabel)
      return null;

    // Look up the rule information.
    NdMetaphorRuleInformation ruleInfo = getRuleInformation (coordinates);
    if (ruleInfo == null)
      return null;

    return ruleInfo.getRuleId ();
  }



  //--------------------------------------------------------------------
  // Returns the table coordinates (if any) at which the given rule resides.
  // If the rule cannot be found, null is returned.
  //--------------------------------------------------------------------
  public NdDecTableCellCoordinates getCoordinates (String ruleName)
  {
    // Searches the cases in order by rule name. The first match returns the row and column stored
    // on that case, parsed as integers; null when no case has the name.
    NdPromProject project = getMetaphorInstance ().
      getProviderContext ().getTemplateManager ().getProject ();

    project.acquireLock ();

    try
    {
      int caseCount = getCaseCount();

      for (int i = 0; i < caseCount; i++)
      {
        NdInstantiationElement caseEl = getCaseElement (i);
        NdInstantiationElement ruleNameInstance = caseEl.lookup ("__ND_MetaphorRuleNameVH");

        if (ruleNameInstance != null)
        {
          String ruleNameValue = ((NdValuedInstance) ruleNameInstance).getValue ();
          if (ruleName.equals (ruleNameValue))
          {
            // Found it.  Retrieve row and column.
            NdInstantiationElement rowInstance = caseEl.lookup ("__ND_DecTableCellRowVH");
            NdInstantiationElement colInstance = caseEl.lookup ("__ND_DecTableCellColumnVH");

            String rowValue = ((NdValuedInstance) rowInstance).getValue ();
            String colValue = ((NdValuedInstance) colInstance).getValue ();

            return new NdDecTableCellCoordinates (Integer.parseInt (rowValue),
                                                  Integer.parseInt (colValue));
          }
        }
      }

      return null;
    }
    finally
    {
      project.releaseLock ();
    }
  }



  //--------------------------------------------------------------------
  // Returns cell coordinates for the indicated instantiation element, if
  // possible.  A case element maps to the position of its case; an
  // element below a cell maps to the cell that owns its enclosing
  // binding selection.
  //
  // If the element cannot be found, null is returned.
  //--------------------------------------------------------------------
  public NdDecTableCellCoordinates getCoordinatesForInstantiationElement (
    NdInstantiationElement element)
    throws NdMetaphorModelException
  {
    // Elements outside the "cases" subtree give null.
    boolean foundCases = false;
    for (NdInstantiationElement parent = element; parent != null;
                                parent = parent.getParent ())
    {
      NdReference reference = parent.getTemplateElementReference ();
      if (reference != null &&
          reference.toString ().equals ("cases"))
      {
        foundCases = true;
        break;
      }
    }

    if (!foundCases)
      return null;

    try
    {
      // A case maps to its rule's row in column layout (index+1, -99) and its rule's column in row
      // layout (-99, index+1). In a cross table it maps to its cell in the action area: with 1
      // column group, 2 row groups and 4 columns, case 4 gives (1+2+1, 1+1) = (4, 2).
      if (element.getParent () != null &&
          element.getParent ().getTemplateElementReference ().equals ("cases"))
      {
        NdInstantiationElement caseElement = element;
        NdInstantiationList casesList = (NdInstantiationList) element.getParent ();

        int index = casesList.indexOf (caseElement);
        if (isColumnLayout ())
          return new NdDecTableCellCoordinates (index + 1, -99);
        else if (isRowLayout ())
          return new NdDecTableCellCoordinates (-99, index + 1);
        else
        {
          int columnGroupsSize = columnGroups.size ();
          int rowGroupsSize = rowGroups.size ();

          int actionCells = (getColumnCount () - columnGroupsSize);

          int rowIndex = index / actionCells;
          int columnIndex = index % actionCells;

          return new NdDecTableCellCoordinates (
            rowIndex + rowGroupsSize + 1,
            columnIndex + columnGroupsSize);
        }
      }

      // Figure out which cell to use to display this element.  Typically,
      // this is the cell element itself.  Otherwise, the cell owning the
      // enclosing binding selection is used.
      NdInstantiationElement cellEl = null;

      // Anything other than a structured element directly inside a condition or action cell list
      // is traced up to the nearest enclosing "binding" selection, whose parent is the cell.
      NdInstantiationElement parent = element.getParent ();
      if (element.isValued () || element.isList () || parent == null ||
         !parent.isList () ||
         ( !parent.getParameterIdeName ().equals ("action cells") &&
           !parent.getParameterIdeName ().equals ("condition cells") ) )
      {
        // Do a look up for the control cell.
        parent = element.getParent ();
        while (parent != null)
        {
          if (parent.isList () && ((NdInstantiationList) parent).isSelection () &&
              parent.getParameterIdeName ().equals ("binding"))
          {
            // Get the cell instance.
            cellEl = parent.getParent ();

            break;
          }

          parent = parent.getParent ();
        }

        // Abort if no parent found.
        if (cellEl == null)
          return null;
      }
      else
        cellEl = element;                                       // This cell

      // Cross tables are searched cell by cell, comparing the cell instance by identity.
      if (isCrossLayout ())
      {
        for (int i = 0; i < getColumnCount (); i++)
        {
          for (int j = 0; j < getRowCount (); j++)
          {
            NdDecTableCellCoordinates coordinates =
              new NdDecTableCellCoordinates (j, i);
            CellInfo cellInfo = locateCell (coordinates);
            if (cellInfo.isLabel)
              continue;

            // Non-label.
            if (cellInfo.cellGroup != null)
            {
              NdInstantiationElement group =
                getCellInstance (cellInfo.ruleIndex,
                                 cellInfo.cellGroup.getDepth(),
                                 cellInfo.cellIndex);

              if (group == cellEl)
                return coordinates;
            }
          }
        }

        // Not found
        return null;
      }
      else
      {
        // Other layouts derive the position from list indexes: the rule's place among the cases
        // and the cell's place in its list, with action cells shifted past the condition groups.
        NdInstantiationList cellList = (NdInstantiationList) cellEl.getParent ();
        int indexInCellList = cellList.indexOf (cellEl);

        boolean inActionCellGroup =
          cellList.getTemplateElementReference ().equals ("action cells");

        NdInstantiationElement rule = cellList.getParent ();
        int indexInRules = ((NdInstantiationList) rule.getParent ()).indexOf (rule);

        // Compute the dec table cell coordinates from this information.
        int rowGroupCount = rowGroups.size ();
        int columnGroupCount = columnGroups.size ();
        int row = -1;
        int column = -1;

        if (isColumnLayout ())
        {
          row = indexInRules + 1;
          column = indexInCellList;

          if (inActionCellGroup)
            column += columnGroupCount;
        }
        else if (isRowLayout ())
        {
          column = indexInRules + 1;
          row = indexInCellList;

          if (inActionCellGroup)
            row += rowGroupCount;
        }

        // Check for invalid coordinates.
        if (row <= -1 || column <= -1)
          return null;

        return new NdDecTableCellCoordinates (row, column);
      }
    }
    catch (NdTemplateException e)
    {
      errorReporter.throwElementNotSupported (element);

      return null;
    }
  }



  //--------------------------------------------------------------------
  // Sets the diff query results for this data store and extracts all
  // cell change types.
  //--------------------------------------------------------------------
  public void setDiffQueryResultsTargetInfo (
    NdPromDiffQueryResultsTargetInfo dqrtInfo)
  {
    // Replaces all earlier diff markings with those of the new result.
    super.setDiffQueryResultsTargetInfo (dqrtInfo);

    diffCoordinates.removeAllElements ();
    diffTypes.removeAllElements ();

    ruleCache.clear ();

    // Extract differences for this element.
    NdPromDiffQueryDifference difference = NdPromDiffQueryUtil
        .findCorrespondingDifferenceObject (dqrtInfo.getDifference (),
            getMetaphorInstance (), dqrtInfo.getTargetSide ());

    // When no difference corresponds to this instance, the whole difference is walked instead.
    if (difference == null)
      difference = dqrtInfo.getDifference ();

    collectDifferenceCoordinates (difference, diffCoordinates, diffTypes, dqrtInfo
      .getTargetSide ());
  }



  //--------------------------------------------------------------------
  // Collects all differences for the rule, cell or instances represented
  // by the given difference.  The coordinate of each affected component
  // is added to the diffCoordinates vector and the type of the change is
  // added to the diffTypes vector.
  //--------------------------------------------------------------------
  private void collectDifferenceCoordinates (
    NdPromDiffQueryDifference  difference,
    Vector                   diffCoordinates,
    Vector                   diffTypes,
    String                   targetSide)
  {
    // Figure out if this change took place to an instance.
    Object changedObject = NdPromDiffQueryUtil.getTargetElementFromDifference (
      difference, targetSide);

    // If so, get the coordinates for it and record its target type.
    if (changedObject instanceof NdInstantiationElement)
    {
      // A change on a cell is recorded with its coordinates. An unplaced valued change to a rule
      // name goes to ruleCache, keyed by the rule name; any other goes to diffType, where the last
      // one wins.
      NdInstantiationElement instance = (NdInstantiationElement) changedObject;
      NdDecTableCellCoordinates coordinates =
        getCoordinatesForInstantiationElement (instance);

      if (coordinates != null)
      {
        diffCoordinates.addElement (coordinates);
        diffTypes.addElement (new Integer (difference.getDifferenceType ()));
      }
      else if (instance instanceof NdValuedInstance)
      {
        // A change to a rule name is recorded by the rule name.
        if (difference.getName ().indexOf ("__ND_MetaphorRuleNameVH") != -1)
          ruleCache.put (((NdValuedInstance) instance).getValue (), new Integer (difference.getDifferenceType ()));
        else
         diffType = difference.getDifferenceType ();
      }
    }

    // Next, recurse through composite changes.
    if (difference instanceof NdPromDiffQueryStructuredDifference)
    {
      // Nested differences are walked depth first into the same vectors.
      NdPromDiffQueryDifference  [] differences =
        ((NdPromDiffQueryStructuredDifference) difference).getDifferences ();

      if (differences!= null)
      {
        for (int i = 0; i < differences.length; i++)
        {
          collectDifferenceCoordinates (
            differences [i],
            diffCoordinates,
            diffTypes,
            targetSide);
        }
      }
    }
  }


    /**
     * Returns null for empty cells, for unresolvable display sections and for a negative idx.
     * Template and repository failures are reported.
     */
    public String[][] getFilterParamsForLinkedMetaphor(NdDecTableCellCoordinates coords, int idx) {
        NdInstantiationElement e = getCellInstantiationElement(coords);
        if (e != null) {
            try {
                NdContentSection section = NdDisplayIntrospectorImpl.getResolvedDisplaySection(e);
                if (section != null && idx > -1) {
                    return getFilterParamsForLinkedMetaphor(section, idx);
                }
            } catch (NdTemplateException e1) {
            	errorReporter.throwDecisionTableFailure(e1.getMessage());
            } catch (NdRomException e2) {
            	errorReporter.throwDecisionTableFailure(e2.getMessage());
            }
        }
        return null;
    }


    /**
     * Returns an empty array, never null, when the cell has no bound instance.
     */
    public NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(NdDecTableCellCoordinates coords) {
        NdInstantiationElement e = getCellInstantiationElement(coords);

        if (e == null) {
            // No element for these coordinates: return an empty object ...
            return new NdMetaphorInstanceLinkInfo[0];
        }

        // Else find all instantiation paths ...
        Vector paths = new Vector();
        try {
            populatePathBindingsForElement(e, 0, paths);
        } catch (NdTemplateException e1) {
        	errorReporter.throwDecisionTableFailure(e1.getMessage());
        } catch (NdRomException e2) {
        	errorReporter.throwDecisionTableFailure(e2.getMessage());
        } catch (NdInstantiationRuntimeException e3) {
        	errorReporter.throwDecisionTableFailure(e3.getMessage());
        }
        
        NdMetaphorInstanceLinkInfo[] linkInfo = new NdMetaphorInstanceLinkInfo[paths.size()];
        paths.copyInto(linkInfo);

        return linkInfo;
    }


    //
    // Constraint Validation methods
    //

    private void assertValueUnique(NdDecTableCellCoordinates coords, int placeholderIdx, int valueIdx, String valueStr) throws NdInstantiationRuntimeException {
        // 1. Verify that the cell is editable
        if (!isCellEditable(coords))
        	errorReporter.throwInvalidCellCoordinates(coords);

        // 2. Verify that the instantiation element is a value list
        if (!isCellValueListForPlaceholderIndex(coords, placeholderIdx))
        	errorReporter.throwElementNotSupported(getInstantiationElementForPlaceholderIndex(coords, placeholderIdx));

        // 3. Get placeholder element and make sure that it is a selection
        NdInstantiationElement ele = getInstantiationElementForPlaceholderIndex(coords, placeholderIdx);
        if (ele == null)
        	errorReporter.throwInvalidPlaceholderIndex(placeholderIdx);

        if (!((NdInstantiationList) ele).isSelection()) {
            errorReporter.throwElementNotSupported(ele);
        }


        // 4. Verify the value is actually unique
        String[] currValues = getCurrentCellValuesForPlaceholderIndex(coords, placeholderIdx);
        for (int i = 0, j = currValues.length; i < j; i++) {
            if (i == valueIdx) continue;
            if (currValues[i].equals(valueStr)) {
                throw new NdInstantiationRuntimeException(
                        NdStrings.formatWithOneArg("UniquenessConstraintViolation", new Integer(valueIdx + 1)),
                        ele);

            }
        }
    }


    private void assertValuesUnique(NdDecTableCellCoordinates coords, int placeholderIdx, String[] valueStr) throws NdInstantiationRuntimeException {
        // 1. Verify that the cell is editable
        if (!isCellEditable(coords))
            errorReporter.throwInvalidCellCoordinates(coords);

        // 2. Verify that the instantiation element is a value list
        if (!isCellValueListForPlaceholderIndex(coords, placeholderIdx))
            errorReporter.throwElementNotSupported(getInstantiationElementForPlaceholderIndex(coords, placeholderIdx));

        // 3. Get placeholder element and make sure that it is a selection
        NdInstantiationElement ele = getInstantiationElementForPlaceholderIndex(coords, placeholderIdx);
        if (ele == null)
            errorReporter.throwInvalidPlaceholderIndex(placeholderIdx);

        if (!((NdInstantiationList) ele).isSelection()) {
            errorReporter.throwElementNotSupported(ele);
        }

        // 4. Verify that each of the values passed in is actually unique
        for (int i = 0; i < valueStr.length; i++) {
            for (int j = 0; j < valueStr.length; j++) {
                if (i != j && valueStr[i].equals(valueStr[j])) {
                    throw new NdInstantiationRuntimeException(
                            NdStrings.formatWithOneArg("UniquenessConstraintViolation", new Integer(j + 1)),
                            ele);
                }
            }
        }
    }


    public NdCustomTableFilterInfo getCustomTableFilterInstanceInSession() {
        throw new NdMetaphorModelException("Not Implemented");
    }


    public String setCustomTableFilterInstanceInSession(String filterId) {
        throw new NdMetaphorModelException("Not Implemented");
    }


    public String getDecTableNameDiffType() {
        return String.valueOf(diffType);
    }


    private void refreshOrDefer() {
        if (editing) {
            isSaving = true;
        } else {
            refreshState();
        }
    }


    public void startEditing() {
        editing = true;
    }


    /**
     * Clears the editing flag and, if a refresh was deferred while editing, refreshes the
     * state and the cell group values now.
     */
    public void stopEditing() {
        editing = false;
        if (isSaving) {
            refreshState();
            refreshCellGroupValues();
            isSaving = false;
        }
    }


    private static boolean hasMatchingGroup(NdDecisionMetaphorCellGroupDescriptor[] rowGroups, int dimension) {
        if (rowGroups != null) {
            for (int i = 0, j = rowGroups.length; i < j; i++) {
                if ((dimension == -1 || rowGroups[i].getDepth() == dimension) && rowGroups[i].hasCondition()) {
                    return true;
                }
            }
        }
        return false;
    }


    static void addGroup(Vector groups, NdDecisionMetaphorCellGroupDescriptor group) {
        insertGroup(groups, group, -1);
    }


    static void insertGroup(Vector groups, NdDecisionMetaphorCellGroupDescriptor group, int position) {
        if (group == null) return;

        if (position > -1) {
            // insert
            groups.insertElementAt(group, position);
        } else {
            // append
            groups.addElement(group);
        }
    }


    private static NdDecisionMetaphorCellGroupDescriptor findFirstOpenGroup(NdDecisionMetaphorCellGroupDescriptor[] groups) {
        if (groups != null && groups.length > 0)
            for (int i = 0; i < groups.length; i++)
                if (!groups[i].hasCondition())
                    return groups[i];
        return null;
    }


    static String cellPath(int c, int a, int i) {
        final String casePath = caseCellsLabel(c, a);
        StringBuffer path = new StringBuffer(casePath);
        path.append('[');
        path.append(i);
        path.append(']');
        return path.toString();
    }


    static String caseCellsLabel(int c, int a) {
        final String cellsGroupName = a == 0 ? "condition cells" : "action cells";
        StringBuffer path = new StringBuffer(caseLabel(c));
        path.append('.');
        path.append(cellsGroupName);
        return path.toString();
    }


    private static String caseLabel(int c) {
        StringBuffer path = new StringBuffer("cases");
        path.append('[');
        path.append(c);
        path.append(']');
        return path.toString();
    }


    private String inferCellGroupType(NdDecisionMetaphorCellGroupDescriptor group) {
        final Vector bindingNames = new Vector();
        final NdDecisionMetaphorBindingDescriptor[] bindings = group.getBindings().getBindings();
        for (int i = 0; i < bindings.length; i++) {
            bindingNames.addElement(bindings[i].getValue().substring(bindings[i].getValue().indexOf(".") + 1));
        }

        String type = null;
        for (int i = 0; i < bindingNames.size(); i++) {
            String value = (String) bindingTypes.get(bindingNames.elementAt(i));
            if (value != null && !value.equals("NA")) {
                if (type == null) {
                    type = value;
                } else {
                    if (!type.equals(value)) {
                        //mixed types should default to string
                        return "string";
                    }
                }
            }
        }
        return type;
    }


    private void checkColumnInsert(boolean forCondition,
                                   int columnIndex,
                                   String groupName,
                                   String type,
                                   NdDecisionMetaphorCellGroupDescriptor group) {
        if (isRowLayout()) {
            errorReporter.throwCannotInsertCellGroup();
        } else if (!isColumnLayout() && !isCrossLayout()) {
        	errorReporter.throwInvalidLayout();
        } else if (columnIndex > getColumnCount()) {
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, columnIndex));
        }
        if (group == null || group.getSpan() == 0) {
        	errorReporter.throwCouldNotFindCellGroup(groupName);
        }
        if (forCondition && !group.hasCondition()) {
        	errorReporter.throwInvalidCellGroupForProperty(groupName, type);
        }
        final boolean isCondition = group.getDepth() == 0;


        final int conditionCount = columnGroups.size();
        if (isCondition) {
            if (columnIndex > conditionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, columnIndex));
            }
        } else {
            final int actionCount = actionGroups.size();
            // out of range?
            if (columnIndex < conditionCount || columnIndex > conditionCount + actionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, columnIndex));
            }
        }
        if (isCrossLayout() && !isCondition) {
            errorReporter.throwCannotInsertCellGroup();
        }
    }


    Vector getActionGroups() {
        return actionGroups;
    }


    void setActionGroups(Vector actionGroups) {
        this.actionGroups = actionGroups;
    }


    Vector getConditionGroups() {
        return columnGroups;
    }


    void setConditionGroups(Vector columnGroups) {
        this.columnGroups = columnGroups;
    }


    Vector getCaseGroups() {
        return rowGroups;
    }


    void setCaseGroups(Vector rowGroups) {
        this.rowGroups = rowGroups;
    }


    private void checkRowInsert(boolean forCondition,
                                int rowIndex,
                                String groupName,
                                String type,
                                NdDecisionMetaphorCellGroupDescriptor group) {

        if (isColumnLayout()) {
            errorReporter.throwCannotInsertCellGroup();
        } else if (!isRowLayout() && !isCrossLayout()) {
            errorReporter.throwInvalidLayout();
        } else if (rowIndex > getRowCount()) {
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, rowIndex));
        }
        if (group == null || group.getSpan() == 1) {
        	errorReporter.throwCouldNotFindCellGroup(groupName);
        }
        if (forCondition && !group.hasCondition()) {
        	errorReporter.throwInvalidCellGroupForProperty(groupName, type);
        }
        final boolean isCondition = group.getDepth() == 0;

        final int conditionCount = rowGroups.size();
        if (isCondition) {
            if (rowIndex > conditionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowIndex, 0));
            }
        } else {
            final int actionCount = actionGroups.size();
            // out of range?
            if (rowIndex < conditionCount || rowIndex > conditionCount + actionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, rowIndex));
            }
        }
        if (isCrossLayout() && !isCondition) {
            errorReporter.throwCannotInsertCellGroup();
        }
    }


	public NdMetaphorInstanceModel getInstanceModel() {
		return this;
	}

    
    
	private static class CellGroupSpec {
		String groupName;
		String srl;
		DecTableElementNode caseInfo;
		DecTableNode node; // updated when we decide what node to use.
		CellGroupSpec(String groupName,String srl,DecTableElementNode caseInfo) {
			this.groupName = groupName;
			this.srl = srl;
			this.caseInfo = caseInfo;
		}
	}

	
	private static int traceCount = 0;

	private static boolean tracing = false;
 
	
	private int addPathNodes(int nodeCount,DecTableNode rootNode, String ruleName,
             CellGroupSpec[] specs, String actionText) {

    	int specCount = 0;
    	DecTableNode parentNode = rootNode;

    	if(tracing) {
    		System.out.print(traceCount++ + "|"+" ");
    	}
    	while(specCount < specs.length) {
			boolean foundMatch = false;
			DecTableNode childNode = null;
			int childCount = parentNode.getSuccessorCount();
			int childNum = 0;
			while(childNum < childCount) {
				childNode = (DecTableNode)parentNode.getSuccessor(childNum);
				if(childNode.getConditionText().equals(specs[specCount].srl) && !childNode.isAction()) {
					foundMatch = true;
					break;
				} 
				childNum++;
			}	
			if(foundMatch) {
				// childNode can be reused  and child stays the same
				childNode.addElement(specs[specCount].caseInfo);
				parentNode = childNode;
				specs[specCount].node = childNode;
				if(tracing) {
					System.out.print(" mc ");
				}
			} else {
				ArrayList elements;
				// Need to add a node . Either action, or a condition node
				elements = new ArrayList();
				elements.add(specs[specCount].caseInfo);
				DecTableNode newNode;
				if(specCount == specs.length-1) {
					nodeCount++;
					newNode = new DecTableNode(nodeCount,ruleName,specs[specCount].groupName,
							  specs[specCount].srl,actionText,elements);
					if(tracing) {
						System.out.print(" aa ");
					}
				} else {
					nodeCount++;
					newNode = new DecTableNode(nodeCount,ruleName,specs[specCount].groupName,
					  specs[specCount].srl,"",elements);
					if(tracing) {
						System.out.print(" ac ");
					}
				}
				parentNode.addSuccessor(newNode);
				newNode.addPredecessor(parentNode);
			    parentNode = newNode;
			    specs[specCount].node = newNode;
			}
			if(specCount == specs.length-1) {
				// update the branches to this node
	    		DecTableNode[] branches = new DecTableNode[specs.length];
	    		for(int i=0;i<specs.length;i++) {
	    			branches[i] = specs[i].node;
	    		}
	    		specs[specCount].node.putBranches(ruleName,branches);
				
			}
	    	specCount++;
    	}
    	if(tracing) {
    		System.out.println();
    	}
        return nodeCount;

    }

	
	public DagView getDAG(TemplateRenderer engine) throws TemplateRenderException {
		// access case group. for each case, create  a dt element node.
		NdInstantiationList casesList = getCasesListOrNull();
		// The root node of the graph is created first.
		DecTableNode rootNode = new DecTableNode(0);
		int nodeCount = 1;
		CellGroupSpec[] path = null;
		if(tracing) traceCount = 0;
		
		for(int i=0, n=casesList.getElementCount(); i < n; i++) {
			NdInstantiationElement caseElement = casesList.getElement(i);
			// Create case node
			DecTableElementNode caseNode = new DecTableElementNode(caseElement,super.getInnovatorModelSupport());
			NdInstantiationList conditionCell = (NdInstantiationList)findChildByReference(caseElement, "condition cells");
			NdInstantiationList actionCell = (NdInstantiationList)findChildByReference(caseElement, "action cells");
			NdValuedInstance ruleNameValue = (NdValuedInstance)casesList.getElement(i).lookup("__ND_MetaphorRuleNameVH");
			String ruleName;
			if (ruleNameValue != null) {
			     ruleName = ruleNameValue.getValue();
			} else {
			     ruleName = makeInternalRuleName(i); // use generated item
			}
			// Build up a temp array of nodes. We don't know what is a match till we are done	
			path = new CellGroupSpec[conditionCell.getElementCount()];
			for(int j=0,k=conditionCell.getElementCount(); j < k; j++) {
		        NdStructuredInstance ndg = (NdStructuredInstance) conditionCell.getElement(j);
		        NdValuedInstance cellNameRef = (NdValuedInstance) ndg.safeLookup("CELL GROUP NAME");
		        StringBuffer temp = new StringBuffer();
		        try {
					temp.append(engine.generateElements(
					          ndg.resolveContentSection("srl",false,true,null).getElements()));
					path[j] = new CellGroupSpec(cellNameRef.getValue(),temp.toString(),caseNode);
				} catch (NdTemplateResolveException e) {
					throw new TemplateRenderException(e);
				} catch (NdTemplateException e) {
					throw new TemplateRenderException(e);
				}
			}
			// action text by action cells
			StringBuffer  sb = new StringBuffer();
			for(int j=0,k=actionCell.getElementCount(); j < k; j++) {
		        NdStructuredInstance ndg = (NdStructuredInstance) actionCell.getElement(j);
				try {
					if(ndg != null) {
						sb.append(engine.generateElements(
						          ndg.resolveContentSection("srl",false, true, null).getElements()));
						sb.append('\n');
					}
				} catch (NdTemplateResolveException e) {
					throw new TemplateRenderException(e);
				} catch (NdTemplateException e) {
					throw new TemplateRenderException(e);
				}
			}
			nodeCount = addPathNodes(nodeCount,rootNode,ruleName,path,sb.toString());	
		}
		if(tracing) {
			System.out.println(nodeCount + " nodes generated from " + casesList.getElementCount() + " cases");
		}
		dag = new DecTableGraph(this,rootNode,path == null?0:path.length);
		return dag;
	}



	public NdDAGNode findNode(NdInstantiationElement node) throws GraphModelException {
		return null;
	}


	private NdDecisionMetaphorDescriptor getDescriptor(){
		return this.getMetaphorDescriptor();		
	}

	
	/**
	 * @param options
	 * @return a string for the appropriate execution mode
	 */
	public String getEffectiveExecutionMode(NdExecutionModeOptions options){
		NdDecisionMetaphorDescriptor descriptor = getDescriptor();
		String mode = descriptor.getIcon();
		if (usesCobolCodeGen()) {
			mode = null;
		} else if(mode == null  || mode.length() < 1) {
			// If not set, use the mode in rule set and/or or option
			mode = NdRuleSet.getDefaultExecutionMode();
			if(mode == null) {  // not set for ruleset
				if(options.getUseCompiledExecutionModeByDefault()) {
					mode = NdRuleSet.EXECUTION_MODE_COMPILED;
				} else {
					mode = options.getDecisionTableDefaultExecutionMode();
				}		
			}
		}
		return mode;
	}

	
	private boolean usesCobolCodeGen() {
		try {
		return "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCobolCodeGeneratorFactory"
		.equals(((NdPromRulesProject)getMetaphorInstance().getTemplate().getManager().getProject()).getProjectAttributes().getCodeGenFactoryClass());
		} catch (Exception e) {
			// Any failure counts as no COBOL code generation
			return false;
		}
	}


	public NdPromSrlParameterContent[] getFormalParameterDeclarations(TemplateRenderer engine) throws TemplateRenderException {
	   return super.getFormalParameters();
	}


	public NdPromSrlVariableContent[] getLocalVariableDeclarations(TemplateRenderer engine) throws TemplateRenderException {
	   return super.getLocalVariables();
	}


	public NdPromSrlNamedObjectContent[] getLocalObjectDeclarations(TemplateRenderer engine) throws TemplateRenderException {
	   return super.getLocalObjects();
	}

	
	public NdContentContainer[] getUserDefinedPatterns(TemplateRenderer engine) throws TemplateRenderException {
        return super.getUserDefinedPatterns();
	 }


	 public NdContentContainer[] getUserDefinedRules(TemplateRenderer engine) throws TemplateRenderException {
        return super.getUserDefinedRules();
	 }

	 
	 public String getReturnTypeName() {
	 	return this.getMetaphorDescriptor().getTooltip();
	 }


	public NdDAGNode getRootNode() {
		return dag.getConnectedRootNode();
	}


	public int getNodeSuccessorsCount(NdDAGNode fromNode) {
		return ((DecTableNode)fromNode).getSuccessorCount() ;
	}

	
	public int getNodePredecessorsCount(NdDAGNode fromNode) {
		return ((DecTableNode)fromNode).getPredecessorCount() ;
	}


	public NdDAGNode getNodeSuccessor(NdDAGNode fromNode, int index) {
	   return ((DecTableNode)fromNode).getSuccessor(index);
	}

	
	public NdDAGNode getNodePredecessor(NdDAGNode fromNode, int index) {
	   return ((DecTableNode)fromNode).getPredecessor(index);
	}


	public List getNodeSuccessors(NdDAGNode fromNode) {
		return ((DecTableNode)fromNode).getSuccessors();
	}


	public String getNodeConditionLabel(NdDAGNode node) {
		return ((DecTableNode)node).getConditionLabel();
	}


	public String getNodeConditionSrl(TemplateRenderer engine,NdDAGNode node) throws TemplateRenderException {
		return ((DecTableNode)node).getConditionText();
	}

	
    public TextWriter genNodeActionSrl(MetaphorGraph graph,NdContentContainer renderContext, NdDAGNode node) throws TemplateRenderException {
    	// Actions will have been generated when we built the DAG 
    	return ((DecTableNode)node).executeTemplate(graph.getContext(), renderContext);
    }
}
