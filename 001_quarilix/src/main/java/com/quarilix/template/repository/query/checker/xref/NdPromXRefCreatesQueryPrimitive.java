/*
 * Decides whether a piece of rule-language code creates an instance of the type given as the query
 * argument. executeInternal chooses a walk by target kind: rule then/else statements, function and
 * event-rule bodies, ruleset items, named objects, variables and class initializers. Each
 * statement list goes through the nested evaluator. That evaluator resolves the type named by
 * instantiation, create and new expressions and hands it to checkCrossReference. That method
 * latches the shared matched flag, which the constructor and resetCommand clear and
 * executeInternal returns.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

public class NdPromXRefCreatesQueryPrimitive extends NdPromAbstractXRefQueryPrimitive {

    /**
     * Expression walker that reports each type created by the walked code to its owner. The owner
     * is passed separately from the query primitive, though initState passes the same object for
     * both.
     */
    private static final class CreatesExpressionEvaluator extends NdPromDefaultSrlExpressionEvaluator {
        private final NdPromXRefCreatesQueryPrimitive owner;

        public CreatesExpressionEvaluator(NdPromXRefCreatesQueryPrimitive owner,
                NdRomQueryPrimitive queryPrimitive) {
            super(queryPrimitive);
            this.owner = owner;
        }

        /**
         * Reports the instantiated generic type first, then walks the initializer block so that
         * creations nested inside it are also seen. Without an initializer, only the type is
         * checked.
         */
        public void evaluateInstantiation(NdPromSrlInstantiation obj) throws NdRomQueryException {
            owner.checkCrossReference(lookupElement(obj.getSrlGenericType()));

            NdPromSrlInitializer initializer = obj.getSrlInitializer();
            if (initializer != null) {
                evaluateStatements(initializer.getSrlStatements());
            }
        }

        /**
         * Here the type is resolved from the property name instead of a generic type, and no
         * initializer is walked.
         */
        public void evaluateNew(NdPromSrlNew obj) throws NdRomQueryException {
            owner.checkCrossReference(lookupElement(obj.getPropertyName()));
        }

        /**
         * Works like evaluateInstantiation, but the assignee expression is walked last, so a
         * creation appearing there is also reported.
         */
        public void evaluateInstantiationAssignment(NdPromSrlInstantiationAssignment obj) throws NdRomQueryException {
            NdPromSrlGenericType genericType = obj.getSrlGenericType();

            owner.checkCrossReference(lookupElement(genericType));

            NdPromSrlInitializer initializer = obj.getSrlInitializer();
            if (initializer != null) {
                evaluateStatements(initializer.getSrlStatements());
            }

            evaluateExpression(obj.getAssigneeSrlExpression());
        }

        public void evaluateCreate(NdPromSrlCreate obj) throws NdRomQueryException {
            owner.checkCrossReference(lookupElement(obj.getSrlGenericType()));

            NdPromSrlInitializer initializer = obj.getSrlInitializer();
            if (initializer != null) {
                evaluateStatements(initializer.getSrlStatements());
            }
        }

        /**
         * A local named object reports no type of its own; only creations inside its initializer
         * count.
         */
        public void evaluateLocalNamedObject(NdPromSrlLocalNamedObject obj) throws NdRomQueryException {
            NdPromSrlInitializer initializer = obj.getSrlInitializer();
            if (initializer != null) {
                evaluateStatements(initializer.getSrlStatements());
            }
        }

        /**
         * Only the initial value can create anything, so a declaration without one is skipped.
         */
        public void evaluateVariableDeclaration(NdPromSrlVariableDeclaration obj) throws NdRomQueryException {
            NdPromSrlInitialValue value = obj.getSrlInitialValue();
            if (value != null) {
                evaluateExpression(value.getSrlExpression());
            }
        }
    }

    /**
     * Result of the current run. Once it is true, checkCrossReference stops comparing, so it stays
     * true until resetCommand or a new instance clears it.
     */
    private boolean matched;

    /**
     * Built once per instance with this object as owner, so every type reported during the walk is
     * compared in checkCrossReference.
     */
    private CreatesExpressionEvaluator evaluator;

    public NdPromXRefCreatesQueryPrimitive() {
        initState();
    }

    /**
     * Calls this() first so that the evaluator and flag exist before the parent is attached.
     */
    public NdPromXRefCreatesQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
        this();
        setParentQueryPrimitive(parent);
    }

    /**
     * Shared by both constructors. Every evaluate method uses the evaluator, so it must exist
     * before any walk.
     */
    private void initState() {
        evaluator = new CreatesExpressionEvaluator(this, this);
        matched = false;
    }

    /**
     * Evaluates each element in order; executeInternal passes a one-element array holding the
     * target.
     */
    private void evaluateAll(Object[] vector) throws NdRomQueryException {
        for (int i = 0; i < vector.length; i++) {
            evaluateObject(vector[i]);
        }
    }

    /**
     * Objects that are none of the three handled types are ignored and leave matched unchanged.
     */
    private void evaluateObject(Object obj) throws NdRomQueryException {
        if (obj instanceof NdPromClass)
            evaluateClass((NdPromClass)obj);
        else if (obj instanceof NdPromSrlNamedObject) {

            NdPromSrlNamedObject namedObject = (NdPromSrlNamedObject)obj;
            NdPromSrlInitializer initializer = namedObject.getSrlInitializer();
            if (initializer != null) {
                evaluator.evaluateStatements(initializer.getSrlStatements());
            }
            // After the object's own initializer, the initializers of the class the lookup
            // resolves for it in the current scope are walked too. If no class resolves, that step
            // is skipped.
            NdPromClass class_ = getLookup().getClassType(namedObject, getScope());
            if (class_ != null) {
                evaluateClass(class_);
            }
        }
        else if (obj instanceof NdPromSrlVariable) {
            NdPromSrlVariable var = (NdPromSrlVariable)obj;

            NdPromSrlInitialValue initialValue = var.getSrlInitialValue();
            if (initialValue != null) {
                evaluator.evaluateExpression(initialValue.getSrlExpression());
            }
        }
    }

    /**
     * Walks the class's own initializer, then the initializer of each class the lookup returns as
     * its parent, in that order, skipping any without one. The parent array is read without a null
     * check.
     */
    private void evaluateClass(NdPromClass class_) throws NdRomQueryException {
        NdPromSrlInitializer initializer = class_.getSrlInitializer();
        if (initializer != null) {
            evaluator.evaluateStatements(initializer.getSrlStatements());
        }
        NdPromClass[] parents = getLookup().getClassParents(class_);
        for (int i = 0; i < parents.length; i++) {
            initializer = parents[i].getSrlInitializer();
            if (initializer != null) {
                evaluator.evaluateStatements(initializer.getSrlStatements());
            }
        }
    }

    /**
     * The then-part is walked unconditionally, so the body and its then action must be present;
     * the else-part is optional.
     */
    private void evaluateRule(NdPromSrlRule rule) throws NdRomQueryException {
        NdPromSrlRuleBody body = rule.getSrlRuleBody();

        evaluator.evaluateStatements(body.getSrlRuleActionThen().getSrlStatements());

        NdPromSrlRuleActionElse else_ = body.getSrlRuleActionElse();
        if (else_ != null) {
            evaluator.evaluateStatements(else_.getSrlStatements());
        }
    }

    /**
     * Named-object items are compared to the argument as they stand instead of being walked; other
     * items go through evaluateObject.
     */
    private void evaluateRuleset(NdPromSrlRuleset ruleset) throws NdRomQueryException {
        NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();

        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof NdPromSrlNamedObject) {
                checkCrossReference(items[i]);
            }
            else {
                evaluateObject(items[i]);
            }
        }
    }

    /**
     * Walks only the body's statements; getSrlBody must not return null.
     */
    private void evaluateFunction(NdPromSrlFunction function) throws NdRomQueryException {
        evaluator.evaluateStatements(function.getSrlBody().getSrlStatements());
    }

    /**
     * Same as evaluateFunction, applied to an event rule's body.
     */
    private void evaluateEventRule(NdPromSrlEventRule eventRule) throws NdRomQueryException {
        evaluator.evaluateStatements(eventRule.getSrlBody().getSrlStatements());
    }

    /**
     * Does nothing once matched is true or when obj is null, for instance when a name did not
     * resolve. The first test is equals against the argument. If that fails, the argument is
     * turned into its query-API value and then converted, while obj only gets its query-API value.
     * The two results are compared with equals.
     */
    protected void checkCrossReference(Object obj) {

        if (!matched && obj != null) {
            matched = obj.equals(getArgument());

            if (!matched) {
                try {
                    Object value = getLookup().getQueryAPIValue(getArgument(), getScope());
                    Object objectToMatch = getLookup().getConvertedArgumentValue(value, getScope());
                    matched = getLookup().getQueryAPIValue(obj, getScope()).equals(objectToMatch);
                }
                catch (NdRomQueryException e) {
                    matched = false;
                }
            }
        }
    }

    /**
     * Clears matched after the superclass reset, so a reused instance does not carry an earlier
     * true into the next run.
     */
    protected void resetCommand(Object target, Object argument) {
        super.resetCommand(target, argument);
        matched = false;
    }

    /**
     * Picks one walk by target type, tested in this order. A target of no listed kind is not
     * walked, and matched is returned as it stands.
     */
    protected boolean executeInternal() throws NdRomQueryException {

        Object target = getTarget();
        if (target instanceof NdPromSrlRule) {
            evaluateRule((NdPromSrlRule)target);
        }
        else if (target instanceof NdPromSrlFunction) {
            evaluateFunction((NdPromSrlFunction)target);
        }
        else if (target instanceof NdPromSrlRuleset) {
            evaluateRuleset((NdPromSrlRuleset)target);
        }
        else if (target instanceof NdPromSrlEventRule) {
            evaluateEventRule((NdPromSrlEventRule)target);
        }
        else if (target instanceof NdPromSrlNamedObject
                || target instanceof NdPromSrlArray
                || target instanceof NdPromSrlAssociation
                || target instanceof NdPromSrlVariable) {
            // These kinds share evaluateObject, wrapped in a one-element array.
            evaluateAll(new Object[] {target});
        } 
        else if (target instanceof NdPromClass) {
            evaluateClass((NdPromClass)target);
        }
        
        return matched;
    }

    /**
     * Always returns false; this primitive's answer comes from executeInternal and the matched
     * flag.
     */
    public boolean checkMatch(Object obj, Object argument) throws NdRomQueryException {

        return false;
    }

    /**
     * A class qualifies only when NdPromQueryUtil reports it as a class that is not an
     * enumeration.
     */
    public boolean isApplicable(Object obj) {

        return obj instanceof NdPromSrlRule
                            || obj instanceof NdPromSrlRuleset
                            || obj instanceof NdPromSrlFunction
                            || obj instanceof NdPromSrlEventRule
                            || obj instanceof NdPromSrlVariable
                            || obj instanceof NdPromSrlNamedObject
                            || NdPromQueryUtil.instanceOfClassNotEnumeration(obj);
    }
}
