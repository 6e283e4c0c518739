package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromQueryTemplateComparator;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

/**
 * Logic to determine if the type of an engine element can be changed in place.
 * This isn't done if the underlying templates of the two engine elements differ.
 * This is done by testing the underlying templates for equivalency.
 *
 */
public class NdTypeChangePatchOp extends NdAbstractPatchOp {
    /**
     * Constructor based on context and difference to patch.
     *
     * @param context to use for the patching.
     * @param diff    that we are working on.
     */
    public NdTypeChangePatchOp(NdPromPatchContext context, NdPromDiffQueryDifference diff) {
        // The table maps each issue code, given as an Integer or an inherited TYPE_ constant, to
        // the command run for it. A code put twice keeps only its last command, because Hashtable
        // replaces the value.
        super(context, diff, 3);
        Hashtable issueTable = new Hashtable<>();

        // Type changes that are not patched automatically.
        issueTable.put(TYPE_ENTRY, new NoOpTypeChangeCommand(context, diff));
        issueTable.put(TYPE_RULESET_ITEM, new NoOpTypeChangeCommand(context, diff));
        issueTable.put(TYPE_GROUP_ITEM, new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-203), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-202), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-204), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(201), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-201), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(123), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-205), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-206), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(122), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(124), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(TYPE_FLOW_INITIALIZE, new NoOpTypeChangeCommand(context, diff));
        issueTable.put(TYPE_FLOW_MODIFY, new NoOpTypeChangeCommand(context, diff));

        issueTable.put(new Integer(-212), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-214), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-209), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-216), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-217), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-210), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-215), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-207), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-211), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-218), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-300), new NoOpTypeChangeCommand(context, diff));

        // Type changes patched by replacing the target element.
        issueTable.put(new Integer(-100), new TypeChangeReplaceCommand(context, diff));
        issueTable.put(new Integer(-103), new TypeChangeReplaceCommand(context, diff));
        issueTable.put(new Integer(-102), new TypeChangeReplaceCommand(context, diff));
        issueTable.put(new Integer(-101), new TypeChangeReplaceCommand(context, diff));
        issueTable.put(new Integer(-104), new TypeChangeReplaceCommand(context, diff));

        // Further type changes that are not patched automatically.
        issueTable.put(new Integer(-10), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-11), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-12), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-17), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-18), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-19), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-20), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-21), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-13), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-14), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-15), new NoOpTypeChangeCommand(context, diff));
        issueTable.put(new Integer(-16), new NoOpTypeChangeCommand(context, diff));

        // The table is installed only after every code has been put into it.
        setCommandTable(issueTable);
    }

    /**
     * Only differences of type 2 are handled by this op. Every other difference type is rejected.
     */
    protected boolean isDifferenceValid(NdPromDiffQueryDifference diff) {
        if (diff.getDifferenceType() == 2) return true;
        return false;
    }

    /**
     * Determines if a difference is a potentially unsupported type difference. This will be the case unless
     * the top level templates are identical.
     *
     * @param diff difference to test.
     * @return true if difference might provide type differences we can't handle. False if the top level
     * template for both elements was identical and (hence) logically the same.
     */
    protected static boolean isUnsupportedTypeDifference(NdPromDiffQueryDifference diff) {
        // Returns false only when both targets are instantiation elements, both have a parent, and
        // their top-level templates compare identical. Every other case counts as unsupported.
        Object t1 = diff.getTargetElement1();
        Object t2 = diff.getTargetElement2();
        if (t1 instanceof NdInstantiationElement && t2 instanceof NdInstantiationElement) {
            NdInstantiationElement e1 = (NdInstantiationElement) t1;
            NdInstantiationElement e2 = (NdInstantiationElement) t2;
            if ((e1.getParent() != null) && (e2.getParent() != null)) {
                NdTemplate top1 = NdTypeChangePatchOp.getParentTemplate(e1);
                NdTemplate top2 = NdTypeChangePatchOp.getParentTemplate(e2);
                try {
                    // Unsupported if templates are different.
                    NdPromDiffQueryConfig config = new NdPromDiffQueryConfig();
                    NdPromDiffQueryContext context = new NdPromDiffQueryContext(null,
                            new NdPromEntry[]{null, null}, config);
                    if (!NdTypeChangePatchOp.areTemplatesIdentical(top1, top2, context)) return true;
                    return false;
                } catch (NdRomQueryException rex) {
                    return true;
                }
            }
            else {
                // A top-level element on either side is always unsupported.
                return true;
            }
        }

        return true;
    }

    /**
     * Determines if the given templates are logically equivalent to the best of our means.
     *
     * @param t1               first template.
     * @param t2               second template.
     * @param diffQueryContext context used for the comparison.
     * @return true if the templates appear to be identical.
     */
    protected static boolean areTemplatesIdentical(NdTemplate t1, NdTemplate t2, NdPromDiffQueryContext diffQueryContext) throws NdRomQueryException {
        /*
         Simple tests first.
        */
        if (NdBaseObject.areEqual(t1, t2)) return true;

        // When the cheap equality test fails, a full template comparison decides. A null
        // difference means nothing differed.
        NdPromQueryTemplateComparator comparator = new NdPromQueryTemplateComparator(diffQueryContext);
        Object diff = comparator.compareTargetElements(t1, t2);
        if (diff == null) return true;
        return false;
    }

    /**
     * Walks up the parents of the given element and returns the template of the top level element.
     *
     * @param etc element to start from.
     * @return the parent template, or null.
     */
    protected static NdTemplate getParentTemplate(NdInstantiationElement etc) {
        // The loop leaves item at the topmost element. An element without a parent yields its own
        // template.
        NdInstantiationElement item = etc;
        NdInstantiationElement tmp = item;

        while (tmp != null) {
            item = tmp;
            tmp = tmp.getParent();
        }
        try {
            return item.getTemplate();
        } catch (NdTemplateException e) {
            return null;
        }
    }

    /**
     * This is the shared base of both type change commands, so that neither of them computes a
     * parent.
     */
    static abstract class TypeChangeCommandBase extends NdPromPatchOpCommand {

        public TypeChangeCommandBase(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /**
         * Not supported for type change commands.
         *
         * @param target to add, update or delete.
         * @return never returns normally.
         * @throws NdRomException always.
         */
        protected Object calculateParent(Object target) throws NdRomException {
            // A replacement takes the parent from the target element itself, so this lookup is
            // never used.
            throw new NdRomException(
                    NdStrings.getString("UnsupportedMethodCall"));
        }

    }

    /**
     * This command is registered for the codes whose type changes are left unpatched.
     */
    static class NoOpTypeChangeCommand extends TypeChangeCommandBase {

        public NoOpTypeChangeCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
            super(context, difference);
        }

        /*
         * Does nothing; these type changes are not patched.
        */
        public void execute() {
        }

    }

    /**
     * This command is registered for the codes patched by replacing the second target element with
     * a copy of the first.
     */
    static class TypeChangeReplaceCommand extends TypeChangeCommandBase {

        /**
         * Constructor, based on difference and context.
         *
         * @param pcontext         to use
         * @param differenceToFix  being worked on.
         */
        public TypeChangeReplaceCommand(NdPromPatchContext pcontext, NdPromDiffQueryDifference differenceToFix) {
            super(pcontext, differenceToFix);
        }

        /**
         * Determines if this element is a top level element, i.e. it has no parent element.
         *
         * @param e test.
         * @return true if it is top level
         */
        private boolean isTopLevelElement(NdInstantiationElement e) {
            return (e.getParent() == null);
        }

        /**
         * Replaces the specific target element with a clone of the given source element.
         *
         * @param source      to use for replacement
         * @param target      that we are replacing.
         */
        private void replaceTargetElement(NdInstantiationElement source, NdInstantiationElement target) {
            // The inserted element is a clone, so the source element stays in its own tree
            // unchanged.
            NdInstantiationElement newValue = (NdInstantiationElement) source.clone();
            NdInstantiationElement targetParent = target.getParent();
            // Without a parent the element cannot be swapped in place, so the failure is reported
            // as recoverable.
            if (targetParent != null) {
                targetParent.replaceElement(target, newValue);
                try {
                    // A failed save is recoverable. The in-memory replacement has already been
                    // made and stays.
                    saveTargetIfAutosave(targetParent, getDifference());
                } catch (NdRomException rex) {
                    handleRecoverableException(rex);
                }
            } else
                handleRecoverableException(NdStrings.getString("CouldNotGetTargetParentToAlterType"));
        }

        /*
         * Replaces the second target element when neither element is top level and both top level
         * templates are identical.
        */
        public void execute() {
            NdPromDiffQueryDifference diff = getDifference();
            Object te1 = diff.getTargetElement1();
            Object te2 = diff.getTargetElement2();

            // Targets of any other kind are ignored without reporting.
            if (te1 instanceof NdInstantiationElement && te2 instanceof NdInstantiationElement) {
                NdInstantiationElement t1 = (NdInstantiationElement) te1;
                NdInstantiationElement t2 = (NdInstantiationElement) te2;

                // Top-level elements are never replaced, and nothing is reported for them.
                if (isTopLevelElement(t1) || isTopLevelElement(t2)) return;

                try {
                    NdTemplate parent1 = NdTypeChangePatchOp.getParentTemplate(t1);
                    NdTemplate parent2 = NdTypeChangePatchOp.getParentTemplate(t2);
                    // This check uses the patch context's diff query context. Differing templates
                    // end the command silently.
                    if (!NdTypeChangePatchOp.areTemplatesIdentical(parent1, parent2, getContext().getDiffQueryContext()))
                        return;
                } catch (NdRomException rex) {
                    // A comparison failure is reported as recoverable, and nothing is replaced.
                    handleRecoverableException(rex);
                    return;
                }

                // Element 1 is the source and element 2 is overwritten, so the second side ends up
                // matching the first.
                replaceTargetElement(t1, t2);
            }
        }
    }
}
