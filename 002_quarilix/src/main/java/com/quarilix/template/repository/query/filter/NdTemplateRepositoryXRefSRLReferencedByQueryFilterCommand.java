/*
 * Finds the repository entities whose rule language content refers to a given subject entity, and
 * adds each referring scope once to the inherited found-elements list. executeInternal stores the
 * subject and scope, then visitElement walks a region, a directory or a single entity. Each visit
 * method sets the shared currentScope field to the element being scanned and restores it
 * afterwards, so any reference is charged to the innermost enclosing scope. Type names and
 * identifiers inside expressions and statements are resolved by the nested evaluator, which
 * reports each resolved object back through recordReference.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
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

/**
 * Query filter command whose result is the set of scopes (entities, rules, property slots and
 * similar) that reference the subject; the work depends on the subject and scope set in
 * executeInternal before any visit starts.
 */
public class NdTemplateRepositoryXRefSRLReferencedByQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
    /* The element being scanned; it is recorded when it references the subject */
    private Object currentScope;
    
    /**
     * Expression walker that reports every type, property or function name it resolves to its
     * owning command; the evaluateX overrides replace the default walk for their node kinds and
     * descend into the child expressions and statements themselves.
     */
    static class ExpressionReferenceEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        /**
         * Receives each resolved object through recordReference, which checks it against the
         * owner's subject and currentScope.
         */
        private NdTemplateRepositoryXRefSRLReferencedByQueryFilterCommand owner;

        /**
         * The owner and the parent command may be the same object, as with the evaluator field of
         * the outer class, which passes itself for both.
         */
        public ExpressionReferenceEvaluator(NdTemplateRepositoryXRefSRLReferencedByQueryFilterCommand owner, NdAbstractTemplateRepositoryXRefQueryFilterCommand parentCommand) {
            super(parentCommand);
            this.owner = owner;
            this.owner = owner;
        }

        /**
         * Records the called function's resolved element, then hands off to the default
         * evaluation, which walks the rest of the call.
         */
        public void evaluateCall(NdTemplateRepositorySrlCall call) throws NdTemplateRepositoryQueryException {
            String functionalItemName = call.getFunctionalItemName();
            owner.recordReference(lookupElement(functionalItemName));
            super.evaluateCall(call);
        }

        /**
         * Records the target type of the cast, then walks the cast expression so that names used
         * inside it are found too.
         */
        public void evaluateCast(NdTemplateRepositorySrlCast cast) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(cast.getSrlGenericType()));
            evaluateExpression(cast.getSrlExpr());
        }

        public void evaluateClassTest(NdTemplateRepositorySrlClassTest test) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(test.getSrlGenericType()));
            evaluateExpression(test.getSrlExpr());
        }

        /**
         * Identifiers have no child expressions, so resolving and recording the name is the whole
         * evaluation.
         */
        public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier identifier) throws NdTemplateRepositoryQueryException {
            Object o = lookupElement(identifier.getIdentifier());
            owner.recordReference(o);
        }

        /**
         * Records the instantiated type and then walks the initializer statements, where further
         * references may appear.
         */
        public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation instantiation) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(instantiation.getSrlGenericType()));
            evaluateStatements(instantiation.getInitializerSrlStmts());
        }

        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty property) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(property.getPropName()));
            evaluateExpression(property.getSrlExpr());
        }

        /**
         * Only the property name is looked up here; no child expression is walked.
         */
        public void evaluateNew(NdTemplateRepositorySrlNew ntrsn) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(ntrsn.getPropName()));
        }

        public void evaluateOld(NdTemplateRepositorySrlOld old) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(old.getPropName()));
        }

        /**
         * Records the quantified type, then walks the collection, constraint and test expressions
         * in that order.
         */
        public void evaluateQuantifiedTest(NdTemplateRepositorySrlQuantifiedTest test) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(test.getSrlGenericType()));
            evaluateExpression(test.getCollectionSrlExpr());
            evaluateExpression(test.getConstraintSrlExpr());
            evaluateExpression(test.getTestSrlExpr());
        }

        /**
         * The generic type is recorded before the initializer statements and the assignee
         * expression are walked.
         */
        public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment assignment) throws NdTemplateRepositoryQueryException {
            NdTemplateRepositorySrlGenericType srlGenericType = assignment.getSrlGenericType();
            owner.recordReference(lookupElement(srlGenericType));
            evaluateStatements(assignment.getInitializerSrlStmts());
            evaluateExpression(assignment.getAssigneeSrlExpr());
        }

        public void evaluateCreate(NdTemplateRepositorySrlCreate create) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(create.getSrlGenericType()));
            evaluateStatements(create.getInitializerSrlStmts());
        }
        
        /**
         * Records the loop element type, then walks the collection and constraint expressions and
         * finally the loop body statements.
         */
        public void evaluateForEach(NdTemplateRepositorySrlForEach each) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(each.getSrlGenericType()));
            evaluateExpression(each.getCollectionSrlExpr());
            evaluateExpression(each.getConstraintSrlExpr());
            evaluateStatements(each.getSrlStmts());
        }
        
        public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject object) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(object.getSrlGenericType()));
            evaluateStatements(object.getInitializerSrlStmts());
        }
        
        public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration declaration) throws NdTemplateRepositoryQueryException {
            owner.recordReference(lookupElement(declaration.getSrlGenericType()));
            evaluateExpression(declaration.getInitialValueSrlExpr());
        }
    }
    /**
     * parentCommand may be null, as the no-argument constructor shows; it is passed unchanged to
     * the superclass.
     */
    public NdTemplateRepositoryXRefSRLReferencedByQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand parentCommand) {
        super(parentCommand);
    }
    /**
     * Java runs this field initializer after the superclass constructor returns and before the
     * constructor body, so the evaluator exists before any visit, whichever constructor is used;
     * this object is both its owner and its parent command.
     */
    private ExpressionReferenceEvaluator evaluator = new ExpressionReferenceEvaluator(this, this);
    /**
     * Creates a command with no parent command.
     */
    public NdTemplateRepositoryXRefSRLReferencedByQueryFilterCommand() {
        this(null);
    }
    
    /**
     * Central reference check, called by the visit methods and the evaluator for each resolved
     * object. It adds the current scope to the found elements only when the object is
     * referenceable and is the subject itself (an identity comparison, not equals). Example: with
     * subject class C and currentScope rule R, a resolved C adds R once, and a second C inside R
     * adds nothing more.
     */
    void recordReference(Object o) {
        if(!isReferenceable(o)) {
            return;
        }
        // Skips the case with no enclosing scope, and skips a scope that is the subject itself, so
        // an entity is never listed as referring to itself.
        if(o == getSubject() 
           && currentScope != null
           && currentScope != o) {
            /* Record each referencing scope only once */
            if(!getFoundElements().contains(currentScope)) {
                getFoundElements().addElement(currentScope);
            }
        }
    }
    /**
     * Records the generic types of the named objects, patterns and variables directly held by a
     * rule set, while currentScope is still the rule set, so the rule set itself is listed when
     * one of those types is the subject; a null array is treated as empty.
     */
    private void referenceRulesetItems(NdTemplateRepositorySrlRulesetItem[] items) throws NdTemplateRepositoryQueryException {
        if(items == null) {
            return;
        }
        // Items of other kinds, such as rules and event rules, are skipped here and are handled
        // only by visitRulesetItem.
        for(NdTemplateRepositorySrlRulesetItem item : items) {
            if(!(item instanceof NdTemplateRepositorySrlNamedObject) &&
               !(item instanceof NdTemplateRepositorySrlPattern) &&
               !(item instanceof NdTemplateRepositorySrlVariable)) {
                continue;
            }
            recordReference(items);
            /* The generic type of a named object, pattern or variable is a reference */
            if(item instanceof NdTemplateRepositorySrlNamedObject) {
                recordReference(lookupElement(((NdTemplateRepositorySrlNamedObject)item).getSrlGenericType()));
            } else if(item instanceof NdTemplateRepositorySrlPattern) {
                recordReference(lookupElement(((NdTemplateRepositorySrlPattern)item).getSrlGenericType()));
            } else if(item instanceof NdTemplateRepositorySrlVariable) {
                recordReference(lookupElement(((NdTemplateRepositorySrlVariable)item).getSrlGenericType()));
            }
        }
    }
    
    /**
     * Scans a rule under its own scope: the condition expression first, then the then-statements,
     * then the else-statements.
     */
    private void visitRule(NdTemplateRepositorySrlRule rule) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = rule;
        evaluator.evaluateExpression(rule.getSrlRuleBody().getConditionSrlExpr());
        evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
        evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
        // Restoring the saved scope returns attribution to the enclosing rule set or entity for
        // the references that follow.
        currentScope = saveScope;
    }

    /**
     * The event rule's class name is itself a reference, checked before the body statements are
     * walked with the event rule as scope.
     */
    private void visitEventRule(NdTemplateRepositorySrlEventRule rule) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = rule;
        recordReference(lookupElement(rule.getClassName()));
        evaluator.evaluateStatements(rule.getBodySrlStmts());
        currentScope = saveScope;
    }
    
    /**
     * Records each parameter's type against the scope already set by the caller (a rule set or
     * function entity); a null array means no parameters.
     */
    private void visitParameters(NdTemplateRepositorySrlParameter[] parameters) throws NdTemplateRepositoryQueryException {
        int count = (parameters != null) ? parameters.length : 0;
        for(int i = 0; i < count; i++) {
            recordReference(lookupElement(parameters[i].getSrlGenericType()));
        }
    }

    /**
     * Scans a variable under its own scope: its declared type and then its initial value
     * expression.
     */
    private void visitVariable(NdTemplateRepositorySrlVariable variable) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = variable;
        recordReference(variable);
        recordReference(lookupElement(variable.getSrlGenericType()));
        evaluator.evaluateExpression(variable.getInitialValueSrlExpr());
        currentScope = saveScope;
    }

    
    /**
     * Scans a named object under its own scope: its class type, then each declared property, then
     * its initializer statements.
     */
    private void visitNamedObject(NdTemplateRepositorySrlNamedObject object) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = object;
        // The class type comes from the utility method rather than a generic type lookup, so it is
        // recorded without going through lookupElement.
        recordReference(NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(object));
        // No current object is pushed here, so each property slot is built with whatever object
        // the evaluator currently holds.
        NdTemplateRepositorySrlProperty[] srlProperties = object.getSrlProperties();
        int count = (srlProperties == null) ? 0 : srlProperties.length;
        for(int i = 0; i < count; i++) {
            visitProperty(srlProperties[i]);
        }
        evaluator.evaluateStatements(object.getInitializerSrlStmts());
        currentScope = saveScope;
    }


    
    /**
     * Records the pattern's type, then walks its constraint expression under the pattern's scope.
     */
    private void visitPattern(NdTemplateRepositorySrlPattern pattern) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = pattern;
        recordReference(lookupElement(pattern.getSrlGenericType()));
        evaluator.evaluateExpression(pattern.getConstraintSrlExpr());
        currentScope = saveScope;
    }
    
    /**
     * Dispatches one rule set item to its visitor by runtime type; items of any other kind are
     * ignored.
     */
    private void visitRulesetItem(NdTemplateRepositorySrlRulesetItem item) throws NdTemplateRepositoryQueryException {
        if(item instanceof NdTemplateRepositorySrlNamedObject) {
            visitNamedObject((NdTemplateRepositorySrlNamedObject)item);
        } else if(item instanceof NdTemplateRepositorySrlPattern) {
            visitPattern((NdTemplateRepositorySrlPattern)item);
        } else if(item instanceof NdTemplateRepositorySrlVariable) {
            visitVariable((NdTemplateRepositorySrlVariable)item);
        } else if(item instanceof NdTemplateRepositorySrlRule) {
            visitRule((NdTemplateRepositorySrlRule)item);
        } else if(item instanceof NdTemplateRepositorySrlEventRule) {
            visitEventRule((NdTemplateRepositorySrlEventRule)item);
        }
    }
    
    /**
     * Parameters and directly held item types are charged to the rule set itself; each item is
     * then visited under its own scope. Example: a named object N in rule set S whose type is the
     * subject causes both S and N to be added.
     */
    private void visitRulesetEntity(NdTemplateRepositorySrlRulesetEntity entity) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = entity;
        visitParameters(entity.getSrlParameters());
        NdTemplateRepositorySrlRulesetItem[] srlRulesetItems = entity.getSrlRulesetItems();
        referenceRulesetItems(srlRulesetItems);
        if(srlRulesetItems != null) {
            for(NdTemplateRepositorySrlRulesetItem item : srlRulesetItems) {
                visitRulesetItem(item);
            }
        }
        currentScope = saveScope;
    }

    /**
     * Parameter types and body statements are both charged to the function entity.
     */
    private void visitFunctionEntity(NdTemplateRepositorySrlFunctionEntity entity) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = entity;
        visitParameters(entity.getSrlParameters());
        evaluator.evaluateStatements(entity.getBodySrlStmts());
        currentScope = saveScope;
    }

    /**
     * Scans a class entity under its own scope: its parent classes, then its properties, then its
     * initializer statements.
     */
    private void visitClassEntity(NdTemplateRepositorySrlClassEntity entity) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        currentScope = entity;
        
        // Each parent returned by the utility is recorded directly, so a subject that is a parent
        // class lists this class; the loop expects a non-null array.
        NdTemplateRepositorySrlClassEntity[] classParents = NdTemplateRepositoryQueryFilterCommandUtilities.getClassParents(entity);
        for(int i = 0; i < classParents.length; i++) {
            recordReference(classParents[i]);
        }

        // Makes the class the evaluator's current object so that visitProperty can pair each
        // property with this class when it builds its slot scope.
        evaluator.pushCurrentIt(entity);
        NdTemplateRepositorySrlProperty[] srlProperties = entity.getSrlProperties();
        int count = (srlProperties == null) ? 0 : srlProperties.length;
        for(int i = 0; i < count; i++) {
            visitProperty(srlProperties[i]);
        }
        // The pop matches the push above and runs before the initializer statements, so those
        // statements are walked with the previous current object.
        evaluator.popCurrentIt();
        evaluator.evaluateStatements(entity.getInitializerSrlStmts());
        currentScope = saveScope;
    }

    /**
     * Charges a property's declared type to a slot that pairs the evaluator's current object with
     * the property, not to the owning entity.
     */
    private void visitProperty(NdTemplateRepositorySrlProperty property) throws NdTemplateRepositoryQueryException {
        Object saveScope = currentScope;
        // A new slot object is created on each call, so the found-elements check for duplicates
        // depends on how the slot compares with earlier entries.
        currentScope = new NdTemplateRepositoryQuerySlot(evaluator.getCurrentIt(), property);
        recordReference(lookupElement(property.getSrlGenericType()));
        currentScope = saveScope;
    }

    /**
     * Only these entity kinds can be a subject or a recorded target; anything else, including
     * null, yields false.
     */
    private boolean isReferenceable(Object object) {
        boolean result = false;
        if(object instanceof NdTemplateRepositorySrlVariableEntity ||
           object instanceof NdTemplateRepositorySrlNamedObjectEntity ||
           object instanceof NdTemplateRepositorySrlClassEntity ||
           object instanceof NdTemplateRepositorySrlPatternEntity ||
           object instanceof NdTemplateRepositorySrlRuleEntity ||
           object instanceof NdTemplateRepositorySrlFunctionEntity ||
           object instanceof NdTemplateRepositorySrlRulesetEntity ||
           object instanceof NdTemplateRepositorySrlEventRule ||
           object instanceof NdTemplateRepositorySrlEnumerationEntity) {

            result = true;
        }
        return result;
    }
    /**
     * Dispatches by runtime type and the first matching branch wins; the listed kinds match those
     * accepted by isReferenceable.
     */
    private void visitEntity(Object object) throws NdTemplateRepositoryQueryException {
        if(object instanceof NdTemplateRepositorySrlVariableEntity) {
            visitVariable((NdTemplateRepositorySrlVariableEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlNamedObjectEntity) {
            visitNamedObject((NdTemplateRepositorySrlNamedObjectEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlClassEntity) {
            visitClassEntity((NdTemplateRepositorySrlClassEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlPatternEntity) {
            visitPattern((NdTemplateRepositorySrlPatternEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlRuleEntity) {
            visitRule((NdTemplateRepositorySrlRuleEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlFunctionEntity) {
            visitFunctionEntity((NdTemplateRepositorySrlFunctionEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlRulesetEntity) {
            visitRulesetEntity((NdTemplateRepositorySrlRulesetEntity)object);
        } else if(object instanceof NdTemplateRepositorySrlEventRule) {
            visitEventRule((NdTemplateRepositorySrlEventRule)object);
        }
    }
    
    /**
     * Visits the referenceable entities held directly by a directory; a repository error while
     * listing them is rethrown as a query exception with the directory's name in the message.
     */
    private void visitDirectory(NdTemplateRepositoryDirectory directory) throws NdTemplateRepositoryQueryException {
        // The empty default keeps the array defined on every path; the catch always rethrows, so
        // it is not used after a failure.
        NdTemplateRepositoryElement[] elements = new NdTemplateRepositoryElement[0];
        try {
            elements = directory.getElements();
        } catch(NdTemplateRepositoryException nde) {
            throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingElementsFromDirectory", directory.getElementName()), nde);
        }
        int count = (elements != null) ? elements.length : 0;
        for(int i = 0; i < count; i++) {
            NdTemplateRepositoryElement element = elements[i];
            // Nested directories are skipped, so only one level of a directory is scanned.
            if(element instanceof NdTemplateRepositoryDirectory) {
                continue;
            }
            if(isReferenceable(element)) {
                visitEntity(element);
            }
        }
    }
    /**
     * Entry point for a scope element: a directory is scanned directly, a region has each of its
     * directories scanned, and anything else is scanned only if it is referenceable.
     */
    private void visitElement(NdTemplateRepositoryElement element) throws NdTemplateRepositoryQueryException {
        if(element instanceof NdTemplateRepositoryDirectory) {
            visitDirectory((NdTemplateRepositoryDirectory)element);
            return;
        }
        if(element instanceof NdTemplateRepositoryRegion) {
            NdTemplateRepositoryDirectory[] directories = new NdTemplateRepositoryDirectory[0];
            try {
                directories = ((NdTemplateRepositoryRegion)element).getDirectories();
            } catch(NdTemplateRepositoryException nde) {
                throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingDirectoryFromRegion", element.getElementName()), nde);
            }
            int count = (directories != null) ? directories.length : 0;
            for(int i = 0; i < count; i++) {
                // Null entries in the region's directory list are skipped instead of visited.
                if(directories[i] != null)
                    visitDirectory(directories[i]);
            }
            return;
        }
        if(isReferenceable(element)) {
            visitEntity(element);
        }
    }
    
    /**
     * Accepts an object as a query subject only when isReferenceable is true for it; the element
     * argument does not affect the result.
     */
    protected boolean isValid(Object object, NdTemplateRepositoryElement element) throws NdTemplateRepositoryQueryException {
        boolean result = false;
        if(isReferenceable(object)) {
            result = true;
        }
        return result;
    }

    /**
     * The subject must be set before the walk, because recordReference compares every resolved
     * object against it; the scope element is stored and then walked.
     */
    protected void executeInternal(Object object, NdTemplateRepositoryElement element) throws NdTemplateRepositoryQueryException {

        setSubject(object);
        setScope(element);
        visitElement(element);
    }
}
