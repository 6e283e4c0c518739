/*
 * Decides whether a rule, function or event rule uses the query target by walking its condition
 * and statements with a nested expression evaluator. executeInternal dispatches on the target's
 * type. It prepares the evaluator's local variables (ruleset parameters and items, or function
 * parameters) or its current 'it' (an event rule's class), then has it visit the code. Each slot
 * the evaluator meets is passed back to checkCrossReference, which folds the relationship tester's
 * verdict into crossReferenceFound. That flag is cleared only in resetCommand, so resetCommand has
 * to run before each execution or the previous result carries over.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

/**
 * This class implements the "needs" query directive for rules, functions, and event rules.
 * 
 */
public class NdPromXRefNeedsQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
    /**
     * Result for the current target: set only through checkCrossReference, cleared by resetCommand
     * and returned by executeInternal.
     */
    private boolean crossReferenceFound;
    /**
     * One evaluator is built in the constructor and reused for every target, so its local
     * variables and 'it' stack persist between executions unless the evaluate methods reset or pop
     * them.
     */
    private CrossReferenceEvaluator evaluator;
    
    /**
     * Default constructor 
     */
    public NdPromXRefNeedsQueryPrimitive()
    {
        super();
        // Passes this twice: as owner, so the evaluator can call back checkCrossReference, and as
        // the query primitive handed to the base evaluator.
        this.evaluator = new CrossReferenceEvaluator(this, this);
    }

    /**
     * Registers the ruleset's parameters and only those items that are named objects, variables or
     * patterns as local vars, so identifiers in a rule resolve to them; getSrlParameters must
     * return a non-null array, while a null item array counts as empty.
     */
    private void addRulesetVariables(NdPromSrlRuleset ruleset) 
    {
        NdPromSrlParameter[] parameters = ruleset.getSrlParameters();
        
        int numParams = parameters.length;
        
        for (int i = 0; i < numParams; i++)
            evaluator.addLocalVar(parameters[i]);
        
        NdPromSrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();
        
        int numItems = (rulesetItems != null) ? rulesetItems.length : 0;
        
        for (int i = 0; i < numItems; i++)
            if (rulesetItems[i] instanceof NdPromSrlNamedObject ||
                rulesetItems[i] instanceof NdPromSrlVariable ||
                rulesetItems[i] instanceof NdPromSrlPattern)
                evaluator.addLocalVar(rulesetItems[i]);
    }

    /**
     * Local vars are reset and refilled only when the rule has a containing ruleset; otherwise
     * they are left as they are.
     */
    private void evaluateRule(NdPromSrlRule rule) throws NdRomQueryException
    {
        NdPromSrlRuleset ruleset = rule.getContainingSrlRuleset();
        
        if (ruleset != null)
        {
            evaluator.resetLocalVars();
            addRulesetVariables(ruleset);
        }
        
        NdPromSrlRuleBody ruleBody = rule.getSrlRuleBody();
        // The condition is visited before the then-actions; both the condition and the then-action
        // must be present, since neither is null-checked.
        evaluator.evaluateExpression(ruleBody.getSrlRuleCondition().getSrlExpression());
        
        evaluator.evaluateStatements(ruleBody.getSrlRuleActionThen().getSrlStatements());
        
        NdPromSrlRuleActionElse elseAction = ruleBody.getSrlRuleActionElse();
        
        // The else-branch is optional and is visited last when present.
        if (elseAction != null)
            evaluator.evaluateStatements(elseAction.getSrlStatements());
    }
    
    private void evaluateFunction(NdPromSrlFunction function) throws NdRomQueryException
    {
        // Locals are cleared before the parameters are added, so names from a previously evaluated
        // rule or function cannot resolve inside this function.
        evaluator.resetLocalVars();
        NdPromSrlParameter[] parameters = function.getSrlParameters();
        
        int numParams = parameters.length;
        
        for (int i = 0; i < numParams; i++)
            evaluator.addLocalVar(parameters[i]);
        
        evaluator.evaluateStatements(function.getSrlBody().getSrlStatements());
    }
    
    /**
     * Because nothing is visited, a ruleset target returns whatever crossReferenceFound holds,
     * false right after resetCommand.
     */
    private void evaluateRuleset(NdPromSrlRuleset ruleset)
    {
        // Nothing is evaluated for a ruleset itself.
    }
    
    private void evaluateEventRule(NdPromSrlEventRule eventRule) throws NdRomQueryException
    {
        // If the class name does not resolve to an NdPromClass, the body is skipped and the result
        // stays as it was.
        Object associatedClass = lookupElement(eventRule.getClassName());
        
        if (associatedClass instanceof NdPromClass)
        {
            // The class is made the current 'it' only for the duration of the body, so member
            // references inside it resolve against that class.
            evaluator.pushCurrentIt(associatedClass);
            evaluator.evaluateStatements(eventRule.getSrlBody().getSrlStatements());
            evaluator.popCurrentIt();
        }
    }
    
    protected void checkCrossReference(Object candidate) throws NdRomQueryException
    {
        // The current flag is passed in so the tester can combine it with this candidate's result;
        // the returned value replaces it.
        this.crossReferenceFound = getRelationshipTester().checkCrossReference(candidate, this.crossReferenceFound);
    }
    
    protected void resetCommand(Object targetObject, Object parentObject)
    {
        super.resetCommand(targetObject, parentObject);

        // Cleared after the base reset so every new target starts from "not found".
        this.crossReferenceFound = false;
    }

    protected boolean executeInternal() throws NdRomQueryException
    {
        Object target = getTarget();
        
        // Any other target type visits nothing and leaves the flag unchanged.
        if (target instanceof NdPromSrlRule)
            evaluateRule((NdPromSrlRule)target);
        else if (target instanceof NdPromSrlFunction)
            evaluateFunction((NdPromSrlFunction)target);
        else if (target instanceof NdPromSrlRuleset)
            evaluateRuleset((NdPromSrlRuleset)target);
        else if (target instanceof NdPromSrlEventRule)
            evaluateEventRule((NdPromSrlEventRule)target);
        
        return this.crossReferenceFound;
    }
    
    /* (non-Javadoc)
     * @see com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive#checkMatch(java.lang.Object, java.lang.Object)
     */
    public boolean checkMatch(Object targetElement, Object candidateElement) throws NdRomQueryException
    {
        // A null target never matches; otherwise the candidate matches when it equals the target
        // or the target is upward assignable to it in the current scope.
        boolean matched = false;
        if ( (targetElement != null) )
        {
            matched = (targetElement.equals( candidateElement ) ||
                    (getLookup().isUpwardAssignableTo( targetElement, candidateElement, getScope() )));
        }
        return matched;
    }

    /* (non-Javadoc)
     * @see com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive#isApplicable(java.lang.Object)
     */
    public boolean isApplicable(Object candidateElement)
    {
        // Rulesets are not accepted here, although executeInternal has a branch for them.
        return ((candidateElement instanceof NdPromSrlRule) ||
                (candidateElement instanceof NdPromSrlFunction) ||
                (candidateElement instanceof NdPromSrlEventRule));
    }
    
    /**
     * Evaluator whose overrides report every slot it meets to the owning primitive and keep the
     * local variable and 'it' state that identifiers resolve against.
     */
    static class CrossReferenceEvaluator extends NdPromDefaultSrlExpressionEvaluator
    {
        private final NdPromXRefNeedsQueryPrimitive owner;
        
        /**
         * Constructs a new instance.
         * 
         * @param newOwner
         * @param delegate
         */
        public CrossReferenceEvaluator(NdPromXRefNeedsQueryPrimitive newOwner, NdRomQueryPrimitive delegate)
        {
            super(delegate);
            this.owner = newOwner;
        }
        
        /* (non-Javadoc)
         * @see com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator#evaluateMemberProperty(com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty)
         */
        public void evaluateMemberProperty(NdPromSrlMemberProperty memberProperty) throws NdRomQueryException
        {
            // The member property is expanded into query slots, with parameters converted to their
            // class, and each slot is checked in turn; an empty array reports nothing.
            NdPromQuerySlot[] queryItems = convertParametersToClass(extractMemberProperty(memberProperty));
            int numball = queryItems.length;
            
            for (int i = 0; i < numball; i++)
                this.owner.checkCrossReference(queryItems[i]);
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateIdentifier(NdPromSrlIdentifier identifier) throws NdRomQueryException
        {
            // If the identifier refers to a slot, report it.
            String name = identifier.toString();
            // The slot is checked exactly as returned by createSlotIfIsProperty, with no null test
            // here.
            NdPromQuerySlot querySlot = createSlotIfIsProperty(name);
            this.owner.checkCrossReference(querySlot);
            
            // If this identifier refers to a class, also check the class's
            // declared value property.
            NdPromClass classElement = getClassFromName(name);
            
            // For an identifier that names a class, the class's declared value property is also
            // reported as a slot, but only when it is an NdPromGenericProperty.
            if ( classElement != null )
            {
                NdExternalValueProperty defaultProperty = classElement.getDeclaredValueProperty();
                
                if ( (defaultProperty != null) && (defaultProperty instanceof NdPromGenericProperty) )
                    this.owner.checkCrossReference(new NdPromQuerySlot( classElement, (NdPromGenericProperty)defaultProperty));
            }
        }
        
        /**
         * Evaluates the expression of the assignment.
         * 
         * @param assignment NdPromSrlAssignment
         * @throws NdRomQueryException
         */
        public void evaluateAssignment(NdPromSrlAssignment assignment) throws NdRomQueryException
        {
            // Only the assigned expression is visited; the assignee is not, unlike in
            // evaluateArithmeticAssignment.
            evaluateExpression(assignment.getSrlExpression());
        }

        /**
         * Evaluates the assignee expression and the assigned expression of the ArithmeticAssignment.
         * 
         * @param assignment NdPromSrlArithmeticAssignment
         * @throws NdRomQueryException
         */
        public void evaluateArithmeticAssignment(NdPromSrlArithmeticAssignment assignment) throws NdRomQueryException
        {
            // Both sides are visited, so references on the assignee side are reported as well.
            evaluateExpression(assignment.getAssigneeSrlExpression());
            evaluateExpression(assignment.getArithmeticAssignmentSrlExpression());
        }
        
        /**
         * Makes the GenericType of the InstantiationAssignment the current 'it' and evaluates the initializer.
         * 
         * @param instantiationAssignment NdPromSrlInstantiationAssignment
         * @throws NdRomQueryException
         */
        public void evaluateInstantiationAssignment(NdPromSrlInstantiationAssignment instantiationAssignment)
                throws NdRomQueryException
        {
            // The generic type becomes 'it' while the optional initializer runs, so its statements
            // resolve against the new instance's type; it is popped afterwards.
            pushCurrentIt(instantiationAssignment.getSrlGenericType());
            NdPromSrlInitializer initializer = instantiationAssignment.getSrlInitializer();
            
            if (initializer != null)
                evaluateStatements(initializer.getSrlStatements());
            
            popCurrentIt();
        }

        /**
         * Adds the declaration as a local var and then call the super's method
         * 
         * @param variableDeclaration NdPromSrlVariableDeclaration
         * @throws NdRomQueryException
         */
        public void evaluateVariableDeclaration(NdPromSrlVariableDeclaration variableDeclaration) throws NdRomQueryException
        {
            // The declaration is registered before the base evaluation so it is already known when
            // its own expression and later statements are visited.
            addLocalVar(variableDeclaration);
            super.evaluateVariableDeclaration(variableDeclaration);
        }

        /**
         * Adds the object as a local var and then call the super's method
         * 
         * @param namedObject NdPromSrlLocalNamedObject
         * @throws NdRomQueryException
         */
        public void evaluateLocalNamedObject(NdPromSrlLocalNamedObject namedObject) throws NdRomQueryException
        {
            // Registered before the base call for the same reason, so the named object resolves in
            // the statements that follow.
            addLocalVar(namedObject);
            super.evaluateLocalNamedObject(namedObject);
        }
    }    
}
