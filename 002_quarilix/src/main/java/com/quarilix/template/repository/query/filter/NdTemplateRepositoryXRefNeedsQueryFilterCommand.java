/*
 * Collects the property slots that a rule, function or event rule reads, as cross-reference
 * results. executeInternal picks an evaluate method by element type. That method walks the
 * element's expressions and statements through one shared evaluator, whose overridden hooks turn
 * member-property accesses and identifiers into slots. Each slot is passed to addFoundElement,
 * which appends it to getFoundElements while dropping nulls and repeats. Assignments are walked on
 * their right side only. Local variables and the current "it" type are held on the evaluator
 * between calls.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArithmeticAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefNeedsQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {

    /**
     * Evaluator that reports slots to owner instead of computing values; the lookup support passed
     * to the superclass is the same command object at the field below.
     */
    static class SlotCollectingEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {

        /**
         * Back-reference used only to hand each collected slot to addFoundElement.
         */
        private NdTemplateRepositoryXRefNeedsQueryFilterCommand owner;

        public SlotCollectingEvaluator(NdTemplateRepositoryXRefNeedsQueryFilterCommand owner,
                NdAbstractTemplateRepositoryXRefQueryFilterCommand lookupEvaluatorSupport) {
            super(lookupEvaluatorSupport);
            this.owner = owner;
        }

        public void evaluateIndexed(NdTemplateRepositorySrlIndexed expr) throws NdTemplateRepositoryQueryException {
            dbgTrace("N evaluateIndexed(X): " + expr);
            super.evaluateIndexed(expr);
        }

        // override to collect slots

        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty prop) throws NdTemplateRepositoryQueryException {
            // One member-property access can yield several slots; each is offered separately, and
            // addFoundElement discards any already found.
            NdTemplateRepositoryQuerySlot[] slots = extractMemberProperty(prop);
            for (int i = 0; i < slots.length; i++)
                owner.addFoundElement(slots[i]);
        }

        public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier identifier) throws NdTemplateRepositoryQueryException {
            // A null slot is skipped by addFoundElement, so an identifier that yields no slot adds
            // nothing.
            NdTemplateRepositoryQuerySlot slot = createSlotIfIsProperty(identifier.getIdentifier());
            owner.addFoundElement(slot);
        }

        // override to evaluate only the right side

        public void evaluateAssignment(NdTemplateRepositorySrlAssignment stmt) throws NdTemplateRepositoryQueryException {
            // Only the value expression is walked; the assignment target is not visited, so a
            // property that is only written is not collected.
            evaluateExpression(stmt.getSrlExpr());
        }

        public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment stmt)
                throws NdTemplateRepositoryQueryException {
            evaluateExpression(stmt.getSrlExpr());
        }

        public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment stmt)
                throws NdTemplateRepositoryQueryException {
            // The initializer statements are evaluated with the generic type as current "it", then
            // it is popped to restore the enclosing one.
            pushCurrentIt(stmt.getSrlGenericType());
            evaluateStatements(stmt.getInitializerSrlStmts());
            popCurrentIt();
        }

        public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration stmt)
                throws NdTemplateRepositoryQueryException {
            // The declared variable is registered as a local before the default handling of the
            // declaration runs.
            addLocalVar(stmt);
            super.evaluateVariableDeclaration(stmt);
        }

    }

    
    /**
     * A single evaluator serves every executeInternal call, so its local-variable list and "it"
     * stack persist across elements unless reset; this command acts as both owner and lookup
     * support.
     */
    private SlotCollectingEvaluator evaluator = new SlotCollectingEvaluator(this, this);

    // -----------------------------------------------------------------------------
    // --- SlotCollectingEvaluator methods
    // -----------------------------------------------------------------------------

    private void  addFoundElement(Object e) {
        // contains uses equals, so a slot equal to an earlier one is not added twice; the list
        // keeps first-found order.
        if (e != null && !getFoundElements().contains(e))
            getFoundElements().addElement(e);
    }

    // -----------------------------------------------------------------------------
    // --- additional SlotCollectingEvaluator evaluate methods
    // -----------------------------------------------------------------------------

    private void evaluateRule(NdTemplateRepositorySrlRuleEntity rule) throws NdTemplateRepositoryQueryException {
        // The condition, then and else parts are all walked, so reads in either branch are
        // collected.
        evaluator.evaluateExpression(rule.getSrlRuleBody().getConditionSrlExpr());
        evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
        evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
    }

    /**
     * @see NdTemplateRepositorySrlFunctionEntity#getBodySrlStmts()
     */
    private void evaluateFunction(NdTemplateRepositorySrlFunctionEntity function) throws NdTemplateRepositoryQueryException {
        // Locals left from a previous element are cleared first; a null parameter array gives zero
        // iterations, so only body declarations become locals.
        evaluator.resetLocalVars();
        NdTemplateRepositorySrlParameter[] params = function.getSrlParameters();
        for (int i = 0, l = (params != null ? params.length : 0); i < l; i++)
            evaluator.addLocalVar(params[i]);
        evaluator.evaluateStatements(function.getBodySrlStmts());
    }

    private void evaluateRuleset(NdTemplateRepositorySrlRulesetEntity ruleset) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositorySrlRulesetItem [] rsis = ruleset.getSrlRulesetItems();
        for (NdTemplateRepositorySrlRulesetItem rsi : rsis) {
        	if (rsi instanceof NdTemplateRepositorySrlRuleEntity) {

        	}
        }
    }

    private void evaluateEventRule(NdTemplateRepositorySrlEventRule eventRule) throws NdTemplateRepositoryQueryException {
        // The event rule's class is looked up by name and set as current "it" while the body runs,
        // then popped.
        NdTemplateRepositorySrlClassEntity ce = (NdTemplateRepositorySrlClassEntity)lookupElement(eventRule.getClassName());
        evaluator.pushCurrentIt(ce);
        evaluator.evaluateStatements(eventRule.getBodySrlStmts());
        evaluator.popCurrentIt();
    }

    // -----------------------------------------------------------------------------
    // --- NdAbstractTemplateRepositoryXRefQueryFilterCommand methods
    // -----------------------------------------------------------------------------

    @Override
    protected void executeInternal(Object element, NdTemplateRepositoryElement is)
            throws NdTemplateRepositoryQueryException {
        // Elements of any other type fall through every branch and add no slots.
        if (element instanceof NdTemplateRepositorySrlRuleEntity)
            evaluateRule((NdTemplateRepositorySrlRuleEntity)element);
        else if (element instanceof NdTemplateRepositorySrlFunctionEntity)
            evaluateFunction((NdTemplateRepositorySrlFunctionEntity)element);
        else if (element instanceof NdTemplateRepositorySrlRulesetEntity)
            evaluateRuleset((NdTemplateRepositorySrlRulesetEntity)element);
        else if (element instanceof NdTemplateRepositorySrlEventRule)
            evaluateEventRule((NdTemplateRepositorySrlEventRule)element);
    }

}
