package com.quarilix.template.metaphor.dectable;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSelectableInstantiationList;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.DisplaySectionResolver;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.repository.NdPromProject;
import java.util.Vector;

/**
 * Decision table model backed by a metaphor instance. Cell edits and template selections become
 * reads and writes of instantiation elements found through binding paths, and writes take the
 * project's lock.
 */
public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel{
    /**
     * In a cross layout, the sizes of rowGroups and columnGroups are the number of header rows and
     * header columns.
     */
    private Vector rowGroups;
    private Vector columnGroups;
    private DisplaySectionResolver placeholderIntrospector;
    private DecTableErrors errorReporter;

    /**
     * Cell location as returned by getCellInfo2. ruleIndex, the group's depth and cellIndex
     * together locate the binding path. isLabel marks a label cell, and a null cellGroup marks a
     * cell outside any group.
     */
    static class CellInfo{
        public NdDecisionMetaphorCellGroupDescriptor cellGroup;
        public boolean isLabel;
        public int ruleIndex;
        public int cellIndex;
        public int column;
    }

    /**
     * Resolves the instantiation instance holding the cell's selected template, through the
     * binding list found from the rule index, the group depth and the cell index.
     */
    NdInstantiationElement getCellInstantiationElement(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
        NdInstantiationElement instantiationList = null;
        CellInfo info = getCellInfo2(decTableCellCoordinate);
        try{
            // Label cells and cells outside any cell group have no instantiation element, and
            // callers receive null.
            if (info.isLabel || info.cellGroup == null){
                return null;
            }
            else {
                NdInstantiationList cellInstanceModel = getBindingList(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                if(cellInstanceModel == null){
                    errorReporter.throwNoBinding(decTableCellCoordinate);
                }
                NdInstantiationList instList = (NdInstantiationList)cellInstanceModel;
                if(!instList.isSelection()){
                    String path = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
                    errorReporter.throwInvalidBinding(path);
                }
                // An empty selection list is reported below whether or not dynamic metaphors are
                // enabled. A non-empty one is only initialized when they are.
                if (isDynamicMetaphorEnabled() && instList.getElementCount() != 0) {
                    NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
                    project.acquireLock();
                    try {
                        // Initializing the parent's values runs under the project lock, which the
                        // finally block releases even if initialization throws.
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
                // The cell's template is the first element of the selection list, and it must be
                // an NdInstantiationInstance.
                instantiationList = instList.getElement(0);
                if(!(instantiationList instanceof NdInstantiationInstance)){
                    errorReporter.throwInvalidBinding(instantiationList.getPath());
                }
            }
        }
        catch(ClassCastException x){
            // Any ClassCastException raised in the block is reported as an invalid binding at the
            // cell's binding path. cellGroup is non-null here because label cells and groupless
            // cells return before any cast.
            String path = getBindingPath(info.ruleIndex, info.cellGroup.getDepth(), info.cellIndex);
            errorReporter.throwInvalidBinding(path);
        }
        return instantiationList;
    }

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

    private NdTemplate getElementTemplate(NdInstantiationElement element) throws NdMetaphorModelException {
        NdTemplate template = null;
        try{
            template = element.getTemplate();
        }catch(NdTemplateException ex){
            errorReporter.throwDecisionTableFailure(ex.getMessage());
        }
        return template;
    }

    public int getCellPlaceholderCount(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException{
        try {
            NdInstantiationElement element = getCellInstantiationElement(decTableCellCoordinate);
            return (placeholderIntrospector.countPlaceholders(element));
        }
        catch(NdTemplateException x) {
            // Template failures are rethrown as model exceptions that keep only the original
            // message.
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

    public NdInstantiationElement getInstantiationElementForPlaceholderIndex(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex) throws NdMetaphorModelException{
        NdInstantiationElement[] elements = getCellPlaceholderElements(decTableCellCoordinate);
        // Positions at or past the number of display elements are reported as invalid placeholder
        // indices.
        if(placeholderIndex >= elements.length){
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
        return elements[placeholderIndex];
    }

    public String[] getCellValues(NdDecTableCellCoordinates decTableCellCoordinate) throws NdMetaphorModelException {
        NdInstantiationElement[] elements = getCellPlaceholderElements(decTableCellCoordinate);
        String[] values = new String[elements.length];

        // At most one list placeholder is allowed, and a list may not be combined with valued
        // placeholders. So once a list is found, its values alone are the cell's values.
        checkCellElementCounts(elements);

        for(int elemIndex = 0; elemIndex < elements.length; elemIndex++){
            NdInstantiationElement elem = elements[elemIndex];
            // A null display element is reported as a missing value in the cell.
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
                // A valued placeholder with no display value shows as an empty string.
                if (values [elemIndex] == null) {
                    values [elemIndex] = "";
                }
            }
            else if (elem.isList()) {
                NdInstantiationList valueList = (NdInstantiationList) elem;
                String[] instValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, elemIndex);
                // The number of values must be at least the list's minimum and, unless the maximum
                // is unlimited, at most its maximum.
                if (instValues.length < valueList.getMinimum()){
                    errorReporter.throwNotEnoughValues(elem);
                }
                if (!valueList.hasUnlimitedMaximum() && instValues.length > valueList.getMaximum()){
                    errorReporter.throwTooManyValues(elem);
                }
               // Uniqueness is only checked for selections with two or more chosen values.
               if (valueList.isSelection() && instValues.length > 1){
                    try {
                        assertValuesUnique(decTableCellCoordinate, elemIndex, instValues);
                    }
                    catch(NdInstantiationRuntimeException x) {
                        errorReporter.throwInstantiationError(x);
                    }
                }
                // Returning here replaces the per-placeholder array. A list cell yields one string
                // per list element, so a list holding three values gives a three-element result.
                return instValues;

            }
            else {
                errorReporter.throwElementNotSupported(elem);
            }
        }
        return values;
    }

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
        // Counting stops at the first null element, so only elements before it are counted.
        // getCellValues reports the null element itself.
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
        // System.arraycopy into a String[] throws ArrayStoreException if any allowed display value
        // is not a String.
        System.arraycopy(allowedValues, 0, stringValues, 0, allowedValues.length);
        return stringValues;
    }

    public void setCellFieldValue(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex, String value) throws NdMetaphorModelException {
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try{
         // When placeholder 0 is a value list, placeholderIndex is taken as a position inside that
         // list rather than as a placeholder. The whole list is read, edited and written back
         // through placeholder 0.
         if(isCellValueListForPlaceholderIndex(decTableCellCoordinate, 0)){
            // getCurrentCellValuesForPlaceholderIndex acquires the project lock again while this
            // method already holds it.
            String[] existingValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, 0);
            NdInstantiationList instList = (NdInstantiationList)getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, 0);
            // A position equal to the current length appends one value. For example, three values
            // and position 3 give a four-element array with the new value last.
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
            setCellValuesForPlaceholderIndex(decTableCellCoordinate, 0, existingValues);
            // This return leaves through the finally block, so the lock is released, but
            // replicateHeaderCell below is not reached for value lists.
            return;
        }
        // Single-valued placeholders can only be set on editable cells.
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
            // The value is applied with the cell's own instantiation element as owner, together
            // with the placeholder element.
            getInnovatorModelSupport().applyValue(owner, valued, value);
        }
        else{
            errorReporter.throwElementNotSupported(currentElement);
        }

        }
        finally
        {
            project.releaseLock();
        }
        // Runs after the lock is released, and only on the single-value path.
        replicateHeaderCell(decTableCellCoordinate);    
    }

    /**
     * @see NdDecTableModel#positionCellValueForValueList
     */
    public synchronized void positionCellValueForValueList(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex, int positionIndex, boolean moveUp){
       if(isCellValueListForPlaceholderIndex(decTableCellCoordinate, placeholderIndex)){
            String[] existingValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
            // if current position index is larger than the array size once
            // we decrement maximum values by 1, assume this is an error
            if(positionIndex > existingValues.length-1 || positionIndex < 0 || (positionIndex == (existingValues.length - 1) && moveUp == false)
                    || (positionIndex == 0 && moveUp))
            {
                errorReporter.throwInvalidFieldPositionIndex(positionIndex);
            }

            // Swaps the value with its neighbour: moving up exchanges it with positionIndex-1,
            // moving down with positionIndex+1. For example, [a, b, c] with position 1 moved up
            // becomes [b, a, c]. The check above rejects moving the first value up and the last
            // value down.
            String temp = existingValues[positionIndex];
            if(moveUp){
                existingValues[positionIndex] = existingValues[positionIndex-1];
                existingValues[positionIndex-1] = temp;
            }
            else{
                existingValues[positionIndex] = existingValues[positionIndex+1];
                existingValues[positionIndex+1] = temp;
            }

            // The reordered list is written back through placeholder 0, as in setCellFieldValue.
            setCellValuesForPlaceholderIndex(decTableCellCoordinate, 0, existingValues);
        }
        else{
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
    }

    public synchronized void deleteCellValueForValueList(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex, int positionIndex) throws NdMetaphorModelException{
       if(isCellValueListForPlaceholderIndex(decTableCellCoordinate, placeholderIndex)){
            String[] existingValues = getCurrentCellValuesForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
             // if current position index is larger than the array size once
            // we decrement maximum values by 1, assume this is an error
            if(positionIndex > existingValues.length-1 || positionIndex < 0)
            {
                errorReporter.throwInvalidFieldPositionIndex(positionIndex);
            }
            // Deleting must leave at least the cell's minimum number of values. With minimum 2, a
            // three-value list may lose one value but a two-value list may not.
            if  ((existingValues.length-1) < getCellMinimumForPlaceholderIndex(decTableCellCoordinate, placeholderIndex))
            {
               errorReporter.throwNotEnoughValues(getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, placeholderIndex));
            }
            // Builds a copy without the deleted position. With length 4 and positionIndex 1,
            // elements 0, 2 and 3 move into a three-element array.
            String[] newValues = new String[existingValues.length-1];
            System.arraycopy(existingValues, 0, newValues, 0, positionIndex);
            System.arraycopy(existingValues, positionIndex + 1, newValues, positionIndex, (existingValues.length - (positionIndex + 1)));
            // The shortened list is written back through placeholder 0.
            setCellValuesForPlaceholderIndex(decTableCellCoordinate, 0, newValues);
        }
        else{
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
    }

    public String[] getCurrentCellValuesForPlaceholderIndex(NdDecTableCellCoordinates decTableCellCoordinate, int placeholderIndex) throws NdMetaphorModelException{
        Vector currentValues = new Vector();
        NdInstantiationElement currentElement = getInstantiationElementForPlaceholderIndex(decTableCellCoordinate, placeholderIndex);
        if(currentElement == null){
            errorReporter.throwInvalidPlaceholderIndex(placeholderIndex);
        }
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        // Values are read under the project lock, which the finally block releases even when an
        // element is reported.
        project.acquireLock();
        try{
            // A list placeholder yields one string per element, and every element must be valued.
            // A single valued placeholder yields a one-element array.
            if (currentElement.isList()) {
               NdInstantiationList instList = (NdInstantiationList) currentElement;
               for (int elemIndex = 0; elemIndex < instList.getElementCount(); elemIndex++) {
                  NdInstantiationElement element = instList.getElement(elemIndex);
                  NdValuedInstance instance;
                  if (!element.isValued()) {
                     errorReporter.throwElementNotSupported(element);
                  }
                  // Each element is dereferenced before its display value is read.
                  element.dereference();
                  instance = (NdValuedInstance) element;
                  Object value = null;
                  try {
                     value = instance.getDisplayValue();
                  } catch (NdInstantiationRuntimeException x) {
                     errorReporter.rethrowSourceError(x);
                  }
                  // A missing display value is returned as an empty string, so the result never
                  // holds null.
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

    private String findBindingForDisplayName(NdDecTableCellCoordinates decTableCellCoordinate, String displayName) throws NdMetaphorModelException{
        CellInfo info;
        NdInstantiationElement cellElement;
        String[] possibleBindings;
        String[] possibleDisplayNames;
        try {
            info = getCellInfo2(decTableCellCoordinate);
            if(info.cellGroup == null){
                errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
            }
            cellElement = getCellInstantiationElement(decTableCellCoordinate);
            if (cellElement == null) {
                errorReporter.throwNoBinding(decTableCellCoordinate);
            }
            String templateName = getDynamicCellText(cellElement, decTableCellCoordinate);
            possibleBindings = getBindings(info.cellGroup, templateName);
            possibleDisplayNames = getBindingsDisplayName(possibleBindings, templateName);
            // The display names are built from possibleBindings in the same order, so index i of
            // both arrays describes the same binding. The first matching name wins, and no match
            // gives null.
            for (int index = 0; index < possibleDisplayNames.length; index++) {
                if (possibleDisplayNames[index].toString().equals(displayName)) {
                    return possibleBindings[index];
                }
            }
            return null;
        }
        catch(NdInvalidPathRuntimeException x)
        {
            // An invalid path anywhere in the lookup is reported as the cell having no binding.
            errorReporter.throwNoBinding(decTableCellCoordinate);
            return null;
        }
    }

    /**
     * Changes the template chosen for a cell. With dynamic metaphors the binding reference lists
     * are updated; otherwise the selected value at each affected binding path is replaced.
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
        
            CellInfo info = getCellInfo2(decTableCellCoordinate);
            if(info.isLabel || info.cellGroup == null){
                errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
            }
            int depth = info.cellGroup.getDepth();
            int column = info.cellIndex;
            
            NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
            project.acquireLock();
            // The lock is held across all the updates, so a cross-layout header change is applied
            // to every affected rule under one lock.
            try
            {
            NdSelectableInstantiationList refModel = null;
                // Column and row layouts keep one binding per cell, so only the cell's own rule is
                // updated.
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
                // In a cross layout, a cell in the header rows (row below rowGroups.size())
                // applies to every condition value of its column, so each of those rules' bindings
                // is updated. A cell in the header columns applies to every row condition value of
                // its row. Any other cell updates only its own rule.
                if (currentRow < rowCount) {
                    for(int index = 0; index < getConditionValueCount(); ++index) {
                        int ruleIndex = getConditionInstanceIndex(currentColumn, index);
                        String bindingPath = getBindingPath(ruleIndex, depth, column);
                        refModel = (NdSelectableInstantiationList)(getMetaphorInstance().lookup(bindingPath));
                        updateBindingRef(refModel, bindingRefValue);
                    }
                }
                else if (currentColumn < colCount) {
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

    private void selectCellTemplateStatically(NdDecTableCellCoordinates decTableCellCoordinate, String templateName) throws NdMetaphorModelException {
        // In the static case, only names for which isUnselectedValue holds for this cell are
        // accepted.
        if (!isUnselectedValue(decTableCellCoordinate, templateName)) {
            errorReporter.throwCellTemplateNotAvailable(templateName);
        }
        CellInfo info = getCellInfo2(decTableCellCoordinate);
        if(info.isLabel || info.cellGroup == null){
            errorReporter.throwInvalidCellCoordinates(decTableCellCoordinate);
        }
        int depth = info.cellGroup.getDepth();
        int column = info.cellIndex;
            
        NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
        project.acquireLock();
        try {
            // Follows the same layout rules as selectCellTemplate, but each affected binding path
            // has its selected value replaced by the template name.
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

    public void validateTable() throws NdMetaphorModelException {
        try {
            getMetaphorInstance().validate();
        } catch (NdInvalidInstantiationException x) {
            // A failed validation is reported with the path of the element that failed.
            errorReporter.throwInvalidTable(x.getElement().getPath());
        }
    }

    public void validateCell(NdDecTableCellCoordinates coordinate) throws NdMetaphorModelException {
        NdInstantiationElement cellModel = null;
        CellInfo info = getCellInfo2(coordinate);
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
            // Validates the element at the cell's path. In a cross layout, a header-row cell
            // validates every condition value of its column and a header-column cell every row
            // condition value of its row.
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

}
