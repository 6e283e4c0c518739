/*
 * Walks an SRL rule, ruleset, function, event rule, named object, class, pattern or variable and
 * feeds the expressions and statements it holds to the shared expression evaluator, then returns
 * the cross-reference flag. executeInternal picks a branch by the target's runtime type. Each
 * branch first sets up the evaluator's state: its table of local variables and its stack of
 * current "it" objects. Rules and rulesets declare the ruleset's parameters and items as locals
 * before any body is read, and each pushCurrentIt is undone by a popCurrentIt in the same method
 * on normal return. evaluateRule is the hook that subclasses override to read only part of a rule.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefSRLReadsQueryPrimitive extends NdPromXRefSubReadsQueryPrimitive
{
   public NdPromXRefSRLReadsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parentQueryPrimitive)
   {
      super(parentQueryPrimitive);
   }

   /**
    * Adds the ruleset's parameters, then its named-object, variable and pattern items, as
    * evaluator locals so that names in rule bodies resolve against them. The parameter array is
    * read without a null check, so the ruleset must supply an array, which may be empty. A null
    * item array counts as zero items. Callers reset the locals first, so this method only adds.
    */
   private void declareRulesetVars(NdPromSrlRuleset ruleset)
   {
      NdPromSrlParameter[] parameters = ruleset.getSrlParameters();

      for (int i = 0, length = parameters.length; i < length; i++)
      {
         exprEvaluator.addLocalVar(parameters[i]);
      }

      NdPromSrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();

      for (int i = 0, length = rulesetItems != null ? rulesetItems.length : 0; i < length; i++)
      {
        if (rulesetItems[i] instanceof NdPromSrlNamedObject || rulesetItems[i] instanceof NdPromSrlVariable || rulesetItems[i] instanceof NdPromSrlPattern)
        {
          exprEvaluator.addLocalVar(rulesetItems[i]);
        }
      }
    }

    /**
     * Evaluates one ruleset item by type. A class goes through evaluateClass. A named object gets
     * its initializer and then its resolved class read, with the object as current "it". A
     * variable gets its initial-value expression read. Any other type, patterns included, is
     * passed over.
     */
    private void evaluateItem(Object item) throws NdRomQueryException
    {
       if (item instanceof NdPromClass)
       {
          evaluateClass((NdPromClass)item);
       }
       else if (item instanceof NdPromSrlNamedObject)
       {
          NdPromSrlNamedObject object = (NdPromSrlNamedObject)item;

          exprEvaluator.pushCurrentIt(object);

          NdPromSrlInitializer initializer = object.getSrlInitializer();

          if (initializer != null)
          {
             exprEvaluator.evaluateStatements(initializer.getSrlStatements());
          }

          // The class is resolved through the lookup in the current scope. When that gives null,
          // only the object's own initializer has been read.
          NdPromClass ndClass = getLookup().getClassType(object, getScope());

          if (ndClass != null)
          {
             evaluateClass(ndClass);
          }

          exprEvaluator.popCurrentIt();
       }
       else if (item instanceof NdPromSrlVariable)
       {
          NdPromSrlInitialValue value = ((NdPromSrlVariable)item).getSrlInitialValue();

          if (value != null)
          {
             exprEvaluator.evaluateExpression(value.getSrlExpression());
          }
       }
    }

   private void evaluateItems(Object[] items) throws NdRomQueryException
   {
      for (int i = 0; i < items.length; i++)
      {
         evaluateItem(items[i]);
      }
   }

   /**
    * Reads the class's own initializer and then each parent's initializer, all with this class as
    * current "it", so parent initializer code is read as acting on this class. The lookup must
    * return an array, which may be empty.
    */
   private void evaluateClass(NdPromClass ndClass) throws NdRomQueryException
   {
      exprEvaluator.pushCurrentIt(ndClass);
      
      NdPromSrlInitializer initializer = ndClass.getSrlInitializer();

      if (initializer != null)
      {
         exprEvaluator.evaluateStatements(initializer.getSrlStatements());
      }

      NdPromClass[] parents = getLookup().getClassParents(ndClass);

      for (int i = 0; i < parents.length; i++)
      {
         NdPromSrlInitializer parentInitializer = parents[i].getSrlInitializer();

         if (parentInitializer != null)
         {
            exprEvaluator.evaluateStatements(parentInitializer.getSrlStatements());
         }
      }

      exprEvaluator.popCurrentIt();
   }

   /**
    * The lookup result is pushed as current "it" as it is, even when null or not a class, so that
    * the constraint expression is read against it.
    */
   private void evaluatePattern(NdPromSrlPattern pattern) throws NdRomQueryException
   {
      Object patternSrlGenericClass = lookupElement(pattern.getSrlGenericType());

      exprEvaluator.pushCurrentIt(patternSrlGenericClass);

      NdPromSrlConstraint constraint = pattern.getSrlConstraint();

      if (constraint != null)
      {
         exprEvaluator.evaluateExpression(constraint.getSrlExpression());
      }

      exprEvaluator.popCurrentIt();
   }

    private void evaluateVariable(NdPromSrlVariable variable) throws NdRomQueryException
    {
       NdPromSrlInitialValue value = variable.getSrlInitialValue();

       if (value != null)
       {
          exprEvaluator.evaluateExpression(value.getSrlExpression());
       }
    }

    /**
     * Goes through evaluateRuleDirectly so that the containing ruleset's locals are declared
     * before the overridable evaluateRule runs.
     */
    private void runRule(NdPromSrlRule srlRule) throws NdRomQueryException
    {
        evaluateRuleDirectly(srlRule);
    }

    /**
     * Locals are declared once for the whole ruleset, so each item sees every parameter and
     * declared item wherever it stands. Rules go through evaluateRule, which does not redeclare
     * locals; other items go through evaluateItem.
     */
    private void evaluateRuleset(NdPromSrlRuleset srlRuleset) throws NdRomQueryException
    {
       exprEvaluator.resetLocalVars();
       declareRulesetVars(srlRuleset);

       NdPromSrlRulesetItem[] items = srlRuleset.getSrlRulesetItems();

       for (int i = 0, length = items != null ? items.length : 0; i < length; i++)
       {
         NdPromSrlRulesetItem item = items[i];

         if (item instanceof NdPromSrlRule)
         {
            evaluateRule((NdPromSrlRule)item);
         }
         else
         {
            evaluateItem(item);
         }
       }
    }

    /**
     * A function gets a fresh local table that holds only its parameters; the parameter array and
     * the body must be non-null.
     */
    private void evaluateFunction(NdPromSrlFunction srlFunction) throws NdRomQueryException
    {
        exprEvaluator.resetLocalVars();

        NdPromSrlParameter[] parameters = srlFunction.getSrlParameters();

        for (int i = 0, length = parameters.length; i < length; i++)
        {
           exprEvaluator.addLocalVar(parameters[i]);
        }

        exprEvaluator.evaluateStatements(srlFunction.getSrlBody().getSrlStatements());
    }

    /**
     * Only when the named class resolves to an NdPromClass is it recorded and the body read with
     * it as current "it". Otherwise nothing is read and the flag stays as it was.
     */
    private void evaluateEventRule(NdPromSrlEventRule srlEventRule) throws NdRomQueryException
    {
       exprEvaluator.resetLocalVars();

       Object eventClass = lookupElement(srlEventRule.getClassName());

       if (eventClass instanceof NdPromClass)
       {
          NdPromClass ndClass = (NdPromClass)eventClass;

          checkCrossReference(ndClass);
          exprEvaluator.pushCurrentIt(ndClass);
          exprEvaluator.evaluateStatements(srlEventRule.getSrlBody().getSrlStatements());
          exprEvaluator.popCurrentIt();
       }
    }

    /**
     * Reads the condition and then the actions. Both runRule and evaluateRuleset reach this
     * through the overridable method.
     */
    protected void evaluateRule(NdPromSrlRule srlRule) throws NdRomQueryException
    {
        NdPromSrlRuleBody ruleBody = srlRule.getSrlRuleBody();

        evaluateRuleCondition(ruleBody);
        evaluateRuleAction(ruleBody);
    }

   protected void evaluateRuleDirectly(NdPromSrlRule srlRule) throws NdRomQueryException
   {
    trackRulesetVariables(srlRule);
     evaluateRule(srlRule);
   }

    /**
     * For a rule inside a ruleset, clears the locals and declares that ruleset's. A free-standing
     * rule leaves the local table as it was.
     */
    protected void trackRulesetVariables(NdPromSrlRule srlRule)
    {
       NdPromSrlRuleset containingRuleset = srlRule.getContainingSrlRuleset();

       if (containingRuleset != null)
       {
          exprEvaluator.resetLocalVars();
          declareRulesetVars(containingRuleset);
       }
    }

    protected void evaluateRuleCondition(NdPromSrlRuleBody ruleBody) throws NdRomQueryException
    {
       exprEvaluator.evaluateExpression(ruleBody.getSrlRuleCondition().getSrlExpression());
    }

    protected void evaluateRuleAction(NdPromSrlRuleBody ruleBody) throws NdRomQueryException
    {
       exprEvaluator.evaluateStatements(ruleBody.getSrlRuleActionThen().getSrlStatements());

       NdPromSrlRuleActionElse elseAction = ruleBody.getSrlRuleActionElse();

       if (elseAction != null)
       {
          exprEvaluator.evaluateStatements(elseAction.getSrlStatements());
       }
    }

    /**
     * Branches are tested in order and the first match wins. A target that matches none leaves the
     * flag unchanged. A named object is wrapped in a one-element array and reaches the
     * named-object branch of evaluateItem.
     */
    protected boolean executeInternal() throws NdRomQueryException
    {
       Object target = getTarget();

       if (target instanceof NdPromSrlRule)
       {
          runRule((NdPromSrlRule)target);
       }
       else if (target instanceof NdPromSrlFunction)
       {
          evaluateFunction((NdPromSrlFunction)target);
       }
       else if (target instanceof NdPromSrlRuleset)
       {
          evaluateRuleset((NdPromSrlRuleset)target);
       }
       else if (target instanceof NdPromSrlEventRule)
       {
          evaluateEventRule((NdPromSrlEventRule)target);
       }
       else if (target instanceof NdPromSrlNamedObject)
       {
         evaluateItems(new Object[]{target});
       }
       else if (target instanceof NdPromClass)
       {
         evaluateClass((NdPromClass)target);
       }
       else if (target instanceof NdPromSrlPattern)
       {
         evaluatePattern((NdPromSrlPattern)target);
       }
       else if (target instanceof NdPromSrlVariable)
       {
         evaluateVariable((NdPromSrlVariable)target);
       }

       return hasCrossRef;
    }

    /**
     * A class counts only when instanceOfClassNotEnumeration accepts it, although executeInternal
     * tests for plain NdPromClass.
     */
    public boolean isApplicable(Object target)
    {
        return target instanceof NdPromSrlRule ||
               target instanceof NdPromSrlRuleset ||
               target instanceof NdPromSrlFunction ||
               target instanceof NdPromSrlEventRule ||
           NdPromQueryUtil.instanceOfClassNotEnumeration(target) ||
           target instanceof NdPromSrlNamedObject ||
           target instanceof NdPromSrlPattern ||
           target instanceof NdPromSrlVariable;
    }
}
