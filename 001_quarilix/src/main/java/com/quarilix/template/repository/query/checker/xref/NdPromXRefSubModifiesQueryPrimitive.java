/*
 * Walks the rule expressions of a command and records whether any element they touch stands in a
 * modifies relationship, as judged by the relationship tester. A ModifiesExpressionEvaluator
 * visits each expression node and passes every element it meets to checkCrossReference. That
 * method feeds the element and the hasCrossRef value found so far to the tester and keeps the
 * returned flag. The modifying flag is not held here but on the parent primitive, and the
 * assignment and declaration visitors raise it while they evaluate targets. resetCommand clears
 * hasCrossRef for each command and resetForQuery clears the evaluator's rule table, while match
 * checks are passed to the parent.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

/**
  * I am the abstract base class for XREF modifies sub query primitives.
  */
public abstract class NdPromXRefSubModifiesQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
    /**
      * Constructor.
      */
    public NdPromXRefSubModifiesQueryPrimitive(NdPromAbstractXRefQueryPrimitive isrParent)
    {
        super(isrParent);
        initEvaluator();
    }
        
    private void initEvaluator()
    {
        // The same object is passed twice: once as outer, for the cross-reference and modifying
        // callbacks, and once as the query primitive that the default evaluator base is built
        // with.
        exprEvaluator = new ModifiesExpressionEvaluator(this, this);
        // Construction leaves the tester set to null, and checkCrossReference dereferences
        // whatever getRelationshipTester() returns, so a tester must be set before evaluation
        // reaches it.
        setRelationshipTester(null);
    }
    
    /**
      * Check reference.  
      */
    protected void checkCrossReference(Object isrRef) throws NdRomQueryException
    {
        // The tester receives the flag gathered so far and returns the new one, so whether an
        // earlier hit survives a later reference is decided by the tester.
        hasCrossRef = getRelationshipTester().checkCrossReference(isrRef, hasCrossRef);
    }

    /**
      * Check match.  
      */
    public boolean checkMatch(Object parent, Object potentialModifierRef) throws NdRomQueryException
    {
        // No test of its own is added here, and the parent primitive alone decides the match.
        return getParentQueryPrimitive().checkMatch(parent, potentialModifierRef);
    }
    
    /**
      * Is modifying. 
      */
    protected boolean isModifying()
    {
        // The flag is held on the parent, which must be an NdPromXRefModifiesQueryPrimitive or the
        // cast throws ClassCastException, so all sub primitives under one parent share a single
        // flag.
        return ((NdPromXRefModifiesQueryPrimitive) getParentQueryPrimitive()).isModifying();
    }
    
    /**
      * Set modifying indicator.
      */
    protected void setModifying(boolean ibValue)
    {
        ((NdPromXRefModifiesQueryPrimitive) getParentQueryPrimitive()).setModifying(ibValue);
    }

    protected void resetCommand(Object isrCommand, Object iabSeed)
    {
        super.resetCommand(isrCommand, iabSeed);
        // Cleared for each command so that a cross reference found for the previous command does
        // not carry into this one.
        hasCrossRef = false;
    }

    public void resetForQuery(NdRomQueryContext isrQueryContext)
    {
        super.resetForQuery(isrQueryContext);

        // The rule table is cleared once per query, after the base reset, rather than once per
        // command.
        exprEvaluator.resetRuleTable();
    }    
    
    /**
      * Contextual state.
      */
    protected ModifiesExpressionEvaluator exprEvaluator;
    
    /**
      * Indicates whether there is a modifies relationship between the command and the potential modifier
      */
    protected boolean hasCrossRef;

    /**
      * Static inner class for modifies expression evaluators.
      */
    static class ModifiesExpressionEvaluator extends NdPromDefaultSrlExpressionEvaluator
    {
        public ModifiesExpressionEvaluator(NdPromXRefSubModifiesQueryPrimitive isrOuter, NdRomQueryPrimitive isrQueryPrimitive)
        {
            super(isrQueryPrimitive);
            this.outer = isrOuter;
        }
        public void evaluateIdentifier(NdPromSrlIdentifier isrExpr) throws NdRomQueryException
        {
            // The identifier is resolved to its repository element, and a parameter is replaced by
            // its class before the check.
            Object oRef = getIdentifierObject(isrExpr);
            // Parameters are checked as their classes
            if(oRef instanceof NdPromSrlParameter)
            {
                oRef = getParameterClass((NdPromSrlParameter) oRef);
            }
            // Every resolved reference is checked, including a null one when the identifier does
            // not resolve, and the modifying state at that moment comes from the enclosing
            // visitor.
            outer.checkCrossReference(oRef);
            if(oRef instanceof NdPromClass)
            {
                // For these, want to check peer value property too
                NdPromClass srClass = (NdPromClass) oRef;
                NdExternalValueProperty svp = srClass.getDeclaredValueProperty();
                if(svp != null && (svp instanceof NdPromGenericProperty))
                {
                    // A class with a generic value property is checked a second time as the slot
                    // (class, property), so modifying the class also counts as modifying that
                    // property.
                    outer.checkCrossReference(new NdPromQuerySlot(srClass, (NdPromGenericProperty) svp));
                }
            }
        }
        public void evaluateInstantiation(NdPromSrlInstantiation isrExpr) throws NdRomQueryException
        {
            // Have to stack currentIt to handle cases like: 
            // SomeClass a = new SomeClass();
            Object oCur = getCurrentIt();
            if(oCur != null)
            {
                // An element already stacked by an enclosing visitor, such as the declaration in
                // the example above, is checked before the new type is pushed.
                outer.checkCrossReference(oCur);
            }
            // The generic type is pushed and checked as it stands, without lookupElement, unlike
            // evaluateInstantiationAssignment.
            pushCurrentIt(isrExpr.getSrlGenericType());
            outer.checkCrossReference(getCurrentIt());
            NdPromSrlInitializer srlInit = isrExpr.getSrlInitializer();
            if (srlInit != null) {
                // The initializer statements run with the instantiated type on top of the
                // current-it stack.
                evaluateStatements(srlInit.getSrlStatements());
            }
            popCurrentIt();
        }
        public void evaluateMemberProperty(NdPromSrlMemberProperty isrExpr) throws NdRomQueryException
        {
            // Slots that come from parameters are mapped to their classes, and each slot is then
            // checked, so an empty array records nothing.
            NdPromQuerySlot[] asrSlots = convertParametersToClass(extractMemberProperty(isrExpr));
            for(int i = 0; i < asrSlots.length; i++)
            {
                outer.checkCrossReference(asrSlots[i]);
            }
        }
        public void evaluateMethod(NdPromSrlMethod isrExpr) throws NdRomQueryException
        {
            // Evaluate the method body directly
            evaluateExpression(isrExpr.getSrlExpression());
        }
        public void evaluateAssignment(NdPromSrlAssignment isrExpr) throws NdRomQueryException
        {
            // The assignee is considered modified; the right-hand side is only evaluated
            // when it is an instantiation
            boolean bPrevModifying = outer.isModifying();
            // The assignee is evaluated while the shared flag is true, so the identifiers and
            // member properties it contains are checked as modified.
            outer.setModifying(true);
            evaluateExpression(isrExpr.getAssigneeSrlExpression());

            NdPromSrlExpression srlExpr = isrExpr.getSrlExpression();
            // 20 is the instantiation expression type
            if(srlExpr.getExpressionType() == 20)
            {
                // Pushing null makes getCurrentIt() inside evaluateInstantiation see null, so the
                // step that checks an enclosing element is skipped and only the new type is
                // checked.
                pushCurrentIt(null);
                evaluateInstantiation((NdPromSrlInstantiation) srlExpr);
                popCurrentIt();
            }

            // The previous modifying value is restored, so an enclosing modifying state
            // survives this call.
            outer.setModifying(bPrevModifying);
        }
        /**
         * Only the assignee is visited, and the right-hand side of an arithmetic assignment is not
         * evaluated at all.
         */
        public void evaluateArithmeticAssignment(NdPromSrlArithmeticAssignment isrExpr) throws NdRomQueryException
        {
            boolean bPrevModifying = outer.isModifying();
            outer.setModifying(true);
            evaluateExpression(isrExpr.getAssigneeSrlExpression());

            outer.setModifying(bPrevModifying);
        }
        /**
         * No expression is visited here, so the only element checked for this construct is the
         * looked-up generic type.
         */
        public void evaluateInstantiationAssignment(NdPromSrlInstantiationAssignment isrExpr) throws NdRomQueryException
        {
            boolean bPrevModifying = outer.isModifying();
            outer.setModifying(true);
            // Only the generic type is checked; the current it is not pushed here
            outer.checkCrossReference(lookupElement(isrExpr.getSrlGenericType()));
            outer.setModifying(bPrevModifying);
        }
        public void evaluateVariableDeclaration(NdPromSrlVariableDeclaration isrExpr) throws NdRomQueryException
        {
            // Variable declarations in the command are treated as modified
            pushCurrentIt(isrExpr);
            // The declaration is pushed as current it, so a nested instantiation in its initial
            // value checks the declared variable itself as modified.
            outer.setModifying(true);
            addLocalVar(isrExpr);
            if(isrExpr.getSrlInitialValue() != null)
            {
                // The declaration is checked directly only when it has an initial value, while a
                // bare declaration adds only the local variable.
                outer.checkCrossReference(isrExpr);
            }
            // The base evaluation still runs with the flag raised and the declaration on the
            // stack, and the flag is then set to false rather than restored.
            super.evaluateVariableDeclaration(isrExpr);
            outer.setModifying(false);
            popCurrentIt();
        }
        public void evaluateLocalNamedObject(NdPromSrlLocalNamedObject isrExpr) throws NdRomQueryException
        {
            pushCurrentIt(isrExpr);
            outer.setModifying(true);
            addLocalVar(isrExpr);
                    
            // With an initializer, the local object is created and also updated
            NdPromSrlInitializer siInitializer = isrExpr.getSrlInitializer();
            if(siInitializer != null)
            {
                // As with a variable declaration, the object is checked only when an initializer
                // is present, and its statements then run with the object as current it.
                outer.checkCrossReference(isrExpr);
                this.evaluateStatements(siInitializer.getSrlStatements());
            }
            
            super.evaluateLocalNamedObject(isrExpr);
            outer.setModifying(false);
            popCurrentIt();
        }        
        public void evaluateCreate(NdPromSrlCreate isrExpr) throws NdRomQueryException
        {
            // Stack the generic type while evaluating the create.
            pushCurrentIt(isrExpr.getSrlGenericType());
            // The base create evaluation runs with the generic type on top of the stack.
            super.evaluateCreate(isrExpr);
            popCurrentIt();
        }
        
        /**
         * This is a back reference to the owning primitive, through which every check and every
         * change to the modifying flag is routed.
         */
        private final NdPromXRefSubModifiesQueryPrimitive outer; 
    
    }; // end ModifiesExpressionEvaluator

}
