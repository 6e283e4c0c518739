/*
 * Walks an SRL entity's initializers, bodies and rule actions to find which objects it modifies,
 * picking the walk by target type in executeInternal and feeding every statement and expression to
 * the inherited exprEvaluator. Class and named-object walks are bracketed by
 * pushCurrentIt/popCurrentIt so the evaluator knows the current object. Function and event rule
 * walks first clear the local variables. Rule and ruleset walks load ruleset variables through
 * updateVarsForRuleset. currentRuleset is shared state that is non-null only during
 * evaluateRulesetItems and is cleared again by resetCommand. The result is the inherited
 * hasCrossRef flag.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * The query primitive that checks which objects are modified by an SRL entity
 */
public class NdPromXRefSRLModifiesQueryPrimitive extends NdPromXRefSubModifiesQueryPrimitive {

    /**
     * Keeps track of the current ruleset being evaluated
     */
    private NdPromSrlRuleset currentRuleset;
    
    /**
     * Constructor
     * @param parent
     */
    public NdPromXRefSRLModifiesQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) 
    {
        super(parent);
    }
    
    /**
     * Evaluates the current ruleset's variables
     * @param ruleset
     */
    private void updateRulesetVars(NdPromSrlRuleset ruleset)
    {
        // Compares by identity against currentRuleset, which is null outside evaluateRulesetItems.
        // So a ruleset R reaching here from evaluateRulesetItems always differs (R != null) and
        // gets its variables loaded.
        if(ruleset != currentRuleset)
        {
            exprEvaluator.updateVarsForRuleset(ruleset);
        }
    }
    
    /**
     * Evaluates Actions and Else part of a rule
     * @param rule
     * @throws NdRomQueryException
     */
    private void evaluateRuleActions(NdPromSrlRule rule) throws NdRomQueryException
    {
        NdPromSrlRuleBody body = rule.getSrlRuleBody();
        
        // The then-action is read without a null check, while the else-action is optional and
        // skipped when absent.
        exprEvaluator.evaluateStatements(body.getSrlRuleActionThen().getSrlStatements());
        NdPromSrlRuleActionElse ruleElse = body.getSrlRuleActionElse();
        if(ruleElse != null)
        {
            exprEvaluator.evaluateStatements(ruleElse.getSrlStatements());
        }
    }
    
    /**
     * Updates ruleset's variables and evaluates the rule's actions
     * @param rule
     * @throws NdRomQueryException
     */
    private void evaluateRuleWithVars(NdPromSrlRule rule) throws NdRomQueryException
    {
        // A rule evaluated on its own needs its containing ruleset's variables loaded first.
        // Inside evaluateRulesetItems they are already loaded, which is why evaluatePlainRule
        // skips this step.
        exprEvaluator.updateVarsForRuleset(rule.getContainingSrlRuleset());
        evaluateRuleActions(rule);
    }
    
    /**
     * Just evaluate a rule's actions
     * @param rule
     * @throws NdRomQueryException
     */
    private void evaluatePlainRule(NdPromSrlRule rule) throws NdRomQueryException
    {
        evaluateRuleActions(rule);
    }
    
    /**
     * Evaluates an Event Rule's Body
     * @param rule
     * @throws NdRomQueryException
     */
    private void evaluateEventRuleScope(NdPromSrlEventRule rule) throws NdRomQueryException
    {
        // Clears locals so variables left from an earlier function or event rule body cannot
        // resolve inside this body.
        exprEvaluator.resetLocalVars();
        
        Object obj = lookupElement(rule.getClassName());
        
        // When the event rule's class name does not resolve to an NdPromClass, the whole body is
        // skipped and nothing is evaluated.
        if(obj instanceof NdPromClass)
        {
            exprEvaluator.pushCurrentIt(obj);
            exprEvaluator.evaluateStatements(rule.getSrlBody().getSrlStatements());
            exprEvaluator.popCurrentIt();
        }
    }
    
    /**
     * Evaluates initializers of the Class and all superclasses
     * @param npc
     * @throws NdRomQueryException
     */
    private void evaluateClassScope(NdPromClass npc) throws NdRomQueryException
    {
        // The class stays the current object while its superclasses' initializers run, so those
        // statements resolve against this class. Its own initializer runs first, then each parent
        // in the order getClassParents returns.
        exprEvaluator.pushCurrentIt(npc);
        
        NdPromSrlInitializer init = npc.getSrlInitializer();
        if(init != null)
        {
            exprEvaluator.evaluateStatements(init.getSrlStatements());
        }
        
        NdPromClass[] parents = getLookup().getClassParents(npc);
        // Requires getClassParents to return a non-null array, since its length is read directly.
        for(int i = 0; i < parents.length; i++)
        {
            init = parents[i].getSrlInitializer();
            if(init != null)
            {
                exprEvaluator.evaluateStatements(init.getSrlStatements());
            }
        }
        
        exprEvaluator.popCurrentIt();
    }

    /**
     * Evaluates initializers of a named object and of its class
     * @param nso
     * @throws NdRomQueryException
     */
    private void evaluateNamedObjectScope(NdPromSrlNamedObject nso) throws NdRomQueryException
    {
        // Stacking is push nso, push class, pop class, pop nso. The named object's initializer
        // runs with the object current, and the class initializers run with the class current.
        exprEvaluator.pushCurrentIt(nso);
        
        NdPromSrlInitializer init = nso.getSrlInitializer();
        if(init != null)
        {
            exprEvaluator.evaluateStatements(init.getSrlStatements());
        }
        
        NdPromClass npc = getLookup().getClassType(nso, getScope());
        
        if(npc != null)
        {
            // The class is resolved within the query scope. An object whose class type cannot be
            // found contributes only its own initializer.
            evaluateClassScope(npc);
        }
        
        exprEvaluator.popCurrentIt();
    }
    
    /**
     * Evaluates the assignement of a variable
     * @param variable
     * @throws NdRomQueryException
     */
    private void evaluateVariableInit(NdPromSrlVariable variable) throws NdRomQueryException
    {
        NdPromSrlInitialValue value = variable.getSrlInitialValue();
        // A variable declared without an initial value contributes nothing.
        if(value != null)
            exprEvaluator.evaluateExpression(value.getSrlExpression());
    }
    
    /**
     * Evaluates every item of the ruleset
     * @param ruleset
     * @throws NdRomQueryException
     */
    private void evaluateRulesetItems(NdPromSrlRuleset ruleset) throws NdRomQueryException
    {
        // Must run before currentRuleset is assigned. Otherwise the identity check in
        // updateRulesetVars would match and the variables would never be loaded.
        updateRulesetVars(ruleset);
        currentRuleset = ruleset;
        
        NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();
        
        int cnt = items == null ? 0 : items.length;
        // Items of kinds other than these four are skipped. Rules use evaluatePlainRule because
        // the ruleset's variables were loaded above.
        for(int i = 0; i < cnt; i++)
        {
            if(items[i] instanceof NdPromSrlRule)
            {
                evaluatePlainRule((NdPromSrlRule)items[i]);
            }
            else if(items[i] instanceof NdPromSrlEventRule)
            {
                evaluateEventRuleScope((NdPromSrlEventRule)items[i]);
            }
            else if(items[i] instanceof NdPromSrlNamedObject)
            {
                evaluateNamedObjectScope((NdPromSrlNamedObject)items[i]);
            }
            else if(items[i] instanceof NdPromSrlVariable)
            {
                evaluateVariableInit((NdPromSrlVariable)items[i]);
            }
        }
        
        // Forgets the ruleset so that a later rule or ruleset evaluation compares against null and
        // reloads variables.
        currentRuleset = null;
    }

    /**
     * Evaluates the Function's body
     * @param fct
     * @throws NdRomQueryException
     */
    private void evaluateFunctionScope(NdPromSrlFunction fct) throws NdRomQueryException
    {
        exprEvaluator.resetLocalVars();
        
        NdPromSrlParameter[] parms = fct.getSrlParameters();
        // Parameters are registered as locals after the reset so that references in the body
        // resolve to them. A null parameter array is not handled here.
        int cnt = parms.length;
        for(int i = 0; i < cnt; i++)
        {
            exprEvaluator.addLocalVar(parms[i]);
        }
        
        exprEvaluator.evaluateStatements(fct.getSrlBody().getSrlStatements());
    }

    /**
     * Resets the command and forgets the current ruleset.
     */
    protected void resetCommand(Object ownerObject, Object secondaryObject) 
    {
        super.resetCommand(ownerObject, secondaryObject);
        // Clears the ruleset tracking together with the inherited command state, so a reused
        // primitive starts with no current ruleset.
        currentRuleset = null;
    }

    /**
     * Evaluates the target according to its type.
     */
    protected boolean executeInternal() throws NdRomQueryException 
    {
        Object target = getTarget();
        
        // Exactly one branch runs for a given target; an object matching none of them leaves
        // hasCrossRef as the inherited code set it.
        if(target instanceof NdPromSrlRule)
        {
            evaluateRuleWithVars((NdPromSrlRule)target);
        }
        else if(target instanceof NdPromSrlRuleset)
        {
            evaluateRulesetItems((NdPromSrlRuleset)target);
        }
        else if(target instanceof NdPromSrlEventRule)
        {
            evaluateEventRuleScope((NdPromSrlEventRule)target);
        }
        else if(target instanceof NdPromSrlFunction)
        {
            evaluateFunctionScope((NdPromSrlFunction)target);
        }
        else if(target instanceof NdPromClass)
        {
            evaluateClassScope((NdPromClass)target);
        }
        else if(target instanceof NdPromSrlNamedObject)
        {
            evaluateNamedObjectScope((NdPromSrlNamedObject)target);
        }
        else if(target instanceof NdPromSrlVariable)
        {
            evaluateVariableInit((NdPromSrlVariable)target);
        }
        
        return hasCrossRef;
    }
    
    /**
     * Returns true if the object is an SRL entity this query primitive can evaluate.
     */
    public boolean isApplicable(Object object)
    {
        // Enumerations are excluded through instanceOfClassNotEnumeration, even though
        // executeInternal's NdPromClass branch does not test for them itself.
        return 	object instanceof NdPromSrlRule
        		|| object instanceof NdPromSrlRuleset
        		|| object instanceof NdPromSrlEventRule
        		|| object instanceof NdPromSrlFunction
        		|| NdPromQueryUtil.instanceOfClassNotEnumeration(object)
        		|| object instanceof NdPromSrlNamedObject
        		|| object instanceof NdPromSrlVariable;
    }
}
