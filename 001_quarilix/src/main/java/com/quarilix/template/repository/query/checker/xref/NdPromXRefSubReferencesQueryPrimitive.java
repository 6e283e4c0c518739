/*
 * Walks SRL expressions and statements and, for each type, function, property or identifier they
 * reference, asks the relationship tester whether reaching it needs a cross reference. The answer
 * builds up in hasCrossRef. The nested evaluator sends every referenced element back through
 * checkCrossReference on its owner. The owner and the evaluator share the evalIndexedItem flag:
 * evaluateIndexed sets it and evaluateIdentifier reads it. The constructor installs no tester, so
 * one must be set before evaluation starts. resetCommand clears the accumulated answer for each
 * new target and argument.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCast;
import com.quarilix.template.repository.objects.rules.NdPromSrlClassTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlOld;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>This class is responsible for verifying whether an entity can be accessed
 * indirectly from another entity thanks to a subreference, such as:</p>
 *
 * <ul>
 *
 *  <li>a function execution</li>
 *
 *  <li>an initializer</li>
 *
 *  <li>a declaration initial value</li>
 *
 *  <li>an instantiation</li>
 *
 * </ul>
 */
public abstract class NdPromXRefSubReferencesQueryPrimitive
        extends NdPromAbstractXRefQueryPrimitive
{
    /**
     * Built with this primitive as both owner and parent. Its evaluate methods report each
     * referenced element back through checkCrossReference.
     */
    protected SubReferencesExpressionEvaluator exprEvaluator;
    /**
     * Holds the combined result of every checkCrossReference call since the last resetCommand.
     * Each call passes it into the tester along with the new input.
     */
    protected boolean hasCrossRef;
    /**
     * True only while evaluateIndexed walks an expression that has at least one index. During that
     * time evaluateIdentifier checks an array property's element type instead of the property
     * slot.
     */
    private boolean evalIndexedItem;

    /**
     * Creates a NdPromXRefSubReferencesQueryPrimitive instance.
     * 
     * @param parentPrimitive the parent query primitive
     */
    public NdPromXRefSubReferencesQueryPrimitive(
            NdPromAbstractXRefQueryPrimitive parentPrimitive)
    {
        super(parentPrimitive);
        // Passing this twice makes the primitive both the owner that receives the checks and the
        // evaluator's parent query primitive.
        this.exprEvaluator = new SubReferencesExpressionEvaluator(this, this);
        this.hasCrossRef = false;
        this.evalIndexedItem = false;
        // No tester is set here. Since checkCrossReference dereferences getRelationshipTester(), a
        // tester must be installed before any expression is evaluated.
        this.setRelationshipTester(null);
    }

     protected boolean isEvalIndexedItem() {
         return evalIndexedItem;
     }
     
     protected void setEvalIndexedItem(boolean evalIndexedItem) {
         this.evalIndexedItem = evalIndexedItem;
     }

    /**
     * {@inheritDoc}
     */
    protected void resetCommand(Object target, Object arg)
    {
        super.resetCommand(target, arg);
        // Clearing the flag on each command keeps a true result from the previous target and
        // argument out of the next query.
        this.hasCrossRef = false;
    }

    /**
     * Determine if a cross reference is needed to reach the given input.
     *  
     * @param input An entity class or property.
     * @throws NdRomQueryException If an error occurs.
     */
    protected void checkCrossReference(Object input) throws NdRomQueryException
    {
        // The tester receives the input and the flag so far, and its return value replaces the
        // flag. Whether a later false can undo an earlier true is therefore decided by the tester.
        this.hasCrossRef = getRelationshipTester()
                .checkCrossReference(input, this.hasCrossRef);
    }

    /**
     * Determine if a cross reference is needed to reach the given input.
     *  
     * @param inputs A vector of input.
     * @throws NdRomQueryException If an error occurs.
     */
    protected void checkCrossReferences(Vector inputs) throws NdRomQueryException
    {
        // Elements are checked in vector order, each one seeing the flag left by the one before.
        // An empty vector leaves hasCrossRef unchanged.
        for (Enumeration en = inputs.elements(); en.hasMoreElements();)
        {
            checkCrossReference(en.nextElement());
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkMatch(Object target, Object arg)
            throws NdRomQueryException
    {
        // Matching is not decided at this level; the parent primitive's rule is used unchanged for
        // every pair.
        return this.getParentQueryPrimitive().checkMatch(target, arg);
    }
    
    /**
     * This SrlExpressionEvaluator subclass checks the cross references of the
     * objects that are referenced from the evaluated expressions and statements.
     */
    static class SubReferencesExpressionEvaluator
              extends NdPromDefaultSrlExpressionEvaluator
    {
        /**
         * The primitive whose hasCrossRef flag and indexed-item flag this evaluator updates and
         * reads.
         */
        private final NdPromXRefSubReferencesQueryPrimitive owner;
        /**
         * Set once any evaluated call names executeAgent. Nothing in this class clears it, so it
         * stays true for the rest of this evaluator's life.
         */
        private boolean agentExecuted;

        /**
         * Creates a SubReferencesExpressionEvaluator instance.
         * 
         * @param owner  the query primitive whose cross references are checked
         * @param parent the query primitive that contains the evaluator
         */
        public SubReferencesExpressionEvaluator(
                final NdPromXRefSubReferencesQueryPrimitive owner, final NdRomQueryPrimitive parent)
        {
            super(parent);
            this.owner = owner;
            this.agentExecuted = false;
        }

        public boolean getAgentExecuted()
        {
            return this.agentExecuted;
        }
        
        /**
         * {@inheritDoc}
         */
        public void evaluateCall(final NdPromSrlCall srlCall) throws NdRomQueryException
        {
            final String functionName = srlCall.getFunctionalItemName();
            // The flag is set before the cross-reference check, so it is recorded even if that
            // check throws.
            if (functionName.equals("executeAgent"))
                this.agentExecuted = true;
            // The called function is resolved by name and checked first. The inherited
            // evaluateCall then continues the walk of the call.
            this.owner.checkCrossReference(lookupElement(functionName));
            super.evaluateCall(srlCall);
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateCast(final NdPromSrlCast srlCast) throws NdRomQueryException
        {
            // The cast's target type is checked before the operand expression is walked.
            this.owner.checkCrossReference(
                    lookupElement(srlCast.getSrlGenericType()));
            evaluateExpression(srlCast.getSrlExpression());
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateClassTest(final NdPromSrlClassTest srlClassTest)
                throws NdRomQueryException
        {
            // As with casts, the tested type is checked first and the tested expression is walked
            // afterwards.
            this.owner.checkCrossReference(
                    lookupElement(srlClassTest.getSrlGenericType()));
            evaluateExpression(srlClassTest.getSrlExpression());
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateIdentifier(final NdPromSrlIdentifier srlIdentifier)
                throws NdRomQueryException
        {
            Object input = getIdentifierObject(srlIdentifier);
            
            // A parameter is replaced by its class, so the check sees the parameter's type rather
            // than the parameter object.
            if (input instanceof NdPromSrlParameter)
                input = getParameterClass((NdPromSrlParameter)input);

            // For a property slot, the property's declared type name is resolved. The input is
            // replaced by the array's element type only when that type is an array and an indexed
            // access is being evaluated. Example: for items[0], where items is an array property,
            // evaluateIndexed has set the flag, so the element type is checked instead of the
            // slot. A plain reference to items checks the slot itself.
            if (input instanceof NdPromQuerySlot)
            {
                Object srlType = lookupElement(((NdPromQuerySlot)input).getProperty().getPropertyTypeName());
                
                if(srlType instanceof NdPromSrlArray && this.owner.isEvalIndexedItem()){
                    input = lookupElement(((NdPromSrlArray)srlType).getSrlGenericType());                    
                }               
            }

            // Whatever the input is at this point is checked: a slot, a class, an element type or
            // any other resolved object.
            this.owner.checkCrossReference(input);
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateIndexed(final NdPromSrlIndexed srlIndexed)
        		throws NdRomQueryException
    	    {
        		
        	        NdPromSrlIndex[] indexes = srlIndexed.getSrlIndexes();
        			// The flag is raised only when indexes are present. With null or an empty
        			// index array it stays false, and identifiers are checked as plain slots.
        			if (indexes != null && indexes.length > 0) {
    	            	this.owner.setEvalIndexedItem(true);
    	            }
        			
        			// Identifiers evaluated during the inherited walk see the flag set above.
        			super.evaluateIndexed(srlIndexed);

    		          // Cleared after the walk, so identifiers evaluated later, outside this
    		          // indexed expression, are treated as plain slots again.
    		          this.owner.setEvalIndexedItem(false);


    	    } 
        
        /**
         * {@inheritDoc}
         */
        public void evaluateInstantiation(
                final NdPromSrlInstantiation srlInstantiation)
                throws NdRomQueryException
        {
            // The instantiated type is checked first. Initializer statements are walked only when
            // an initializer exists.
            this.owner.checkCrossReference(
                    lookupElement(srlInstantiation.getSrlGenericType()));
            final NdPromSrlInitializer initializer =
                                        srlInstantiation.getSrlInitializer();
            if (null != initializer)
            {
                evaluateStatements(initializer.getSrlStatements());
            }
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateMemberProperty(
                final NdPromSrlMemberProperty srlMemberProperty)
                throws NdRomQueryException
        {
            final NdPromSrlExpression expr =
                                        srlMemberProperty.getSrlExpression();
            // Only two receiver shapes are handled: an identifier, or a nested member property.
            // Any other receiver expression is neither checked nor walked.
            if (expr instanceof NdPromSrlIdentifier)
            {
                // When the identifier resolves to a class, nothing at all is checked for this
                // access.
                if (!(getIdentifierObject(
                        (NdPromSrlIdentifier)expr) instanceof NdPromClass))
                {
                    final NdPromQuerySlot[] slots =
                                            extractMemberProperty(srlMemberProperty);
                    // Only the first slot of the extracted chain is checked. An empty chain skips
                    // the check but still walks the receiver identifier.
                    if (slots.length > 0)
                    {
                        this.owner.checkCrossReference(slots[0].getProperty());
                    }
                    evaluateExpression(srlMemberProperty.getSrlExpression());
                }
            } else if (expr instanceof NdPromSrlMemberProperty)
            {
                // For a chained access such as a.b.c, the outer access is not checked here.
                // Recursion descends to the innermost access, whose identifier receiver is handled
                // by the branch above.
                evaluateMemberProperty((NdPromSrlMemberProperty)expr);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateNew(final NdPromSrlNew srlNew)
                throws NdRomQueryException
        {
            // Only the property named by the new form is resolved and checked; no sub-expression
            // is walked.
            this.owner.checkCrossReference(
                    lookupElement(srlNew.getPropertyName()));
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateOld(final NdPromSrlOld srlOld)
                throws NdRomQueryException
        {
            // Same as evaluateNew: the named property is resolved and checked, and nothing else is
            // walked.
            this.owner.checkCrossReference(
                    lookupElement(srlOld.getPropertyName()));
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateQuantifiedTest(
                final NdPromSrlQuantifiedTest srlQuantifiedTest)
                throws NdRomQueryException
        {
            // The quantified type is checked first. A missing collection or constraint passes null
            // to evaluateExpression instead of skipping the call. The test expression is always
            // walked last.
            this.owner.checkCrossReference(
                    lookupElement(srlQuantifiedTest.getSrlGenericType()));
            final NdPromSrlCollection collection =
                                        srlQuantifiedTest.getSrlCollection();
            evaluateExpression(
                    null != collection ? collection.getSrlExpression() : null);
            final NdPromSrlConstraint constraint =
                                        srlQuantifiedTest.getSrlConstraint();
            evaluateExpression(
                    null != constraint ? constraint.getSrlExpression() : null);
            evaluateExpression(srlQuantifiedTest.getSrlTest().getSrlExpression());
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateInstantiationAssignment(
                final NdPromSrlInstantiationAssignment srlInstantiationAssignment)
                throws NdRomQueryException
        {
            final NdPromSrlGenericType srlGenericType =
                                        srlInstantiationAssignment.getSrlGenericType();
            // The order is type, then initializer statements, then the assignee. Each later step
            // therefore sees the flag already updated by the earlier ones.
            this.owner.checkCrossReference(lookupElement(srlGenericType));

            final NdPromSrlInitializer initializer =
                                        srlInstantiationAssignment.getSrlInitializer();
            if (null != initializer)
            {
                evaluateStatements(initializer.getSrlStatements());
            }
            evaluateExpression(
                    srlInstantiationAssignment.getAssigneeSrlExpression());
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateCreate(final NdPromSrlCreate srlCreate)
                throws NdRomQueryException
        {
            // Checks the created type, then walks any initializer statements, as
            // evaluateInstantiation does.
            this.owner.checkCrossReference(
                    lookupElement(srlCreate.getSrlGenericType()));

            final NdPromSrlInitializer initializer =
                                        srlCreate.getSrlInitializer();
            if (null != initializer)
            {
                evaluateStatements(initializer.getSrlStatements());
            }
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateForEach(final NdPromSrlForEach srlForEach)
                throws NdRomQueryException
        {
            // The order is type, then collection, then constraint, then the do-block statements.
            // Missing collection or constraint parts are passed on as null.
            this.owner.checkCrossReference(
                    lookupElement(srlForEach.getSrlGenericType()));
            final NdPromSrlCollection collection =
                                        srlForEach.getSrlCollection();
            evaluateExpression(
                    null != collection ? collection.getSrlExpression() : null);
            final NdPromSrlConstraint constraint =
                                        srlForEach.getSrlConstraint();
            evaluateExpression(
                    null != constraint ? constraint.getSrlExpression() : null);
            evaluateStatements(srlForEach.getSrlDo().getSrlStatements());
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateLocalNamedObject(final NdPromSrlLocalNamedObject srlLocalNamedObject)
                throws NdRomQueryException
        {
            // Checks the declared type of the local object, then walks its initializer statements
            // if present.
            this.owner.checkCrossReference(
                    lookupElement(srlLocalNamedObject.getSrlGenericType()));

            final NdPromSrlInitializer initializer =
                                        srlLocalNamedObject.getSrlInitializer();
            if (null != initializer)
            {
                evaluateStatements(initializer.getSrlStatements());
            }
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateVariableDeclaration(
                final NdPromSrlVariableDeclaration variableDeclaration)
                throws NdRomQueryException
        {
            // The declared type is always checked. The initial value expression is walked only
            // when one is given.
            this.owner.checkCrossReference(lookupElement(
                    variableDeclaration.getSrlGenericType()));
            final NdPromSrlInitialValue initialValue = 
                                                variableDeclaration.getSrlInitialValue();
            if (null != initialValue)
            {
                evaluateExpression(initialValue.getSrlExpression());
            }
        }
    }
}
