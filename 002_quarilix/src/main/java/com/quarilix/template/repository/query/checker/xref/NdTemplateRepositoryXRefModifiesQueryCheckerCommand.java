/*
 * Answers whether the first context element writes to the argument. It picks a scan routine by the
 * element's type, walks that element's SRL statements and expressions through a nested evaluator,
 * and returns the modified flag. The evaluator calls back into the command and shares two flags
 * with it. assigning is true only while an assignee, declaration or local named object is being
 * evaluated, and modified latches true at the first marked object that equals the argument. Scans
 * push a current "it" before walking statements and pop it afterwards. Ruleset and function scans
 * reset the evaluator's local variables, then seed them, before any body is walked.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArithmeticAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMethod;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.checker.NdDefaultTemplateRepositorySrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQuerySlot;

/**
 * xref-modifies
 *
 * Checks whether the context element assigns, instantiates or initializes the argument.
 */
public class NdTemplateRepositoryXRefModifiesQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand {

    /**
     * Identifiers, member properties, instantiations and declarations reached here are compared
     * with the argument only when the command's assigning flag allows it. The flag is raised
     * around assignees and declarations alone, so a name that is merely read never sets modified.
     */
    static class ModifiesExpressionEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        /**
         * Back-reference through which this nested class reads and sets the command's private
         * assigning and modified flags directly.
         */
        private NdTemplateRepositoryXRefModifiesQueryCheckerCommand command;        

        /**
         * The owning command passes itself for both arguments: queryCommand builds the base
         * evaluator, and command is kept for the marking calls.
         */
        public ModifiesExpressionEvaluator(
        	NdTemplateRepositoryXRefModifiesQueryCheckerCommand command, 
        	NdAbstractTemplateRepositoryXRefQueryCheckerCommand queryCommand) {
            super(queryCommand);
            this.command = command;
        }

        public void evaluateIndexed(NdTemplateRepositorySrlIndexed srl) throws NdTemplateRepositoryQueryException {
	    // Emits a trace line, then evaluates the indexed node exactly as the base evaluator does.
	    dbgTrace("M evaluateIndexed: " + srl);
            super.evaluateIndexed(srl);
        }
        
         public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier srl) throws NdTemplateRepositoryQueryException {
            // The identifier is resolved to its repository object before marking, so the
            // comparison with the argument is made on objects rather than on names.
            Object obj = this.getIdentifierObject(srl);
            command.markIfAssigning(obj);
        }

        /**
         * An instantiation marks two objects: the enclosing it, if there is one, and the generic
         * type being created. Its initializer statements then run with that type as current it,
         * and the pop restores the enclosing it.
         */
        public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation srl) throws NdTemplateRepositoryQueryException {
            Object currentIt = this.getCurrentIt();
            if (currentIt != null) {
                command.markIfAssigning(currentIt);
            }
            pushCurrentIt(srl.getSrlGenericType());
            // After the push, getCurrentIt returns the generic type, so it is the created type
            // itself that is compared here.
            command.markIfAssigning(this.getCurrentIt());
            this.evaluateStatements(srl.getInitializerSrlStmts());
            this.popCurrentIt();
        }

        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty nd) throws NdTemplateRepositoryQueryException {
            NdTemplateRepositoryQuerySlot[] slots = this.extractMemberProperty(nd);
            // Only the last slot of the chain is marked, because an assignment to a.b.c writes c
            // while a and b are only navigated. For three slots, slots[2] is compared, and an
            // empty extraction marks nothing.
            if (slots.length > 0) {
                command.markIfAssigning(slots[slots.length -1]);
            }
        }

        public void evaluateMethod(NdTemplateRepositorySrlMethod srl) throws NdTemplateRepositoryQueryException {
            // A method call is reduced to its expression, so any marking comes from the
            // identifiers and properties inside it.
            this.evaluateExpression(srl.getSrlExpr());
        }

        public void evaluateAssignment(NdTemplateRepositorySrlAssignment srl) throws NdTemplateRepositoryQueryException {
            // assigning is raised only around the assignee, so the target identifier or last
            // property slot is the part compared. A plain value expression is not walked at all;
            // only an instantiation value is.
            command.assigning = true;
            this.evaluateExpression(srl.getAssigneeSrlExpr());
            NdTemplateRepositorySrlExpr valueSrl = srl.getSrlExpr();
            if (valueSrl instanceof NdTemplateRepositorySrlInstantiation) {
                // Pushing null hides the outer it, so the null check in evaluateInstantiation
                // skips it and only the created type is marked. assigning is still true at this
                // point.
                this.pushCurrentIt(null);
                this.evaluateInstantiation((NdTemplateRepositorySrlInstantiation) valueSrl);
                this.popCurrentIt();
            }
            command.assigning = false;
        }

        public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment srl) throws NdTemplateRepositoryQueryException {
            // A compound assignment writes its assignee, so only the assignee is walked with
            // assigning raised; the operand is not walked.
            command.assigning = true;
            this.evaluateExpression(srl.getAssigneeSrlExpr());
            command.assigning = false;
        }

        public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment srl) throws NdTemplateRepositoryQueryException {
            Object obj = this.lookupElement(srl.getSrlGenericType());
            // Passing true as the predicate makes the resolved generic type count whatever the
            // assigning flag holds. This node's initializers are not walked.
            command.markIfMatches(obj, true);
        }

        public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration decl) throws NdTemplateRepositoryQueryException {
            // The declaration becomes the current it and a local variable before its initializer
            // is evaluated, so names inside resolve against it.
            this.pushCurrentIt(decl);
            command.assigning = true;
            this.addLocalVar(decl);
            // A declaration counts as a modification only when it carries an initial value; a bare
            // declaration is never marked.
            if (decl.getInitialValueSrlExpr() != null) {
                command.markIfAssigning(decl);
            }
            // assigning stays raised through the base evaluation, so whatever that evaluation
            // marks counts as written.
            super.evaluateVariableDeclaration(decl);
            command.assigning = false;
            this.popCurrentIt();
        }

        /**
         * Follows the same pattern as variable declarations, but the test is on initializer
         * statements: a local named object counts only when it has them.
         */
        public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject srl) throws NdTemplateRepositoryQueryException {
            this.pushCurrentIt(srl);
            command.assigning = true;
            this.addLocalVar(srl);
            if (srl.getInitializerSrlStmts() != null) {
                command.markIfAssigning(srl);
            }
            super.evaluateLocalNamedObject(srl);
            command.assigning = false;
            this.popCurrentIt();
        }


    }

    //instance data
    private ModifiesExpressionEvaluator modifiesEvaluator;
    /**
     * True only while an assignee, declaration or local named object is being evaluated.
     * markIfAssigning passes it on as the predicate.
     */
    private boolean assigning;
    /**
     * Returned by executeInternal; it is set by the first match.
     */
    private boolean modified;

    public NdTemplateRepositoryXRefModifiesQueryCheckerCommand() {
        super();
        // The evaluator receives this object twice: once as the command whose flags it sets, and
        // once as the query command its base class is built with.
        this.modifiesEvaluator = new ModifiesExpressionEvaluator(this, this);
        this.assigning = false;
        this.modified = false;
    }
    
    private void markIfMatches(Object obj, boolean predicate) {
        // Once modified is true, all further comparisons are skipped. With predicate false nothing
        // is compared at all, so reads made outside an assignment never match.
        if (!this.modified && predicate) {
            // The comparison uses obj.equals against the argument, so obj must be non-null or a
            // NullPointerException is thrown.
            if (obj.equals(this.getArgument())) {
                this.modified = true;
            }
        }
    }
    
    private void markIfAssigning(Object obj) {
        this.markIfMatches(obj, this.assigning);
    }
    
    private void scanRule(NdTemplateRepositorySrlRule rule) throws NdTemplateRepositoryQueryException {
        // The then-branch is walked before the else-branch; the rule's condition expression is not
        // walked here.
        this.modifiesEvaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
        this.modifiesEvaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
    }
    
    private void scanEventRule(NdTemplateRepositorySrlEventRule eRule) throws NdTemplateRepositoryQueryException {
        // The event rule's class is looked up by name and made the current it while the body runs.
        // The cast throws ClassCastException if the lookup returns another type.
        NdTemplateRepositorySrlClassEntity ce = (NdTemplateRepositorySrlClassEntity)this.lookupElement(eRule.getClassName());
        this.modifiesEvaluator.pushCurrentIt(ce);
        this.modifiesEvaluator.evaluateStatements(eRule.getBodySrlStmts());
        this.modifiesEvaluator.popCurrentIt();
    }

    private void scanClass(NdTemplateRepositorySrlClassEntity src) throws NdTemplateRepositoryQueryException {
        // The class's own initializers are walked first, then each parent's initializers in the
        // order getClassParents returns them. All of them run with this class as current it, so an
        // inherited initializer that assigns the argument also counts.
        this.modifiesEvaluator.pushCurrentIt(src);
        this.modifiesEvaluator.evaluateStatements(src.getInitializerSrlStmts());
        NdTemplateRepositorySrlClassEntity[] parents = NdTemplateRepositoryQueryCheckerCommandUtilities.getClassParents(src);
        for (int i = 0; i < parents.length; i++) {
            this.modifiesEvaluator.evaluateStatements(parents[i].getInitializerSrlStmts());
        }
        this.modifiesEvaluator.popCurrentIt();
    }
    
    private void scanNamedObject(NdTemplateRepositorySrlNamedObject obj) throws NdTemplateRepositoryQueryException {
        // The object's initializers run with the object as it. scanClass then pushes the object's
        // class type on top and pops it again, so the final pop here removes the object.
        this.modifiesEvaluator.pushCurrentIt(obj);
        this.modifiesEvaluator.evaluateStatements(obj.getInitializerSrlStmts());
        NdTemplateRepositorySrlClassEntity src = NdTemplateRepositoryQueryCheckerCommandUtilities.getClassType(obj);
        this.scanClass(src);
        this.modifiesEvaluator.popCurrentIt();
    }

    private void scanVariable(NdTemplateRepositorySrlVariable var) throws NdTemplateRepositoryQueryException {
        // assigning is false at this point, so an identifier inside the initial value marks
        // nothing by itself.
        this.modifiesEvaluator.evaluateExpression(var.getInitialValueSrlExpr());        
    }
    
    private void scanRuleset(NdTemplateRepositorySrlRulesetEntity rs) throws NdTemplateRepositoryQueryException {
        // The local scope is rebuilt from scratch. A null parameter array or item array is treated
        // as empty.
        this.modifiesEvaluator.resetLocalVars();
        NdTemplateRepositorySrlParameter[] parms = rs.getSrlParameters();
        int parmCount = parms != null ? parms.length : 0;
        for (int i = 0; i < parmCount; i++) {
            modifiesEvaluator.addLocalVar(parms[i]);
        }

        // The first pass registers every named object, variable and pattern before any rule body
        // is scanned, so these names resolve whatever order the items appear in.
        NdTemplateRepositorySrlRulesetItem[] items = rs.getSrlRulesetItems();
        int itemCount = items != null ? items.length : 0;
        for (int i = 0; i < itemCount; i++) {
            NdTemplateRepositorySrlRulesetItem item = items[i];
            //local vars, patterns are declared first, before everything
            if (item instanceof NdTemplateRepositorySrlNamedObject
                || item instanceof NdTemplateRepositorySrlVariable
                || item instanceof NdTemplateRepositorySrlPattern) {
                modifiesEvaluator.addLocalVar(item);
            }
        }
        // The second pass scans rules, event rules, named objects and variables; patterns are only
        // registered and never scanned.
        for (int i = 0; i < itemCount; i++) {
            NdTemplateRepositorySrlRulesetItem item = items[i];
            if (item instanceof NdTemplateRepositorySrlRule) {
                this.scanRule((NdTemplateRepositorySrlRule)item);
            } else if (item instanceof NdTemplateRepositorySrlEventRule) {
                this.scanEventRule((NdTemplateRepositorySrlEventRule)item);
            } else if (item instanceof NdTemplateRepositorySrlNamedObject) {
                this.scanNamedObject((NdTemplateRepositorySrlNamedObject)item);
            } else if (item instanceof NdTemplateRepositorySrlVariable) {
                this.scanVariable((NdTemplateRepositorySrlVariable)item);
            }
        }
    }
    
    private void scanFunction(NdTemplateRepositorySrlFunctionEntity fn) throws NdTemplateRepositoryQueryException {
        // Only parameters are seeded as locals here, and the body runs with no current it pushed.
        this.modifiesEvaluator.resetLocalVars();
        NdTemplateRepositorySrlParameter[] parms = fn.getSrlParameters();
        int parmCount = parms != null ? parms.length : 0;
        for (int i = 0; i < parmCount; i++) {
            modifiesEvaluator.addLocalVar(parms[i]);
        }
        this.modifiesEvaluator.evaluateStatements(fn.getBodySrlStmts());
    }

   
    protected boolean executeInternal() throws NdTemplateRepositoryQueryException {
        // Only the first context element is inspected, and the first branch whose type matches
        // wins. An element of none of these types returns the flag unchanged.
        Object obj = this.getExecutionContext().getContextElements()[0];
        if (obj instanceof NdTemplateRepositorySrlRuleEntity) {
            this.scanRule((NdTemplateRepositorySrlRuleEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlRulesetEntity) {
            this.scanRuleset((NdTemplateRepositorySrlRulesetEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlEventRule) {
            this.scanEventRule((NdTemplateRepositorySrlEventRule)obj);
        } else if (obj instanceof NdTemplateRepositorySrlFunctionEntity) {
            this.scanFunction((NdTemplateRepositorySrlFunctionEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlClassEntity) {
            this.scanClass((NdTemplateRepositorySrlClassEntity)obj);
        } else if (obj instanceof NdTemplateRepositorySrlNamedObjectEntity) {
            this.scanNamedObject((NdTemplateRepositorySrlNamedObjectEntity)obj);
        }
        return this.modified;
    }

}
