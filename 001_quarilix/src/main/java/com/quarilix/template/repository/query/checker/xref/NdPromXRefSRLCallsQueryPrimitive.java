package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

import java.util.Vector;

/**
 * A cross reference rule query primitive to get all rulesets and SRL functions that a given BRM entity calls
 */
public class NdPromXRefSRLCallsQueryPrimitive extends NdPromXRefSubCallsQueryPrimitive 
{
	/**
	 * An SRL expression evaluator for classes, class instances, rulesets and functions.
	 */
	private SrlCallEvaluator evaluator;
	
	/**
	 * Constructor.
	 * @param parent - NdPromAbstractXRefQueryPrimitive: parent query primitive
	 */
	public NdPromXRefSRLCallsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) 
	{
		super(parent);
		initEvaluator();
	}
	
	/**
	 * Initializes the SRL expression evaluator for classes, class instances, rulesets and functions. 
	 */
	private void initEvaluator()
	{
		// The primitive is passed twice: once as the owner that is notified of each call, and once
		// as the query primitive the base evaluator works against.
		evaluator = new SrlCallEvaluator(this, this);
	}
	
	/**
	 * Checks if an SRL function is a "main" function.
	 * @param fct NdPromSrlFunction: the function to be checked
	 * @return true if it is a main function, otherwise false  
	 */
	private boolean isMainFunction(NdPromSrlFunction fct)
	{
		// This is an exact, case-sensitive name match, so only a function named exactly main can
		// trigger the agent cross-reference check.
		return fct.getName().equals("main");
	}
	
	/**
	 * Identify the agents
	 * @return Vector: a vector of agents
	 * @throws NdRomQueryException if an error occurs
	 */
	private Vector findEntryPoints() throws NdRomQueryException
	{
		// A fresh lookup runs on every call, so evaluateFunction queries the entities twice when
		// the list is non-empty.
		return getLookup().getEntities(getQueryContext(), 32);
	}
	
	/**
	 * Evaluates initializers of a BOM class and its superclasses.
	 * @param npc NdPromClass: the classs who's initializers need to be evaluated
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateClassInitializers(NdPromClass npc) throws NdRomQueryException
	{
		// The subclass initializer is evaluated before its superclass's, walking up the chain.
		NdPromSrlInitializer init = npc.getSrlInitializer();
		if (init != null)
			evaluator.evaluateStatements(init.getSrlStatements());
		
		NdExternalClass sc = npc.getSuperclass();
		// Recursion stops when there is no superclass or the first superclass is not an
		// NdPromClass.
		if (sc != null && sc instanceof NdPromClass)
			evaluateClassInitializers((NdPromClass)sc);
	}
	
	/**
	 * Evaluates initializers of an object.
	 * @param nso NdPromSrlNamedObject
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateNamedObject(NdPromSrlNamedObject nso) throws NdRomQueryException
	{
		NdPromSrlInitializer init = nso.getSrlInitializer();
		if (init != null)
			evaluator.evaluateStatements(init.getSrlStatements());
		
		// Without a resolvable class type, only the object's own initializer is evaluated.
		NdPromClass npc = getLookup().getClassType(nso, getScope());
		if (npc != null)
			evaluateClassInitializers(npc);
	}
	
	/**
	 * Evaluates the body of a function.
	 * @param fct NdPromSrlFunction
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateFunction(NdPromSrlFunction fct) throws NdRomQueryException
	{
		// The body is evaluated first so that any executeAgent call in it has set the agent flag
		// before the check below.
		evaluator.evaluateStatements(fct.getSrlBody().getSrlStatements());
		
		// Entry points are checked only when all three hold: entities exist, the function is main,
		// and executeAgent has been seen. This evaluator only ever sets the agent flag and never
		// clears it.
		if (findEntryPoints().size() > 0 && isMainFunction(fct) && evaluator.isAgentExecuted())
			checkCrossReferences(findEntryPoints());
	}
	
	/**
	 * Evaluates all ruleset items.
	 * @param ruleset NdPromSrlRuleset to be checked
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateRuleset(NdPromSrlRuleset ruleset) throws NdRomQueryException 
	{
		NdPromSrlRulesetItem[] srItems = ruleset.getSrlRulesetItems();
		// Only named objects in the ruleset are evaluated, with the same steps as
		// evaluateNamedObject. Other item kinds are skipped.
		for (int i = 0; srItems != null && i < srItems.length; i++)
		{
			if (srItems[i] instanceof NdPromSrlNamedObject)
			{
				NdPromSrlNamedObject nso = (NdPromSrlNamedObject)srItems[i];
				NdPromSrlInitializer init = nso.getSrlInitializer();
				if (init != null)
					evaluator.evaluateStatements(init.getSrlStatements());
				
				NdPromClass npc = getLookup().getClassType(nso, getScope());
				if (npc != null)
					evaluateClassInitializers(npc);
			}
		}
	}
	
	/**
	 * Evaluates the condition and actions of a rule.
	 * @param rule NdPromSrlRule
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateRule(NdPromSrlRule rule) throws NdRomQueryException
	{
		NdPromSrlRuleBody srBody = rule.getSrlRuleBody();
		
		// Condition and then-action are used without a null check, so a rule body must provide
		// both. Only the else part may be absent.
		evaluator.evaluateExpression(srBody.getSrlRuleCondition().getSrlExpression());
		evaluator.evaluateStatements(srBody.getSrlRuleActionThen().getSrlStatements());
		NdPromSrlRuleActionElse elseAction = srBody.getSrlRuleActionElse();
		if (elseAction != null)
			evaluator.evaluateStatements(elseAction.getSrlStatements());
	}
	
	/**
	 * Evaluates the statements of an event rule.
	 * @param rule NdPromSrlEventRule
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateEventRule(NdPromSrlEventRule rule) throws NdRomQueryException
	{
		evaluator.evaluateStatements(rule.getSrlBody().getSrlStatements());
	}
	
	/**
	 * Evaluates a target candidate.
	 * @param target to be evaluated
	 * @throws NdRomQueryException if an error occurs
	 */
	private void evaluateTarget(Object target) throws NdRomQueryException
	{
		// Targets of any other type are ignored and produce no cross references.
		if (target instanceof NdPromClass)
			evaluateClassInitializers((NdPromClass)target);
		else if (target instanceof NdPromSrlNamedObject)
			evaluateNamedObject((NdPromSrlNamedObject)target);
		else if (target instanceof NdPromSrlFunction)
			evaluateFunction((NdPromSrlFunction)target);
		else if (target instanceof NdPromSrlRuleset)
			evaluateRuleset((NdPromSrlRuleset)target);
		else if (target instanceof NdPromSrlRule)
			evaluateRule((NdPromSrlRule)target);
		else if (target instanceof NdPromSrlEventRule)
			evaluateEventRule((NdPromSrlEventRule)target);
	}
	
	/**
	 * Checks if a given object is callable like an SRL Ruleset or function.
	 * @param object Object to be checked
	 * @return true if the object is a callable object, otherwise false
	 */
	protected static boolean isCalledSrlEntity(Object object)
	{
		// Only functions and rulesets count as callable. Classes, named objects and rules do not.
		return 	object instanceof NdPromSrlFunction 
				|| object instanceof NdPromSrlRuleset;
	}
	
	/**
	 * Checks whether the cross reference is applicable for a given object. 
	 * @param object - Object for which the predicate is evaluated
	 * @return true if the cross reference is applicable for a given object
	 */
	protected static boolean isSrlEntity(Object object)
	{
		
		return 	isCalledSrlEntity(object)
				
				// class or class instance
				|| (object instanceof NdPromClass && !(object instanceof NdPromEnumeration))
				|| object instanceof NdPromSrlNamedObject
				
				// srl rules
				|| object instanceof NdPromSrlRule
				|| object instanceof NdPromSrlEventRule;
	}
	
	/**
	 * Evaluates the targets of the cross reference.
	 * @return true if a cross reference was found
	 * @throws NdRomQueryException if an error occurs
	 */
	public boolean executeInternal() throws NdRomQueryException
	{
		Object target = getTarget();
		
		// Non-SRL targets are not evaluated, and the result is whatever hasCrossRef already holds.
		if (isSrlEntity(target))
			evaluateTarget(target);

		return hasCrossRef;
	}
	
	/**
     * An SRL expression evaluator used to evaluate SRL function and rule bodies
     */
    static class SrlCallEvaluator extends NdPromDefaultSrlExpressionEvaluator
    {
        /**
         * The cross reference query primitive that hosts this evaluator
         */
        private final NdPromXRefSRLCallsQueryPrimitive owner;
        
        /**
         * Set once a call to executeAgent has been evaluated.
         */
        private boolean agentExecuted;
        
        /**
         * Constructor
         * @param owner the cross reference query primitive that is notified of calls
         * @param query the query primitive passed to the base evaluator
         */
        public SrlCallEvaluator(NdPromXRefSRLCallsQueryPrimitive owner, NdRomQueryPrimitive query)
        {
            super (query);
            this.owner = owner;
        }
        
        /**
         * Returns if the SRL agent is executed.
         * @return boolean: Executed or not?
         */
        public boolean isAgentExecuted()
        {
            return agentExecuted;
        }
        
        /**
         * Overrides the super method in order to notify the owner.
         */
        public void evaluateCall(NdPromSrlCall call) throws NdRomQueryException 
        {
            String refName = call.getFunctionalItemName();
            // The name must match exactly. Any call named executeAgent marks the agent as executed
            // for the rest of this evaluator's life.
            if(refName.equals("executeAgent"))
            {
                agentExecuted = true;
            }
            // Every call is reported to the owner before the base evaluation runs, whatever the
            // called element resolves to.
            owner.checkCrossReference(lookupElement(refName));
            super.evaluateCall(call);
        }
    }
}
