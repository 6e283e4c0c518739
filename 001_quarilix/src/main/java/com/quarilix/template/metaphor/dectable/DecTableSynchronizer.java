/*
 * Keeps a decision-table instance model's group descriptor vectors (case, condition and action
 * groups) in step with the cell groups stored in its cases. synchronize first fills those vectors
 * from the group names in case 0. On a deep sync it then aligns every case's cell group at each
 * position with its descriptor, checks cross layouts, rebuilds the vectors in cell order and
 * refreshes the metaphor cell info. It returns a bit mask of what changed. Layout index 0 holds
 * cases and conditions and layout 1 holds actions; descriptor span 0 marks a case group, 1 a
 * condition group and -1 an action group. All state lives in the model, and failures are reported
 * through a DecTableErrors built on that same model.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdDecisionMetaphorBindingDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

/**
 * Package-private helper bound to one model for its whole life; it keeps nothing between calls, so
 * every method re-reads the model.
 */
class DecTableSynchronizer {

    /**
     * The model every method reads and changes; populateDescriptors inserts into the vectors it
     * returns, so those vectors are altered in place.
     */
    private NdDecTableInstanceModel model;
    /**
     * Built from the same model; its throw and rethrow helpers turn lookup and instantiation
     * failures into model errors.
     */
    private DecTableErrors errors;

    DecTableSynchronizer(NdDecTableInstanceModel model) {
        this.model = model;
        errors = new DecTableErrors(model);
    }

    /**
     * Without deepSync only populateDescriptors and checkEmptyCases run, so the result is 0. With
     * it, bit 0x20 marks adjusted cell groups and 0x40 refreshed metaphor cells; for example, one
     * rebound group plus one refreshed cell gives 0x20 | 0x40 = 0x60.
     */
    int synchronize(boolean deepSync) {
        int changeMask = 0;

        // Must come first: the findDescriptor lookups used by the later steps search the group
        // vectors that this step fills from the cell names.
        populateDescriptors();
        // 0x20: cell groups were adjusted
        if (deepSync)
            if (adjustCellGroups())
                changeMask = changeMask | 0x20;

        // Comes after adjustCellGroups, so a single-case cross layout is checked against the
        // counts of 1 that step may just have set.
        checkEmptyCases();

        // Replaces the three vectors with ones in the order the cells now hold; its return value
        // does not feed the change mask.
        if (deepSync)
            rebuildDescriptorLists();

        // 0x40: metaphor cell information was updated
        if (deepSync && hasCasesInfo())
            if(updateMetaphorInstances())
                changeMask = changeMask | 0x40;

        return changeMask;
    }

    /**
     * True at once for dynamic-metaphor-ready instances; otherwise true unless the metaphor
     * template has no "casesInfo" parameter. A template exception during the lookup leaves the
     * result true.
     */
    private boolean hasCasesInfo() {
        boolean hasCasesInfo = true;
        if(!model.isDynamicMetaphorReadyInstance()) {
            try {
                if(model.getMetaphorInstance().getTemplate().lookupParameter("casesInfo") == null)
                    hasCasesInfo = false;
            }
            catch(NdTemplateException te) {
            }
        }

        return hasCasesInfo;
    }

    /**
     * Makes the cell group at one position carry desc's name and a suitable binding list in every
     * case. Returns true if any case had a group created, renamed or rebound. layoutIndex 0
     * addresses case and condition cells, 1 action cells.
     */
    private boolean syncCellGroup(int layoutIndex, int groupIndex,
            NdDecisionMetaphorCellGroupDescriptor desc)
            throws NdMetaphorModelException {
        boolean didAdd = false;
        int caseCount = model.getCaseCount();
        CasesCellInfo casesCellInfo = null;
        String cellType = null;

        // For dynamic-ready instances the cell type comes from the metaphor cell info at this
        // position, which is first added for desc when absent; for other instances cellType stays
        // null and is passed on as such.
        if(model.isDynamicMetaphorReadyInstance()) {
            casesCellInfo = CasesCellUtils.readCell(model.getMetaphorInstance(), layoutIndex, groupIndex);
            if(casesCellInfo == null) {
                casesCellInfo = model.addCellGroupInfo(desc, groupIndex);
            }
            cellType = casesCellInfo.getType();
        }


        for (int i = 0; i < caseCount; i++) {
            try {
                // all should be synchronized with the first
                NdInstantiationElement val = model.getBindingList(i, layoutIndex,
                        groupIndex);

                // No binding list yet at this position for case i, so a fresh cell group instance
                // is created for desc.
                if (val == null) {
                    model.createCellGroupInstance(i, layoutIndex, groupIndex, desc, cellType);
                    didAdd = true;
                } else {
                    // The element at the binding path is taken to be a list; only selection lists
                    // pass the check below.
                    NdInstantiationList list = (NdInstantiationList) val;
                    NdValuedInstance cellValue = model.getCellGroupNameValue(i,
                            layoutIndex, groupIndex);
                    String currValue = null;
                    try {
                        currValue = cellValue.getValue();
                    } catch (NdInstantiationRuntimeException insre) {
                        errors.rethrowSourceError(insre);
                    }
                    // A list that is not a selection is reported as an invalid binding using its
                    // own path.
                    if (!list.isSelection())
                        errors.throwInvalidBinding(list.getPath());
                    // list is valid
                    String newValue = desc.getName();
                    // A name mismatch has three outcomes: if the current name matches no known
                    // group, only this case is renamed and rebound; if it is still known but
                    // desc's name appears nowhere in the table, every case at this position is
                    // reset; otherwise this cell keeps its name.
                    if (!currValue.equals(newValue)) {
                        // does the current name belong to a known group?
                        NdDecisionMetaphorCellGroupDescriptor currDesc = findDescriptor(currValue);
                        if (currDesc == null) {
                            // old descriptor doesn't exist anymore
                            try {
                                cellValue.setValue(newValue);
                            } catch (NdInstantiationRuntimeException insre) {
                                errors.rethrowInstantiationError(insre);
                            }
                            rebindList(list, newValue, cellType);
                            didAdd = true;
                        } else {
                            // Example: the cell says "A" and desc is "B". If "A" is still a group
                            // and no cell in case 0 is named "B", all caseCount cells at this
                            // position are set to "B"; if "B" already exists elsewhere, nothing
                            // changes.
                            if (!containsCellValue(newValue)) {
                                // newValue (name) not found in table
                                // rebind all lists (including this one)
                                for (int j = 0; j < caseCount; j++) {
                                    model.setCell(j, layoutIndex, groupIndex,
                                            desc, cellType);
                                }
                                didAdd = true;
                            }
                        } // else newValue already exists; won't set this one
                    } else {
                        // cellValue didn't change; check/fix binding list
                        String fet = model.getFirstElementReference(list);
                        // The name matches; the list is rebound only when its first element
                        // reference fits none of the group's bindings.
                        if (fet != null) {

                            NdDecisionMetaphorCellGroupDescriptor currDesc = findDescriptor(currValue);
                            // An unknown current name leaves the list as it is; dynamic bindings
                            // always count as a match.
                            if(currDesc != null && !matchesBinding(currDesc, fet)) {
                                rebindList(list, currValue, cellType);
                                didAdd = true;
                            }
                        } else {
                            // ensure binding list is the correct type
                            rebindList(list, currValue, cellType);
                            didAdd = true;
                        }
                    }
                }
            } catch (NdInvalidPathRuntimeException ipre) {
                // Each case's failures are reported with that case's binding path or the
                // exception's message.
                String errPath = NdDecTableInstanceModel.getBindingPath(i, layoutIndex, groupIndex);
                errors.throwCouldNotCreateCaseElement(errPath);
            } catch (NdTemplateException te) {
                errors.throwDecisionTableFailure(te.getMessage());
            } catch (NdInvalidTemplateException ite) {
                errors.throwDecisionTableProblem(ite.getMessage());
            }
        }
        return didAdd;
    }

    /**
     * Aligns every position of layout 0 (case groups first, then condition groups) and of layout 1
     * (action groups), then normalises the editing counts and, for non-dynamic instances, the rule
     * names. Returns true if any step changed the model.
     */
    private boolean adjustCellGroups() throws NdMetaphorModelException {
        boolean didAdd = false;
        // First, ensure each group has at least one element
        NdDecisionMetaphorCellGroupDescriptor[] allDescs =
            concatDescriptors(model.getCaseGroups(), model.getConditionGroups());
        int n = allDescs.length;
        for (int i = 0; i < n; i++)
            if (syncCellGroup(0, i, allDescs[i]))
                didAdd = true;

        // Sync action cell groups
        NdDecisionMetaphorCellGroupDescriptor[] actionDescs =
            new NdDecisionMetaphorCellGroupDescriptor[model.getActionGroups().size()];
        // The action descriptors are copied into an array fixed at this moment before the
        // per-position sync runs.
        model.getActionGroups().copyInto(actionDescs);

        for (int i = 0; i < actionDescs.length; i++)
            if (syncCellGroup(1, i, actionDescs[i]))
                didAdd = true;

        // a cross layout with a single case uses one row condition and one condition value;
        // other layouts use none
        int rowConds = 0;
        int condElts = 0;
        // If either count cannot be read, editing info is created and both counts are set to 0,
        // which counts as a change; rowConds and condElts stay 0 for the checks below.
        try {
            rowConds = model.getRowCondValueCount();
            condElts = model.getConditionValueCount();
        } catch (NdMetaphorModelException nme) {
            model.ensureEditingInfoCounts();
            model.setRowCondValueCount(0);
            model.setConditionValueCount(0);
            didAdd = true;
        }
        // Example: a cross layout with one case and counts 0 and 0 gets both set to 1; with two or
        // more cases its counts are left alone. A non-cross layout with any nonzero count has both
        // reset to 0.
        if (model.isCrossLayout()) {
            if (model.getCaseCount() == 1) {
                if (rowConds != 1 || condElts != 1) {
                    model.setRowCondValueCount(1);
                    model.setConditionValueCount(1);
                    didAdd = true;
                }
            }
        } else {
            if (rowConds != 0 || condElts != 0) {
                model.setRowCondValueCount(0);
                model.setConditionValueCount(0);
                didAdd = true;
            }
        }

        // Rule labels are only rewritten for instances that are not dynamic-metaphor ready.
        if (!model.isDynamicMetaphorReadyInstance() && syncRuleNames())
            didAdd = true;

        return didAdd;
    }

    /**
     * Builds new case, condition and action vectors in the order the group names appear in case 0,
     * resolving each name with findDescriptor against the current vectors. Names with no
     * descriptor, or whose span does not fit the layout, are dropped. With zero cases it returns
     * false and changes nothing.
     */
    private boolean rebuildDescriptorLists() throws NdMetaphorModelException {
        String groupName = null;
        String title = null;
        String eltPath = null;
        
        boolean didAdd = false;
        if (model.getCaseCount() == 0)
            return didAdd;
        Vector caseGroups = new Vector();
        Vector condGroups = new Vector();
        Vector actionGroups = new Vector();

        NdInstantiationElement cellGroupElt;
        NdValuedInstance cellEltName;
        NdDecisionMetaphorCellGroupDescriptor desc;

        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 0);
        cellGroupElt = model.lookupElement(eltPath);

        if (cellGroupElt != null) {
            int n = cellGroupElt.getElementCount();
            for (int i = 0; i < n; i++) {
                cellEltName = getCellInstance(0, 0, i);
                try
                {
                    groupName = cellEltName.getValue();
                }
                catch(NdInstantiationRuntimeException nire)
                {
                   errors.rethrowSourceError(nire);
                }
                // Layout 0 keeps spans 0 and 1 only; a descriptor of any other span found here is
                // left out.
                desc = findDescriptor(groupName);
                if (desc != null) {
                  int span = desc.getSpan();
                    if (span == 0)
                        NdDecTableInstanceModel.addGroup(caseGroups, desc);
                    else if (span == 1)
                        NdDecTableInstanceModel.addGroup(condGroups, desc);
                }
            }
        }

        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 1);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            int n = cellGroupElt.getElementCount();
            for (int i = 0; i < n; i++) {
                cellEltName = getCellInstance(0, 1, i);
                try
                {
                    groupName = cellEltName.getValue();
                }
                catch(NdInstantiationRuntimeException nire)
                {
                   errors.rethrowSourceError(nire); 
                }
                desc = findDescriptor(groupName);
                if (desc != null) {
                  int span = desc.getSpan();
                    // Layout 1 keeps only action descriptors (span -1).
                    if (span == -1) {
                        NdDecTableInstanceModel.addGroup(actionGroups, desc);
                    }
                }

            }
        }

        // All three vectors are replaced together when any one differs in size, identity or order
        // from the model's.
        if (!sameDescriptors(caseGroups, model.getCaseGroups())
                || !sameDescriptors(condGroups, model.getConditionGroups())
                || !sameDescriptors(actionGroups, model.getActionGroups())) {
            model.setCaseGroups(caseGroups);
            model.setConditionGroups(condGroups);
            model.setActionGroups(actionGroups);
            didAdd = true;
        }

        return didAdd;
    }

    /**
     * In a cross layout both the row condition count and the condition value count must be
     * nonzero, else the layout change is reported as unsupported; other layouts are not checked.
     */
    private void checkEmptyCases() throws NdMetaphorModelException {
        if (model.isCrossLayout()) {
            int rceCount = model.getRowCondValueCount();
            int ceCount = model.getConditionValueCount();
            if (rceCount == 0 || ceCount == 0)
                errors.throwUnsupportedLayoutChange();
        }
    }

    /**
     * Refreshes metaphor cell info for case and condition descriptors against the condition cells
     * and for action descriptors against the action cells. The index passed is the position in
     * each combined array. Returns true if any cell was written back.
     */
    private boolean updateMetaphorInstances() {
        boolean didChange = false;
        NdDecisionMetaphorCellGroupDescriptor[] caseGroups =
            concatDescriptors(model.getCaseGroups(), model.getConditionGroups());

        NdDecisionMetaphorCellGroupDescriptor[] actionGroups =
            new NdDecisionMetaphorCellGroupDescriptor[model.getActionGroups().size()];
        model.getActionGroups().copyInto(actionGroups);

        for(int i = 0; i < caseGroups.length; i++) {
            if(updateMetaphorAt(i, caseGroups[i], true))
                didChange = true;
        }

        for(int i = 0; i < actionGroups.length; i++) {
            if(updateMetaphorAt(i, actionGroups[i], false))
                didChange = true;
        }

        return didChange;
    }

    /**
     * Descriptors with a condition are skipped and give false. Otherwise the info at index is
     * taken from the matching cell list; if the list is too short, info is built from desc; if it
     * is stale, it is patched in place. Either way it is written back at index.
     */
    private boolean updateMetaphorAt(int index,
                NdDecisionMetaphorCellGroupDescriptor desc,
                boolean isCase)
    {
        boolean didChange = false;
        CasesCellInfo casesCellInfo = null;
        if(!desc.hasCondition()) {
            CasesCellInfo infos[] = null;
            if(isCase)
                infos = CasesCellUtils.getConditionCells(model.getMetaphorInstance());
            else
                infos = CasesCellUtils.getActionCells(model.getMetaphorInstance());

            if(infos.length > index)
                casesCellInfo = infos[index];

            if(casesCellInfo == null || isOutOfDate(desc, casesCellInfo)) {
                if(casesCellInfo == null)
                    casesCellInfo = model.buildCellGroupInfo(desc);
                else {
                    casesCellInfo.setDisplayName(desc.getText());
                    boolean updatedProp = false;
                    // A changed property, or a property with no type, resets the property to the
                    // entity name and derives the type from it through getSrlTypeFor.
                    if(!NdBaseObject.areEqual(casesCellInfo.getProperty(), desc.getEntityName()))
                        updatedProp = true;

                    if(updatedProp || (casesCellInfo.getProperty() != null && casesCellInfo.getType() == null)) {
                        casesCellInfo.setProperty(desc.getEntityName());
                        casesCellInfo.setType(model.getSrlTypeFor(desc.getEntityName()));
                    }

                    // Runs after the property step, so for a default rule the metaphor tooltip
                    // replaces any derived type.
                    if (isDefaultRule(desc))
                        casesCellInfo.setType((desc.getMetaphor()).getTooltip());
                }

                CasesCellUtils.updateCell(model.getMetaphorInstance(),
                        casesCellInfo, index);
                didChange = true;
            }
        }
        return didChange;
    }

    /**
     * Checks in order: missing info; display text differs from desc text; entity name set but
     * different from the property; entity name non-empty while the type is null or empty; default
     * rule whose type is not the tooltip. Example: text "Age", entity "age", property "age", type
     * "" is stale by the fourth check.
     */
    private boolean isOutOfDate(NdDecisionMetaphorCellGroupDescriptor desc,
            CasesCellInfo aInfo) {
        boolean isOutOfDate = false;
        if(aInfo == null)
            isOutOfDate = true;
        else {
            String entityName = desc.getEntityName();
            if(!desc.getText().equals(aInfo.getDisplayName()))
                isOutOfDate = true;
            else if(entityName != null && !entityName.equals(aInfo.getProperty()))
                isOutOfDate = true;
            else if(entityName != null &&
                    entityName.length() > 0 &&
                    (aInfo.getType() == null || aInfo.getType().length() == 0))
                isOutOfDate = true;
            else if(isDefaultRule(desc) && !(desc.getMetaphor()).getTooltip().equals(aInfo.getType()))
                isOutOfDate = true;
        }

        return isOutOfDate;
    }

    /**
     * A default rule is one of depth 1 with neither an entity name nor a title.
     */
    private boolean isDefaultRule(NdDecisionMetaphorCellGroupDescriptor aDesc) {
        return aDesc.getDepth() == 1 && aDesc.getEntityName() == null
                && aDesc.getTitle() == null;
    }

    /**
     * Removes cell groups in layouts 0 and 1 whose case-0 name resolves neither in the group
     * vectors nor through model.findCellGroupDescriptor. Returns bit 8 if any layout-0 group went
     * and bit 0x10 for layout 1, so at most 0x18.
     */
    int removeUnresolvedCells() throws NdMetaphorModelException {
        String groupName = null;
        String title = null;
        String eltPath = null;

        int changeMask = 0;
        NdInstantiationElement cellGroupElt;
        NdValuedInstance cellEltName;
        NdDecisionMetaphorCellGroupDescriptor desc;
        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 0);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            // Walking from last to first keeps the lower indices still to be visited valid when a
            // group at i is removed.
            for (int i = cellGroupElt.getElementCount() - 1; i >= 0; i--) {
                cellEltName = getCellInstance(0, 0, i);
                try
                {
                    groupName = cellEltName.getValue();
                }
                catch(NdInstantiationRuntimeException nire)
                {
                   errors.rethrowSourceError(nire); 
                }
                desc = findDescriptor(groupName);
                if (desc == null)
                    desc = model.findCellGroupDescriptor(groupName);
                if (desc == null) {
                    model.removeCellElements(0, i);
                    changeMask = changeMask | 8;
                }
            }
        }

        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 1);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            // Same backward walk for the action cells.
            for (int i = cellGroupElt.getElementCount() - 1; i >= 0; i--) {
                cellEltName = getCellInstance(0, 1, i);
                try
                {
                    groupName = cellEltName.getValue();
                }
                catch(NdInstantiationRuntimeException nire)
                {
                   errors.rethrowSourceError(nire); 
                }
                desc = findDescriptor(groupName);
                if (desc == null)
                    desc = model.findCellGroupDescriptor(groupName);
                if (desc == null) {
                    model.removeCellElements(1, i);
                    changeMask = changeMask | 0x10;
                }
            }
        }
        return changeMask;
    }

    /**
     * Inserts into the model's existing vectors every descriptor that
     * model.findCellGroupDescriptor resolves from the names in case 0, placing each near its cell
     * position and clamping the index to the vector's current size.
     */
    private void populateDescriptors() throws NdMetaphorModelException {
        String groupName = null;
        String title = null;
        String eltPath = null;
        NdInstantiationElement cellGroupElt;
        NdValuedInstance cellEltName;
        NdDecisionMetaphorCellGroupDescriptor desc;

        // Populate cases & conditions
        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 0);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            int n = cellGroupElt.getElementCount();
            for (int i = 0; i < n; i++) {
                cellEltName = getCellInstance(0, 0, i);
                try
                {
                    groupName = cellEltName.getValue();
                }
                catch(NdInstantiationRuntimeException nire)
                {
                   errors.rethrowSourceError(nire); 
                }

                desc = model.findCellGroupDescriptor(groupName);
                if (desc != null) {
                    // Sizes are re-read on each pass because earlier inserts grow the vectors.
                    int caseCL = model.getCaseGroups().size();
                    int condCL = model.getConditionGroups().size();
                    int span = desc.getSpan();
                    if (span == 0) {
                        // Case groups come first in layout 0, so the cell position is used
                        // directly, capped at the current size: with caseCL 2 and i 5, the group
                        // goes in at 2.
                        int atIndex = i;
                        if (i > caseCL)
                            atIndex = caseCL;
                        NdDecTableInstanceModel.insertGroup(model.getCaseGroups(),
                                desc, atIndex);
                    } else if (span == 1) {
                        // Condition positions are offset by the case groups: with caseCL 2 and i
                        // 3, atIndex is 1; a negative or too-large result appends at condCL.
                        int atIndex = i - caseCL;
                        if (atIndex < 0 || atIndex > condCL)
                            atIndex = condCL;
                        NdDecTableInstanceModel.insertGroup(model.getConditionGroups(),
                                desc, atIndex);
                    }
                }
            }
        }

        // Populate actions
        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 1);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            int n = cellGroupElt.getElementCount();
            for (int i = 0; i < n; i++) {
                cellEltName = getCellInstance(0, 1, i);
                try
                {
                    groupName = cellEltName.getValue();
                }
                catch(NdInstantiationRuntimeException nire)
                {
                   errors.rethrowSourceError(nire); 
                }
                desc = model.findCellGroupDescriptor(groupName);
                // Action descriptors are appended in cell order, and only those with span -1.
                if (desc != null && desc.getSpan() == -1)
                    NdDecTableInstanceModel.insertGroup(model.getActionGroups(),
                            desc, model.getActionGroups().size());
            }
        }
    }

    /**
     * Returns the group-name value element of one cell. A null result is reported as a missing
     * name; a ClassCastException is reported as an invalid name. The null assignment after that
     * report satisfies Java's definite-assignment rule, since the compiler cannot tell the helper
     * does not return.
     */
    private NdValuedInstance getCellInstance(int caseIndex,
            int layoutIndex,
            int groupIndex)
        throws NdMetaphorModelException
    {
        NdValuedInstance eltName;
        try
        {
            eltName = model.getCellGroupNameValue(caseIndex, layoutIndex,
                    groupIndex);
            if(eltName == null)
                errors.throwCouldNotFindCellGroupName();
        }
        catch(ClassCastException cce)
        {
            errors.throwInvalidCellGroupName();
            eltName = null;
        }

        return eltName;
    }

    /**
     * True only if both vectors have the same size and hold the same references at every position;
     * equals is not consulted. Two empty vectors are the same.
     */
    private boolean sameDescriptors(Vector first, Vector second) {
        int n = first.size();
        if (n != second.size())
            return false;
        for (int i = 0; i < n; i++)
            if (first.elementAt(i) != second.elementAt(i))
                return false;
        return true;
    }

    /**
     * Returns d1's entries followed by d2's in one array; the array is sized s1 + s2, which is
     * large enough for copyInto. Two empty vectors give a zero-length array.
     */
    private NdDecisionMetaphorCellGroupDescriptor[] concatDescriptors(
            Vector d1, Vector d2) {
        int s1 = d1.size();
        int s2 = d2.size();
        int tot = s1 + s2;
        NdDecisionMetaphorCellGroupDescriptor[] totD =
           new NdDecisionMetaphorCellGroupDescriptor[tot];
        if (tot > 0) {
            d1.copyInto(totD);
            for (int i = 0; i < s2; i++)
                totD[s1 + i] = (NdDecisionMetaphorCellGroupDescriptor)
                        d2.elementAt(i);
        }
        return totD;
    }

    /**
     * Each case that has a "__ND_MetaphorRuleNameVH" element gets its value set to
     * formatRuleLabel(i) when it differs; cases without that element are skipped. Returns true if
     * any label was rewritten.
     */
    private boolean syncRuleNames() {
        boolean didAdd = false;

        int caseCount = model.getCaseCount();

        for (int i = 0; i < caseCount; i++) {
            NdInstantiationElement theProp =
                model.getCaseElement(i).lookup("__ND_MetaphorRuleNameVH");
            if (theProp != null) {
                String ruleName = ((NdValuedInstance) theProp).getValue();
                if (!model.formatRuleLabel(i).equals(ruleName)) {
                    didAdd = true;
                    ((NdValuedInstance) theProp).setValue(model.formatRuleLabel(i));
                }
            }
        }
        return didAdd;
    }

    /**
     * Looks for a group name among the case-0 cell groups of layout 0, then layout 1, and returns
     * true on the first exact match.
     */
    private boolean containsCellValue(String newValue) {
        NdInstantiationElement cellGroupElt;
        String eltPath = null;

        // search conditions and cases
        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 0);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            int n = cellGroupElt.getElementCount();
            for (int i = 0; i < n; i++) {
                // The name element is reached by its full path here rather than through
                // getCellInstance, so only source errors from getValue go through errors.
                eltPath = cellGroupPath(0, 0, i);
                NdValuedInstance ndvi =
                    ((NdValuedInstance) model.lookupElement(eltPath));
                String currValue = null;
                try {
                    currValue = ndvi.getValue();
                } catch (NdInstantiationRuntimeException insre) {
                    errors.rethrowSourceError(insre);
                }

                if (currValue.equals(newValue))
                    return true;
            }
        }

        // search actions
        eltPath = NdDecTableInstanceModel.caseCellsLabel(0, 1);
        cellGroupElt = model.lookupElement(eltPath);
        if (cellGroupElt != null) {
            int n = cellGroupElt.getElementCount();
            for (int i = 0; i < n; i++) {
                eltPath = cellGroupPath(0, 1, i);
                NdValuedInstance ndvi =
                    ((NdValuedInstance) model.lookupElement(eltPath));
                String currValue = null;
                try {
                    currValue = ndvi.getValue();
                } catch (NdInstantiationRuntimeException insre) {
                    errors.rethrowSourceError(insre);
                }
                if (currValue.equals(newValue))
                    return true;
            }
        }

        return false;
    }

    /**
     * A descriptor with dynamic bindings matches any reference; otherwise one of its binding
     * values must equal aBinding exactly. A null bindings array matches nothing.
     */
    private boolean matchesBinding(NdDecisionMetaphorCellGroupDescriptor aDesc, String aBinding)
    {
        if(aDesc.hasDynamicBindings())
            return true;
        NdDecisionMetaphorBindingDescriptor[] bies = aDesc.getBindings().getBindings();
        if(bies == null)
            return false;
        for(int i = 0; i < bies.length; i++)
            if(bies[i].getValue().equals(aBinding))
                return true;
        return false;
    }

    private NdDecTableInstanceModel.CellInfo prepareCellAt(int aLayoutIndex,
                                                            int aGroupIndex,
                                                            int aCaseIndex,
                                                            int aCassetteCaseCount,
                                                            int aCassetteActionCount) {
        // The indices are validated by the model before it builds the cell info for that layout,
        // group and case.
        model.validateIndices(aLayoutIndex, aGroupIndex, aCaseIndex, aCassetteCaseCount, aCassetteActionCount);

        return model.buildCellInfo(aLayoutIndex, aGroupIndex, aCaseIndex);
    }

    /**
     * Walks the element tree recursively. A valued element sets the "type" of aParent to its value
     * only when its parameter has exactly one override argument, single-valued and named "type". A
     * parameter that cannot be read is skipped.
     */
    private void applyTypeOverrides(NdInstantiationElement aParent,
                                      NdInstantiationElement aCandidate)
    {
        if(aCandidate.isValued())
        {
            NdValuedInstance inst = (NdValuedInstance)aCandidate;
            NdTemplateParameter param = null;

            try
            {
                param = inst.getParameter();
            }
            catch(NdTemplateException te)
            {

            }

            if(param != null && param.hasOverrideArguments() && param.getOverrideArguments().length == 1)
            {
                NdProviderArg arg = param.getOverrideArguments()[0];
                if(arg.isSingleValue() && "type".equals(arg.getName()))
                    model.getInnovatorModelSupport().setInstanceValue(aParent, "type", inst.getValue());
            }
        }
        else if(aCandidate.getElementCount() > 0)
        {
            // Elements that are not valued are searched through their children, always passing the
            // original aParent, so a match at any depth sets the type on that same parent.
            NdInstantiationElement[] elts = aCandidate.getElements();
            for(int i = 0; i < elts.length; i++)
                applyTypeOverrides(aParent, elts[i]);
        }
    }

    /**
     * Appends ".CELL GROUP NAME" to the cell's path; if cellPath(0, 1, 2) gave P, the result is
     * "P.CELL GROUP NAME".
     */
    private String cellGroupPath(int caseIndex, int layoutIndex,
                    int groupIndex) 
    {
        String celPath = NdDecTableInstanceModel.cellPath(caseIndex, layoutIndex, groupIndex);
        StringBuffer groupPath = new StringBuffer(celPath);
        groupPath.append('.');
        groupPath.append("CELL GROUP NAME");
        return groupPath.toString();
    }
    
    /**
     * A list that is not dynamic-metaphor ready is cleared and reinitialized. Otherwise it is
     * bound using the descriptor found for the given name.
     */
    private void rebindList(NdInstantiationList aList, String oldGroupName, String metaphorType) throws NdTemplateException, NdInvalidTemplateException
    {
        if(!model.isDynamicMetaphorReadyInstance())
        {
            aList.removeAll();
            aList.initializeAllValues(true);
        }
        else
            model.doBinding(aList, 
                            findDescriptor(oldGroupName), 
                            metaphorType);        
    }
    
    /**
     * Searches case groups, then condition groups, then action groups, and returns the first
     * descriptor with that exact name, or null if none has it.
     */
    private NdDecisionMetaphorCellGroupDescriptor findDescriptor(String aName)
    {
        NdDecisionMetaphorCellGroupDescriptor ret = 
                findDescriptorIn(aName, 0);
        
        if(ret == null)
        {
            ret = findDescriptorIn(aName, 1);
            
            if(ret == null)
                ret = findDescriptorIn(aName, -1);
        }
        
        return ret;
    }
    
    private NdDecisionMetaphorCellGroupDescriptor findDescriptorIn(String aName,
                                                             int aSpan)
    {
        NdDecisionMetaphorCellGroupDescriptor ret = null;
        
        Vector groups = null;
        
        // Span -1 selects the action groups, 1 the condition groups, and any other value the case
        // groups.
        switch(aSpan)
        {
            case -1:
                groups = model.getActionGroups();
                break;
            case 1:
                groups = model.getConditionGroups();
                break;
            default:
                groups = model.getCaseGroups();
                break;
        }
        
        for(int i = 0; i < groups.size(); i++)
        {
            NdDecisionMetaphorCellGroupDescriptor descriptor = 
                    (NdDecisionMetaphorCellGroupDescriptor)groups.elementAt(i);
            if(descriptor.getName().equals(aName))
            {
                ret = descriptor;
                break;
            }
        }
        
        return ret;
    }    
}
