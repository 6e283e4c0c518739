package com.quarilix.template.repository.query.java.xref;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefComposedOfQueryPrimitive;

import java.util.Hashtable;

/**
 * Composed Of query that works off its own iterator over the target's composed items.
 * Everything except hidden external members and classes is a valid argument.
 *
 */
public class NdPromJavaXRefComposedOfQuery extends NdPromJavaXRefQuery {

    /**
     * Composed Of constructor sets all properties of query.
     *
     * @param queryManager to use.
     */
    public NdPromJavaXRefComposedOfQuery(NdRomQueryManager queryManager) {
        super(queryManager);

        setName("composedOf");
        setShortDescription(NdStrings.getString("composedOfShortDescription"));
        setDescription(NdStrings.getString("composedOfDescription"));

        setQueryPrimitive(new NdPromXRefComposedOfQueryPrimitive());
        setIterator(new NdPromJavaXRefComposedOfIterator());

    }

    /**
     * Creates a generic property slot.
     *
     * @param container    dealing with.
     * @param genericProp  parent of.
     *
     * @return the slot
     */
    private NdPromQuerySlot createSlot(Object container, NdPromGenericProperty genericProp) {
        // The slot pairs the property with the container it was found under.
        return new NdPromQuerySlot(container, genericProp);
    }


    /**
     * Hidden external members and hidden external classes are excluded. Any other argument, null
     * included, is accepted.
     */
    protected boolean isArgumentApplicable(Object argument) {
        if (argument instanceof NdExternalMember)
            return !((NdExternalMember) argument).isHidden();
        else if (argument instanceof NdExternalClass)
            return !((NdExternalClass) argument).isHidden();

        return true; // We support everything
    }

    /**
     * Hook for wrapping the property. This definition returns the passed in property.
     *
     * @param prop dealing with.
     * @return the wrapper.
     */
    protected Object wrapProperty(NdPromGenericProperty prop) {
        return prop;
    }

    /**
     * The duplicate check is keyed on the examinee. A generic property is stored under its slot
     * instead.
     */
    protected void runQueryOnElements(Object target, Object examinee, Hashtable revisedIssueTable) throws NdRomQueryException {

        if (revisedIssueTable.containsKey(examinee)) return;
        // This is an identity test, so the target never appears in its own result.
        if (target == examinee) return; // Skip the target itself.
        if (!getQueryPrimitive().isApplicable(target)) return;
        if (!isArgumentApplicable(examinee)) return;
        if (getQueryPrimitive().execute(target, examinee)) {
            // A generic property is reported as a slot paired with the iterator's current parent,
            // so the result records where it was found.
            if (examinee instanceof NdPromGenericProperty) {
                NdPromQuerySlot nps = createSlot(getIterator().getCurrentParent(), (NdPromGenericProperty) examinee);
                revisedIssueTable.put(nps, nps);
            } else
                revisedIssueTable.put(examinee, examinee);

        }
    }


    /**
     * Internal iterator that iterates the targets composed items.
     *
     */
    static class NdPromJavaXRefComposedOfIterator extends NdPromJavaXRefQueryDetailedIterator {
        /**
         * Initializes iterator for composedOf usage only.
         */
        public NdPromJavaXRefComposedOfIterator() {
            super(false);
        }

        /**
         * Finds appropriate initial children of the top level item being navigated.
         *
         * @throws NdRomQueryException
         */
        public void populateTopLevelItems() throws NdRomQueryException {
            // Navigation starts from the target's sub-elements rather than from the target itself.
            // Without a target, nothing is pushed.
            Object target = getQueryContext().getTarget();
            if (target != null) updateStackWithSubElements(target);
        }

        /**
         * Decision branches are the only supplemental type. Their flow is pushed by
         * updateStackFromDecisionBranch.
         */
        protected boolean isSupplementalType(Object argument) {
            return argument instanceof NdPromFlowDecisionBranch;
        }

        protected void updateStackFromSupplementalType(Object argument) {
            if (argument instanceof NdPromFlowDecisionBranch) {
                updateStackFromDecisionBranch((NdPromFlowDecisionBranch) argument);
            }

        }


        /**
         * Updates parsing stack with the flow of the current decision branch.
         */
        protected void updateStackFromDecisionBranch(NdPromFlowDecisionBranch decisionBranch) {
            updateStack(decisionBranch, decisionBranch.getFlowFlow());
        }

        /**
         * Updates parsing stack with items from the current class being parsed.
         */
        protected void updateStackFromClass(NdPromClass npc) {
            // Items are pushed in this order: the superclass, then the declared properties, then
            // the declared value property, then the declared methods.
            NdPromClass superClass = (NdPromClass) npc.getSuperclass();
            if (superClass != null) updateStack(npc, superClass);

            updateStack(npc, npc.getDeclaredProperties());

            // Report the declared value property, if any.
            NdExternalValueProperty nvp = npc.getDeclaredValueProperty();
            if (nvp != null) updateStack(npc, nvp);
            updateStack(npc, npc.getDeclaredMethods());
        }

        protected void updateStackFromNamedObject(NdPromSrlNamedObject namedObject) {
            // The class type is looked up within the query scope and pushed before the items added
            // by the superclass.
            NdPromClass nClass = getLookup().getClassType(namedObject, getQueryContext().getScope());
            if (nClass != null) updateStack(namedObject, nClass);
            super.updateStackFromNamedObject(namedObject);
        }

        /**
         * Updates parsing stack with the branches of the current decision being parsed.
         */
        protected void updateStackFromRuleflowDecision(NdPromFlowDecision decision) {
            // The decision's branches are pushed with the decision as their parent. Each branch's
            // flow is then reached as a supplemental type.
            updateStack(decision, decision.getFlowDecisionBranches());
        }


        protected void updateStackFromRuleflow(NdPromFlowRuleflow ruleflowAsParent) {
            // Events are pushed before the ruleflow items added by the superclass.
            updateStack(ruleflowAsParent, ruleflowAsParent.getFlowEvents());
            super.updateStackFromRuleflow(ruleflowAsParent);
        }

    }
}
