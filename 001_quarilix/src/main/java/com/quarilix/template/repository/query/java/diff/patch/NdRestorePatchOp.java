/*
 * Copies an element taken from the first side of a diff-query difference into the matching parent
 * on the other side. The constructor builds a table from integer element-type keys to restore
 * commands, all created with the same patch context and difference, and hands it to the base op.
 * Each command inherits execute from RestoreCommand: it takes getTargetElement1 as the source,
 * asks for the target parent, calls its own restoreInto, then calls saveTargetIfAutosave. Most
 * commands clone the source and insert the clone at the position getTargetIndex picks from the
 * source's siblings and the target's current children. Repository entries are handled differently:
 * they are un-deleted in place, or created inside a directory path rebuilt to mirror the source's
 * folders.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAlreadyExistsException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.aai.NdPromAaiConstructContentFactory;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestion;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionContent;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemRawContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainerContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowConstructContentFactory;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowGenericDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowGenericFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowInitializeContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowModifyContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutputContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariableContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContainerContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyRawContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeListContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromEntryManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromInstanceManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromProjectManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromProviderManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromTemplateManagementPropertiesHolder;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.query.java.diff.NdPromElementComparatorPrimitive;
import com.quarilix.template.repository.query.java.diff.NdPromElementComparatorPrimitiveFactory;
import com.quarilix.template.repository.query.java.diff.NdPromQueryComparator;
import com.quarilix.template.repository.query.java.diff.NdPromQueryPromElementComparator;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.DeterminatorKey;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Patch op whose command table is keyed by element type; several keys share a command class, and
 * each put creates its own command instance, so no two keys share one object even when they share
 * a class.
 */
public class NdRestorePatchOp extends NdAbstractPatchOp {
    /**
     * Every command receives the same context and difference, so the table holds many candidate
     * commands for one difference, one per key.
     */
    NdRestorePatchOp(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
        super(context, difference, 1);
        // The keys are Integer objects, and Integer equality is by value, so a later lookup with
        // any Integer of the same value finds the entry; a repeated put for one key would replace
        // the earlier command.
        Hashtable commands = new Hashtable();
        commands.put(TYPE_ENTRY, new EntryRestoreCommand(context, difference));
        commands.put(TYPE_RULESET_ITEM, new RulesetItemRestoreCommand(context, difference));
        commands.put(TYPE_GROUP_ITEM, new GroupItemRestoreCommand(context, difference));
        commands.put(new Integer(-203), new AaiQuestionRestoreCommand(context, difference));
        commands.put(new Integer(-202), new ReasonCodeRestoreCommand(context, difference));
        commands.put(new Integer(-204), new ParameterRestoreCommand(context, difference));
        commands.put(new Integer(201), new PropertyRestoreCommand(context, difference));
        commands.put(new Integer(-201), new EnumerationItemRestoreCommand(context, difference));
        // These three keys map to a command whose restoreInto does nothing, so differences of
        // these kinds leave the target content as it is.
        commands.put(new Integer(123), new NoOpRestoreCommand(context, difference));
        commands.put(new Integer(-205), new NoOpRestoreCommand(context, difference));
        commands.put(new Integer(-206), new NoOpRestoreCommand(context, difference));

        // Two keys share the external BOM class command; each still gets its own instance.
        commands.put(new Integer(122), new ExternalBomClassRestoreCommand(context, difference));
        commands.put(new Integer(124), new ExternalBomClassRestoreCommand(context, difference));

        commands.put(TYPE_FLOW_INITIALIZE, new FlowInitializeRestoreCommand(context, difference));
        commands.put(TYPE_FLOW_MODIFY, new FlowModifyRestoreCommand(context, difference));
        // Five keys are routed to the flow-item command, which accepts any flow item content whose
        // target parent is one of four flow container kinds.
        commands.put(new Integer(-212), new FlowItemRestoreCommand(context, difference));
        commands.put(new Integer(-214), new FlowItemRestoreCommand(context, difference));
        commands.put(new Integer(-209), new FlowItemRestoreCommand(context, difference));
        commands.put(new Integer(-216), new FlowItemRestoreCommand(context, difference));
        commands.put(new Integer(-217), new FlowItemRestoreCommand(context, difference));
        commands.put(new Integer(-210), new DecisionBranchRestoreCommand(context, difference));
        commands.put(new Integer(-215), new OutputRestoreCommand(context, difference));
        commands.put(new Integer(-207), new FlowAssignmentRestoreCommand(context, difference));
        commands.put(new Integer(-211), new FlowEventRestoreCommand(context, difference));
        commands.put(new Integer(-218), new FlowVariableRestoreCommand(context, difference));

        commands.put(new Integer(-300), new ManagementPropertiesRestoreCommand(context, difference));

        // Five keys share the instantiation-element command, which places the cloned element by
        // path inside the target instantiation.
        commands.put(new Integer(-100), new InstantiationElementRestoreCommand(context, difference));
        commands.put(new Integer(-103), new InstantiationElementRestoreCommand(context, difference));
        commands.put(new Integer(-102), new InstantiationElementRestoreCommand(context, difference));
        commands.put(new Integer(-101), new InstantiationElementRestoreCommand(context, difference));
        commands.put(new Integer(-104), new InstantiationElementRestoreCommand(context, difference));

        // Template-side keys: sub-templates, content sections, static and dynamic provider
        // arguments, and template parameters each get a dedicated command; static and dynamic
        // arguments are spread over five keys.
        commands.put(new Integer(-10), new SubTemplateRestoreCommand(context, difference));
        commands.put(new Integer(-11), new SubTemplateRestoreCommand(context, difference));
        commands.put(new Integer(-12), new ContentSectionRestoreCommand(context, difference));
        commands.put(new Integer(-17), new StaticArgRestoreCommand(context, difference));
        commands.put(new Integer(-18), new DynamicArgRestoreCommand(context, difference));
        commands.put(new Integer(-19), new StaticArgRestoreCommand(context, difference));
        commands.put(new Integer(-20), new DynamicArgRestoreCommand(context, difference));
        commands.put(new Integer(-21), new DynamicArgRestoreCommand(context, difference));
        commands.put(new Integer(-13), new TemplateParameterRestoreCommand(context, difference));
        commands.put(new Integer(-14), new TemplateParameterRestoreCommand(context, difference));
        commands.put(new Integer(-15), new TemplateParameterRestoreCommand(context, difference));
        commands.put(new Integer(-16), new TemplateParameterRestoreCommand(context, difference));

        // The table is handed over only after every entry is in place, so the base op sees the
        // complete mapping.
        setCommandTable(commands);
    }

    /**
     * Only differences whose type value equals 1 are accepted by this op; anything else is
     * rejected here before any command runs.
     */
    protected boolean isDifferenceValid(NdPromDiffQueryDifference difference) {
        return difference.getDifferenceType() == 1;
    }

    /**
     * Base of every restore command: execute drives the work, and subclasses supply restoreInto
     * and, where needed, calculateParent and areEntriesEqual. Element equality first tries a typed
     * primitive comparator and falls back to the subclass's areEntriesEqual.
     */
    abstract static class RestoreCommand extends NdPromPatchOpCommand {
        /**
         * Stays null when no element comparator could be found; areElementsEqual then uses
         * areEntriesEqual instead of a primitive comparator.
         */
        NdPromElementComparatorPrimitiveFactory primitiveFactory = null;

        /**
         * The comparator lookup runs once per command at construction, so every command in the
         * op's table performs its own lookup against the same diff query context.
         */
        public RestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
            NdPromQueryPromElementComparator comparator = findElementComparator(context);
            if (comparator != null)
                primitiveFactory = new NdPromElementComparatorPrimitiveFactory(comparator, context.getDiffQueryContext());
        }

        /**
         * Asks the diff query context's comparator factory for the comparator of its two targets.
         * A query exception is passed to handleRecoverableException and leaves the result null.
         * Any comparator that is not a PROM element comparator is also turned into null, which
         * disables the primitive comparator path.
         */
        private NdPromQueryPromElementComparator findElementComparator(NdPromPatchContext context) {
            NdPromQueryComparator comparator = null;
            try {
                NdPromDiffQueryContext queryContext = context.getDiffQueryContext();
                comparator = queryContext.getComparatorFactory().getComparator(queryContext.getTarget1(), queryContext.getTarget2());
            } catch (NdRomQueryException ex) {
                handleRecoverableException(ex);
            }
            // The instanceof test also covers a null comparator, returning null without a cast.
            return comparator instanceof NdPromQueryPromElementComparator ? (NdPromQueryPromElementComparator) comparator : null;
        }

        /**
         * The source is always the difference's first target element; the destination is whatever
         * getTargetParent resolves for this difference.
         */
        public void execute() {
            NdPromDiffQueryDifference difference = getDifference();
            Object sourceElement = difference.getTargetElement1();
            try {
                Object targetParent = getTargetParent(difference);
                // restoreInto runs before the save so the target parent already holds the restored
                // element when saveTargetIfAutosave is called.
                restoreInto(sourceElement, targetParent);
                // If getTargetParent or restoreInto throws, this save is skipped, because the
                // exception jumps straight to the catch block.
                saveTargetIfAutosave(targetParent, difference);
            } catch (NdRomException ex) {
                // Repository errors from any step stop this command only; they are passed on to
                // handleRecoverableException instead of leaving execute.
                handleRecoverableException(ex);
            }
        }

        /**
         * Two elements count as equal here only when both implement NdPromNamed and their names
         * match under NdBaseObject.areEqual; any other pair, including one null side, gives false.
         */
        protected boolean areNamedEqual(Object source, Object target) {
            boolean ok = source != null && target != null && source instanceof NdPromNamed
                    && target instanceof NdPromNamed && NdBaseObject.areEqual(((NdPromNamed) source).getName(), ((NdPromNamed) target).getName());
            return ok;
        }

        /**
         * Equality goes by element type first: if NdPromElementComparatorPrimitive.getType differs
         * for the two objects they are unequal at once, with no further comparison.
         */
        protected boolean areElementsEqual(Object source, Object target) throws NdRomException {
            int type = NdPromElementComparatorPrimitive.getType(source);
            if (type != NdPromElementComparatorPrimitive.getType(target))
                return false;
            else {
                // without a primitive comparator for this type fall back to areEntriesEqual
                if (primitiveFactory != null && type != -1) {
                    // The primitive comparator for this type is asked to compare target against
                    // source; a null difference means it found nothing to report, so the two are
                    // treated as equal.
                    NdPromElementComparatorPrimitive primitiveComparator = primitiveFactory.getComparatorPrimitive(type);
                    NdPromDiffQueryDifference differenceItem = primitiveComparator.compareElements(target, source);
                    return differenceItem == null;
                } else {
                    // Taken when there is no primitive factory or the type is -1; the result then
                    // depends entirely on the subclass's areEntriesEqual.
                    return areEntriesEqual(source, target);
                }
            }
        }

        /**
         * Implementations put a copy of the source element into the target parent, or throw
         * NdRomException when the pair of types is not one they handle.
         */
        protected abstract void restoreInto(Object sourceElement, Object targetParent) throws NdRomException;
    }

    /**
     * Shared base for commands whose elements are NdPromEntityNode, so their parent is the node's
     * own parent.
     */
    private abstract static class EntityNodeRestoreCommand extends RestoreCommand {
        public EntityNodeRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Used by the subclasses to reach the source element's container, whose child list is then
         * passed to getTargetIndex.
         */
        protected Object calculateParent(Object element) {
            return ((NdPromEntityNode) element).getParent();
        }
    }

    /**
     * Restores whole repository entries. A target directory is searched for a locally deleted
     * entry with the source's guid, which is un-deleted and updated; otherwise a new item is
     * created. A target project instead gets the item created in a folder path rebuilt to match
     * the source's folders.
     */
    private static class EntryRestoreCommand extends RestoreCommand {
        public EntryRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Scans only the direct entries of the target directory and returns the first one whose
         * guid equals the source's and whose workspace status is locally deleted. A source without
         * a guid returns null without scanning.
         */
        private Object findLocallyDeletedEntry(NdPromEntry sourceEntry, NdRomDirectory targetParent) throws NdRomException {
            NdPromEntry targetEntry = null;
            try {
                NdRomEntry entries[] = targetParent.getEntries();
                String sourceGuid = NdPromDiffQueryUtil.getGUIDFromEntry(sourceEntry);
                // With a null source guid no entry can be matched, so the caller falls through to
                // creating a new item.
                if (sourceGuid != null) {
                    for (int i = 0; i < entries.length; i++) {
                        String targetGuid = NdPromDiffQueryUtil.getGUIDFromEntry(entries[i]);
                        // The guid test comes first; an entry with a null guid fails equals and
                        // its workspace status is not read.
                        if (sourceGuid.equals(targetGuid) && entries[i].getWorkspaceEntry().getStatusInfo().isLocallyDeleted()) {
                            targetEntry = (NdPromEntry) entries[i];
                            break;
                        }
                    }
                }
            } catch (NdRepositoryException ex) {
                // Workspace failures while reading entries or their status are rewrapped as
                // NdRomException with a localized message, keeping the original as the cause.
                throw new NdRomException(NdStrings.getString("ErrorGettingLocallyDeletedTarget"), ex);
            }

            return targetEntry;
        }

        /**
         * Determines whether source parent and target parent belong to the same connection context.
         */
        private boolean isSameProject() throws NdRomException {
            Object sourceParent = getSourceParent(getDifference());
            NdRomConnectionContext sourceRcc = getConnectionContext(sourceParent);
            Object targetParent = getTargetParent(getDifference());
            NdRomConnectionContext targetRcc = getConnectionContext(targetParent);
            // A null source context gives false even when the target context is also null, so two
            // parents without a connection context are never treated as the same project.
            boolean ok = sourceRcc != null && NdBaseObject.areEqual(sourceRcc, targetRcc);
            return ok;
        }

        /**
         * Only NdPromEntry parents yield a connection context, via their project; any other parent
         * object, directories included unless they are also entries, gives null.
         */
        private NdRomConnectionContext getConnectionContext(Object targetParent) {
            if (targetParent instanceof NdPromEntry) {
                return ((NdPromEntry) targetParent).getProject().getRomConnectionContext();
            }
            return null;
        }

        /**
         * Builds NdRepositoryEntryAttribute[] from NdPromItem.
         * The returned NdRepositoryEntryAttribute[] will contain a new guid value if the source and target belong to
         * the same connection context, otherwise it will return the same guid as the source object.
         */
        private NdRepositoryEntryAttribute[] buildEntryAttributes(NdPromItem item) throws NdRomException {
            // Only non-management attributes are taken from the item, so management properties are
            // not copied into the restored entry.
            NdRepositoryEntryAttribute attrs[] = item.getNonManagementPropertyEntryAttributes();
            Vector supplement = new Vector(attrs.length);

            // Across connection contexts the source attributes are returned unchanged, guid
            // included, so the restored copy keeps the source identity.
            if (!isSameProject())
                return attrs;

            // same connection context, so the copy gets a new guid:
            String guidValue;
            for (int i = 0; i < attrs.length; i++) {
                NdRepositoryEntryAttribute attr = attrs[i];
                if (attr.getAttbId().equals("guid")) {
                    // A fresh DeterminatorKey string is made for every call, so each call of
                    // buildEntryAttributes, including the retry in createItemIn, produces a
                    // different guid.
                    guidValue = new DeterminatorKey().toString();
                    supplement.addElement(new NdRepositoryEntryAttribute("guid", guidValue));
                } else {
                    supplement.addElement(attr);
                }
            }

            // The rebuilt array keeps the source order and length: for example [name, guid, owner]
            // becomes [name, new guid, owner], with only the guid attribute replaced.
            attrs = new NdRepositoryEntryAttribute[supplement.size()];
            supplement.copyInto(attrs);
            return attrs;
        }

        /**
         * Accepts an entry that is itself an instantiation, or an item whose content is one;
         * anything else yields null, which makes isEquivalentContent return false.
         */
        private NdInstantiation asInstantiation(NdRomEntry entry) throws NdRomException {
            NdInstantiation value = null;
            if (entry instanceof NdInstantiation) value = (NdInstantiation) entry;
            else if (entry instanceof NdPromItem && ((NdPromItem) entry).getItemContent() instanceof NdInstantiation)
                value = (NdInstantiation) ((NdPromItem) entry).getItemContent();
            return value;
        }

        /**
         * Decides whether un-deleted content must be overwritten: true skips the update, false
         * makes undeleteAndUpdate copy the source content and attributes.
         */
        private boolean isEquivalentContent(NdRomEntry source, NdRomEntry target) throws NdRomException {
            // The element comparison is tried first, with target and source in that order; only
            // when it fails is the instantiation comparison attempted.
            if (areElementsEqual(target, source)) return true;

            // content may be equivalent, e.g., equivalent instantiations:
            NdInstantiation ti = asInstantiation(target);
            NdInstantiation ri = asInstantiation(source);
            // Both sides must be instantiations; a fresh comparator for the exact source/target
            // pair is fetched and a null difference from compareTargetElements counts as
            // equivalent.
            if (ti != null && ri != null) {
                NdPromQueryComparator comparator = getContext().getDiffQueryContext().getComparatorFactory().getComparator(source, target);
                Object difference = comparator.compareTargetElements(source, target);
                return difference == null;
            } else return false;
        }

        /**
         * Creates the item under the source's storage name and retries once under
         * RepositoryEntryUtil.nextCopyName if that name is taken; a second clash propagates.
         * Only this creation path records the restored item in the context; the un-delete path
         * does not call setRestoredItem.
         */
        private void createItemIn(NdPromItem sourceItem, NdRomMutableDirectory targetDirectory) throws NdRomException {
            NdRomItem targetItem = null;
            // The storage name is kept so the retry can derive a copy name from it.
            String storageName = sourceItem.getStorageName();
            try {
                // buildEntryAttributes is evaluated again in the retry below, so on a clash a new
                // guid is generated for the second attempt when both sides share a connection
                // context.
                targetItem = targetDirectory.createItem(storageName, sourceItem.getContent(), buildEntryAttributes(sourceItem), false);
            } catch (NdRomEntryAlreadyExistsException ex) {
                // storage name already taken: retry with a unique one
                targetItem = targetDirectory.createItem(RepositoryEntryUtil.nextCopyName(storageName),
                        sourceItem.getContent(), buildEntryAttributes(sourceItem), false);
            }
            getContext().setRestoredItem(targetItem);
        }

        /**
         * Overwrites the target's content and then its attributes; the attributes go through
         * buildEntryAttributes, so the target receives a new guid when source and target share a
         * connection context.
         */
        private void updateItem(NdPromItem source, NdPromItem target) throws NdRomException {
            // transfer source content to target content:
            target.setContent(source.getContent());
            target.setEntryAttributes(buildEntryAttributes(source));
        }

        /**
         * Restores a locally deleted entry in place rather than creating a duplicate; the target
         * directory's workspace entry is cast to NdWorkspaceDirectory, so it must be one.
         */
        private void undeleteAndUpdate(NdPromEntry sourceEntry, NdRomDirectory targetParent, NdRomEntry targetEntry) throws NdRomException {
            try {
                // un-delete the target:
                NdWorkspaceDirectory parentDir = (NdWorkspaceDirectory) targetParent.getWorkspaceEntry();
                NdWorkspaceEntry targetsTargetEntry = targetEntry.getWorkspaceEntry();
                // The delete is cancelled first, so the content comparison and any update below
                // act on an entry that is no longer marked deleted.
                parentDir.cancelDelete(new NdWorkspaceEntry[]{targetsTargetEntry});

                // replace target content with source content if there is a difference:
                if (!isEquivalentContent(sourceEntry, targetEntry)) updateItem((NdPromItem) sourceEntry, (NdPromItem) targetEntry);
            } catch (NdRepositoryException ex) {
                throw new NdRomException(NdStrings.getString("ErrorRestoringTarget"), ex);
            }
        }

        /**
         * Chooses between the two directory cases: a matching locally deleted entry is revived and
         * updated, otherwise a new item is created, which requires the directory to be mutable and
         * the source to be an NdPromItem.
         */
        private void restoreIntoDirectory(NdPromEntry sourceEntry, NdRomDirectory targetParent) throws NdRomException {
            NdPromEntry targetEntry = (NdPromEntry) findLocallyDeletedEntry(sourceEntry, targetParent);
            if (targetEntry != null) {
                // un-delete the target and then update with the source content:
                undeleteAndUpdate(sourceEntry, targetParent, targetEntry);
            } else {
                // create a new target item with the source item's content:
                createItemIn((NdPromItem) sourceEntry, (NdRomMutableDirectory) targetParent);
            }
        }

        /**
         * Walks down from the target base directory, one source directory per step, reusing an
         * equivalent subdirectory when getDirEquivalent finds one and creating it under the
         * source's storage name when not. For source dirs [a, b] and a target base that has a but
         * no b, a is reused, b is created inside it, and b is returned. An empty array returns the
         * base itself.
         */
        private NdRomMutableDirectory ensureDirectoryPath(NdRomDirectory sourceDirs[], NdRomDirectory targetParentDir) throws NdRomException {
            NdRomMutableDirectory targetParentMutableDir = (NdRomMutableDirectory) targetParentDir;
            NdRomDirectory targetDir = null;
            for (int i = 0; i < sourceDirs.length; i++) {
                // Subdirectories are re-read on every step because the current directory changes
                // each time and may have just been created.
                NdRomDirectory targetDirs[] = NdPromPatchDifferenceAnalyzer.getDirectories(targetParentMutableDir.getEntries());
                targetDir = NdPromPatchDifferenceAnalyzer.getDirEquivalent(sourceDirs[i], targetDirs);
                // Every directory reached is cast to NdRomMutableDirectory, so the path can only
                // be rebuilt through mutable directories.
                if (targetDir == null) targetDir = targetParentMutableDir.createDirectory(sourceDirs[i].getStorageName(), true);
                targetParentMutableDir = (NdRomMutableDirectory) targetDir;
            }
            return targetParentMutableDir;
        }

        /**
         * Returns the directories that come after baseDir in parentDirs, keeping their order;
         * baseDir itself is excluded. For [root, x, y, z] and baseDir x the result is [y, z]. If
         * baseDir is absent the result is empty; if it repeats, everything after its first match
         * is returned.
         */
        private NdRomDirectory[] directoriesAfter(NdRomDirectory baseDir, NdRomDirectory parentDirs[]) {
            Vector out = new Vector();

            boolean pass = false;
            // pass flips on the first element equal to baseDir, and every later element is then
            // collected.
            for (int i = 0; i < parentDirs.length; i++) {
                if (pass) out.addElement(parentDirs[i]);
                else if (parentDirs[i].equals(baseDir)) pass = true;
            }

            NdRomDirectory result[] = new NdRomDirectory[out.size()];
            out.copyInto(result);
            return result;
        }

        /**
         * Finds where a source entry belongs in the target project: equivDirs[0] must be one of
         * the source's parent directories and equivDirs[1] its target equivalent. The folders
         * below that point are then recreated under the equivalent.
         */
        private NdRomMutableDirectory resolveTargetDirectory(NdPromEntry sourceEntry, NdPromProject targetProject) throws NdRomException {
            NdRomDirectory parentDirs[] = NdPromPatchDifferenceAnalyzer.getParentDirectories(sourceEntry);
            // resolve the most senior directory:
            NdRomDirectory equivDirs[] = NdPromPatchDifferenceAnalyzer.findDirEquivalent(parentDirs, targetProject);
            // Without any equivalent base folder the restore cannot place the entry and fails with
            // a localized UnableToModifyTarget message.
            if (equivDirs == null)
                throw new NdRomException(NdStrings.formatSingle("UnableToModifyTarget", NdStrings.getString("ReasonCannotFindEquivalentBaseFolderInTargetProject")));

            // starting with most senior found directory create directories
            // until the deepest equivalent directory is found:
            NdRomDirectory childDirs[] = directoriesAfter(equivDirs[0], parentDirs);
            // The returned directory is the deepest folder on the rebuilt path, which becomes the
            // parent of the new item.
            NdRomMutableDirectory newParent = ensureDirectoryPath(childDirs, equivDirs[1]);
            return newParent;
        }

        /**
         * A project target never looks for locally deleted entries; it always creates a new item
         * in the resolved directory.
         */
        private void restoreIntoProject(NdPromEntry sourceEntry, NdPromProject targetProject) throws NdRomException {
            NdRomMutableDirectory targetParent = resolveTargetDirectory(sourceEntry, targetProject);

            createItemIn((NdPromItem) sourceEntry, targetParent);
        }

        /**
         * The source must be an NdPromEntry; the branch is chosen by the target parent's type.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            NdPromEntry sourceEntry = (NdPromEntry) sourceElement;

            // A parent that is neither a directory nor a project is ignored, so nothing is
            // restored and no exception is raised.
            if (targetParent instanceof NdRomDirectory) {
                restoreIntoDirectory(sourceEntry, (NdRomDirectory) targetParent);
            } else if (targetParent instanceof NdPromProject) {
                restoreIntoProject(sourceEntry, (NdPromProject) targetParent);
            }
        }

        /**
         * An entry's parent is its parent directory, which is what the restore expects as the
         * target side.
         */
        protected Object calculateParent(Object element) throws NdRomException {
            return ((NdPromEntry) element).getParentDirectory();
        }
    }

    /**
     * Restores a ruleset item into a ruleset, inserting a clone at a position derived from the
     * source ruleset's item order.
     */
    private static class RulesetItemRestoreCommand extends RestoreCommand {
        public RulesetItemRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Equality for ruleset items is delegated to areElementsEqual.
         */
        protected boolean areEntriesEqual(Object source, Object target) throws NdRomException {
            return areElementsEqual(source, target);
        }

        /**
         * Both the source must be ruleset item content and the target a ruleset content; any other
         * pair throws CannotAddRulesetItem.
         */
        protected void restoreInto(Object source, Object target) throws NdRomException {
            if (source instanceof NdPromSrlRulesetItemContent && target instanceof NdPromSrlRulesetContent) {
                NdPromSrlRulesetItemContent sourceRulesetItem = (NdPromSrlRulesetItemContent) source;
                NdPromSrlRulesetContent targetRuleset = (NdPromSrlRulesetContent) target;
                // The source's own ruleset supplies the sibling list that getTargetIndex needs to
                // position the clone.
                NdPromSrlRulesetContent sourceRuleset = sourceRulesetItem.getContainingSrlRulesetContent();
                NdPromSrlRulesetItemContent sourceRulesetItems[] = sourceRuleset.getSrlRulesetItemContents();

                // only entity contents are cloned; any other item is rejected
                NdPromSrlRulesetItemContent clone = null;
                if (source instanceof NdPromSrlEntityContent) clone = (NdPromSrlRulesetItemContent) ((NdPromSrlEntityContent) source).clone();
                else throw new NdRomException(NdStrings.getString("CannotAddRulesetItem"));
                // The position is computed from the source siblings and the target ruleset's
                // current items just before inserting.
                targetRuleset.insertSrlRulesetItemContentAt(clone,
                        getTargetIndex(source, sourceRulesetItems, targetRuleset.getSrlRulesetItemContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddRulesetItem"));
        }

        /**
         * A ruleset item's parent is its containing ruleset.
         */
        protected Object calculateParent(Object sourceItem) {
            return ((NdPromSrlRulesetItem) sourceItem).getContainingSrlRuleset();
        }
    }

    /**
     * Restores an item into a group, cloning it and inserting it at the position getTargetIndex
     * derives from the source group.
     */
    private static class GroupItemRestoreCommand extends RestoreCommand {
        public GroupItemRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Clones four kinds of group item content: entity, ruleflow, question set and BOM content.
         * The instanceof checks run in that order and the first match is cloned; any other kind
         * throws CannotDetermineGroupItemType.
         */
        private NdPromGroupItemContent cloneGroupItem(NdPromGroupItemContent sourceGroupItem) throws NdRomException {
            NdPromGroupItemContent clone = null;
            if (sourceGroupItem instanceof NdPromSrlEntityContent)
                clone = (NdPromGroupItemContent) ((NdPromSrlEntityContent) sourceGroupItem).clone();
            else if (sourceGroupItem instanceof NdPromFlowRuleflowContent)
                clone = (NdPromGroupItemContent) ((NdPromFlowRuleflowContent) sourceGroupItem).clone();
            else if (sourceGroupItem instanceof NdPromAaiQuestionSetContent)
                clone = (NdPromGroupItemContent) ((NdPromAaiQuestionSetContent) sourceGroupItem).clone();
            else if (sourceGroupItem instanceof NdPromBomContent)
                clone = (NdPromGroupItemContent) ((NdPromBomContent) sourceGroupItem).clone();
            else throw new NdRomException(NdStrings.getString("CannotDetermineGroupItemType"));
            return clone;
        }

        protected boolean areEntriesEqual(Object source, Object target) throws NdRomException {
            return areElementsEqual(source, target);
        }

        /**
         * Requires group item content as source and group content as target; otherwise
         * CannotAddGroupItem is thrown.
         */
        protected void restoreInto(Object source, Object target) throws NdRomException {
            if (source instanceof NdPromGroupItemContent && target instanceof NdPromGroupContent) {
                NdPromGroupItemContent sourceGroupItem = (NdPromGroupItemContent) source;
                NdPromGroupContent targetGroup = (NdPromGroupContent) target;
                NdPromGroupContent sourceGroup = sourceGroupItem.getContainingGroupContent();
                NdPromGroupItemContent sourceGroupItems[] = sourceGroup.getGroupItemContents();
                // Cloning happens before the index is computed, so an unsupported item type fails
                // before the target group is touched.
                NdPromGroupItemContent clone = cloneGroupItem(sourceGroupItem);
                targetGroup.insertGroupItemContentAt(clone, getTargetIndex(source, sourceGroupItems, targetGroup.getGroupItemContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddGroupItem"));
        }

        /**
         * A group item's parent is its containing group.
         */
        protected Object calculateParent(Object sourceItem) {
            return ((NdPromGroupItem) sourceItem).getContainingGroup();
        }
    }

    /**
     * Restores a question into a question set, building a new question content rather than cloning
     * the source.
     */
    private static class AaiQuestionRestoreCommand extends EntityNodeRestoreCommand {
        public AaiQuestionRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Creates fresh question content from the factory and sets only the prompt content from
         * the source; nothing else from the source question is set in this method.
         */
        private NdPromAaiQuestionContent copyQuestionContent(NdPromAaiQuestionContent source) {
            NdPromAaiQuestionContent questionContent = NdPromAaiConstructContentFactory.newAaiQuestionContent();
            questionContent.setPromptContent(source.getPromptContent());
            return questionContent;

        }

        /**
         * Two questions match when prompt, class name and property name are all equal under
         * NdBaseObject.areEqual; each question's class property is read directly, with no null
         * check.
         */
        private boolean isSameQuestion(NdPromAaiQuestion element, NdPromAaiQuestion element2) {
            return NdBaseObject.areEqual(element.getPrompt(), element2.getPrompt()) && NdBaseObject.areEqual(element.getAaiClassProperty()
                    .getClassName(), element2.getAaiClassProperty().getClassName())
                    && NdBaseObject.areEqual(element.getAaiClassProperty().getPropertyName(), element2.getAaiClassProperty().getPropertyName());
        }

        /**
         * Both sides must be questions before the field comparison runs; argument order does not
         * matter since isSameQuestion compares field by field.
         */
        protected boolean areEntriesEqual(Object source, Object target) {
            boolean areEqual = source != null && target != null && source instanceof NdPromAaiQuestion && target instanceof NdPromAaiQuestion
                    && isSameQuestion((NdPromAaiQuestion) target, (NdPromAaiQuestion) source);
            return areEqual;
        }

        /**
         * Requires question content as source and a question set as target; otherwise
         * CannotAddAaiQuestion is thrown.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (sourceElement instanceof NdPromAaiQuestionContent && targetParent instanceof NdPromAaiQuestionSetContent) {
                NdPromAaiQuestionContent sourceQuestion = (NdPromAaiQuestionContent) sourceElement;
                NdPromAaiQuestionSetContent targetQuestionSet = (NdPromAaiQuestionSetContent) targetParent;
                // The source's parent from calculateParent must be a question set, since its
                // question list gives the ordering for getTargetIndex.
                NdPromAaiQuestionSetContent sourceQuestionSet = (NdPromAaiQuestionSetContent) calculateParent(sourceQuestion);
                NdPromAaiQuestionContent sourceQuestions[] = sourceQuestionSet.getAaiQuestionContents();

                NdPromAaiQuestionContent clone = copyQuestionContent(sourceQuestion);
                targetQuestionSet.insertAaiQuestionContentAt(clone, getTargetIndex(sourceElement, sourceQuestions,
                        targetQuestionSet.getAaiQuestionContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddAaiQuestion"));
        }
    }

    /**
     * Restores a reason code into a reason code list by cloning and inserting at a derived index.
     */
    private static class ReasonCodeRestoreCommand extends EntityNodeRestoreCommand {
        public ReasonCodeRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Reason codes match when name, code and message are all equal.
         */
        private boolean isSameReasonCode(NdPromSrlReasonCode element, NdPromSrlReasonCode element2) {
            return NdBaseObject.areEqual(element.getName(), element2.getName()) && NdBaseObject.areEqual(element.getCode(), element2.getCode())
                    && NdBaseObject.areEqual(element.getMessage(), element2.getMessage());
        }

        protected boolean areEntriesEqual(Object source, Object target) {
            boolean areEqual = source != null && target != null && source instanceof NdPromSrlReasonCode && target instanceof NdPromSrlReasonCode
                    && isSameReasonCode((NdPromSrlReasonCode) target, (NdPromSrlReasonCode) source);
            return areEqual;
        }

        /**
         * Requires reason code content and a reason code list target; otherwise
         * CannotAddReasonCode is thrown.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (sourceElement instanceof NdPromSrlReasonCodeContent && targetParent instanceof NdPromSrlReasonCodeListContent) {
                NdPromSrlReasonCodeContent sourceReasonCode = (NdPromSrlReasonCodeContent) sourceElement;
                NdPromSrlReasonCodeListContent targetReasonCodeList = (NdPromSrlReasonCodeListContent) targetParent;
                NdPromSrlReasonCodeListContent sourceReasonCodeList = (NdPromSrlReasonCodeListContent) calculateParent(sourceReasonCode);
                NdPromSrlReasonCodeContent sourceReasonCodes[] = sourceReasonCodeList.getSrlReasonCodeContents();
                // The clone is inserted, so the target list never shares the source's reason code
                // object through this path.
                NdPromSrlReasonCodeContent clone = (NdPromSrlReasonCodeContent) sourceReasonCode.clone();
                targetReasonCodeList.insertSrlReasonCodeContentAt(clone, getTargetIndex(sourceElement, sourceReasonCodes,
                        targetReasonCodeList.getSrlReasonCodeContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddReasonCode"));
        }
    }

    /**
     * Restores a parameter into functional content by cloning it.
     */
    private static class ParameterRestoreCommand extends EntityNodeRestoreCommand {
        public ParameterRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Parameters match by name only, and both must be NdPromSrlParameter.
         */
        protected boolean areEntriesEqual(Object source, Object target) {
            boolean areEqual = areNamedEqual(source, target) && source instanceof NdPromSrlParameter && target instanceof NdPromSrlParameter;
            return areEqual;
        }

        /**
         * Requires parameter content as source and functional content as target; otherwise
         * CannotAddParameter is thrown.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (sourceElement instanceof NdPromSrlParameterContent && targetParent instanceof NdPromSrlFunctionalContent) {
                NdPromSrlParameterContent sourceParameter = (NdPromSrlParameterContent) sourceElement;
                NdPromSrlFunctionalContent targetParameterList = (NdPromSrlFunctionalContent) targetParent;
                NdPromSrlFunctionalContent sourceParameterList = (NdPromSrlFunctionalContent) calculateParent(sourceParameter);
                NdPromSrlParameterContent sourceParameters[] = sourceParameterList.getSrlParameterContents();
                NdPromSrlParameterContent clone = (NdPromSrlParameterContent) sourceParameter.clone();
                targetParameterList.insertSrlParameterContentAt(clone, getTargetIndex(sourceElement, sourceParameters,
                        targetParameterList.getSrlParameterContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddParameter"));
        }
    }

    /**
     * Restores a property into a properties container, accepting either property content or an
     * NdPromProperty whose associated content is used.
     */
    private static class PropertyRestoreCommand extends EntityNodeRestoreCommand {
        public PropertyRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected boolean areEntriesEqual(Object source, Object target) {
            boolean areEqual = areNamedEqual(source, target) && source instanceof NdPromSrlProperty && target instanceof NdPromSrlProperty;
            return areEqual;
        }

        /**
         * The target must be a properties container; any other target, or a source of another
         * kind, throws CannotAddProperty.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (targetParent instanceof NdPromSrlPropertiesContainerContent) {
                // Despite the variable name, this holds the target container that receives the
                // clone.
                NdPromSrlPropertiesContainerContent sourcePropertiesContainer = (NdPromSrlPropertiesContainerContent) targetParent;
                if (sourceElement instanceof NdPromSrlPropertyContent) {
                    insertPropertyContent((NdPromSrlPropertyContent) sourceElement, sourcePropertiesContainer);
                } else if (sourceElement instanceof NdPromProperty) {
                    insertPropertyContent((NdPromSrlPropertyContent) ((NdPromProperty) sourceElement).getAssociatedContent(),
                            sourcePropertiesContainer);
                } else throw new NdRomException(NdStrings.getString("CannotAddProperty"));
            } else throw new NdRomException(NdStrings.getString("CannotAddProperty"));
        }

        /**
         * The source container comes from the content's entity-node parent, and its property list
         * supplies the ordering that getTargetIndex uses to place the clone in the target
         * container.
         */
        protected void insertPropertyContent(NdPromSrlPropertyContent sourceProperty, NdPromSrlPropertiesContainerContent targetPropertyContainer)
                throws NdRomException {
            NdPromSrlPropertiesContainerContent sourcePropertyListContent = (NdPromSrlPropertiesContainerContent) calculateParent(sourceProperty);
            NdPromSrlPropertyRawContent sourceProperties[] = sourcePropertyListContent.getSrlPropertyContents();
            NdPromSrlPropertyContent clone = (NdPromSrlPropertyContent) sourceProperty.clone();
            targetPropertyContainer.insertSrlPropertyContentAt(clone, getTargetIndex(sourceProperty, sourceProperties,
                    targetPropertyContainer.getSrlPropertyContents()));
        }
    }

    /**
     * Restores an enumeration item into enumeration content; the source may be item content or an
     * NdPromProperty wrapping it.
     */
    private static class EnumerationItemRestoreCommand extends RestoreCommand {
        public EnumerationItemRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Returns the associated content for an NdPromProperty that is not already item content;
         * everything else, item content included, is returned as is.
         */
        private Object associatedContentOf(Object sourceItem) {
            Object diffObject = sourceItem;
            if (sourceItem instanceof NdPromProperty && !(sourceItem instanceof NdPromSrlEnumerationItemContent))
                diffObject = ((NdPromProperty) sourceItem).getAssociatedContent();
            return diffObject;
        }

        /**
         * sourceItem, the object the difference reported, is what getTargetIndex looks for among
         * the source items, while the clone is made from the item content.
         */
        protected void insertEnumerationItem(Object sourceItem, NdPromSrlEnumerationItemContent sourceEnumerationItem,
                NdPromSrlEnumerationContent targetItemParent) throws NdRomException {
            NdPromSrlEnumerationContent sourceEnumerationItemList = (NdPromSrlEnumerationContent) calculateParent(sourceEnumerationItem);
            NdPromSrlEnumerationItemRawContent sourceEnumerationItems[] = sourceEnumerationItemList.getSrlEnumerationItemContents();
            NdPromSrlEnumerationItemContent clone = (NdPromSrlEnumerationItemContent) sourceEnumerationItem.clone();
            targetItemParent.insertSrlEnumerationItemContentAt(clone, getTargetIndex(sourceItem, sourceEnumerationItems,
                    targetItemParent.getSrlEnumerationItemContents()));
        }

        /**
         * Items are compared by their generated text; a target that is not text capable, or a
         * source whose associated content is not, is never equal.
         */
        protected boolean areEntriesEqual(Object source, Object target) {
            boolean areEqual = false;
            if (target instanceof NdPromTextCapable) {
                NdPromTextCapable targetCapable = (NdPromTextCapable) target;
                Object sourceItem = associatedContentOf(source);
                if (sourceItem instanceof NdPromTextCapable) {
                    NdPromTextCapable sourceCapable = (NdPromTextCapable) sourceItem;
                    try {
                        // For example two items whose generate calls both return the same text are
                        // equal even if they are different objects.
                        areEqual = NdBaseObject.areEqual(targetCapable.generate(), sourceCapable.generate());
                    } catch (NdRomException ex) {
                        handleRecoverableException(NdStrings.getString("ErrorComparingEnumerationItems"), ex);
                        // If generating text fails, the error is reported through
                        // handleRecoverableException and equality falls back to comparing the
                        // objects themselves.
                        areEqual = NdBaseObject.areEqual(target, sourceItem);
                    }
                }
            }
            return areEqual;
        }

        /**
         * The target must be enumeration content; a wrong target or a source that is neither item
         * content nor a property throws CannotAddEnumerationItem.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (targetParent instanceof NdPromSrlEnumerationContent) {
                NdPromSrlEnumerationContent targetItemParent = (NdPromSrlEnumerationContent) targetParent;
                if (sourceItem instanceof NdPromSrlEnumerationItemContent) {
                    NdPromSrlEnumerationItemContent sourceEnumerationItem = (NdPromSrlEnumerationItemContent) sourceItem;
                    insertEnumerationItem(sourceItem, sourceEnumerationItem, targetItemParent);
                } else if (sourceItem instanceof NdPromProperty) {
                    // The property's associated content is cast to item content, so it must be of
                    // that type.
                    NdPromSrlEnumerationItemContent sourceEnumerationItem = (NdPromSrlEnumerationItemContent) ((NdPromProperty) sourceItem)
                            .getAssociatedContent();
                    insertEnumerationItem(sourceItem, sourceEnumerationItem, targetItemParent);
                } else throw new NdRomException(NdStrings.getString("CannotAddEnumerationItem"));
            } else throw new NdRomException(NdStrings.getString("CannotAddEnumerationItem"));
        }

        /**
         * Item content resolves to its enumeration content; any other element is cast to
         * NdPromEnumerationItem and resolves to its declaring class.
         */
        protected Object calculateParent(Object sourceItem) {
            Object sourceParent = null;
            if (sourceItem instanceof NdPromSrlEnumerationItemContent)
                sourceParent = ((NdPromSrlEnumerationItemContent) sourceItem).getContainingSrlEnumerationContent();
            else sourceParent = ((NdPromEnumerationItem) sourceItem).getDeclaringClass();
            return sourceParent;
        }
    }

    /**
     * Command for differences that need no change: the parent is null and restoreInto does
     * nothing, though execute still calls saveTargetIfAutosave.
     */
    private static class NoOpRestoreCommand extends RestoreCommand {
        public NoOpRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected Object calculateParent(Object element) {
            return null;
        }

        /**
         * Deliberately empty; both arguments are ignored.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) {
        }
    }

    /**
     * Adds an external class to one or more external BOM contents through an
     * NdExternalBomModifier.
     */
    private static class ExternalBomClassRestoreCommand extends RestoreCommand {
        public ExternalBomClassRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * True only for a non-null Java array with at least one element; an empty array is left to
         * the single-content check, which rejects it.
         */
        private boolean isNonEmptyArray(Object elem) {
            return elem != null && elem.getClass().isArray() && Array.getLength(elem) > 0;
        }

        /**
         * The BOM on the source side is taken from the parent difference; without a parent
         * difference nothing is added and no error is raised.
         */
        private void addClassToBom(Object sourceItem, NdPromExternalBomContent exbom) throws NdRomException {
            // The difference is cast to NdPromAbstractDiffQueryDifference to reach its parent, so
            // it must be of that class.
            NdPromDiffQueryDifference parentDifference = ((NdPromAbstractDiffQueryDifference) getDifference()).getParent();
            if (parentDifference != null) {
                // The parent difference's first element is unwrapped and cast to external BOM
                // content, giving the source BOM that the modifier pairs with the target.
                Object obj = NdAbstractPatchOp.unwrapContent(parentDifference.getTargetElement1());
                NdExternalBomModifier modifier = NdExternalBomModifier.createExternalBomModifier((NdPromExternalBomContent) obj, exbom);
                // A null modifier means no modifier exists for this pair of BOMs and the restore
                // fails with CannotAddClassToBom.
                if (modifier != null) {
                    modifier.addClass((NdExternalClass) sourceItem);
                } else throw new NdRomException(NdStrings.getString("CannotAddClassToBom"));
            }
        }

        /**
         * The parent is looked up only when the diff scope is a rules project; in any other scope
         * it is null. The source is cast to NdPromClass for the lookup.
         */
        protected Object calculateParent(Object sourceItem) throws NdRomException {
            NdPromDiffQueryContext context = getContext().getDiffQueryContext();
            Object scope = context.getScope();
            if (scope instanceof NdPromRulesProject) {
                return getPromClassParent((NdPromClass) sourceItem, (NdPromRulesProject) scope);
            } else return null;
        }

        /**
         * The source must be an external class; the target may be a non-empty array of BOM
         * contents or a single BOM content.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdExternalClass) {
                // With an array parent the class is added to every element in order; each element
                // must be external BOM content or the cast fails.
                if (isNonEmptyArray(targetParent)) {
                    for (int i = 0; i < Array.getLength(targetParent); i++) {
                        Object targetItem = Array.get(targetParent, i);
                        addClassToBom(sourceItem, (NdPromExternalBomContent) targetItem);
                    }
                } else if (targetParent instanceof NdPromExternalBomContent) {
                    addClassToBom(sourceItem, (NdPromExternalBomContent) targetParent);
                } else throw new NdRomException(NdStrings.getString("CannotAddClassToBom"));
            } else throw new NdRomException(NdStrings.getString("CannotAddClassToBom"));
        }
    }

    /**
     * Restores a flow item by cloning it into the flow that belongs to the target container.
     */
    private static class FlowItemRestoreCommand extends EntityNodeRestoreCommand {
        public FlowItemRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * The four container kinds accepted as targets; each owns a flow that findParentFlow can
         * reach.
         */
        private boolean isFlowContainer(Object element) {
            return element instanceof NdPromFlowFlowContent || element instanceof NdPromFlowLoopContent
                    || element instanceof NdPromFlowDecisionBranchContent || element instanceof NdPromFlowRuleflowContent;
        }

        /**
         * A flow is used directly, while a loop, decision branch or ruleflow is asked for its
         * flow. Anything else, including null, throws CannotDetermineParentFlow naming the class
         * or null.
         */
        private NdPromFlowFlowContent findParentFlow(Object elem) throws NdRomException {
            NdPromFlowFlowContent flowContent = null;
            if (elem instanceof NdPromFlowFlowContent) flowContent = (NdPromFlowFlowContent) elem;
            else if (elem instanceof NdPromFlowLoopContent) flowContent = ((NdPromFlowLoopContent) elem).getFlowFlowContent();
            else if (elem instanceof NdPromFlowDecisionBranchContent) flowContent = (((NdPromFlowDecisionBranchContent) elem).getFlowFlowContent());
            else if (elem instanceof NdPromFlowRuleflowContent) flowContent = ((NdPromFlowRuleflowContent) elem).getFlowFlowContent();
            else throw new NdRomException(NdStrings.formatSingle("CannotDetermineParentFlow", elem != null ? elem.getClass().getName() : null));
            return flowContent;
        }

        protected boolean areEntriesEqual(Object source, Object target) throws NdRomException {
            return areElementsEqual(source, target);
        }

        /**
         * Requires flow item content and one of the accepted containers; otherwise
         * CannotAddFlowItem is thrown.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdPromFlowFlowItemContent && isFlowContainer(targetParent)) {
                NdPromFlowFlowItemContent sourceFlowItem = (NdPromFlowFlowItemContent) sourceItem;
                // The source item's entity-node parent must itself be flow content, since its item
                // list is the ordering source for getTargetIndex.
                NdPromFlowFlowContent sourceFlow = (NdPromFlowFlowContent) calculateParent(sourceFlowItem);
                NdPromFlowGenericFlowItemContent sourceFlowItemArray[] = sourceFlow.getFlowGenericFlowItemContents();

                NdPromFlowFlowItemContent cloneFlowItem = (NdPromFlowFlowItemContent) sourceFlowItem.clone();
                // The target index is computed against the resolved flow's items, not against the
                // container passed in.
                NdPromFlowFlowContent targetFlow = findParentFlow(targetParent);
                targetFlow.insertFlowGenericFlowItemContentAt(cloneFlowItem, getTargetIndex(sourceItem, sourceFlowItemArray,
                        targetFlow.getFlowGenericFlowItemContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddFlowItem"));
        }
    }

    /**
     * Restores a loop's initialize block by building new initialize content from the source's
     * assignments.
     */
    private static class FlowInitializeRestoreCommand extends EntityNodeRestoreCommand {
        public FlowInitializeRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (targetParent instanceof NdPromFlowLoopContent) {
                // A new initialize content is created from the factory rather than cloning the
                // source block.
                NdPromFlowInitializeContent initializeContent = NdPromFlowConstructContentFactory.newFlowInitializeContent();
                NdPromFlowInitializeContent sourceInitializeContent = (NdPromFlowInitializeContent) sourceElement;
                NdPromFlowAssignmentContent sourceFlowAssignmentContent[] = sourceInitializeContent.getFlowAssignmentContents();

                // Assignments are inserted at their source index, so the order in the new block
                // equals the source order; the source is cast to initialize content and a source
                // of another type raises ClassCastException.
                for (int i = 0; i < sourceFlowAssignmentContent.length; i++)
                    initializeContent.insertFlowAssignmentContentAt(sourceFlowAssignmentContent[i], i);

                ((NdPromFlowLoopContent) targetParent).setFlowInitializeContent(initializeContent);
            } else throw new NdRomException(NdStrings.getString("CannotAddInitializeToLoop"));
        }
    }

    /**
     * Restores a loop's modify block, mirroring the initialize command but with modify content.
     */
    private static class FlowModifyRestoreCommand extends EntityNodeRestoreCommand {
        public FlowModifyRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (targetParent instanceof NdPromFlowLoopContent) {
                NdPromFlowModifyContent modifyContent = NdPromFlowConstructContentFactory.newFlowModifyContent();
                NdPromFlowModifyContent sourceModifyContent = (NdPromFlowModifyContent) sourceElement;
                NdPromFlowAssignmentContent sourceFlowAssignmentContent[] = sourceModifyContent.getFlowAssignmentContents();

                // Assignments go in at the same index they had in the source, keeping their order.
                for (int i = 0; i < sourceFlowAssignmentContent.length; i++)
                    modifyContent.insertFlowAssignmentContentAt(sourceFlowAssignmentContent[i], i);

                ((NdPromFlowLoopContent) targetParent).setFlowModifyContent(modifyContent);
            } else throw new NdRomException(NdStrings.getString("CannotAddModifyToLoop"));
        }
    }

    /**
     * Restores a branch of a decision by cloning it into the target decision.
     */
    private static class DecisionBranchRestoreCommand extends EntityNodeRestoreCommand {
        public DecisionBranchRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected boolean areEntriesEqual(Object source, Object target) throws NdRomException {
            return areElementsEqual(source, target);
        }

        /**
         * Requires a decision branch as source and decision content as target; otherwise
         * CannotAddFlowBranch is thrown.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdPromFlowDecisionBranchContent && targetParent instanceof NdPromFlowDecisionContent) {
                NdPromFlowDecisionBranchContent sourceDecisionBranch = (NdPromFlowDecisionBranchContent) sourceItem;
                NdPromFlowDecisionContent sourceDecision = (NdPromFlowDecisionContent) calculateParent(sourceDecisionBranch);
                NdPromFlowGenericDecisionBranchContent sourceFlowDecisionBranchArray[] = sourceDecision.getFlowGenericDecisionBranchContents();

                NdPromFlowDecisionBranchContent cloneDecisionBranch = (NdPromFlowDecisionBranchContent) sourceDecisionBranch.clone();
                NdPromFlowDecisionContent targetDecision = (NdPromFlowDecisionContent) targetParent;
                targetDecision.insertFlowGenericDecisionBranchContentAt(cloneDecisionBranch, getTargetIndex(sourceItem,
                        sourceFlowDecisionBranchArray, targetDecision.getFlowGenericDecisionBranchContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddFlowBranch"));
        }
    }

    /**
     * Restores a task's output by building new output content with the source's body and output
     * variable content.
     */
    private static class OutputRestoreCommand extends EntityNodeRestoreCommand {
        public OutputRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Only a task target is accepted; the source is cast to output content unchecked, so a
         * source of another type raises ClassCastException, which the catch in execute does not
         * cover.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (targetParent instanceof NdPromFlowTaskContent) {
                NdPromFlowOutputContent outputContent = NdPromFlowConstructContentFactory.newFlowOutputContent();
                NdPromFlowOutputContent sourceOutputContent = (NdPromFlowOutputContent) sourceElement;
                outputContent.setBodyContent(sourceOutputContent.getBodyContent());
                outputContent.setOutputVariableContent(sourceOutputContent.getOutputVariableContent());

                ((NdPromFlowTaskContent) targetParent).setFlowOutputContent(outputContent);
            } else throw new NdRomException(NdStrings.getString("CannotAddOutputToTask"));
        }
    }

    /**
     * Restores an assignment into an assignments container by cloning.
     */
    private static class FlowAssignmentRestoreCommand extends EntityNodeRestoreCommand {
        public FlowAssignmentRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Assignments match when assignee and assignment body are equal.
         */
        private boolean isSameAssignment(NdPromFlowAssignment element, NdPromFlowAssignment element2) {
            return NdBaseObject.areEqual(element.getAssignee(), element2.getAssignee())
                    && NdBaseObject.areEqual(element.getFlowAssignmentBody(), element2.getFlowAssignmentBody());
        }

        protected boolean areEntriesEqual(Object source, Object target) {
            boolean ok = source != null && target != null && source instanceof NdPromFlowAssignment && target instanceof NdPromFlowAssignment
                    && isSameAssignment((NdPromFlowAssignment) source, (NdPromFlowAssignment) target);
            return ok;
        }

        /**
         * Requires assignment content and an assignments container target; otherwise
         * CannotAddFlowAssignment is thrown.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdPromFlowAssignmentContent && targetParent instanceof NdPromFlowAssignmentsContainerContent) {
                NdPromFlowAssignmentContent sourceFlowAssignment = (NdPromFlowAssignmentContent) sourceItem;
                NdPromFlowAssignmentsContainerContent targetAssignmentsContainer = (NdPromFlowAssignmentsContainerContent) targetParent;
                NdPromFlowAssignmentsContainerContent sourceAssignmentContainer = (NdPromFlowAssignmentsContainerContent) calculateParent(sourceFlowAssignment);
                NdPromFlowAssignmentContent sourceFlowItemArray[] = sourceAssignmentContainer.getFlowAssignmentContents();
                NdPromFlowAssignmentContent cloneItem = (NdPromFlowAssignmentContent) sourceFlowAssignment.clone();
                targetAssignmentsContainer.insertFlowAssignmentContentAt(cloneItem, getTargetIndex(sourceItem, sourceFlowItemArray,
                        targetAssignmentsContainer.getFlowAssignmentContents()));
            } else throw new NdRomException(NdStrings.getString("CannotAddFlowAssignment"));

        }
    }

    /**
     * Restores an event into either an eventset or a ruleflow.
     */
    private static class FlowEventRestoreCommand extends EntityNodeRestoreCommand {
        public FlowEventRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * The source eventset comes from the event's entity-node parent and provides the event
         * order used to place the clone.
         */
        private void insertIntoEventset(NdPromFlowEventContent sourceFlowEvent, NdPromFlowEventsetContent targetEventset) throws NdRomException {
            NdPromFlowEventsetContent sourceEventset = (NdPromFlowEventsetContent) calculateParent(sourceFlowEvent);
            NdPromFlowEventContent sourceEvents[] = sourceEventset.getFlowEventContents();
            NdPromFlowEventContent cloneItem = (NdPromFlowEventContent) sourceFlowEvent.clone();
            targetEventset.insertFlowEventContentAt(cloneItem, getTargetIndex(sourceFlowEvent, sourceEvents, targetEventset.getFlowEventContents()));
        }

        /**
         * Same as the eventset case, but the source event's parent must be a ruleflow, since it is
         * cast to ruleflow content.
         */
        public void insertIntoRuleflow(NdPromFlowEventContent sourceFlowEvent, NdPromFlowRuleflowContent targetRuleflow) throws NdRomException {
            NdPromFlowRuleflowContent sourceRuleflow = (NdPromFlowRuleflowContent) calculateParent(sourceFlowEvent);
            NdPromFlowEventContent sourceEvents[] = sourceRuleflow.getFlowEventContents();
            NdPromFlowEventContent cloneItem = (NdPromFlowEventContent) sourceFlowEvent.clone();
            targetRuleflow.insertFlowEventContentAt(cloneItem, getTargetIndex(sourceFlowEvent, sourceEvents, targetRuleflow.getFlowEventContents()));
        }

        protected boolean areEntriesEqual(Object source, Object target) throws NdRomException {
            return areElementsEqual(source, target);
        }

        /**
         * The target decides which insert path runs; any other target, or a non-event source,
         * throws CannotAddFlowEvent.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdPromFlowEventContent) {
                if (targetParent instanceof NdPromFlowEventsetContent) insertIntoEventset((NdPromFlowEventContent) sourceItem,
                        (NdPromFlowEventsetContent) targetParent);
                else if (targetParent instanceof NdPromFlowRuleflowContent) insertIntoRuleflow((NdPromFlowEventContent) sourceItem,
                        (NdPromFlowRuleflowContent) targetParent);
                else throw new NdRomException(NdStrings.getString("CannotAddFlowEvent"));
            } else throw new NdRomException(NdStrings.getString("CannotAddFlowEvent"));
        }
    }

    /**
     * Restores a flow variable into a loop or a ruleflow, using the source parent of the same kind
     * for ordering.
     */
    private static class FlowVariableRestoreCommand extends EntityNodeRestoreCommand {
        public FlowVariableRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        private void insertIntoLoop(NdPromFlowVariableContent sourceFlowVariable, NdPromFlowLoopContent targetLoop) throws NdRomException {
            NdPromFlowLoopContent sourceLoop = (NdPromFlowLoopContent) calculateParent(sourceFlowVariable);
            NdPromFlowVariableContent sourceVariables[] = sourceLoop.getFlowVariableContents();
            NdPromFlowVariableContent cloneItem = (NdPromFlowVariableContent) sourceFlowVariable.clone();
            targetLoop.insertFlowVariableContentAt(cloneItem, getTargetIndex(sourceFlowVariable, sourceVariables, targetLoop.getFlowVariableContents()));
        }

        private void insertIntoRuleflow(NdPromFlowVariableContent sourceFlowVariable, NdPromFlowRuleflowContent targetRuleflow)
                throws NdRomException {
            NdPromFlowRuleflowContent sourceRuleflow = (NdPromFlowRuleflowContent) calculateParent(sourceFlowVariable);
            NdPromFlowVariableContent sourceVariables[] = sourceRuleflow.getFlowVariableContents();
            NdPromFlowVariableContent cloneItem = (NdPromFlowVariableContent) sourceFlowVariable.clone();
            targetRuleflow.insertFlowVariableContentAt(cloneItem,
                    getTargetIndex(sourceFlowVariable, sourceVariables, targetRuleflow.getFlowVariableContents()));
        }

        protected boolean areEntriesEqual(Object source, Object target) throws NdRomException {
            return areElementsEqual(source, target);
        }

        /**
         * The target's type picks the path, and the source's parent is then cast to that same
         * kind; any other target throws CannotAddFlowVariable.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdPromFlowVariableContent) {
                if (targetParent instanceof NdPromFlowLoopContent) insertIntoLoop((NdPromFlowVariableContent) sourceItem,
                        (NdPromFlowLoopContent) targetParent);
                else if (targetParent instanceof NdPromFlowRuleflowContent) insertIntoRuleflow((NdPromFlowVariableContent) sourceItem,
                        (NdPromFlowRuleflowContent) targetParent);
                else throw new NdRomException(NdStrings.getString("CannotAddFlowVariable"));
            } else throw new NdRomException(NdStrings.getString("CannotAddFlowVariable"));
        }
    }

    /**
     * Restores an instantiation element by locating, or rebuilding, its parent inside the target
     * instantiation and placing a clone there.
     */
    private static class InstantiationElementRestoreCommand extends RestoreCommand {
        public InstantiationElementRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Climbs the chain of parent differences to find the counterpart of the source element's
         * parent on the other side. sourceIsOne chooses which side counts as source: when true the
         * source is element 2 and the counterpart is element 1.
         */
        private Object findAlternateParentElement(NdPromDiffQueryDifference origDiff, boolean sourceIsOne) {
            // A source that is not an instantiation element skips the search, so the method
            // returns the unwrapped null element.
            Object sourceElement = sourceIsOne ? origDiff.getTargetElement2() : origDiff.getTargetElement1();
            NdPromDiffQueryDifference diff = ((NdPromAbstractDiffQueryDifference) origDiff).getParent();
            Object element = null;
            if (sourceElement instanceof NdInstantiationElement) {
                NdInstantiationElement sourceInstElement = (NdInstantiationElement) sourceElement;
                // Stops at the first ancestor difference that yields an element, or when the chain
                // ends; with no match the result is unwrapped null.
                while (element == null && diff != null) {
                    Object dsource1 = sourceIsOne ? diff.getTargetElement2() : diff.getTargetElement1();
                    Object dsource2 = sourceIsOne ? diff.getTargetElement1() : diff.getTargetElement2();
                    // An ancestor matches when its source side is the element's parent or is any
                    // NdPromItem; the other side of that difference becomes the alternate parent.
                    if (sourceInstElement.getParent().equals(dsource1) || dsource1 instanceof NdPromItem) {
                        element = dsource2;
                    }
                    // find the closest corresponding grandparent:
                    if (element == null) diff = ((NdPromAbstractDiffQueryDifference) diff).getParent();
                }
            }
            // The found element is unwrapped before it is returned.
            return NdAbstractPatchOp.unwrapContent(element);
        }

        /**
         * Looks for a child of the given parent to replace instead of adding. Only decision table
         * instances, judged by the root element, are searched. A child matches when both its path
         * and template element reference equal the source's; a null path or reference on the
         * source never matches.
         */
        private NdInstantiationElement findMatchingElement(NdInstantiationElement sourceInstElement, NdInstantiationElement sourceElementParent) {
            NdInstantiationElement match = null;

            // For any other kind of instantiation this returns null, so placeElement adds a new
            // element instead of replacing one.
            if (NdMetaphorSupport.isDecisionTableInstance(rootElement(sourceElementParent))) {
                String path = sourceInstElement.getPath();
                NdReference tref = sourceInstElement.getTemplateElementReference();
                if (path != null && tref != null) {
                    NdInstantiationElement elements[] = sourceElementParent.getElements();
                    for (int i = 0; i < elements.length; i++) {
                        // The first matching child is returned at once; later duplicates are not
                        // considered.
                        if (path.equals(elements[i].getPath()) && tref.equals(elements[i].getTemplateElementReference())) return elements[i];
                    }
                }
            }
            return match;
        }

        // find the root element:
        private static NdInstantiationElement rootElement(NdInstantiationElement element) {
            // Follows parent links recursively until an element with no parent is reached.
            NdInstantiationElement parent = element.getParent();
            if (parent == null) return element;
            else return rootElement(parent);
        }

        /**
         * Returns the list id stored for the element's position in its parent list, or null when
         * the parent is not an NdInstantiationList.
         */
        private String idOfElement(NdInstantiationElement element) {
            String id = null;
            NdInstantiationElement parent = element.getParent();
            if (parent instanceof NdInstantiationList) {
                NdInstantiationList list = (NdInstantiationList) parent;
                // The element's index in its own list is what selects its id.
                int index = list.indexOf(element);
                id = list.getId(index);
            }
            return id;
        }

        /**
         * Finds the element at the path of sourceElementParent's parent inside sourceInstElement,
         * rebuilding missing ancestors from the nearest one found. Ancestors P3, P2, P1 with only
         * P1 present: P3 and P2 are stacked, P2 is placed into P1's match, then P3 into the new
         * P2, and the element at P3's path is returned. If the first argument equals that parent,
         * null is returned.
         */
        protected NdInstantiationElement findExistingElement(NdInstantiationElement sourceInstElement, NdInstantiationElement sourceElementParent)
                throws NdRomException {
            NdInstantiationElement existingElement = null;
            Stack elements = null;
            NdInstantiationElement targetElement = sourceInstElement;
            // does target have an equivalent parent?:
            NdInstantiationElement targetElementParent = sourceElementParent.getParent();
            // When the first argument already is the parent, nothing needs locating and the method
            // returns null, so the caller uses its own fallback.
            if (!targetElement.equals(targetElementParent)) {
                // see if we need to create the parent:
                targetElement = targetElement.lookup(targetElementParent.getPath());
                // Only when the direct lookup fails does the ancestor walk start.
                if (targetElement == null) {
                    elements = new Stack();
                    // work backwards until we find a matching element:
                    while (targetElementParent != null) {
                        // build the path to the nearest match:
                        if (targetElementParent != null) elements.push(targetElementParent);
                        // Each step moves one level up; the loop ends at the root, or earlier once
                        // an ancestor's path resolves.
                        targetElementParent = targetElementParent.getParent();
                        if (targetElementParent != null) {
                            // Lookups always start from sourceInstElement, so each ancestor path
                            // is resolved against the same root of the search.
                            targetElement = sourceInstElement.lookup(targetElementParent.getPath());
                            if (targetElement != null) break;
                        }
                    }

                    // If no ancestor path resolved, nothing is rebuilt and the result stays null.
                    if (targetElement != null) {
                        NdInstantiationElement expanded = null;
                        // recreate the missing elements along the path:
                        while (elements.size() > 0) {
                            // Pops run from the nearest missing ancestor downward, so each element
                            // is placed into the one rebuilt just before it.
                            expanded = (NdInstantiationElement) elements.pop();
                            placeElement(expanded, targetElement);
                            // Looked up again by path after placing, so the next element on the
                            // stack is placed into the newly added copy.
                            targetElement = sourceInstElement.lookup(expanded.getPath());
                        }
                    }
                }

                // If the final lookup fails the result stays null, and restoreInto then falls back
                // to the target parent itself.
                if (targetElement != null) {
                    existingElement = targetElement;
                }
            }
            return existingElement;
        }

        /**
         * Inserts newElement into targetParent. For a list the position comes from getTargetIndex
         * and the source's list id is copied over; for any other parent the element is simply
         * added, with no position or id.
         */
        protected void addElementAt(NdInstantiationElement sourceElement, NdInstantiationElement sourceElements[],
                NdInstantiationElement targetParent, NdInstantiationElement newElement) throws NdRomException {
            if (targetParent instanceof NdInstantiationList) {
                NdInstantiationList targetList = (NdInstantiationList) targetParent;
                // sourceElements are the source element's siblings; the target list's current
                // elements are what the index is mapped into.
                int newIndex = getTargetIndex(sourceElement, sourceElements, targetList.getElements());
                // An index at or past the end appends instead of inserting; for example with three
                // elements and an index of 5 the element is appended and the index becomes 3.
                if (newIndex >= targetList.getElementCount()) {
                    targetList.addElement(newElement);
                    // The index is reset to the element's real position so that setId below labels
                    // the right entry.
                    newIndex = targetList.getElementCount() - 1;
                } else targetList.insertElementAt(newElement, newIndex);

                // carry the source element's list id over to the inserted element:
                String id = idOfElement(sourceElement);
                // A source that is not in a list, and so has no id, leaves the new entry's id
                // unset.
                if (id != null) {
                    try {
                        targetList.setId(newIndex, id);
                    } catch (NdInstantiationException ex) {
                        // Id failures from the instantiation layer are rewrapped as
                        // NdRomException.
                        throw new NdRomException(ex);
                    }
                }
            } else targetParent.addElement(newElement);
        }

        /**
         * Instantiation elements match by path alone; other sources compare by
         * NdBaseObject.areEqual. An element source against a non-element target is unequal.
         */
        protected boolean areEntriesEqual(Object sourceElement, Object targetElement) {
            boolean equal = false;

            // The nested checks keep equal false when only the source is an instantiation element.
            if (sourceElement instanceof NdInstantiationElement) {
                if (targetElement instanceof NdInstantiationElement)
                    equal = NdBaseObject.areEqual(((NdInstantiationElement) sourceElement).getPath(), ((NdInstantiationElement) targetElement).getPath());
            } else equal = NdBaseObject.areEqual(sourceElement, targetElement);
            return equal;
        }

        /**
         * An instantiation element's parent is its parent element.
         */
        protected Object calculateParent(Object element) {
            return ((NdInstantiationElement) element).getParent();
        }

        /**
         * In display mode 1 the alternate parent is searched through the parent differences; in
         * other modes the inherited lookup is used.
         */
        protected Object getAlternateParent(NdPromDiffQueryDifference difference, boolean sourceIsOne) throws NdRomException {
            if (getContext().getDisplayMode() == 1)
                return findAlternateParentElement(difference, sourceIsOne);
            else return super.getAlternateParent(difference, sourceIsOne);
        }

        /**
         * Clones the source and either replaces a matching child in the target element or adds the
         * clone at the position derived from the source's siblings.
         */
        protected void placeElement(NdInstantiationElement sourceInstElement, NdInstantiationElement targetInstElement) throws NdRomException {

            // Matching applies only inside decision table instances, so in other instantiations a
            // clone is always added, never swapped in.
            NdInstantiationElement matchingElement = findMatchingElement(sourceInstElement, targetInstElement);
            NdInstantiationElement newElement = (NdInstantiationElement) sourceInstElement.clone();
            // The source's parent provides the sibling list for positioning, so the source must
            // have a parent on this path.
            if (matchingElement == null) {
                addElementAt(sourceInstElement, sourceInstElement.getParent().getElements(), targetInstElement, newElement);

            } else targetInstElement.replaceElement(matchingElement, newElement);
        }

        /**
         * Both sides must be instantiation elements; otherwise CannotAddInstantiationElement is
         * thrown.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (sourceItem instanceof NdInstantiationElement && targetParent instanceof NdInstantiationElement) {
                NdInstantiationElement sourceInstElement = (NdInstantiationElement) sourceItem;
                NdInstantiationElement targetInstElement = (NdInstantiationElement) targetParent;

                // find existing parent element if possible:
                NdInstantiationElement existingElement = findExistingElement(targetInstElement, sourceInstElement);
                // When no existing element was located or rebuilt, the clone goes directly under
                // the given target parent.
                if (existingElement == null) existingElement = targetInstElement;

                // The source element itself is what placeElement clones.
                placeElement(sourceInstElement, existingElement);
            } else throw new NdRomException(NdStrings.getString("CannotAddInstantiationElement"));
        }
    }

    /**
     * Variant for management properties: before locating the parent it swaps the element for the
     * management properties the element holds.
     */
    private static class ManagementPropertiesRestoreCommand extends InstantiationElementRestoreCommand {
        public ManagementPropertiesRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Tries the holder interfaces in a fixed order: entity, entry, instance, project,
         * provider, template. The first that yields a non-null element wins, and each attempt
         * passes that holder's properties element to the inherited search.
         */
        protected NdInstantiationElement findExistingElement(NdInstantiationElement sourceInstElement, NdInstantiationElement sourceElementParent)
                throws NdRomException {
            NdInstantiationElement existingElement = null;

            // An element implementing several holder interfaces is searched with its entity
            // properties first.
            if (sourceInstElement instanceof NdPromEntityManagementPropertiesHolder) existingElement = super.findExistingElement(
                    ((NdPromEntityManagementPropertiesHolder) sourceInstElement).getEntityManagementProperties(), sourceElementParent);
            if (existingElement == null && sourceInstElement instanceof NdPromEntryManagementPropertiesHolder) existingElement = super
                    .findExistingElement(((NdPromEntryManagementPropertiesHolder) sourceInstElement).getEntryManagementProperties(), sourceElementParent);
            if (existingElement == null && sourceInstElement instanceof NdPromInstanceManagementPropertiesHolder) existingElement = super
                    .findExistingElement(((NdPromInstanceManagementPropertiesHolder) sourceInstElement).getInstanceManagementProperties(),
                            sourceElementParent);
            if (existingElement == null && sourceInstElement instanceof NdPromProjectManagementPropertiesHolder) existingElement = super
                    .findExistingElement(((NdPromProjectManagementPropertiesHolder) sourceInstElement).getProjectManagementProperties(),
                            sourceElementParent);
            if (existingElement == null && sourceInstElement instanceof NdPromProviderManagementPropertiesHolder) existingElement = super
                    .findExistingElement(((NdPromProviderManagementPropertiesHolder) sourceInstElement).getProviderManagementProperties(),
                            sourceElementParent);
            if (existingElement == null && sourceInstElement instanceof NdPromTemplateManagementPropertiesHolder) existingElement = super
                    .findExistingElement(((NdPromTemplateManagementPropertiesHolder) sourceInstElement).getTemplateManagementProperties(),
                            sourceElementParent);
            // Null when the element implements none of the interfaces or no search found anything;
            // restoreInto then uses the target parent directly.
            return existingElement;
        }
    }

    /**
     * Base for template element commands: a template element's parent is its containing template.
     */
    private abstract static class TemplateElementRestoreCommand extends RestoreCommand {
        public TemplateElementRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected Object calculateParent(Object element) {
            return ((NdTemplateElement) element).getContainingTemplate();
        }
    }

    /**
     * Restores a sub-template into a structured template by cloning it at a position derived from
     * the source's siblings.
     */
    private static class SubTemplateRestoreCommand extends TemplateElementRestoreCommand {
        public SubTemplateRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * The first argument must be a structured template and the second any template; callers
         * pass target then source.
         */
        protected boolean isStructuredTemplatePair(Object structuredTemplate, Object plainTemplate) {
            return structuredTemplate instanceof NdStructuredTemplate && plainTemplate instanceof NdTemplate;
        }

        /**
         * Any other pair throws CannotAddSubTemplate.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (isStructuredTemplatePair(targetParent, sourceItem)) {
                NdStructuredTemplate targetSTemplate = ((NdStructuredTemplate) targetParent);
                NdTemplate sourceTemplate = (NdTemplate) sourceItem;
                // The sibling list comes from the source template's containing template, so the
                // source must have one.
                NdTemplate childItems[] = sourceTemplate.getContainingTemplate().getTemplates();
                // The index is computed from the original source template, which is the element
                // found among its siblings, before the clone exists.
                int cix = getTargetIndex(sourceTemplate, childItems, targetSTemplate.getTemplates());
                // The clone, not the source, goes into the target.
                NdTemplate childTemplate = (NdTemplate) sourceTemplate.clone();
                targetSTemplate.insertTemplateAt(childTemplate, cix);
            } else throw new NdRomException(NdStrings.getString("CannotAddSubTemplate"));
        }
    }

    /**
     * Restores a content section into a structured template; a section's parent is its template.
     */
    private static class ContentSectionRestoreCommand extends RestoreCommand {
        public ContentSectionRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        protected Object calculateParent(Object element) {
            return ((NdContentSection) element).getTemplate();
        }

        /**
         * Requires a structured template target and a content section source; otherwise
         * CannotAddContentSection is thrown.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if ((targetParent instanceof NdStructuredTemplate) && (sourceElement instanceof NdContentSection)) {
                NdStructuredTemplate targetParentTemplate = (NdStructuredTemplate) targetParent;
                NdContentSection sourceContentSection = (NdContentSection) sourceElement;
                // Sections are added with no index, so the clone is placed wherever
                // addContentSection puts new sections.
                targetParentTemplate.addContentSection((NdContentSection) sourceContentSection.clone());
            } else throw new NdRomException(NdStrings.getString("CannotAddContentSection"));
        }
    }

    /**
     * Restores a static provider argument into either a valued template's arguments or a
     * parameter's override arguments.
     */
    private static class StaticArgRestoreCommand extends RestoreCommand {
        public StaticArgRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * A static argument belongs to its template parameter when it has one, otherwise to its
         * template.
         */
        private Object resolveArgumentParent(NdProviderStaticArg sourceArgument) {
            NdTemplateElement parent = sourceArgument.getTemplateParameter();

            // The template is used only when no parameter is set; both may be null, giving a null
            // parent.
            if (parent == null) parent = sourceArgument.getTemplate();
            return parent;
        }

        /**
         * Derives the insertion index from the argument's own source list: a parameter's static
         * override arguments or a valued template's arguments. precededBy is the target list the
         * index is mapped into. Any other parent throws CannotGetProviderArgumentIndex.
         */
        private int argumentIndex(NdProviderStaticArg sourceArg, NdProviderArg precededBy[]) throws NdRomException {
            Object parent = resolveArgumentParent(sourceArg);
            int index = -1;

            // The source parent's kind, not the target's, decides which source list is used.
            if (parent instanceof NdAbstractParameter) {
                index = getTargetIndex(sourceArg, ((NdAbstractParameter) parent).getStaticOverrideArguments(), precededBy);
            } else if (parent instanceof NdValuedTemplate) {
                index = getTargetIndex(sourceArg, ((NdValuedTemplate) parent).getArguments(), precededBy);
            } else throw new NdRomException(NdStrings.getString("CannotGetProviderArgumentIndex"));

            return index;
        }

        /**
         * The parent reported for a static argument is the same one used for ordering.
         */
        protected Object calculateParent(Object element) {
            return resolveArgumentParent((NdProviderStaticArg) element);
        }

        /**
         * A null parent fails immediately; the argument is cloned, and a valued template gets it
         * among its arguments while a parameter gets it among its override arguments.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            // Checked first so a missing parent fails with a specific message instead of falling
            // through to the type checks.
            if (targetParent == null) {
                throw new NdRomException(NdStrings.getString("NullParentRestoringStaticArg"));
            }

            // A source that is not a static argument passes silently, leaving the target
            // unchanged.
            if (sourceElement instanceof NdProviderStaticArg) {
                NdProviderStaticArg sourceStaticArgument = (NdProviderStaticArg) sourceElement;
                if (targetParent instanceof NdValuedTemplate) {
                    NdValuedTemplate targetTemplate = (NdValuedTemplate) targetParent;
                    // The valued template's current arguments serve as the target list for the
                    // index.
                    int index = argumentIndex(sourceStaticArgument, targetTemplate.getArguments());
                    targetTemplate.insertArgumentAt((NdProviderStaticArg) sourceStaticArgument.clone(), index);
                } else if (targetParent instanceof NdAbstractParameter) {
                    NdAbstractParameter targetParameter = (NdAbstractParameter) targetParent;
                    // For a parameter target the index is mapped onto its full override argument
                    // list.
                    int index = argumentIndex(sourceStaticArgument, targetParameter.getOverrideArguments());
                    targetParameter.insertOverrideArgumentAt((NdProviderStaticArg) sourceStaticArgument.clone(), index);
                } else throw new NdRomException(NdStrings.getString("StaticArgNotRestored"));

            }
        }
    }

    /**
     * Restores a dynamic provider argument into a template parameter's override arguments.
     */
    private static class DynamicArgRestoreCommand extends RestoreCommand {
        public DynamicArgRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Only the template parameter counts as parent here; a dynamic argument without one yields
         * null and fails in restoreInto.
         */
        protected Object calculateParent(Object element) {
            return ((NdProviderArg) element).getTemplateParameter();
        }

        /**
         * A null parent fails first; a non-argument source does nothing, and any target other than
         * a parameter throws DynamicArgNotRestored.
         */
        protected void restoreInto(Object sourceItem, Object targetParent) throws NdRomException {
            if (targetParent == null) {
                throw new NdRomException(NdStrings.getString("NullParentRestoringDynamicArg"));
            }

            NdProviderArg sourceArgument = null;

            if (sourceItem instanceof NdProviderArg) {
                sourceArgument = (NdProviderArg) sourceItem;

                // Defaults to the front of the list: with no source parameter to order against,
                // the clone is inserted at index 0.
                int index = 0;
                if (targetParent instanceof NdAbstractParameter) {
                    NdAbstractParameter parent = (NdAbstractParameter) targetParent;
                    // Only with a source parameter can getTargetIndex map the argument's position
                    // from the source override list onto the target's.
                    if (sourceArgument.getTemplateParameter() != null) {
                        index = getTargetIndex(sourceArgument, sourceArgument.getTemplateParameter().getOverrideArguments(),
                                parent.getOverrideArguments());
                    }
                    // The clone, not the source argument, is inserted.
                    parent.insertOverrideArgumentAt((NdProviderArg) sourceArgument.clone(), index);
                } else throw new NdRomException(NdStrings.getString("DynamicArgNotRestored"));
            }
        }
    }

    /**
     * Restores a template parameter into a template, cloning it at a position derived from the
     * source template's parameter order.
     */
    private static class TemplateParameterRestoreCommand extends TemplateElementRestoreCommand {
        public TemplateParameterRestoreCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Requires a template target and a parameter source; otherwise CannotAddParameter is
         * thrown.
         */
        protected void restoreInto(Object sourceElement, Object targetParent) throws NdRomException {
            if (targetParent instanceof NdPromTemplate && sourceElement instanceof NdAbstractParameter) {
                NdPromTemplate targetParentParentTemplate = (NdPromTemplate) targetParent;
                NdAbstractParameter sourceParameter = (NdAbstractParameter) sourceElement;
                // The source parameter's containing template supplies the sibling order, so the
                // parameter must have one.
                NdAbstractParameter sourceParameterArray[] = sourceParameter.getContainingTemplate().getParameters();
                // The index is computed against the target's parameters as they are before the
                // insert.
                int newIndex = getTargetIndex(sourceParameter, sourceParameterArray, targetParentParentTemplate.getParameters());
                targetParentParentTemplate.insertParameterAt((NdAbstractParameter) sourceParameter.clone(), newIndex);
            } else throw new NdRomException(NdStrings.getString("CannotAddParameter"));
        }
    }
}
