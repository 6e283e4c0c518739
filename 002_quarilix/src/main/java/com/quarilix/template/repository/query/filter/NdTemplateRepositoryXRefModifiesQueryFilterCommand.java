/*
 * Collects what a rule, ruleset, event rule, function, class or named object writes to, by walking
 * its statements with a nested evaluator. The evaluator records identifiers, member property
 * slots, declared locals and instantiated types into the command's found elements, most of them
 * only while the shared assigning flag is set. That flag is set just for the assignee of an
 * assignment and for a declaration being walked. executeInternal dispatches on the subject type,
 * then expands each found member slot into a slot on its resolved class entity plus that class
 * entity.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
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
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

public class NdTemplateRepositoryXRefModifiesQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
    /**
     * One evaluator serves every subject of this command; evaluateRuleset and evaluateFunction
     * reset its locals, and each walk method pops what it pushes onto the current it stack.
     */
    private ModifiesEvaluator evaluator =
        new ModifiesEvaluator(this, this);

    /**
     * Shared with ModifiesEvaluator: true only while an assignee or a declaration is walked, and
     * addIfAssigning records values only then.
     */
    private boolean assigning =
        false;

    /**
     * Adds aValue only when aCondition holds, aValue is non-null and it is not already present, so
     * the found elements hold no nulls or duplicates.
     */
    private void addFoundElementIf(Object aValue,
                                   boolean aCondition)
    {
        if (aCondition == true) {
            if (aValue != null) {
                if (getFoundElements().contains(aValue) == false) {
                    getFoundElements().addElement(aValue);
                }
            }
        }
    }

    private void addIfAssigning(Object aValue) {
        addFoundElementIf(aValue, assigning);
    }

    /**
     * Maps an element to the class entity describing its type, or null. A named object goes
     * through the utility's class type; a variable, pattern or property looks up the element for
     * its generic type and recurses on that; a class entity is returned as is; anything else,
     * including a null lookup result, yields null.
     */
    private NdTemplateRepositorySrlClassEntity resolveClassEntity (Object aClass)
        throws NdTemplateRepositoryQueryException
    {
        NdTemplateRepositorySrlClassEntity answer =
            null;
        {
            if (aClass instanceof NdTemplateRepositorySrlNamedObject) {
                answer =
                    NdTemplateRepositoryQueryFilterCommandUtilities.getClassType((NdTemplateRepositorySrlNamedObject)aClass);
            }
            else if (aClass instanceof NdTemplateRepositorySrlVariable) {
                answer =
                    resolveClassEntity(lookupElement(((NdTemplateRepositorySrlVariable)aClass).getSrlGenericType()));
            }
            else if (aClass instanceof NdTemplateRepositorySrlPattern) {
                answer =
                    resolveClassEntity(lookupElement(((NdTemplateRepositorySrlPattern)aClass).getSrlGenericType()));
            }
            else if (aClass instanceof NdTemplateRepositorySrlProperty) {
                answer =
                    resolveClassEntity(lookupElement(((NdTemplateRepositorySrlProperty)aClass).getSrlGenericType()));
            }
            else if (aClass instanceof NdTemplateRepositorySrlClassEntity) {
                answer =
                    (NdTemplateRepositorySrlClassEntity)aClass;
            }
        }
        return answer;
    }

    /**
     * The rule's condition is not walked; statements from both branches are, since a write in
     * either branch counts whatever the condition.
     */
    private void evaluateRule(NdTemplateRepositorySrlRule aRule)
        throws NdTemplateRepositoryQueryException
    {
        {
            evaluator.evaluateStatements(aRule.getSrlRuleBody().getThenSrlStmts());
            evaluator.evaluateStatements(aRule.getSrlRuleBody().getElseSrlStmts());
        }
    }

    /**
     * The rule's class name must look up a class entity for the cast to succeed; that class is the
     * current it while the body runs.
     */
    private void evaluateEventRule(NdTemplateRepositorySrlEventRule aRule)
        throws NdTemplateRepositoryQueryException
    {
        NdTemplateRepositorySrlClassEntity classEntity =
            (NdTemplateRepositorySrlClassEntity)lookupElement(aRule.getClassName());
        evaluator.pushCurrentIt(classEntity);
        {
            evaluator.evaluateStatements(aRule.getBodySrlStmts());
        }
        evaluator.popCurrentIt();
    }

    /**
     * Runs the class's own initializer statements and then those of each parent from
     * getClassParents, all with this class as current it, so writes in inherited initializers are
     * also collected.
     */
    private void evaluateClassEntity(NdTemplateRepositorySrlClassEntity aClassEntity)
        throws NdTemplateRepositoryQueryException
    {
        evaluator.pushCurrentIt(aClassEntity);
        {
            evaluator.evaluateStatements(aClassEntity.getInitializerSrlStmts());

            NdTemplateRepositorySrlClassEntity[] parents =
                NdTemplateRepositoryQueryFilterCommandUtilities.getClassParents(aClassEntity);
            for (int i = 0; i < parents.length; ++i) {
                evaluator.evaluateStatements(parents[i].getInitializerSrlStmts());
            }
        }
        evaluator.popCurrentIt();
    }

    /**
     * The object's initializers run with the object as current it; evaluateClassEntity then pushes
     * the class on top, so class and parent initializers see the class, and the two pops undo this
     * in reverse order.
     */
    private void evaluateNamedObject(NdTemplateRepositorySrlNamedObject aNamedObject)
        throws NdTemplateRepositoryQueryException
    {
        evaluator.pushCurrentIt(aNamedObject);
        {
            evaluator.evaluateStatements(aNamedObject.getInitializerSrlStmts());
            evaluateClassEntity(NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(aNamedObject));
        }
        evaluator.popCurrentIt();
    }

    /**
     * Only the initial value is walked, and assigning is false at this point, so plain identifiers
     * in it are not recorded.
     */
    private void evaluateVariable(NdTemplateRepositorySrlVariable aVariable)
        throws NdTemplateRepositoryQueryException
    {
        evaluator.evaluateExpression(aVariable.getInitialValueSrlExpr());
    }

    /**
     * Locals are reset and the parameters registered; a first pass registers every named object,
     * variable and pattern item, so all are registered before any item is walked, whatever their
     * order in the list. Null arrays count as empty.
     */
    private void evaluateRuleset(NdTemplateRepositorySrlRulesetEntity aRuleset)
        throws NdTemplateRepositoryQueryException
    {
        evaluator.resetLocalVars();
        NdTemplateRepositorySrlParameter[] parameters =
            aRuleset.getSrlParameters();
        int count =
            parameters != null ? parameters.length : 0;
        for (int i = 0; i < count; ++i) {
            NdTemplateRepositorySrlParameter parameter =
                parameters[i];
            evaluator.addLocalVar(parameter);
        }
        NdTemplateRepositorySrlRulesetItem[] ruleset_items =
            aRuleset.getSrlRulesetItems();
        // count is reused and must hold the item count for both loops below.
        count =
            ruleset_items != null ? ruleset_items.length : 0;
        for (int i = 0; i < count; ++i) {
            NdTemplateRepositorySrlRulesetItem ruleset_item =
                ruleset_items[i];
            if (ruleset_item instanceof NdTemplateRepositorySrlNamedObject
                || ruleset_item instanceof NdTemplateRepositorySrlVariable
                || ruleset_item instanceof NdTemplateRepositorySrlPattern)
            {
                evaluator.addLocalVar(ruleset_item);
            }
        }
        // Patterns were registered as locals above but are not walked here.
        for (int i = 0; i < count; ++i) {
            NdTemplateRepositorySrlRulesetItem ruleset_item =
                ruleset_items[i];
            if (ruleset_item instanceof NdTemplateRepositorySrlRule){
                evaluateRule((NdTemplateRepositorySrlRule)ruleset_item);
            }
            else if (ruleset_item instanceof NdTemplateRepositorySrlEventRule) {
                evaluateEventRule((NdTemplateRepositorySrlEventRule)ruleset_item);
            }
            else if (ruleset_item instanceof NdTemplateRepositorySrlNamedObject){
                evaluateNamedObject((NdTemplateRepositorySrlNamedObject)ruleset_item);
            }
            else if (ruleset_item instanceof NdTemplateRepositorySrlVariable){
                evaluateVariable((NdTemplateRepositorySrlVariable)ruleset_item);
            }
        }
    }

    /**
     * As with a ruleset, the body is walked with fresh locals holding only the parameters.
     */
    private void evaluateFunction(NdTemplateRepositorySrlFunctionEntity aFunction)
        throws NdTemplateRepositoryQueryException
    {
        evaluator.resetLocalVars();
        NdTemplateRepositorySrlParameter[] parameters =
            aFunction.getSrlParameters();
        int count =
            parameters != null ? parameters.length : 0;
        for (int i = 0; i < count; ++i) {
            NdTemplateRepositorySrlParameter parameter =
                parameters[i];
            evaluator.addLocalVar(parameter);
        }
        evaluator.evaluateStatements(aFunction.getBodySrlStmts());
    }

    /**
     * For a query slot whose item is a named object, variable, pattern or property, resolves the
     * item's class entity and adds a slot pairing that class with the same property, plus the
     * class entity itself, each only if not already in aElements. Other elements, and slots whose
     * class cannot be resolved, add nothing.
     */
    private void addSlotsForItem(Object aItem,
                                 Vector aElements)
        throws NdTemplateRepositoryQueryException
    {
        if (aItem instanceof NdTemplateRepositoryQuerySlot) {
            NdTemplateRepositoryQuerySlot candidate =
                (NdTemplateRepositoryQuerySlot)aItem;
            Object item =
                candidate.getItem();
            NdTemplateRepositorySrlProperty property =
                candidate.getProperty();
            if (item instanceof NdTemplateRepositorySrlNamedObject
                || item instanceof NdTemplateRepositorySrlVariable
                || item instanceof NdTemplateRepositorySrlPattern
                || item instanceof NdTemplateRepositorySrlProperty)
            {
                NdTemplateRepositorySrlClassEntity classEntity =
                    resolveClassEntity(item);
                if (classEntity != null) {
                    NdTemplateRepositoryQuerySlot slot =
                        new NdTemplateRepositoryQuerySlot(classEntity, property);
                    if (aElements.contains(slot) == false) {
                        aElements.addElement(slot);
                    }
                    if (!(classEntity instanceof NdTemplateRepositorySrlProperty)
                        && aElements.contains(classEntity) == false)
                    {
                        aElements.addElement(classEntity);
                    }
                }
            }
        }
    }

    protected void executeInternal(Object aSubject,
                                   NdTemplateRepositoryElement aContext)
        throws NdTemplateRepositoryQueryException
    {
        // The first matching type wins; a subject of none of these types walks nothing and goes
        // straight to the expansion below.
        if (aSubject instanceof NdTemplateRepositorySrlRuleEntity) {
            evaluateRule((NdTemplateRepositorySrlRuleEntity)aSubject);
        }
        else if (aSubject instanceof NdTemplateRepositorySrlRulesetEntity) {
            evaluateRuleset((NdTemplateRepositorySrlRulesetEntity)aSubject);
        }
        else if (aSubject instanceof NdTemplateRepositorySrlEventRule) {
            evaluateEventRule((NdTemplateRepositorySrlEventRule)aSubject);
        }
        else if (aSubject instanceof NdTemplateRepositorySrlFunctionEntity) {
            evaluateFunction((NdTemplateRepositorySrlFunctionEntity)aSubject);
        }
        else if (aSubject instanceof NdTemplateRepositorySrlClassEntity) {
            evaluateClassEntity((NdTemplateRepositorySrlClassEntity)aSubject);
        }
        else if (aSubject instanceof NdTemplateRepositorySrlNamedObjectEntity) {
            evaluateNamedObject((NdTemplateRepositorySrlNamedObjectEntity)aSubject);
        }
        {
            // Expansion runs after the walk, so member slots recorded by evaluateMemberProperty
            // also yield class-level entries.
            Vector elements =
                getFoundElements();
            int count =
                elements.size();
            for (int i = 0; i < count; ++i) {
                /* the vector grows inside the loop; only the elements present at the start are visited */
                Object item =
                    elements.elementAt(i);
                addSlotsForItem(item, elements);
            }
        }
    }

    /**
     * Walker that decides what to record: it keeps the owning command to set its assigning flag
     * and add found elements, while the superclass receives the command as the filter command.
     */
    static class ModifiesEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        public ModifiesEvaluator(NdTemplateRepositoryXRefModifiesQueryFilterCommand aOwner,
                                 NdAbstractTemplateRepositoryXRefQueryFilterCommand aFilterCommand)
        {
            super(aFilterCommand);
            owner =
                aOwner;
        }

        private NdTemplateRepositoryXRefModifiesQueryFilterCommand owner;

        public void evaluateIndexed(NdTemplateRepositorySrlIndexed aIndexed)
            throws NdTemplateRepositoryQueryException
        {
            // Traces the expression, then walks it as the default evaluator does.
            dbgTrace(new StringBuffer("M evaluateIndexed: ").append(aIndexed).toString());

            super.evaluateIndexed(aIndexed);
        }

        /**
         * Resolves the identifier to the object it names and records it only while assigning is
         * set; the superclass method is not called.
         */
        public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier aExpression)
            throws NdTemplateRepositoryQueryException
        {
            Object identifierObject =
                getIdentifierObject(aExpression);
            owner.addIfAssigning(identifierObject);
        }

        /**
         * Records the enclosing current it if there is one, then pushes the element for the
         * instantiated type, records it, and walks its initializer statements with it as current
         * it; every record here depends on assigning.
         */
        public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation aInstantiation)
            throws NdTemplateRepositoryQueryException
        {
            Object currentIt =
                getCurrentIt();
            if (currentIt != null) {
                owner.addIfAssigning(currentIt);
            }
            pushCurrentIt(lookupElement(aInstantiation.getSrlGenericType()));
            owner.addIfAssigning(getCurrentIt());
            evaluateStatements(aInstantiation.getInitializerSrlStmts());
            popCurrentIt();
        }

        /**
         * Only the last slot of the extracted array is recorded; an empty array records nothing.
         */
        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty aMemberProperty)
            throws NdTemplateRepositoryQueryException
        {
            NdTemplateRepositoryQuerySlot[] results =
                extractMemberProperty(aMemberProperty);
            if (results.length > 0) {
                owner.addIfAssigning(results[results.length - 1]);
            }
        }

        /**
         * Only the method's own expression is walked, with assigning left as it is.
         */
        public void evaluateMethod(NdTemplateRepositorySrlMethod aMethod)
            throws NdTemplateRepositoryQueryException
        {
            evaluateExpression(aMethod.getSrlExpr());
        }

        /**
         * Sets assigning for the assignee, so identifiers and member slots on the left are
         * recorded. The value is walked only when it is an instantiation, so reads in any other
         * value never reach the found elements.
         */
        public void evaluateAssignment(NdTemplateRepositorySrlAssignment aAssignment)
            throws NdTemplateRepositoryQueryException
        {
            owner.assigning =true;
            evaluateExpression(aAssignment.getAssigneeSrlExpr());
            {
                NdTemplateRepositorySrlExpr expr =
                    aAssignment.getSrlExpr();
                if (expr instanceof NdTemplateRepositorySrlInstantiation) {
                    // Pushing null hides the enclosing current it, so evaluateInstantiation
                    // records the instantiated type but not the object whose statements hold the
                    // assignment.
                    pushCurrentIt(null);
                    evaluateInstantiation((NdTemplateRepositorySrlInstantiation)expr);
                    popCurrentIt();
                }
            }
            owner.assigning =false;
        }

        /**
         * Like a plain assignment, but the value is never walked: an arithmetic assignment to x
         * records only x.
         */
        public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment aAssignment)
            throws NdTemplateRepositoryQueryException
        {
            owner.assigning =true;
            evaluateExpression(aAssignment.getAssigneeSrlExpr());
            owner.assigning =false;
        }

        /**
         * Records the element for the instantiated type whether or not assigning is set.
         */
        public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment aAssignment)
            throws NdTemplateRepositoryQueryException
        {
            owner.addFoundElementIf(lookupElement(aAssignment.getSrlGenericType()), true);
        }

        /**
         * The declaration becomes current it and is registered as a local before the superclass
         * walks it, with assigning true throughout, so whatever that walk records counts as
         * written. The declaration itself is recorded only when it has an initial value.
         */
        public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration aVariableDeclaration)
            throws NdTemplateRepositoryQueryException
        {
            pushCurrentIt(aVariableDeclaration);
            owner.assigning =true;
            addLocalVar(aVariableDeclaration);
            if (aVariableDeclaration.getInitialValueSrlExpr() != null) {
                owner.addIfAssigning(aVariableDeclaration);
            }
            super.evaluateVariableDeclaration(aVariableDeclaration);
            owner.assigning =false;
            popCurrentIt();
        }

        /**
         * Same order as evaluateVariableDeclaration; the local object is recorded only when it has
         * initializer statements.
         */
        public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject aLocalNamedObject)
            throws NdTemplateRepositoryQueryException
        {
            pushCurrentIt(aLocalNamedObject);
            owner.assigning =true;
            addLocalVar(aLocalNamedObject);
            if (aLocalNamedObject.getInitializerSrlStmts() != null) {
                owner.addIfAssigning(aLocalNamedObject);
            }
            super.evaluateLocalNamedObject(aLocalNamedObject);
            owner.assigning =false;
            popCurrentIt();
        }
    }
}
