/*
 * Answers whether the first context element reads the argument. A nested evaluator walks the
 * element's SRL, and every identifier or member property it reaches is compared with the argument
 * through markIfArgument; the needed flag latches true at the first match. There is no assigning
 * flag in this check: every slot of a property chain counts, and assignments contribute only the
 * parts that are read. executeInternal dispatches on the type of the first context element and
 * returns needed.
 */
package com.quarilix.template.repository.query.checker.xref;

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
import com.quarilix.template.repository.query.checker.NdDefaultTemplateRepositorySrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQuerySlot;

/**
 * xref-needs
 *
 * Checks whether the context element reads the argument.
 */
public class NdTemplateRepositoryXRefNeedsQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand {
    static class NeedsExpressionEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        private NdTemplateRepositoryXRefNeedsQueryCheckerCommand command;

        public NeedsExpressionEvaluator(
                NdTemplateRepositoryXRefNeedsQueryCheckerCommand command,
                NdAbstractTemplateRepositoryXRefQueryCheckerCommand queryCommand) {
            super(queryCommand);
            this.command = command;
        }

        public void evaluateIndexed(NdTemplateRepositorySrlIndexed srl) throws NdTemplateRepositoryQueryException {
	    // Emits a trace line, then evaluates the indexed node exactly as the base evaluator does.
	    dbgTrace("N evaluateIndexed(X): " + srl);
            super.evaluateIndexed(srl);
        }

        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty nd) throws NdTemplateRepositoryQueryException {
            // Every slot of the chain counts as a read, not only the last one; for a.b.c all three
            // slots are compared.
            NdTemplateRepositoryQuerySlot[] slots = this.extractMemberProperty(nd);
            for (int i = 0; i < slots.length; i++) {
                command.markIfArgument(slots[i]);
            }
        }
        
        public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier srl) throws NdTemplateRepositoryQueryException {
            // Only an identifier that names a property becomes a slot. markIfArgument calls equals
            // on the result, so that result must be non-null.
            NdTemplateRepositoryQuerySlot property = this.createSlotIfIsProperty(srl.getIdentifier());
            command.markIfArgument(property);
        }
        
        public void evaluateAssignment(NdTemplateRepositorySrlAssignment srl) throws NdTemplateRepositoryQueryException {
            // A plain assignment walks only its value, because writing to a target is not a read.
            this.evaluateExpression(srl.getSrlExpr());
        }

        /**
         * The assignee is walked as well as the operand, because a compound assignment such as
         * x += 1 reads x.
         */
        public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment srl) throws NdTemplateRepositoryQueryException {
            this.evaluateExpression(srl.getAssigneeSrlExpr());
            this.evaluateExpression(srl.getSrlExpr());
        }

        public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment srl) throws NdTemplateRepositoryQueryException {
            // The created type becomes the current it while its initializers run, so properties
            // named inside them resolve against it. The type itself is not compared with the
            // argument.
            this.pushCurrentIt(srl.getSrlGenericType());
            this.evaluateStatements(srl.getInitializerSrlStmts());
            this.popCurrentIt();
        }

        public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration decl) throws NdTemplateRepositoryQueryException {
            // The variable is registered before the base evaluator handles it, so later uses of
            // the name are known as a local.
            this.addLocalVar(decl);
            super.evaluateVariableDeclaration(decl);
        }
    }

    private NeedsExpressionEvaluator needsEvaluator;
    private boolean needed;
    
    public NdTemplateRepositoryXRefNeedsQueryCheckerCommand() {
        super();
        this.needsEvaluator = new NeedsExpressionEvaluator(this, this);
        this.needed = false;
    }
    
    private void markIfArgument(Object obj) {
        // Once needed is true, all further comparisons are skipped. Otherwise obj.equals is called
        // against the argument, so obj must be non-null.
        if (!this.needed) {
            if (obj.equals(this.getArgument())) {
                this.needed = true;
            }
        }
    }
    
    private void scanRule(NdTemplateRepositorySrlRuleEntity ruleSrl) throws NdTemplateRepositoryQueryException {
        // The condition is walked here, since it reads values, and then the then-branch and the
        // else-branch follow.
        this.needsEvaluator.evaluateExpression(ruleSrl.getSrlRuleBody().getConditionSrlExpr());
        this.needsEvaluator.evaluateStatements(ruleSrl.getSrlRuleBody().getThenSrlStmts());
        this.needsEvaluator.evaluateStatements(ruleSrl.getSrlRuleBody().getElseSrlStmts());
    }

    private void scanFunction(NdTemplateRepositorySrlFunctionEntity functionSrl) throws NdTemplateRepositoryQueryException {
        // Locals are reset and then seeded with the parameters before the body runs, so parameter
        // names are known as locals.
        this.needsEvaluator.resetLocalVars();
        NdTemplateRepositorySrlParameter[] parms = functionSrl.getSrlParameters();
        int parmCount = parms != null ? parms.length : 0;
        for (int i = 0; i < parmCount; i++) {
            needsEvaluator.addLocalVar(parms[i]);
        }
        this.needsEvaluator.evaluateStatements(functionSrl.getBodySrlStmts());
    }
    
    
    private void scanRuleset(NdTemplateRepositorySrlRulesetEntity rsSrl) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositorySrlRulesetItem[] rsItems = rsSrl.getSrlRulesetItems();
        for (NdTemplateRepositorySrlRulesetItem rsItem : rsItems) {
            if (rsItem instanceof NdTemplateRepositorySrlRuleEntity) {
            }
        }
    }

    private void scanEventRule(NdTemplateRepositorySrlEventRule eventRuleSrl) throws NdTemplateRepositoryQueryException {
        // The event rule's class is looked up by name and becomes the current it for the body. The
        // cast throws ClassCastException if the lookup returns another type.
        NdTemplateRepositorySrlClassEntity ce = (NdTemplateRepositorySrlClassEntity)this.lookupElement(eventRuleSrl.getClassName());
        this.needsEvaluator.pushCurrentIt(ce);
        this.needsEvaluator.evaluateStatements(eventRuleSrl.getBodySrlStmts());
        this.needsEvaluator.popCurrentIt();
    }

    protected boolean executeInternal() throws NdTemplateRepositoryQueryException {
        // Only rule, function, ruleset and event-rule elements are scanned; an element of any
        // other type leaves needed unchanged.
        Object obj = this.getExecutionContext().getContextElements()[0];
        if (obj instanceof NdTemplateRepositorySrlRuleEntity) {
            this.scanRule((NdTemplateRepositorySrlRuleEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlFunctionEntity) {
            this.scanFunction((NdTemplateRepositorySrlFunctionEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlRulesetEntity) {
            this.scanRuleset((NdTemplateRepositorySrlRulesetEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlEventRule) {
            this.scanEventRule((NdTemplateRepositorySrlEventRule)obj);
        }
        return this.needed;
    }

}
