package com.quarilix.template.metaphor.dectable;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TypedTemplateReference;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.metaphor.MetaphorEntityPickerPropertyNodes;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorNoActionInDoubleAxisException;
import com.quarilix.template.metaphor.NdMetaphorNoConditionsOrActionsException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel {
  private boolean hasTableName;
  private int caseIndex;
  private boolean frozen;

  private Vector rowGroups;
  private Vector columnGroups;
  private Vector actionGroups;

  private NdDecisionMetaphorCellGroupDescriptor[] leftConditionDescriptors;
  private NdDecisionMetaphorCellGroupDescriptor[] colConditionDescriptors;
  private NdDecisionMetaphorCellGroupDescriptor[] actionDescriptors;

  static class CellInfo {
    public NdDecisionMetaphorCellGroupDescriptor cellGroup;
    public boolean isLabel;
    public int ruleIndex;
    public int cellIndex;
    public int column;
  }

  private DecisionTableMetaphor cellGroupRegistry;
  private int cachedRowCondValueCount;
  private int colCount;
  private boolean isDynamicMetaphor;
  private boolean modifiedOnLoad;
  private Hashtable bindingTypes;
  private boolean isNewTable;
  private DecTableErrors errorReporter;

  public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(
      String cellGroupName, String displayEntityName, String displayFilter) {
    NdDecisionMetaphorCellGroupDescriptor cellGroup = findAnyDescriptor(cellGroupName);
    // With no filter and an entity set, the picker lists entities; in all other cases it lists the
    // class properties, including overrides.
    if (displayFilter == null || displayFilter.length() == 0)
      if (cellGroup.getEntity().isSet())
        return getAvailableEntities(cellGroup);

    return getDynamicClassProperties(cellGroup, displayEntityName,
                                     displayFilter, true);
  }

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
    // Reached only if the reporter returns instead of throwing.
    return null;
  }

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
  } // end getAvailableEntities

  private NdDecisionMetaphorCellGroupDescriptor[] getOtherCellGroups(
      NdDecisionMetaphorCellGroupDescriptor cellGroup) {
    // Only depth 1, or depth 0 with either span, selects an array; the loop below needs one.
    NdDecisionMetaphorCellGroupDescriptor[] cellGroups = null;
    int depth = cellGroup.getDepth();
    if (1 == depth) cellGroups = this.actionDescriptors;
    else if (0 == depth)
      if (cellGroup.getSpan() == 1) cellGroups = this.colConditionDescriptors;
      else cellGroups = this.leftConditionDescriptors;

    ArrayList cellGroupsList = new ArrayList();
    for (int i = 0; i < cellGroups.length; i++)
      cellGroupsList.add(cellGroups[i]);

    // Removes the first element equal to cellGroup, leaving its siblings on the same axis.
    cellGroupsList.remove(cellGroup);
    NdDecisionMetaphorCellGroupDescriptor[] otherCellGroups = new
        NdDecisionMetaphorCellGroupDescriptor[cellGroupsList.size()];

    cellGroupsList.toArray(otherCellGroups);
    return otherCellGroups;
  }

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

  private void initializeEmptyTable() throws NdMetaphorModelException {
    String path = null;
    try {
      path = "cases";
    }
    catch (NdInvalidPathRuntimeException e) {
      errorReporter.throwCouldNotCreateElement(path);
    }

    ensureEditingInfoCounts();
    // A cross table starts with one value on each axis; single-axis tables start with none.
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

    // Only a table already marked modified on load gets its case element created.
    if (modifiedOnLoad) createCaseElement();
  }

  public void checkIfTableHasColumns() throws NdMetaphorWarningException {
    // Once a missing-columns warning is thrown the model stays frozen, so later calls return
    // silently and isInexistentTable reports true.
    if (frozen) return; // we already warned the user about this

    // The table is double axis when both the row and the column side have cell groups or condition
    // descriptors.
    boolean doubleAxis = (columnGroups.size() > 0
        && (rowGroups.size() > 0 || leftConditionDescriptors.length > 0))
        || (rowGroups.size() > 0
        && (columnGroups.size() > 0 || colConditionDescriptors.length > 0))
        || (leftConditionDescriptors.length > 0
         && colConditionDescriptors.length > 0);

    // A single-axis table needs at least one row, column or action group; a double-axis table
    // needs an action group.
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

  public boolean isInexistentTable() {
    return frozen;
  }

  public String getInstanceReference() {
    // Repository instances are identified by their GUID alone; others append the path, e.g. GUID
    // "G" and path "a.b" give "G.a.b".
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

  public String getDatatypeofColumn(NdDecTableCellCoordinates column) {
    NdDecisionMetaphorCellGroupDescriptor cg = getCellGroup(column);
    String s = null;

    // The type is inferred statically when dynamic metaphors are off, or the cell group has no
    // bindings and no entity; otherwise it is read from the cell.
    if (!isDynamicMetaphorEnabled() ||
        cg != null && !cg.getBindings().isSet() &&
        cg.getEntity() == null) // not dynamic metaphor
      s = inferCellGroupType(cg);

    if (s == null) {
      // obtain the info on the cell
      if (column.getRow() == 0 && this.getTableInfo().getTableLayout() != 0)
        column = new NdDecTableCellCoordinates(column.getRow() + 1, column.getColumn(), column.getActionIndex());

      CellInfo cell_info = getCellInfo(column);

      // Labels and cells outside any cell group have no data type.
      if (cell_info.isLabel || cell_info.cellGroup == null) {
        return null;
      }

      NdValuedInstance vel = getCellInstance(
          cell_info.ruleIndex, cell_info.cellGroup.getDepth(), cell_info.cellIndex);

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

  public String getCellDataType(NdDecTableCellCoordinates cellCoords) {
    String datatype = null;
    String typeCode = null;
    try {
      NdInstantiationElement elem = getCellInstantiationElement(cellCoords);
      if (elem != null) {
        String ideName = elem.getTemplate().getIdeName();
        // Bindings not seeded by loadBindingTypes, or resolved to "NA", fall back to "string".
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

  String getFirstElementReference(NdInstantiationList instList) throws
      NdMetaphorModelException {
    // An empty list has no reference; the first element must be an instance or the binding is
    // reported invalid.
    if (instList.getElementCount() == 0) return null;
    NdInstantiationElement cellInst = instList.getElement(0);
    if (!(cellInst instanceof NdInstantiationInstance)) // invalid binding
      errorReporter.throwInvalidBinding(cellInst.getPath());
    NdTemplate template = getElementTemplate(cellInst);
    return template.getReference().toString();
  }

  private void initHasTableName() {
    hasTableName = getMetaphorName() != null;
  }

  protected void setMetaphorInstance(NdInstantiationElement instElem) throws NdMetaphorModelException,
      com.quarilix.template.metaphor.NdMetaphorModelException, NdMetaphorWarningException {
    super.setMetaphorInstance(instElem);
    errorReporter = new DecTableErrors(this);

    int caseCount = 0;
    // Bit set of changes made while loading: 2 empty table initialized, 4 new-instance flag
    // created, 8 condition deleted, 0x10 action deleted, 0x20 incoherent table, 0x40 cell group
    // info. A nonzero value ends this method with NdDecTableModifiedException.
    int reason = 0;
    NdTemplate tmpl = null;
    try {
      tmpl = instElem.getTemplate();

      DecisionTableDescriptor tmplDescriptor;

      // -1 marks the cached counts as not yet read; getRowCondValueCount reloads from the instance
      // while the cache holds -1.
      colCount = -1;
      cachedRowCondValueCount = -1;
      try {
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
      frozen = false;

      tmplDescriptor = cellGroupRegistry.getDescriptor(tmpl);

      initHasTableName();
      caseIndex = (tmplDescriptor.getLayout());
      setMetaphorDescriptor(tmplDescriptor);

      classifyCellGroups(tmplDescriptor.getCellGroups());
      try {
        caseCount = getCaseCount();
      }
      catch (NdInstantiationRuntimeException ex) {}
      if (caseCount == 0 && isNewTable) { // empty table
        // An instance that can become dynamic is repaired and its cell groups are rebuilt from the
        // stored cells; otherwise the table gets default counts.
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

    // The error reporter exists before this throw, and binding types are already loaded, so a
    // caller that catches the modified exception still gets a usable model.
    if (reason != 0)
      throw new NdDecTableModifiedException(buildModificationMessage(reason), reason);
  }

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

  private int repairTable(boolean isNew) {
    int result = 0;

    DecTableSynchronizer synchronizer = new DecTableSynchronizer(this);
    // Unresolved cells are dropped only for new tables, and before synchronizing, so the
    // synchronizer never sees them. The result combines both reason bits.
    if (isNew)
      result |= synchronizer.removeUnresolvedCells();

    result |= synchronizer.synchronize(isNew);

    return result;
  }

  private void reloadCellGroups() throws NdMetaphorModelException,
      NdMetaphorWarningException {
    columnGroups.removeAllElements();
    rowGroups.removeAllElements();
    actionGroups.removeAllElements();

    Vector cellGroups = new Vector();
    // Cells are read from both axes; each cell's index is used as the depth when matching a
    // descriptor by name. Cells whose name matches no descriptor at that depth are dropped.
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
    // Depth 0 with span 1 is a column condition, other depth 0 a row condition, depth 1 an action;
    // any other depth is ignored.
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

  private NdDecisionMetaphorCellGroupDescriptor findCellGroupByName(
      String name, int depth) {
    // A null or empty name matches nothing; otherwise the first descriptor with equal depth and
    // name wins.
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
   * Pass one seeds every binding named by a cell-group in the "dectable" section with "string".
   * The key is the text after the first dot, so "x.amount" gives "amount"; a ref without a dot is
   * kept whole.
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
                String ideName = bindingRef.substring(bindingRef.indexOf(".") + 1);
                bindingTypes.put(ideName, "string");
              }
            }
          }
        }
      }
    }

    // Pass two resolves a type only for templates seeded above. The type comes from a "type"
    // override argument, else the owner of a direct reference, else the "type" argument of the
    // provider the reference names.
    NdTemplate[] tmpls = ((NdStructuredTemplate)tmpl).getTemplates();
    for (int i = 0; i < tmpls.length; i++) {
      if (bindingTypes.get(tmpls[i].getStorageName()) != null) {
        NdAbstractParameter[] params = ((NdPromTemplate)tmpls[i]).getParameters();
        String typing = "NA";
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
          if (params.length > 0) {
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

            // Any type outside this list becomes "string". A template without parameters keeps
            // "NA", which getCellDataType also maps to "string".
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

        bindingTypes.put(tmpls[i].getStorageName(), typing);
      }
    }
  }

  public String getTableName() {
    return getMetaphorName();
  }

  public boolean isTableNameEditable() {
    return hasTableName && !isReadOnly();
  }

  public void setTableName(String tableName) throws NdMetaphorModelException {
    // Tables without a name ignore the rename.
    if (!hasTableName) return;
    setMetaphorName(tableName);
  }

  private int getTableLayoutType() {
    int columnGroupCount = columnGroups.size();
    int rowGroupCount = rowGroups.size();
    int colConditionCount = colConditionDescriptors.length;
    int leftConditionCount = leftConditionDescriptors.length;

    // Layout codes: 0 row, 1 column, 2 cross. Code 3 picks column when there is nothing on the row
    // side, else row. Code 2 falls back to a single axis when either side is empty.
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

  int getCaseCount() throws NdMetaphorModelException {
    NdInstantiationList cases = getCasesListOrNull();
    // A missing cases list means zero cases.
    if (cases == null) return 0;

    return cases.getElementCount();
  }

  private int getActionInstanceIndex(int
                                     ndDecisionMetaphorCellGroupDescriptorIndex, int
                                     cellGroupInstanceRuleIndex) throws
      NdMetaphorModelException {
    // Actions follow the row groups plus one slot, each taking rowCondValueCount entries. With 2
    // row groups, descriptor index 4, count 3 and rule 1: (4-2-1)*3+1 = 4.
    return (ndDecisionMetaphorCellGroupDescriptorIndex - rowGroups.size() - 1) *
        getRowCondValueCount()
        + cellGroupInstanceRuleIndex;
  }

  private int getConditionInstanceIndex(int
                                        ndDecisionMetaphorCellGroupDescriptorIndex, int
                                        cellGroupInstanceRuleIndex) throws
      NdMetaphorModelException {
    // Example: 1 column group, descriptor index 3, rule 2, count 4 gives (3-1)+2*4 = 10.
    return ( (ndDecisionMetaphorCellGroupDescriptorIndex - columnGroups.size())
            + cellGroupInstanceRuleIndex * getRowCondValueCount());
  }

  private int getDimensionCount() throws NdMetaphorModelException {
    int dimension = 0;

    if (isColumnLayout())
      dimension = getColumnCount();
    else if (isRowLayout())
      dimension = getRowCount();
    else if (isCrossLayout()) {
      // A cross table's dimension is the number of cell groups on all axes.
      dimension += rowGroups.size() + columnGroups.size() + actionGroups.size();
    }
    else {
      errorReporter.throwInvalidLayout();
    }

    return dimension;
  }

  int getRowCondValueCount() throws NdMetaphorModelException {
    // The value is read under the project lock and cached; any instantiation failure resets the
    // cache to -1 before reporting.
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

  void setRowCondValueCount(int value) throws NdMetaphorModelException {
    NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
    project.acquireLock();
    try {
      // The cache and the stored value are both set inside the lock.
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

}
