/*
 * Walks the rule expressions of a command and records whether any element they read has a cross
 * reference, as judged by the relationship tester. A ReadsExpressionEvaluator visits expression
 * nodes and passes each element read to checkCrossReference. That method combines the element with
 * the hasCrossRef value found so far and stores the tester's result. Assignments evaluate their
 * right-hand side first, then their target with the inAssignee flag raised, which narrows what a
 * target counts as reading. Indexes and nested statements put the previous flag back when they
 * finish. retrieveParamAsClass decides whether parameters are checked as themselves or as their
 * classes, and resetCommand clears hasCrossRef for each command.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

/**
  * I am the abstract base class for XREF reads sub query primitives
  */
public abstract class NdPromXRefSubReadsQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
    /**
      * Constructor.
      */
    public NdPromXRefSubReadsQueryPrimitive(NdPromAbstractXRefQueryPrimitive isrParent)
    {
        super(isrParent);
        // State is set up in the constructor, after the parent primitive is stored by super.
        this.initState();
    }
    
    private void initState()
    {
        this.hasCrossRef = false;
        // The same object serves as outer, which receives the callbacks, and as the query
        // primitive for the default evaluator base.
        this.exprEvaluator = new ReadsExpressionEvaluator(this, this);
        // The tester starts as null, and checkCrossReference dereferences what
        // getRelationshipTester() returns, so one must be set before evaluation.
        this.setRelationshipTester(null);
    }

    /**
      * Check cross reference. This adjusts the state.
      */
    protected void checkCrossReference(Object isrRef) throws NdRomQueryException
    {
        // The tester is handed the current flag and returns the updated one, so how hits
        // accumulate over a command is up to the tester.
        this.hasCrossRef = this.getRelationshipTester().checkCrossReference(isrRef, this.hasCrossRef);
    }
    
    protected void resetCommand(Object isrCommand, Object iabSeed)
    {
        super.resetCommand(isrCommand, iabSeed);
        // Resetting per command keeps a cross reference from the previous command out of this
        // result.
        this.hasCrossRef = false;
    }

    /**
      * Set the retrieve parameter as class indicator. This controls whether parameters are
      * evaluated as parameters or as their classes.
      */
    public void setRetrieveParamAsClass(boolean ibRetrieveParamAsClass)
    {
        // When true, an identifier that resolves to a parameter is checked as the parameter's
        // class, and with a caching tester the parameter is checked as well.
        this.retrieveParamAsClass = ibRetrieveParamAsClass;
    }
    
    /**
      * Check match.  
      */
    public boolean checkMatch(Object parent, Object potentialReaderRef) throws NdRomQueryException
    {
        // Matching is left entirely to the parent primitive.
        return getParentQueryPrimitive().checkMatch(parent, potentialReaderRef);
    }

    /**
      * Contextual state.
      */
    protected ReadsExpressionEvaluator exprEvaluator;

    /**
      * Indicates whether the current command has a cross reference.
      */
    protected boolean hasCrossRef;
    
    /**
      * Indicates whether parameters are evaluated as parameters or as their classes.
      */
    protected boolean retrieveParamAsClass;
    
    /**
      * Static inner class for Reads expression evaluators.
      */
    static class ReadsExpressionEvaluator extends NdPromDefaultSrlExpressionEvaluator
    {
        public ReadsExpressionEvaluator(NdPromXRefSubReadsQueryPrimitive isrOuter, NdRomQueryPrimitive isrQueryPrimitive)
        {
            super(isrQueryPrimitive);
            this.outer = isrOuter;
            // The evaluator starts outside any assignment target.
            this.inAssignee = false;
        }
        
        /**
          * Set inAssignee state true or false.
          */
        public void setInAssignee(boolean ib)
        {
            this.inAssignee = ib;
        }
        
        /**
          * Return in assignment state.
          */
        public boolean getInAssignee()
        {
            // evaluateMemberProperty reads the flag through this accessor when it decides whether
            // to check the last slot.
            return this.inAssignee;
        }

        
        /**
          * Whether the relationship tester is a caching tester (type 0) that is currently caching.
          */
        private boolean isCachingTester()
        {
            // Because of short-circuit evaluation, the cast to the caching tester is reached only
            // when getType() returns 0.
            return (
                        outer.getRelationshipTester().getType() == 0
                        && ((NdPromXRefCachingRelationshipTester) outer.getRelationshipTester())
                                                                            .isCaching()
                   );
        }
                    
        public void evaluateIdentifier(NdPromSrlIdentifier isrExpr) throws NdRomQueryException
        {
            Object oRef = getIdentifierObject(isrExpr);
            if ((oRef instanceof NdPromSrlParameter) && outer.retrieveParamAsClass) 
            {
                // The class is fetched before the caching branch, so the parameter can still be
                // checked as itself before oRef is replaced by its class.
                NdPromClass apc = getParameterClass((NdPromSrlParameter) oRef);
                if (isCachingTester())
                {
                    // With a caching tester the parameter itself is also checked
                    outer.checkCrossReference(oRef);
                }
                oRef = apc;
            }
            // Inside an assignment target the element is written to, not read, so most references
            // there are not recorded.
            if(inAssignee)
            {
                // In an assignee only the slot's item is checked, and only if it isn't a class
                if(oRef instanceof NdPromQuerySlot)
                {
                    // Only a slot is considered, and only its item is checked when that item is
                    // not a class, so an identifier resolving to a class or parameter class
                    // records nothing here.
                    NdPromQuerySlot aps = (NdPromQuerySlot) oRef;
                    Object oVRef = aps.getItem();
                    if(!(oVRef instanceof NdPromClass))
                    {
                        outer.checkCrossReference(oVRef);
                    }
                }
            }
            else
            {
                // Outside a target, every resolved reference is checked, including null when the
                // identifier does not resolve.
                outer.checkCrossReference(oRef);
                if(oRef instanceof NdPromClass)
                {
                    // For these, want to check peer value property too
                    NdPromClass srClass = (NdPromClass) oRef;
                    NdExternalValueProperty svp = srClass.getDeclaredValueProperty();
                    if(svp != null && (svp instanceof NdPromGenericProperty))
                    {
                        // A class with a generic value property also counts as a read of the slot
                        // (class, property).
                        outer.checkCrossReference(new NdPromQuerySlot(srClass, (NdPromGenericProperty) svp));
                    }
                }
            }
        }
        public void evaluateIndexed(NdPromSrlIndexed isrExpr) throws NdRomQueryException
        {
            // The base expression keeps the current state, so in a[i] = x the name a is treated as
            // part of the target while i is read.
            evaluateExpression(isrExpr.getSrlExpression());
            // Names inside the indexes are reads, even in an assignee
            boolean bPrevInAssignee = inAssignee;
            this.inAssignee = false;
            // The loop reads getSrlIndexes().length without a guard, so the indexed expression is
            // expected to return an array.
            NdPromSrlIndex[] asrIndexes = isrExpr.getSrlIndexes();
            for(int i = 0; i < asrIndexes.length; i++)
            {
                evaluateExpression(asrIndexes[i].getSrlExpression());
            }
            // The saved value is put back so that an enclosing assignment target stays in force
            // after the indexes.
            this.inAssignee = bPrevInAssignee;
        }
        public void evaluateInstantiation(NdPromSrlInstantiation isrExpr) throws NdRomQueryException
        {
            // Only the constructor case, with an initializer, is handled
            NdPromSrlInitializer siInitializer = isrExpr.getSrlInitializer();
            if(siInitializer != null)
            {
                // An instantiation without an initializer records nothing, and one with an
                // initializer records the looked-up type and reads the initializer's statements.
                outer.checkCrossReference(lookupElement(isrExpr.getSrlGenericType()));
                this.evaluateStatements(siInitializer.getSrlStatements());
            }
        }
        public void evaluateMemberProperty(NdPromSrlMemberProperty isrExpr) throws NdRomQueryException
        {
            NdPromQuerySlot[] asrSlots = extractMemberProperty(isrExpr);
            
            for(int i = 0; i < asrSlots.length; i++)
            {
                // For slots s0 and s1, s0 is checked as a read, s1 is checked only outside an
                // assignment target, and s1.getItem() is checked in both cases.
                if(i == asrSlots.length - 1)
                {
                    if(!this.getInAssignee())
                    {
                        outer.checkCrossReference(asrSlots[i]);
                    }
                    outer.checkCrossReference(asrSlots[i].getItem());
                }
                else
                {
                    outer.checkCrossReference(asrSlots[i]);
                }
            }
            
            // Esp for cases like foo.cat, need to do this, too
            evaluateExpression(isrExpr.getSrlExpression());
        }
        public void evaluateCall(NdPromSrlCall isrExpr) throws NdRomQueryException
        {
            // Record the use of the called functional item
            String strName = isrExpr.getFunctionalItemName();
            // The called item is found by its name, and the base evaluateCall then visits the rest
            // of the call.
            outer.checkCrossReference(lookupElement(strName));
            super.evaluateCall(isrExpr);
        }
        public void evaluateCreate(NdPromSrlCreate isrExpr) throws NdRomQueryException
        {
            // Stack the generic type while evaluating the create.
            pushCurrentIt(isrExpr.getSrlGenericType());
            // The base create evaluation runs with the generic type on top of the current-it
            // stack.
            super.evaluateCreate(isrExpr);
            popCurrentIt();
        }
        public void evaluateAssignment(NdPromSrlAssignment isrExpr) throws NdRomQueryException
        {
            // The right-hand side is read; the assignee is evaluated in the inAssignee state
            evaluateExpression(isrExpr.getSrlExpression());
            
            // Evaluate LHS too
            boolean bPrevInAssignee = inAssignee;
            // The flag is saved and restored rather than set false afterwards, so a nested
            // assignment does not end an enclosing target state.
            this.inAssignee = true;
            evaluateExpression(isrExpr.getAssigneeSrlExpression());
            this.inAssignee = bPrevInAssignee;
        }
        public void evaluateInstantiationAssignment(NdPromSrlInstantiationAssignment isrExpr) throws NdRomQueryException
        {
            // Stack the generic type for the initializer, and also evaluate LHS.
            pushCurrentIt(isrExpr.getSrlGenericType());
            NdPromSrlInitializer siInitializer = isrExpr.getSrlInitializer();
            if (siInitializer != null)
            {
                // The initializer statements run with the generic type as current it and outside
                // the target state.
                this.evaluateStatements(siInitializer.getSrlStatements());
            }
            
            // Evaluate LHS too
            boolean bPrevInAssignee = inAssignee;
            this.inAssignee = true;
            // The target is evaluated in the target state, and the type is popped only after that,
            // so both steps see the same current it.
            evaluateExpression(isrExpr.getAssigneeSrlExpression());
            this.inAssignee = bPrevInAssignee;
            popCurrentIt();
        }
        public void evaluateLocalNamedObject(NdPromSrlLocalNamedObject isrExpr) throws NdRomQueryException
        {
            this.addLocalVar(isrExpr);
            // Unlike the modifies evaluator, the local object is checked as a read whether or not
            // it has an initializer.
            outer.checkCrossReference(isrExpr);
            NdPromSrlInitializer siInitializer = isrExpr.getSrlInitializer();
            if(siInitializer != null)
            {
                this.evaluateStatements(siInitializer.getSrlStatements());
            }
        }
        public void evaluateQuantifiedTest(NdPromSrlQuantifiedTest isrExpr) throws NdRomQueryException
        {
            Object oRef = lookupElement(isrExpr.getSrlGenericType());
            // The looked-up type stays current while the collection, constraint and test are
            // visited, and the finally block pops it even when a check throws.
            pushCurrentIt(oRef);
            try
            {
                outer.checkCrossReference(oRef);
                NdPromSrlCollection asrCollection = isrExpr.getSrlCollection();
                // A missing collection or constraint is passed on as a null expression instead of
                // being skipped.
                this.evaluateExpression(asrCollection != null ? asrCollection.getSrlExpression() : null);
                NdPromSrlConstraint asrConstraint = isrExpr.getSrlConstraint();
                this.evaluateExpression(asrConstraint != null ? asrConstraint.getSrlExpression() : null);
                this.evaluateExpression(isrExpr.getSrlTest().getSrlExpression());
            }
            finally
            {
                popCurrentIt();
            }
        }
        /**
          * Adds the declared variable and evaluates its initial value, if any, as read.
          */
        public void evaluateVariableDeclaration(NdPromSrlVariableDeclaration isrExpr) throws NdRomQueryException
        {
            // Declaring the local variable first lets identifiers in the initial value resolve to
            // it, and a declaration without an initial value only adds the variable.
            this.addLocalVar(isrExpr);
            NdPromSrlInitialValue siInitialValue = isrExpr.getSrlInitialValue();
            if(siInitialValue != null)
            {
                this.evaluateExpression(siInitialValue.getSrlExpression());
            }
        }
        public void evaluateForEach(NdPromSrlForEach isrExpr) throws NdRomQueryException
        {
            Object oRef = lookupElement(isrExpr.getSrlGenericType());
            // The loop's element type is checked as a read before the loop variable is added and
            // the base evaluation visits the rest.
            outer.checkCrossReference(oRef);
            this.addLocalVar(isrExpr);
            super.evaluateForEach(isrExpr);
        }
        /**
         * This flag is true while an assignment target is being evaluated, and it is saved and
         * restored around each nested target or index.
         */
        private boolean inAssignee;
        /**
         * This is a back reference to the owning primitive, which holds the retrieveParamAsClass
         * setting and receives every check.
         */
        private final NdPromXRefSubReadsQueryPrimitive outer; 
    
    }; // end ReadsExpressionEvaluator

}
