/*
 * Decides whether one difference from a diff query may be applied to its target. It returns a
 * restriction, made of a code and a localized message, when the difference cannot be applied, or
 * null when it can. getPatchRestriction runs three stages in order, and the first non-null
 * restriction wins. The first stage checks the target project: project identity, then rules based
 * on the shape of the difference, then base folder equivalence for deletions. The second stage
 * checks the item: filter proxies, write authorization, local version and repository lock state.
 * The third stage checks metaphor subtypes. isPatchable, isEditable and canPatch each wrap some of
 * these stages, and many checks climb the parent chain of differences recursively. The class holds
 * no state, and every method is static.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClass;
import com.quarilix.objects.base.NdBoundExternalClass;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.proxy.NdAbstractFilteredContentProxy;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementDeleted;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryManagementPropertyAdded;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryManagementPropertyDeleted;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryValuedDifference;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Vector;

/**
 * This class does validation assessments, find equivalent directory, and
 * restriction checking needed to be performed before an apply or undo operation.
 *
 */
public class NdPromPatchDifferenceAnalyzer {
    /**
     * True only for an external class whose runtime binding is neither a Java class nor an advisor
     * XML class. Null, non-external objects and unbound classes all give false, so only a bound,
     * non-Java, non-advisor binding triggers the class restriction.
     */
    private static boolean isNonJavaExternalClass(Object element) {
        if (element == null || !(element instanceof NdExternalClass)) {
            return false;
        }
        // Reading the runtime binding throws when the model is not bound; that case is caught
        // below and reported as not restricted.
        try {
        	NdExternalClass extClass = (NdExternalClass) element;
            NdBoundExternalClass binding = extClass.getRuntimeBinding();
            return (!(binding instanceof NdExternalJavaClass)) &&
            !(binding instanceof NdAdvisorExternalXmlClass);
        } catch (NdObjectModelNotBoundException e) {
            return false;
        }
    }

    // Returns true if the source difference contains inner sub-differences that can be individually merged.
    private static boolean hasMergeableSubDifference(NdPromPatchContext context, NdPromDiffQueryStructuredDifference difference)
    {
        // assume no subdiffs
        boolean hasMergeableSubDiff = false;

        // recursively check to see if inner subdiffs are validated
        NdPromDiffQueryDifference[] subDiffs = difference.getDifferences();
        // Each sub-difference gets its own context over the same diff query context, carrying the
        // parent's optimistic editing flag.
        NdPromPatchContext subContext = null;
        for (int i = 0; i < subDiffs.length; i++)
        {
            subContext = new NdPromPatchContextImpl(context.getDiffQueryContext(), subDiffs[i]);
            subContext.setOptimisticEditing(context.isOptimisticEditing());

            // Structured children recurse into their own sub-differences. Leaf children are judged
            // by the basic restriction rules alone, with no item, authorization or lock checks.
            if (NdCompoundPatchOp.isStructuredDifference(subDiffs[i]))
            {
                hasMergeableSubDiff = hasMergeableSubDifference(subContext, (NdPromDiffQueryStructuredDifference) subDiffs[i]);
            }
            else
            {
                hasMergeableSubDiff = canDoInnerGeneralPatch(subContext);
            }

            // these are OR'd for merging abilities
            if (hasMergeableSubDiff)
                break; // stop checking
        } // end for subDiffs

        // The children are OR'd and the loop stops at the first mergeable child. For example,
        // children [blocked leaf, mergeable leaf] break at index 1 with true, while an empty
        // sub-difference array gives false.
        return hasMergeableSubDiff;
    } // hasMergeableSubDifference()


    /**
     * True for an instance itself, or for an item whose content is an instance. Null, other
     * objects and a failing content lookup all give false.
     */
    private static boolean isInstanceEntry(Object element) {
        if(element == null) {
            return false;
        }
        if(element instanceof NdPromInstance) {
            return true;
        }
        try {
            if(element instanceof NdPromItem) {
                NdPromItem item = (NdPromItem) element;
                NdPromItemContent content = item.getItemContent();
                if(content instanceof NdPromInstance) {
                    return true;
                }
                return false;
            }
        } catch (NdRomException e) {
            return false;
        }
        return false;
    }

    // element types of the ruleflow sub flow components
    private static boolean isRuleflowSubFlowType(int elementType) {
        // Matches the twelve consecutive element type codes -207 through -218, inclusive.
        if (elementType == -207
                || elementType == -208
                || elementType == -209
                || elementType == -210
                || elementType == -211
                || elementType == -212
                || elementType == -213
                || elementType == -214
                || elementType == -215
                || elementType == -216
                || elementType == -217
                || elementType == -218) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks this difference and then each parent up to the root, returning true at the first one
     * holding an instance entry with element type 32. Every difference in the chain is cast to the
     * abstract difference type to reach its parent.
     */
    private static boolean hasRuleflowAncestor(NdPromDiffQueryDifference difference) {
        if (hasRuleflowInstance(difference)) {
            return true;
        }

        NdPromDiffQueryDifference parent = ((NdPromAbstractDiffQueryDifference)difference).getParent();
        if (parent == null) {
            return false;
        } else {
            return hasRuleflowAncestor(parent);
        }
    }

    /**
     * Null when no base target entry can be resolved for the difference; otherwise that entry's
     * project.
     */
    private static NdPromProject getTargetProject(NdPromPatchContext context) {
        NdPromEntry baseTarget = getBaseTargetItem(
                context, ((NdPromAbstractDiffQueryDifference) context.getDifference()));
        return (baseTarget != null) ? baseTarget.getProject() : null;
    }

    /**
     * Two projects match only when both GUIDs are non-null and equal, the workspace objects are
     * the same reference, and the locations are equal. For example, two projects sharing a GUID
     * but held in different workspaces do not match.
     */
    private static boolean isSameProject(NdPromProject distProject, NdPromProject currProject) {
        String distProjectPromID = null;
        String currProjectPromID = null;

        distProjectPromID = NdPromDiffQueryUtil.getGUIDFromEntry(distProject);
        currProjectPromID = NdPromDiffQueryUtil.getGUIDFromEntry(currProject);
        return (distProjectPromID != null && currProjectPromID != null &&
                distProjectPromID.equals(currProjectPromID)) &&
                (distProject.getWorkspace() == currProject.getWorkspace()) &&
                (distProject.getLocation().equals(currProject.getLocation()));
    }

    /**
     * Without a diff query context there is no scope to compare against, so the target is treated
     * as outside the current project.
     */
    private static boolean isTargetInCurrentProject(NdPromPatchContext context) {
        if(context.getDiffQueryContext() == null) {
            return false;
        }

        NdPromProject targetProject = getTargetProject(context);
        if (targetProject != null) {
            // The current project is derived from the diff query scope, and the resolved target
            // project is compared against it.
            NdPromProject currProject = NdPromQueryUtil.getProjectFromScope(context.getDiffQueryContext().getScope());
            return isSameProject(targetProject, currProject);
        } else {
            return false;
        }
    }

    /**
     * Resolves an object to its owning item. A structured instance goes through a sub-instance
     * lookup, an item is returned as is, and item content yields its item. Anything else, or
     * content without an item, gives null.
     */
    private static NdPromItem resolvePromItem(Object element) {

        // try obtaining the parent item from a structured instance
        try {
            if (element instanceof NdStructuredInstance) {
                NdStructuredInstance structInstance = (NdStructuredInstance) element;
                NdPromProject project = structInstance.getManager().getProject();
                // The project lock is held only around the sub-instance lookup, and the finally
                // block releases it even when the lookup throws. A thrown repository error falls
                // through to the plain type checks below.
                project.acquireLock();
                try {
                    NdPromItem structItem =
                        NdPromInstanceUtil.lookupPromItemForSubInstance(structInstance);
                    return structItem;
                } finally {
                    project.releaseLock();
                }
            }
        } catch (NdRomException e) {    /*
             * if we hit any exception here we simply want to keep going, so fall
             * through to allow the code below to try and resolve the element to
             * something more meaningful
             */
        }

        // now normal item handling
        if (element instanceof NdPromItem) return ((NdPromItem) element);
        else if (element instanceof NdPromItemContent) {
            // Content whose item is null falls through to the final null.
            NdPromItem item = ((NdPromItemContent) element).getItem();
            if (item != null) {
                return item;
            }
        }

        return null;
    }

    /**
     * A directory is returned directly because it is an entry in its own right; every other object
     * goes through item resolution, so the result may still be null.
     */
    private static NdPromEntry resolvePromEntry(Object element) {
        if (element instanceof NdPromDirectory) return ((NdPromEntry) element);
        return resolvePromItem(element);
    }

    /**
     * Applies the restriction rules that depend only on the difference and its ancestors,
     * returning the first match in the order below. A null context, or a difference matching no
     * rule, gives null.
     */
    private static NdPromPatchRestriction getBasicPatchRestriction(NdPromPatchContext context) {
        NdPromPatchRestriction restriction = null;

        if (context == null) {
            return restriction;
        }
        NdPromDiffQueryDifference difference = context.getDifference();

        // A difference of type code 2 is checked only by the type-change rule, so none of the
        // later rules run for it.
        if (difference.getDifferenceType() == 2) {
            if (NdTypeChangePatchOp.isUnsupportedTypeDifference(difference)) {
                restriction = new NdPromPatchRestriction(
                        "X0003-0021",
                        NdStrings.getString("RestrictionNotAllTypeDifferencesCanBeMerged")); //$NON-NLS-1$
            }
        } else {
            // The rules are tried in a fixed order, so a difference matching several reports only
            // the earliest code. For example, an XML node difference under a fixed item reports
            // X0003-0031, not X0003-0011.
            if (isXmlNodeDifference(difference)) {
                restriction = new NdPromPatchRestriction(
                        "X0003-0031",
                        NdStrings.getString("RestrictionXmlNodeDifferencesCannotBeMerged")); //$NON-NLS-1$
            } else {
                if (isExternalPropertyDifference(difference)) {
                    restriction = new NdPromPatchRestriction(
                            "X0003-0041",
                            NdStrings.getString("RestrictionExternalPropertiesCannotBeMerged")); //$NON-NLS-1$
                } else {
                    if (isExternalMethodDifference(difference)) {
                        restriction = new NdPromPatchRestriction(
                                "X0003-0051",
                                NdStrings.getString("RestrictionExternalMethodsCannotBeMerged")); //$NON-NLS-1$
                    } else {
                        if (isUnsupportedClassDifference(difference)) {
                            restriction = new NdPromPatchRestriction(
                                    "X0003-0061",
                                    NdStrings.getString("RestrictionSomeExternalClassDifferencesCannotBeMerged")); //$NON-NLS-1$
                        } else {
                            if (isRuleflowInstanceSubFlow(difference)) {
                                restriction = new NdPromPatchRestriction(
                                        "X0003-0081",
                                        NdStrings.getString("RestrictionResolvedFlowComponentsOfRuleflowInstanceCannotBeMergedDirectly")); //$NON-NLS-1$
                            } else {
                                // The fixed-item check runs after every element-type check, so it
                                // only reports for differences that none of those flagged.
                                if (hasFixedItemAncestor(context)) {
                                    restriction = new NdPromPatchRestriction(
                                            "X0003-0011",
                                            NdStrings.getString("RestrictionFixedEntitiesCannotBeMerged")); //$NON-NLS-1$
                                } else {
                                    if (isUnsupportedManagementPropertyDifference(difference)) {
                                        restriction = new NdPromPatchRestriction(
                                                "X0003-0121",
                                                getManagementPropertyMessage(difference)); //$NON-NLS-1$
                                    } else {
                                        // A structured difference is blocked only when none of its
                                        // sub-differences pass the basic rules, at any depth; a
                                        // single mergeable descendant is enough to let it through.
                                        if (NdCompoundPatchOp.isStructuredDifference(difference)) {
                                            if (!hasMergeableSubDifference(
                                                    context, (NdPromDiffQueryStructuredDifference) difference)) {
                                                restriction = new NdPromPatchRestriction(
                                                        "X0003-0091",
                                                        NdStrings.getString("RestrictionStructuredDifferenceDoesNotContainSubDifferencesThatCanBeMerged")); //$NON-NLS-1$
                                            }
                                        } else {
                                            // For the remaining differences, only valued
                                            // differences on the attribute named FlowParameter are
                                            // blocked; all other differences pass.
                                            if (difference instanceof NdPromDiffQueryValuedDifference) {
                                                NdPromDiffQueryValuedDifference valuedDiff =
                                                    (NdPromDiffQueryValuedDifference) difference;
                                                if ("FlowParameter".equals(valuedDiff
                                                    .getAttributeName())) //$NON-NLS-1$
                                                {
                                                    restriction = new NdPromPatchRestriction(
                                                            "X0003-0071",
                                                            NdStrings.getString("RestrictionFlowParameterDifferencesCannotBeMerged")); //$NON-NLS-1$
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return restriction;
    }

    /**
     * Picks the message by the concrete class of the difference: added, deleted, or a generic text
     * for any other kind.
     */
    private static String getManagementPropertyMessage(NdPromDiffQueryDifference difference) {
        String message = null;
        if (difference instanceof NdPromDiffQueryManagementPropertyAdded)
        {
            message = NdStrings.getString("RestrictionUnsupportedManagementPropertyAddedDifference"); //$NON-NLS-1$
        } else if (difference instanceof NdPromDiffQueryManagementPropertyDeleted)
        {
            message = NdStrings.getString("RestrictionUnsupportedManagementPropertyDeletedDifference"); //$NON-NLS-1$
        } else
        {
            message = NdStrings.getString("RestrictionUnsupportedManagementProperty"); //$NON-NLS-1$
        }
        return message;
    }

    /**
     * Climbs while each difference's second target element is an item, returning true when that
     * item's schema element has content type 1. The climb ends with false at the root, or at a
     * difference whose second target is not an item.
     */
    private static boolean hasFixedItemAncestor(NdPromPatchContext context) {
        // Changes can't be merged into fixed items, unless the difference
        // is applied right to left.
        NdPromDiffQueryDifference difference = context.getDifference();
        // Right-to-left application is never blocked by fixed items, and neither is a difference
        // without a second target.
        if (context.isRightToLeft() || difference == null || difference.getTargetElement2() == null) {
            return false;
        }

        Object targetElement = difference.getTargetElement2();
        if(targetElement != null && targetElement instanceof NdPromItem) {
            NdPromItem item = (NdPromItem)targetElement;
            NdRomSchemaManager sm = item.getProject().getRomConnectionContext().getSchemaManager();
            if(sm.lookupSchemaElement(item).getSchemaElementInfo().getContentType() == 1) {
                return true;
            } else {
                NdPromDiffQueryDifference parent = ((NdPromAbstractDiffQueryDifference)difference).getParent();
                if (parent == null) {
                    return false;
                } else {
                    // The parent is judged through a fresh context built over the same diff query
                    // context.
                    return hasFixedItemAncestor(new NdPromPatchContextImpl(context.getDiffQueryContext(), parent));
                }
            }
        }

        return false;
    }

    /**
     * Applies only to deletions. The deleted element's base ancestor directories must have at
     * least one equivalent among the target project's directories; if none does, restriction
     * X0003-0101 is returned.
     */
    private static NdPromPatchRestriction getBaseFolderRestriction(NdPromPatchContext context) {
        NdPromPatchRestriction restriction = null;

        NdPromAbstractDiffQueryDifference difference =
            (NdPromAbstractDiffQueryDifference) context.getDifference();
        if (difference instanceof NdPromDiffQueryElementDeleted) {
            Object elementInBase = difference.getTargetElement1();
            NdPromProject targetProject = getTargetProject(context);
            // The check needs both a resolved target project and a base element that is an entry;
            // otherwise no restriction applies.
            if ((targetProject != null) && (elementInBase instanceof NdPromEntry)) {
                try {
                    // A repository error during the search is swallowed, so the deletion passes
                    // this check.
                    NdRomDirectory[] targets =
                        findDirEquivalent(
                                getParentDirectories((NdPromEntry) elementInBase), targetProject);
                    if (targets == null) {
                        restriction =
                            new NdPromPatchRestriction(
                                    "X0003-0101",
                                    NdStrings.getString("RestrictionCannotFindEquivalentBaseFolderInTargetProject")); //$NON-NLS-1$
                    }
                } catch (NdRomException e) {
                    // ignore
                }
            }
        }

        return restriction;
    }

    /**
     * Runs the same search as the base folder check but returns the target-side directory of the
     * first matching pair. It returns null for non-deletions, when no target project resolves,
     * when nothing matches, or on a repository error.
     */
    private static NdRomDirectory findEquivalentParentDirectory(NdPromPatchContext context) {
        NdPromAbstractDiffQueryDifference difference =
            (NdPromAbstractDiffQueryDifference) context.getDifference();
        if (difference instanceof NdPromDiffQueryElementDeleted) {
            Object elementInBase = difference.getTargetElement1();
            NdPromProject targetProject = getTargetProject(context);
            if ((targetProject != null) && (elementInBase instanceof NdPromEntry)) {
                try {
                    NdRomDirectory[] targets =
                        findDirEquivalent(
                                getParentDirectories((NdPromEntry) elementInBase), targetProject);
                    if (targets == null) {
                        return null;
                    } else {
                        // Index 0 holds the base directory and index 1 its equivalent in the
                        // target project.
                        return targets[1];
                    }
                } catch (NdRomException e) {
                    // ignore
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * The project check runs first, and a mismatch reports X0003-0001, hiding every other rule.
     * Only when the target is in the current project do the basic rules run.
     */
    private static NdPromPatchRestriction getTargetProjectRestriction(NdPromPatchContext context) {
        NdPromPatchRestriction restriction = null;
        if (!isTargetInCurrentProject(context)) {
            restriction =
                new NdPromPatchRestriction(
                        "X0003-0001",
                        NdStrings.getString("RestrictionTargetMustBelongCurrentProject")); //$NON-NLS-1$
        } else if (restriction == null) {
            restriction = getBasicPatchRestriction(context);
        }
        // The base folder check runs only when no earlier restriction was found.
        if (restriction == null) {
            restriction = getBaseFolderRestriction(context);
        }

        return restriction;
    }

    protected static boolean isXmlNodeDifference(NdPromDiffQueryDifference diff) {
        // Matches the eight consecutive element type codes -400 through -407, inclusive.
        int elementType = diff.getElementType();
        if (elementType == -400 ||
            elementType == -401 ||
            elementType == -402 ||
            elementType == -403 ||
            elementType == -404 ||
            elementType == -405 ||
            elementType == -406 ||
            elementType == -407) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean isExternalMethodDifference(NdPromDiffQueryDifference difference) {
        // A single element type code, -206, marks the difference as an external method difference.
        if (difference.getElementType() == -206) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean isExternalProperty(Object element) {
        // Only property objects whose isSrlProperty is false count as external; null and every
        // other object give false.
        if (element instanceof NdPromProperty &&
            !(((NdPromProperty) element).isSrlProperty())) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean isExternalPropertyDifference(NdPromDiffQueryDifference difference) {
        // Either side of the difference can make it an external property difference, so additions
        // and deletions, which carry only one side, are covered too.
        Object targetElement1 = difference.getTargetElement1();
        Object targetElement2 = difference.getTargetElement2();
        return (isExternalProperty(targetElement1) || isExternalProperty(targetElement2));
    }

    protected static boolean isUnsupportedManagementPropertyDifference(NdPromDiffQueryDifference difference) {
        // Every added or deleted management property difference is flagged, whatever the property;
        // other management property differences pass this check.
        if (difference instanceof NdPromDiffQueryManagementPropertyAdded ||
            difference instanceof NdPromDiffQueryManagementPropertyDeleted) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean isUnsupportedClassDifference(NdPromDiffQueryDifference difference) {
        // Either side being a bound, non-Java, non-advisor external class is enough.
        Object elementInA = difference.getTargetElement1();
        Object elementInB = difference.getTargetElement2();
        if (isNonJavaExternalClass(elementInA) || isNonJavaExternalClass(elementInB)) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean isRuleflowInstanceSubFlow(NdPromDiffQueryDifference difference) {
        // Both conditions must hold: a subflow element type, and a ruleflow instance on this
        // difference or one of its ancestors.
        if (isRuleflowSubFlowType(difference.getElementType()) && hasRuleflowAncestor(difference)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as getPatchRestriction except we don't check for things such as target project, e.i.
     * we are looking at restrictions based on things associated with the diff itself only.
     * @param context
     * @return a PatchRestriction, or null if no restrictions were found.
     */
    protected static NdPromPatchRestriction getInnerPatchRestriction(NdPromPatchContext context) {
        // Item checks run only when the basic rules pass, so a shape restriction takes precedence
        // over authorization or lock problems.
        NdPromPatchRestriction restrictionReason = getBasicPatchRestriction(context);
        if(restrictionReason == null) {
            restrictionReason = getItemRestriction(context);
        }
        return restrictionReason;
    }

    /**
     * Same as determining would a getPatchRestriction yield a null result.
     * @param context
     * @return true if basic diff restrictions hold.
     */
    protected static boolean canDoInnerGeneralPatch(NdPromPatchContext context) {
        // Neither the project nor the item checks run here, so a difference may pass this test and
        // still be refused by getPatchRestriction.
        return (getBasicPatchRestriction(context) == null);
    }

    protected static boolean canDoInnerPatch(NdPromPatchContext context) {
        // The && skips the item checks when the basic rules already fail.
        return canDoInnerGeneralPatch(context) && isEditable(context);
    }

    protected static boolean hasRuleflowInstance(NdPromDiffQueryDifference difference) {
        // Element type 32 on its own is not enough; at least one side must also resolve to an
        // instance entry.
        return (difference.getElementType() == 32 &&
            (isInstanceEntry(difference.getTargetElement1()) || isInstanceEntry(difference.getTargetElement2())));
    }

    /**
     * Builds the path of ancestor directories ordered from the root downwards. For example, an
     * entry in /a/b yields [a, b], and an entry without a parent directory yields an empty array.
     */
    protected static NdRomDirectory[] getParentDirectories(NdPromEntry source) throws NdRomException {
        Vector directories = new Vector();

        // hydrate parent directories
        NdRomDirectory parent = source.getParentDirectory();
        while (parent != null) {
            // Inserting each ancestor at the front reverses the bottom-up climb, so index 0 is the
            // outermost directory.
            directories.insertElementAt(parent, 0);
            parent = parent.getParentDirectory();
        }

        NdRomDirectory[] parentEntries = new NdRomDirectory[directories.size()];
        directories.copyInto(parentEntries);

        return parentEntries;
    }

    /**
     * Keeps the directories from the input in their original order and drops every other kind of
     * entry.
     */
    protected static NdRomDirectory[] getDirectories(NdRomEntry[] elements) {
        Vector directories = new Vector();

        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof NdRomDirectory) {
                directories.addElement(elements[i]);
            }
        }

        NdRomDirectory[] directoryArray = new NdRomDirectory[directories.size()];
        directories.copyInto(directoryArray);

        return directoryArray;
    }

    /**
     * Scans the path from the root downwards and returns [base, target] for the first directory
     * that has an equivalent among the target project's non-system directories. It returns null
     * when nothing matches, including for an empty path. For example, with path [a, b] where both
     * a and b have equivalents, the pair for a is returned.
     */
    protected static NdRomDirectory[] findDirEquivalent(
        NdRomDirectory[] parentPathOfDiff,
        NdPromProject targetProject) throws NdRomException {
        NdRomDirectory[] directoryEquivalentPath = null;
        NdRomDirectory targetDir = null;
        NdRomDirectory baseDir = null;

        // The pool of non-system directories is fetched once and reused for every level of the
        // path.
        NdPromDirectory[] directoryElements = targetProject.getAllNonSystemDirectories();

        for (int i = 0; i < parentPathOfDiff.length; i++) {
            baseDir = parentPathOfDiff[i];
            targetDir = getDirEquivalent(baseDir, directoryElements);
            // if eqiv is found, then short-circuit out of this and return eqv
            if (targetDir != null) {
                directoryEquivalentPath = new NdRomDirectory[2];
                directoryEquivalentPath[0] = baseDir;
                directoryEquivalentPath[1] = targetDir;
                break;
            }
        }

        return directoryEquivalentPath;
    }

    /**
     * Looks for a match by GUID first and falls back to the storage name only when the GUID pass
     * finds nothing. For example, if the pool holds X with the same GUID under another name, X
     * wins over a directory that merely shares the name.
     */
    protected static NdRomDirectory getDirEquivalent(
        NdRomDirectory toFind,
        NdRomDirectory[] directoryPool) {
        boolean equiFound = false;
        NdRomDirectory equivalent = null;

        // find equiv by guid
        String baseDirGuid = NdPromDiffQueryUtil.getGUIDFromEntry(toFind);
        // When the directory has no GUID, the GUID pass is skipped entirely.
        if (baseDirGuid != null) {
            String searchGuid = null;
            for (int k = 0; k < directoryPool.length; k++) {
                searchGuid = NdPromDiffQueryUtil.getGUIDFromEntry(directoryPool[k]);
                if (baseDirGuid.equals(searchGuid)) {
                    equivalent = directoryPool[k];
                    equiFound = true;
                    break;
                }
            }
        }

        // The name pass returns the first pool entry with an equal storage name.
        if (!equiFound) {
            // attempt to resolve by name
            String baseName = toFind.getStorageName();
            for (int k = 0; k < directoryPool.length; k++) {
                if (baseName.equals(directoryPool[k].getStorageName())) {
                    equiFound = true;
                    return directoryPool[k];
                }
            }
        }

        return equivalent;
    }

    /**
     * Resolves the target entry the difference applies to, walking up the
     * parent differences when needed.
     * @param context
     * @param difference
     * @return the base target entry, or null if none was found.
     */
    public static NdPromEntry getBaseTargetItem(
            NdPromPatchContext context, NdPromAbstractDiffQueryDifference difference) {
        if(difference == null) {
            return null;
        }

        // ok, descend into difference
        Object targetObject = difference.getTargetElement2();
        // A deletion leaves the second target element null, so the target is taken from the parent
        // difference instead.
        if(targetObject == null) {
            // in case of a delete operation, the get target element 2 will be null
            // but parent diff will always have a target element 2 so use the parent instead
            NdPromAbstractDiffQueryDifference parentDiff =
                (NdPromAbstractDiffQueryDifference) difference.getParent();
            if(parentDiff == null) {
                // special case... the root diff target element 2 will be null in all
                // diff or delete operations so we instead dive into the diff context
                // for the target 2 object (e.i - base target item)
                targetObject = context.getDiffQueryContext().getTarget2();
                NdPromEntry targetEntry = resolvePromEntry(targetObject);
                return (targetEntry != null) ? targetEntry : null;

            } else {
                return getBaseTargetItem(context, parentDiff);
            }
        }

        // can we obtain a parent item from target element 2?
        NdPromItem baseItem = resolvePromItem(targetObject);
        // If the second target does not resolve to an item, the search climbs to the parent. At
        // the root the parent is null, and the null check at the top then returns null.
        return (baseItem != null) ? baseItem : getBaseTargetItem(
                context, (NdPromAbstractDiffQueryDifference) difference.getParent());
    }

    /**
     * Evaluates whether patching the difference is permitted against
     * one or more items.
     *
     * @param context
     * @return PatchRestriction object, or null if no restrictions were found.
     */
    public static NdPromPatchRestriction getPatchRestriction(NdPromPatchContext context) {
        // first we check the diff to enforce any workspace related restrictions
        NdPromPatchRestriction rv = getTargetProjectRestriction(context);
        // Item checks run only when the project stage found nothing.
        if(rv == null) {
            // if no workspace target project issues, check for item level restrictions
            rv = getItemRestriction(context);
        }
        // Metaphor checks run last and only see differences that passed both earlier stages.
        if(rv == null) {
            // metaphor checking
            rv = getMetaphorRestriction(context);
        }

        return rv;
    }

    /**
     * Shorthand method so callers can call easier.
     */
    public static boolean isEditable(NdPromPatchContext context) {
        // Uses only the item stage, covering filter proxies, authorization, local version and
        // locks. It ignores the project and shape rules.
        NdPromPatchRestriction restriction = getItemRestriction(context);
        if (restriction == null) return true;
        else return false;
    }

    /**
     * Return true if this difference is patchable right now (e.g. the difference
     * belongs to the current project).
     * @return patchable
     */
    public static boolean isPatchable(NdPromPatchContext context) {
        // Uses the project stage, which includes the project match, the basic rules and the base
        // folder check. It skips item and lock checks.
        NdPromPatchRestriction restriction = getTargetProjectRestriction(context);
        return (restriction == null);
    }

    /**
     * Return true if this difference is patchable and editable. This can be an intensive operation.
     * @return true if no patch restriction was found.
     */
    public static boolean canPatch(NdPromPatchContext context) {
        // Runs all three stages. It is the only boolean check here that includes the metaphor
        // rules.
        NdPromPatchRestriction restriction = getPatchRestriction(context);
        if (null == restriction)
            return true;

        return false;
    }

    /**
     * Checks whether the target item may be edited. A null context gives X0001 with a fixed
     * message. A filter proxy as scope or as target gives X0002-0051. When no target item exists,
     * only deletions are checked further, through the write authorization of the equivalent target
     * directory. Otherwise the item is checked for authorization, local version and lock state.
     */
    private static NdPromPatchRestriction getItemRestriction(NdPromPatchContext context) {
        NdPromPatchRestriction restriction = null;
        if(context == null) {
            return new NdPromPatchRestriction("X0001", "Missing Patch context!!!");
        }
        NdPromDiffQueryDifference difference = context.getDifference();
        // The target item may be null here; that case is handled separately below, before any
        // method is called on the item.
        NdPromItem item = NdAbstractPatchOp.findTargetItem((NdPromAbstractDiffQueryDifference)difference);

        // is difference within a filter proxy?
        // this check is for the case where the difference exists
        // in the proxies themselves, in which case the proxy
        // is the scope
        Object scope = context.getDiffQueryContext().getScope();
        // When the scope itself is a filter proxy, every difference in the query is refused.
        if(scope instanceof NdFilteredContentProxy) {
            restriction = new NdPromPatchRestriction(
                    "X0002-0051",
                    NdStrings.getString("RestrictionItemIsFilterProxy")
                    );
            return restriction;
        }

        // is difference within an item that is nested within a filter proxy?
        // this check is for the case where the difference exist in an item*s*
        // in the proxies themselves
        if(item == null) {
            // Without a target item, a filter proxy as the query's second target also refuses the
            // difference.
            if(context.getDiffQueryContext().getTarget2() instanceof NdFilteredContentProxy) {
                restriction = new NdPromPatchRestriction(
                        "X0002-0051",
                        NdStrings.getString("RestrictionItemIsFilterProxy")
                        );
                return restriction;
            } else {
                // A deletion without a target item is checked through write authorization on the
                // equivalent parent directory in the target project. When no such directory
                // exists, no restriction is returned.
                if (difference instanceof NdPromDiffQueryElementDeleted) {
                    NdRomDirectory targetDir = findEquivalentParentDirectory(context);
                    if (targetDir != null) {
                        try {
                            // The cast holds because the directory comes from the target project's
                            // non-system directory array.
                            if (isWriteAuthorized((NdPromDirectory) targetDir)) {
                                return restriction;
                            } else {
                                return new NdPromPatchRestriction(
                                        "X0002-0032",
                                        NdStrings.getString("RestrictionNotAuthorized"));
                            }
                        } catch (NdRomException e) {
                            // Repository errors become code X0001, carrying the exception message.
                            return new NdPromPatchRestriction("X0001", e.getMessage());
                        }
                    } else {
                        return restriction;
                    }
                } else {
                    return restriction;
                }
            }
        }

        try {
            // first check java level authorization?
            if (!isInFilteredProxy(context)) {
                if (!isWriteAuthorized(item)) {
                    restriction = new NdPromPatchRestriction(
                            "X0002-0032",
                            NdStrings.getString("RestrictionNotAuthorized"));
                    return restriction;
                }
            } else {
                restriction = new NdPromPatchRestriction(
                        "X0002-0051",
                        NdStrings.getString("RestrictionItemIsFilterProxy"));
                return restriction;
            }

            // Non-versioned workspaces skip the local version and lock checks, so the difference
            // passes here with no restriction.
            if(!item.getWorkspace().isVersioned()) {
                return restriction; // no checks for non-versioned
            }

            NdPromPatchRestriction lockRestriction = null;
            // Optimistic editing relaxes the lock check inside getLockRestriction, but not the
            // local version check below.
            boolean optimisticEditing = context.isOptimisticEditing();
            
            // all undo or apply updates require that the target MB SOR is
            // either checked-out in this workspace or is locally added
            if(!"LocalVersion".equals(context.getDiffQueryContext().getVersionId2())) {
                lockRestriction = new NdPromPatchRestriction(
                        "X0002-0015",
                        NdStrings.getString("RestrictionTargetMustBeTheLocalVersion")); //$NON-NLS-1$
            } else {
                int differenceType = difference.getDifferenceType();
                // For difference types 4, 0 and 1, an external sub-instance is lock-checked
                // through its parent item. For type 0 only, the item itself is also checked, once
                // the parent passes. All other types check only the item.
                if (differenceType == 4
                        || differenceType == 0
                        || differenceType == 1) {
                    NdPromItem externalSubInstance = getExternalSubInstanceParent(item);
                    if (externalSubInstance == null) {
                        lockRestriction = getLockRestriction(item, optimisticEditing);
                    } else {
                        lockRestriction = getLockRestriction(externalSubInstance, optimisticEditing);
                        if (lockRestriction == null && (differenceType == 0)) {
                            lockRestriction = getLockRestriction(item, optimisticEditing);
                        }
                    }
                } else {
                    lockRestriction = getLockRestriction(item, optimisticEditing);
                }
            }

            // A lock restriction replaces the null; otherwise the difference passes.
            if (lockRestriction != null) {
                restriction = lockRestriction;
            }
            return restriction;

        } catch (NdRomException e) {
            return new NdPromPatchRestriction("X0001", e.getMessage());
        }
    }

    /**
     * True when this difference's target item, or that of any ancestor difference, is a filtered
     * content proxy; a parentless difference ends the climb with false.
     */
    private static boolean isInFilteredProxy(NdPromPatchContext context) {
        NdPromDiffQueryDifference difference = context.getDifference();
        NdPromItem targetItem = NdAbstractPatchOp.findTargetItem((NdPromAbstractDiffQueryDifference)difference);
        if(targetItem instanceof NdAbstractFilteredContentProxy) {
            return true;
        }
        else {
            NdPromDiffQueryDifference parent = ((NdPromAbstractDiffQueryDifference)difference).getParent();
            if(parent == null) {
                return false;
            }
            else {
                return isInFilteredProxy(new NdPromPatchContextImpl(context.getDiffQueryContext(), parent));
            }
        }
    }

    /**
     * Checks that the item is not virtual and, in a versioned workspace, that no one else holds
     * it. Unless editing is optimistic, this user must also hold the item. Repository errors
     * become X0001.
     */
    private static NdPromPatchRestriction getLockRestriction(NdPromItem item, boolean optimisticEditing) {
    	NdPromPatchRestriction restriction = null;
        try {
            NdWorkspace workspace = item.getWorkspace();
            // The item's workspace entry is cast to a workspace item so that its status and lock
            // info can be read.
            NdWorkspaceItem wsItem = (NdWorkspaceItem) item.getWorkspaceEntry();

            // The virtual check runs before the versioned check, so virtual items are refused even
            // in non-versioned workspaces.
            if (wsItem.isVirtual()) {
                //
                // item can not be virtual.
                //
                return new NdPromPatchRestriction("X0002-0001", NdStrings.getString("RestrictionVirtualEntry"));
            }

            if (!workspace.isVersioned()) {
                return null;
            }

            NdRepositoryVersionResultSet versionInfo = wsItem.getStatusInfo();
            NdRepositoryEntryLockInfo lockInfo = wsItem.getEntryLockInfo();

            if (NdRepositorySupport.isLocallyCreatedByAnotherUser(versionInfo)
                    || NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo)
                    || NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo)) {
            	// Both branches use code X0002-0012. A lock held by this user in another workspace
            	// gets its own message; otherwise the message names the user id from the lock
            	// info.
            	if(NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo)) {
                    restriction = new NdPromPatchRestriction(
                            "X0002-0012",
                            NdStrings.getString("RestrictionLockedByCurrentUserAnotherWorkspace"));
            	} else {
            		restriction = new NdPromPatchRestriction(
            				"X0002-0012",
            				NdStrings.formatSingle("RestrictionLocked", lockInfo.getUserId()));
            	}
            } else {
        		// Optimistic editing skips the requirement that this user hold the item, but an
        		// item held by someone else was already refused above.
        		if (optimisticEditing) {
        			return null;
        		}
                // Without optimistic editing, the item must be either locally created by this user
                // or checked out by this user; otherwise X0002-0014 is returned.
                if (NdRepositorySupport.isLocallyCreatedByThisUser(versionInfo)
                        || NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                    return null;
                } else {
                    restriction = new NdPromPatchRestriction(
                            "X0002-0014",
                            NdStrings.getString("RestrictionNotLockedByThisUser"));
                }
            }
        } catch (NdRepositoryException e) {
            restriction = new NdPromPatchRestriction("X0001", e.getMessage());
        }
        return restriction;
    }

    /**
     * An item needs both content write requests granted, and a directory needs entry creation
     * granted. Any other entry kind is refused.
     */
    private static boolean isWriteAuthorized(NdPromEntry entry) throws NdRomException {
        if (entry instanceof NdPromItem) {
            boolean contentWriteGranted =
                entry.isOperationAuthorized(
                        NdRomAuthorizationRequestFactory.newRomItemContentWriteRequest(
                                (NdPromItem) entry, ((NdPromItem) entry).getContent()));
            boolean contentWriteGranted2 =
                entry.isOperationAuthorized(
                        NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(
                                (NdPromItem) entry));

            return (contentWriteGranted && contentWriteGranted2);
        } else if (entry instanceof NdPromDirectory) {
            return entry.isOperationAuthorized(
                    NdRomAuthorizationRequestFactory.newPromDirectoryEntryCreateRequest(
                            (NdPromDirectory) entry, null, null));
        } else {
            return false;
        }
    }

    /**
     * Returns a parent item only for an entry with content type 3 that is an external
     * sub-instance; otherwise it returns null. A missing parent, or one that is not an item,
     * throws, and getItemRestriction turns that into X0001.
     */
    private static NdPromItem getExternalSubInstanceParent(NdPromItem item) throws NdRomException {
        NdPromItem parentItem = null;
        if (NdPromProjectUtil.getContentType(item) == 3 && NdPromInstanceUtil.isEntryExternalSubInstance(item)) {
            NdPromEntry parent = NdPromInstanceUtil.getParentOfExternalInstance(item);
            if (parent == null || !(parent instanceof NdPromItem)) {
                throw new NdRomException(NdStrings.getString("CannotFindParentOfExternalInstance"));
            }
            parentItem = (NdPromItem) parent;
        }
        return parentItem;
    }

    /**
     * For target items of subtype 11 through 14, only two cases pass: difference type 0 whose
     * second target is the item itself, and type 3 whose second target is not a structured
     * instance. Everything else on those items gets X0003-0131, while a missing item or any other
     * subtype gives null.
     */
    private static NdPromPatchRestriction getMetaphorRestriction(NdPromPatchContext context) {
        if(context == null) {
            return new NdPromPatchRestriction("X0001", "Missing Patch context!!!");
        }
        NdPromDiffQueryDifference difference = context.getDifference();
        NdPromItem item = NdAbstractPatchOp.findTargetItem((NdPromAbstractDiffQueryDifference)difference);
        if(item != null) {
            NdRomSchemaManager sm = item.getProject().getRomConnectionContext().getSchemaManager();
            NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(sm);

            // check metaphor sub item types
            boolean isMetaphor = false;
            // The subtype is read through a schema support built over the item's project schema
            // manager.
            int subType = schemaSupport.getSubType(item);
            switch(subType)
            {
                case 11:
                case 12:
                case 13:
                case 14:
                    isMetaphor = true;
                    break;
            }

            // only some difference types on metaphor items can be patched
            if(isMetaphor) {
                switch(difference.getDifferenceType())
                {
                    case 0:
                        // Reference comparison: the difference must target exactly this item
                        // object, not a sub-element of it.
                        if(difference.getTargetElement2() == item)
                        {
                            return null;
                        }
                        break;
                    case 3:
                        if(!(difference.getTargetElement2() instanceof NdStructuredInstance))
                        {
                            return null;
                        }
                        break;
                    default:
                        break;
                }
                // Reached by every other difference type, and by types 0 and 3 when their
                // condition fails and the switch breaks.
                return new NdPromPatchRestriction("X0003-0131",
                    NdStrings.getString("RestrictionItemUnsupportedPatchForMetaphor"));
            }
        }
        return null;
    }
}
