/*
 * Gathers the elements that an SRL object refers to: each referenced element goes to
 * checkCrossReference, and each expression or statement goes to the shared expression evaluator.
 * executeInternal hands the target to checkObject, which picks a check method by runtime type.
 * Rulesets fan out to their parameters and items, and each item flows back into the same per-type
 * checks. Declared types are found by name through lookupElement. The parents of a class and the
 * class of a named object come from the lookup. A function named "main" whose body runs the agent
 * also records every query entity as a reference.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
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
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;

import java.util.Vector;

public class NdPromXRefSRLReferencesQueryPrimitive extends NdPromXRefSubReferencesQueryPrimitive
{
   public NdPromXRefSRLReferencesQueryPrimitive(NdPromAbstractXRefQueryPrimitive parentQueryPrimitive)
   {
      super(parentQueryPrimitive);
   }

   /**
    * Records each item itself and, for named objects, patterns and variables, also the element its
    * generic type name resolves to. The array must be non-null; checkRuleset guards this.
    */
   private void checkItems(NdPromSrlRulesetItem[] items) throws NdRomQueryException
   {
       for (NdPromSrlRulesetItem item : items)
       {
           checkCrossReference(item);

           if (item instanceof NdPromSrlNamedObject || item instanceof NdPromSrlPattern || item instanceof NdPromSrlVariable)
           {
               Object generic = null;

               if (item instanceof NdPromSrlNamedObject)
                   generic = lookupElement(((NdPromSrlNamedObject)item).getSrlGenericType());
               else if (item instanceof NdPromSrlPattern)
                   generic = lookupElement(((NdPromSrlPattern)item).getSrlGenericType());
               else if (item instanceof NdPromSrlVariable)
                   generic = lookupElement(((NdPromSrlVariable)item).getSrlGenericType());

               checkCrossReference(generic);
           }
       }
    }

    private boolean isMainFunction(NdPromSrlFunction f)
    {
        return f.getName().equals("main");
    }

    private Vector getQueryEntities() throws NdRomQueryException
    {
        return getLookup().getEntities(getQueryContext(), 32);
    }

    /**
     * NdPromEnumeration is accepted here, but checkObject has no branch for it, so an enumeration
     * target is applicable yet records nothing.
     */
    private boolean isReferenceTarget(Object target)
    {
        return target instanceof NdPromSrlVariable ||
               target instanceof NdPromSrlNamedObject ||
               target instanceof NdPromClass ||
               target instanceof NdPromSrlPattern ||
               target instanceof NdPromSrlRule ||
               target instanceof NdPromSrlFunction ||
               target instanceof NdPromSrlRuleset ||
               target instanceof NdPromSrlEventRule ||
               target instanceof NdPromQuerySlot ||
               target instanceof NdPromEnumeration;
    }

    /**
     * Variable is tested before named object and the first matching branch wins. A target that
     * matches no branch is left unchecked.
     */
    private void checkObject(Object o) throws NdRomQueryException
    {
        if (o instanceof NdPromSrlVariable)
        {
            checkVariable((NdPromSrlVariable)o);
        }
        else if (o instanceof NdPromSrlNamedObject)
        {
            checkNamedObject((NdPromSrlNamedObject)o);
        }
        else if (o instanceof NdPromClass)
        {
            checkClass((NdPromClass)o);
        }
        else if (o instanceof NdPromSrlPattern)
        {
            checkPattern((NdPromSrlPattern)o);
        }
        else if (o instanceof NdPromSrlRule)
        {
            checkRule((NdPromSrlRule)o);
        }
        else if (o instanceof NdPromSrlFunction)
        {
            checkFunction((NdPromSrlFunction)o);
        }
        else if (o instanceof NdPromSrlRuleset)
        {
            checkRuleset((NdPromSrlRuleset)o);
        }
        else if (o instanceof NdPromSrlEventRule)
        {
            checkEventRule((NdPromSrlEventRule)o);
        }
        else if (o instanceof NdPromQuerySlot)
        {
            checkSlot((NdPromQuerySlot)o);
        }
    }

    /**
     * Reads the condition, the then-actions and an optional else-branch. No locals are declared
     * and no current "it" is pushed.
     */
    private void checkRule(NdPromSrlRule rule) throws NdRomQueryException
    {
        NdPromSrlRuleBody body = rule.getSrlRuleBody();

        exprEvaluator.evaluateExpression(body.getSrlRuleCondition().getSrlExpression());

        exprEvaluator.evaluateStatements(body.getSrlRuleActionThen().getSrlStatements());

        NdPromSrlRuleActionElse elseAction = body.getSrlRuleActionElse();

        if (elseAction != null)
        {
            exprEvaluator.evaluateStatements(elseAction.getSrlStatements());
        }
    }

    /**
     * The element found by the class name is recorded whatever it resolves to. The body is read
     * without being pushed as current "it".
     */
    private void checkEventRule(NdPromSrlEventRule rule) throws NdRomQueryException
    {
        checkCrossReference(lookupElement(rule.getClassName()));

        exprEvaluator.evaluateStatements(rule.getSrlBody().getSrlStatements());
    }

    private void checkParameters(NdPromSrlParameter[] parameters) throws NdRomQueryException
    {
        for (NdPromSrlParameter parameter : parameters)
        {
            checkCrossReference(lookupElement(parameter.getSrlGenericType()));
        }
    }

    /**
     * Records the variable and its resolved type before its initial value, if any, is read.
     */
    private void checkVariable(NdPromSrlVariable v) throws NdRomQueryException
    {
       checkCrossReference(v);
       checkCrossReference(lookupElement(v.getSrlGenericType()));

       NdPromSrlInitialValue value = v.getSrlInitialValue();
       if (value != null)
       {
          exprEvaluator.evaluateExpression(value.getSrlExpression());
       }
    }

    /**
     * References come from three places: the class that the lookup assigns to the object in the
     * current scope, the type name of each property, and the initializer statements.
     */
    private void checkNamedObject(NdPromSrlNamedObject srlNamedObject) throws NdRomQueryException
   {
       checkCrossReference(getLookup().getClassType(srlNamedObject, getScope()));

       NdPromGenericProperty[] properties = NdPromQueryUtil.castSrlToPromProperties(srlNamedObject.getSrlProperties());

       for (NdPromGenericProperty o : properties)
       {
           checkProperty(o);
       }

       NdPromSrlInitializer initializer = srlNamedObject.getSrlInitializer();

       if (initializer != null)
       {
           exprEvaluator.evaluateStatements(initializer.getSrlStatements());
       }
    }

   /**
    * The resolved type is recorded and also pushed as current "it", so the constraint is read
    * against it. It is popped once the constraint is read.
    */
   private void checkPattern(NdPromSrlPattern pattern) throws NdRomQueryException
   {
       Object patternGeneric = lookupElement(pattern.getSrlGenericType());

       exprEvaluator.pushCurrentIt(patternGeneric);

       checkCrossReference(patternGeneric);

       NdPromSrlConstraint constraint = pattern.getSrlConstraint();

       if (constraint != null)
       {
          exprEvaluator.evaluateExpression(constraint.getSrlExpression());
       }

       exprEvaluator.popCurrentIt();
   }

   /**
    * Only named objects, variables and event rules get a deep check here. checkItems alone covers
    * patterns and other items.
    */
   private void checkRulesetItem(NdPromSrlRulesetItem item) throws NdRomQueryException
   {
      if (item instanceof NdPromSrlNamedObject)
      {
         checkNamedObject((NdPromSrlNamedObject)item);
      }
      else if (item instanceof NdPromSrlVariable)
      {
         checkVariable((NdPromSrlVariable)item);
      }
      else if (item instanceof NdPromSrlEventRule)
      {
         checkEventRule((NdPromSrlEventRule)item);
      }
   }

    /**
     * Items are first recorded shallowly by checkItems and then checked deeply one by one, so a
     * named object or variable reaches checkCrossReference more than once. A null item array skips
     * both passes.
     */
    private void checkRuleset(NdPromSrlRuleset ruleset) throws NdRomQueryException
    {
        checkParameters(ruleset.getSrlParameters());

        NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();

        if (items != null)
        {
            checkItems(items);
            for (NdPromSrlRulesetItem item : items)
            {
                checkRulesetItem(item);
            }
        }
    }

    /**
     * After the body is read, the query entities are added as references only for a function named
     * "main" whose body executes the agent.
     */
    private void checkFunction(NdPromSrlFunction srlFunction) throws NdRomQueryException
    {
        checkParameters(srlFunction.getSrlParameters());
        exprEvaluator.evaluateStatements(srlFunction.getSrlBody().getSrlStatements());

        // The entities are fetched for every function, even when the name or agent test then
        // fails.
        Vector entities = getQueryEntities();

        if (entities.size() > 0 && isMainFunction(srlFunction) && exprEvaluator.getAgentExecuted())
        {
            checkCrossReferences(entities);
        }
    }

    /**
     * Records each parent that the lookup returns, not the class itself, and then reads the class
     * initializer.
     */
    private void checkClass(NdPromClass class_) throws NdRomQueryException
    {
       NdPromClass[] parents = getLookup().getClassParents(class_);

       for (int i = 0; i < parents.length; i++)
       {
          checkCrossReference(parents[i]);
       }

       NdPromSrlInitializer initializer = class_.getSrlInitializer();

       if (initializer != null)
       {
          exprEvaluator.evaluateStatements(initializer.getSrlStatements());
       }
    }

    private void checkProperty(NdPromGenericProperty p) throws NdRomQueryException
    {
        checkCrossReference(lookupElement(p.getPropertyTypeName()));
    }

    /**
     * A slot is recorded as the element that its property's type name resolves to.
     */
    private void checkSlot(NdPromQuerySlot slot) throws NdRomQueryException
    {
        checkCrossReference(lookupElement(slot.getProperty().getPropertyTypeName()));
    }

    /**
     * Returns the flag built up during the single dispatch through checkObject.
     */
    protected boolean executeInternal() throws NdRomQueryException
    {
        checkObject(getTarget());

        return hasCrossRef;
    }

    public boolean isApplicable(Object target)
    {
        return isReferenceTarget(target);
    }
}
