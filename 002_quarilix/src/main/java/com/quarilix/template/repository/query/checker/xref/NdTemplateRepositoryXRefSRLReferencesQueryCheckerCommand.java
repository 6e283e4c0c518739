/*
 * Answers whether the element in the execution context's first slot refers to the query argument.
 * executeInternal sends that element to the check method for its kind. The checks record the types
 * and names the element declares and hand rule, function, pattern and initializer bodies to a
 * ReferenceEvaluator. Its overrides resolve each type or name with lookupElement and pass the
 * result back to recordReference. A resolved element counts only when it is one of nine scope
 * entity kinds and is the very argument object, compared by identity. The first such match sets
 * referenceFound, which nothing in this class clears.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCast;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCreate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlForEach;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNew;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlOld;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPatternEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlQuantifiedTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.checker.NdDefaultTemplateRepositorySrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQuerySlot;

@SuppressWarnings("nls")
public class NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand
{
   /**
    * Turns expression and statement walking into reference collection. Each override resolves the
    * type or name it carries with lookupElement and passes the result to the owning command's
    * recordReference. It then walks only the child expressions and statements it names. Except
    * evaluateCall, no override calls the inherited version, so children not listed in an override
    * are not visited.
    */
   static class ReferenceEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator
   {
      /**
       * Receives every resolved element; its referenceFound flag collects the answer for the whole
       * walk.
       */
      private NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand ownerCommand;
      
      /**
       * ownerCommand receives the references, while command goes to the base evaluator; the outer
       * command passes itself for both.
       */
      public ReferenceEvaluator(NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand ownerCommand, NdAbstractTemplateRepositoryXRefQueryCheckerCommand command)
      {
         super(command);
         this.ownerCommand = ownerCommand;
         this.ownerCommand = ownerCommand;
      }

      /**
       * Records the element the function name resolves to, then hands the call to the inherited
       * evaluator, so any sub-expressions that it evaluates come back through these overrides.
       */
      public void evaluateCall(NdTemplateRepositorySrlCall srlCall) throws NdTemplateRepositoryQueryException
      {
         String functionName = srlCall.getFunctionalItemName();
         Object target = lookupElement(functionName);
         
         ownerCommand.recordReference(target);

         super.evaluateCall(srlCall);
      }

      /**
       * The cast's target type is recorded before its operand is walked; the order of recording
       * never changes the outcome, because recordReference can only set the flag and never clear
       * it.
       */
      public void evaluateCast(NdTemplateRepositorySrlCast cast) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(cast.getSrlGenericType()));
         evaluateExpression(cast.getSrlExpr());
      }

      /**
       * Same shape as a cast: the tested type is recorded first, then the tested expression is
       * walked.
       */
      public void evaluateClassTest(NdTemplateRepositorySrlClassTest classTest) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(classTest.getSrlGenericType()));
         evaluateExpression(classTest.getSrlExpr());
      }

      /**
       * An identifier has no children, so resolving its name is the whole walk; a name that
       * resolves to null or to a non-scope element is dropped by recordReference.
       */
      @SuppressWarnings("deprecation")
      public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier srlIdentifier) throws NdTemplateRepositoryQueryException
      {
         Object result = lookupElement(srlIdentifier.getIdentifier());
         
         ownerCommand.recordReference(result);
      }

      /**
       * Records the instantiated type, then walks the initializer statements attached to the
       * instantiation.
       */
      public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation srlInstantiation) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlInstantiation.getSrlGenericType()));
         evaluateStatements(srlInstantiation.getInitializerSrlStmts());
      }

      /**
       * Resolves the property name on its own, without the owner's type, then walks the owner
       * expression.
       */
      public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty srlMemberProperty) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlMemberProperty.getPropName()));
         evaluateExpression(srlMemberProperty.getSrlExpr());
      }

      /**
       * Only the property name is resolved; there is no sub-expression to walk.
       */
      public void evaluateNew(NdTemplateRepositorySrlNew srlNew) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlNew.getPropName()));
      }

      /**
       * Mirrors evaluateNew: only the property name is looked up.
       */
      public void evaluateOld(NdTemplateRepositorySrlOld srlOld) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlOld.getPropName()));
      }

      /**
       * Records the quantified type, then walks the collection, constraint and test expressions in
       * that order.
       */
      public void evaluateQuantifiedTest(NdTemplateRepositorySrlQuantifiedTest srlQuantifiedTest) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlQuantifiedTest.getSrlGenericType()));
         evaluateExpression(srlQuantifiedTest.getCollectionSrlExpr());
         evaluateExpression(srlQuantifiedTest.getConstraintSrlExpr());
         evaluateExpression(srlQuantifiedTest.getTestSrlExpr());
      }

      /**
       * Records the type, walks the initializer statements, then walks the expression being
       * assigned to.
       */
      public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment srlInstantiationAssignment) throws NdTemplateRepositoryQueryException
      {
         NdTemplateRepositorySrlGenericType genericType = srlInstantiationAssignment.getSrlGenericType();
         
         ownerCommand.recordReference(lookupElement(genericType));
         evaluateStatements(srlInstantiationAssignment.getInitializerSrlStmts());
         evaluateExpression(srlInstantiationAssignment.getAssigneeSrlExpr());
      }

      /**
       * Records the created type, then walks its initializer statements.
       */
      public void evaluateCreate(NdTemplateRepositorySrlCreate srlCreate) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlCreate.getSrlGenericType()));
         evaluateStatements(srlCreate.getInitializerSrlStmts());
      }

      /**
       * Records the element type of the loop, then walks the collection, the constraint and the
       * loop body statements.
       */
      public void evaluateForEach(NdTemplateRepositorySrlForEach srlForEach) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlForEach.getSrlGenericType()));
         evaluateExpression(srlForEach.getCollectionSrlExpr());
         evaluateExpression(srlForEach.getConstraintSrlExpr());
         evaluateStatements(srlForEach.getSrlStmts());
      }

      /**
       * Records the local object's type, then walks its initializer statements.
       */
      public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject srlLocalNamedObject) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlLocalNamedObject.getSrlGenericType()));
         evaluateStatements(srlLocalNamedObject.getInitializerSrlStmts());
      }

      /**
       * Records the declared type, then walks the initial value expression.
       */
      public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration srlVariableDeclaration) throws NdTemplateRepositoryQueryException
      {
         ownerCommand.recordReference(lookupElement(srlVariableDeclaration.getSrlGenericType()));
         evaluateExpression(srlVariableDeclaration.getInitialValueSrlExpr());
      }      
   }

   // The element currently being traversed; saved and restored around each nested check.
   private Object currentScope;

   /**
    * Field initializers, including the evaluator, run right after super(command) returns, wherever
    * they appear in the class body.
    */
   public NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand(NdAbstractTemplateRepositoryXRefQueryCheckerCommand command)
   {
      super(command);
   }
  
   /**
    * One evaluator is shared by every check; only checkClass pushes onto its current-It stack.
    */
   private ReferenceEvaluator evaluator = new ReferenceEvaluator(this, this);

   /**
    * Latched result: recordReference sets it true on the first match and nothing here resets it,
    * so one instance answers for one execution.
    */
   private boolean referenceFound = false;
   
   /**
    * Delegates with a null command to the base class.
    */
   public NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand()
   {
      this(null);
   }

   /**
    * Counts a match only for a scope entity that is the same object as the argument, compared with
    * ==. Null, arrays and any other kind of element fail isScopeEntity and are dropped before that
    * comparison.
    */
   void recordReference(Object element)
   {
      if (!isScopeEntity(element))
         return;
      
      if (element == getArgument())
         referenceFound = true;
   }
 
   /**
    * Records the declared types of named-object, pattern and variable items before checkRuleset
    * walks the items in full. Rules and event rules are skipped here, and a null array means there
    * are no items.
    */
   private void checkRulesetItemNames(NdTemplateRepositorySrlRulesetItem[] items) throws NdTemplateRepositoryQueryException
   {
      if (items == null)
         return;
      
      for(NdTemplateRepositorySrlRulesetItem rulesetItem : items)
      {
         if (rulesetItem instanceof NdTemplateRepositorySrlNamedObject ||
             rulesetItem instanceof NdTemplateRepositorySrlPattern ||
             rulesetItem instanceof NdTemplateRepositorySrlVariable)
         {
            recordReference(items);

            if (rulesetItem instanceof NdTemplateRepositorySrlNamedObject)
               recordReference(lookupElement(((NdTemplateRepositorySrlNamedObject)rulesetItem).getSrlGenericType()));
            else
            if (rulesetItem instanceof NdTemplateRepositorySrlPattern)
               recordReference(lookupElement(((NdTemplateRepositorySrlPattern)rulesetItem).getSrlGenericType()));
            else
            if (rulesetItem instanceof NdTemplateRepositorySrlVariable)
               recordReference(lookupElement(((NdTemplateRepositorySrlVariable)rulesetItem).getSrlGenericType()));
         }
      }
   }

   /**
    * Walks the rule body's condition, then-branch and else-branch. An exception from the evaluator
    * propagates without restoring the previous scope.
    */
   private void checkRule(NdTemplateRepositorySrlRule rule) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = rule;
      evaluator.evaluateExpression(rule.getSrlRuleBody().getConditionSrlExpr());
      evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
      evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
      currentScope = previousScope;
   }

   /**
    * Records the class named by the event rule, then walks the body statements.
    */
   private void checkEventRule(NdTemplateRepositorySrlEventRule eventRule) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = eventRule;
            
      recordReference(lookupElement(eventRule.getClassName()));
         
      evaluator.evaluateStatements(eventRule.getBodySrlStmts());
         
      currentScope = previousScope;
   }   
   
   /**
    * Records each parameter's declared type; a null array is treated as zero parameters.
    */
   private void checkParameters(NdTemplateRepositorySrlParameter[] parameters) throws NdTemplateRepositoryQueryException
   {
      int count = parameters != null ? parameters.length : 0;
      
      for(int i=0; i<count; i++)
      {
         recordReference(lookupElement(parameters[i].getSrlGenericType()));
      }
   }

   /**
    * Records the variable itself, so a check started on the argument variable reports true. Then
    * it records the variable's type and walks its initial value. It is reached both from
    * checkElement, with a VariableEntity, and from ruleset items.
    */
   private void checkVariable(NdTemplateRepositorySrlVariable variable) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = variable;
            
      recordReference(variable);
      recordReference(lookupElement(variable.getSrlGenericType()));

      evaluator.evaluateExpression(variable.getInitialValueSrlExpr());
      
      currentScope = previousScope;
   }

   /**
    * Records the class type from getClassType, each property's type through checkProperty, then
    * the initializer statements. Unlike checkClass, it does not push onto the evaluator's It
    * stack, so the slots built in checkProperty pair with whatever It the evaluator already holds.
    */
   private void checkNamedObject(NdTemplateRepositorySrlNamedObject namedObject) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = namedObject;
      
      NdTemplateRepositorySrlClassEntity classType = NdTemplateRepositoryQueryCheckerCommandUtilities.getClassType(namedObject);
      recordReference(classType);
      
      NdTemplateRepositorySrlProperty[] slots = namedObject.getSrlProperties();
      int count = (slots==null ? 0 : slots.length);
      
      for(int i=0; i<count; i++)
         checkProperty(slots[i]);
      
      evaluator.evaluateStatements(namedObject.getInitializerSrlStmts());

      currentScope = previousScope;
   }
   
   /**
    * Records the matched type, then walks the constraint expression.
    */
   private void checkPattern(NdTemplateRepositorySrlPattern pattern) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = pattern;
            
      recordReference(lookupElement(pattern.getSrlGenericType()));
      evaluator.evaluateExpression(pattern.getConstraintSrlExpr());
      
      currentScope = previousScope;
   }   

   /**
    * Dispatches one ruleset item by kind; an item of any other kind, or null, is skipped.
    */
   private void checkRulesetItem(NdTemplateRepositorySrlRulesetItem item) throws NdTemplateRepositoryQueryException
   {
      if (item instanceof NdTemplateRepositorySrlNamedObject)
      {
         checkNamedObject((NdTemplateRepositorySrlNamedObject)item);
      }
      else
      if (item instanceof NdTemplateRepositorySrlPattern)
      {
         checkPattern((NdTemplateRepositorySrlPattern)item);
      }
      else
      if (item instanceof NdTemplateRepositorySrlVariable)
      {
         checkVariable((NdTemplateRepositorySrlVariable)item);
      }
      else
      if (item instanceof NdTemplateRepositorySrlRule)
      {
         checkRule((NdTemplateRepositorySrlRule)item);
      }
      else
      if (item instanceof NdTemplateRepositorySrlEventRule)
      {
         checkEventRule((NdTemplateRepositorySrlEventRule)item);
      }
   }

   /**
    * Order: parameter types, then the declared item types via checkRulesetItemNames, then each
    * item in full. Types of named objects, patterns and variables are therefore recorded twice,
    * which cannot change the latched flag.
    */
   private void checkRuleset(NdTemplateRepositorySrlRulesetEntity ruleset) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = ruleset;
            
      checkParameters(ruleset.getSrlParameters());
      NdTemplateRepositorySrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();

      checkRulesetItemNames(rulesetItems);
      
      if (rulesetItems != null)
         for(NdTemplateRepositorySrlRulesetItem rulesetItem : rulesetItems)
         {
            checkRulesetItem(rulesetItem);
         }
      
      currentScope = previousScope;
   }
   
   /**
    * Records parameter types, then walks the function body statements.
    */
   private void checkFunction(NdTemplateRepositorySrlFunctionEntity function) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = function;
      
      NdTemplateRepositorySrlParameter[] parameters = function.getSrlParameters();
      checkParameters(parameters);

      evaluator.evaluateStatements(function.getBodySrlStmts());

      currentScope = previousScope;
   }
   
   /**
    * Records each parent class from getClassParents, whose result is read without a null check.
    * The class is the evaluator's current It only while its properties are checked. It is popped
    * before the initializer statements run, so those statements see the previous It.
    */
   private void checkClass(NdTemplateRepositorySrlClassEntity classEntity) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = classEntity;
      
      NdTemplateRepositorySrlClassEntity[] parents = NdTemplateRepositoryQueryCheckerCommandUtilities.getClassParents(classEntity);
      
      for(int i=0; i<parents.length; i++)
         recordReference(parents[i]);
      
      evaluator.pushCurrentIt(classEntity);
      
      NdTemplateRepositorySrlProperty[] slots = classEntity.getSrlProperties();
      int count = (slots==null ? 0 : slots.length);
      
      for(int i=0; i<count; i++)
         checkProperty(slots[i]);
      
      evaluator.popCurrentIt();
      
      evaluator.evaluateStatements(classEntity.getInitializerSrlStmts());
      
      currentScope = previousScope;
   }
   
   /**
    * The scope becomes a slot pairing the evaluator's current It with the property, and it is
    * restored once the property's declared type is recorded.
    */
   private void checkProperty(NdTemplateRepositorySrlProperty property) throws NdTemplateRepositoryQueryException
   {
      Object previousScope = currentScope;
      currentScope = new NdTemplateRepositoryQuerySlot(evaluator.getCurrentIt(), property);
      
      recordReference(lookupElement(property.getSrlGenericType()));
            
      currentScope = previousScope;
   } 
   
   /**
    * Nine kinds qualify. instanceof is false for null, so a lookup that found nothing yields
    * false.
    */
   private boolean isScopeEntity(Object element)
   {
      boolean result = false;
      
      if ((element instanceof NdTemplateRepositorySrlVariableEntity) ||
          (element instanceof NdTemplateRepositorySrlNamedObjectEntity) ||
          (element instanceof NdTemplateRepositorySrlClassEntity) ||
          (element instanceof NdTemplateRepositorySrlPatternEntity) ||
          (element instanceof NdTemplateRepositorySrlRuleEntity) ||
          (element instanceof NdTemplateRepositorySrlFunctionEntity) ||
          (element instanceof NdTemplateRepositorySrlRulesetEntity) ||
          (element instanceof NdTemplateRepositorySrlEventRule)||
          (element instanceof NdTemplateRepositorySrlEnumerationEntity))
            result = true;         
      
      return result;
   }
   
   /**
    * Each entity is cast and then passed to the check for its base kind, for example a
    * VariableEntity to checkVariable; the compiler allows this only because those entity types are
    * subtypes of the parameter types. Enumeration entities and any other kind fall through
    * unchecked, leaving the result false.
    */
   private void checkElement(Object element) throws NdTemplateRepositoryQueryException
   {
      if (element instanceof NdTemplateRepositorySrlVariableEntity)
      {
         checkVariable((NdTemplateRepositorySrlVariableEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlNamedObjectEntity)
      {
         checkNamedObject((NdTemplateRepositorySrlNamedObjectEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlClassEntity)
      {
         checkClass((NdTemplateRepositorySrlClassEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlPatternEntity)
      {
         checkPattern((NdTemplateRepositorySrlPatternEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlRuleEntity)
      {
         checkRule((NdTemplateRepositorySrlRuleEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlFunctionEntity)
      {
         checkFunction((NdTemplateRepositorySrlFunctionEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlRulesetEntity)
      {
         checkRuleset((NdTemplateRepositorySrlRulesetEntity)element);
      }
      else
      if (element instanceof NdTemplateRepositorySrlEventRule)
      {
         checkEventRule((NdTemplateRepositorySrlEventRule)element);
      }
   }

   /**
    * Only the first context element is checked; an empty array throws
    * ArrayIndexOutOfBoundsException.
    */
   protected boolean executeInternal() throws NdTemplateRepositoryQueryException
   {
      Object element = getExecutionContext().getContextElements()[0];
      
      checkElement(element);
      
      return referenceFound;
   }

   /**
    * Accepts any of the nine scope entity kinds. An enumeration entity passes here even though
    * checkElement has no branch for it, so executing on one returns false.
    */
   public boolean isValid(NdTemplateRepositoryQueryExecutionContext context)
   {
      boolean result = false;
      
      Object element = context.getContextElements()[0];
      
      if (isScopeEntity(element))
         result = true;
      
      return result;
   }
}
