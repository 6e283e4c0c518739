/*
 * Decides whether the argument can trigger the target. When the target is a ruleset and the
 * argument a rule, containment alone gives the answer. Otherwise, if the target is applicable and
 * the argument's kind is accepted, the argument is visited: rule conditions, event-rule property
 * slots and named-object initializers are evaluated, and every entity they reference is collected
 * into toEntities. Each collected entity is then checked through inner modifies and needs
 * primitives, and found latches at the first hit. currentContainer is saved and restored around
 * each visit, which lets needs-based checks ignore a container that is the target itself.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

import java.util.Vector;

/**
 *  <p>This query primitive determines if the target can be triggered by the argument.
 *  The entities referenced by the argument (rule conditions, event rule properties,
 *  named object initializers) are collected and checked against what the target
 *  modifies or needs.</p>
 */
public class NdPromXRefTriggersQueryPrimitive extends NdPromAbstractXRefQueryPrimitive {

    /**
     * Recreated on every executeInternal. It adds each property slot or entity that its
     * expressions reference to toEntities.
     */
    private TriggersExpressionEvaluator triggerEvaluator;
    /**
     * Inner primitive that asks whether the target modifies a collected entity. It uses its own
     * direct relationship tester.
     */
    private NdPromXRefModifiesQueryPrimitive modifiesPrimitive;
    /**
     * Inner primitive that asks whether the target, or the argument, needs a collected entity.
     * checkNeedsAndModifies rebinds its context.
     */
    private NdPromXRefNeedsQueryPrimitive needsPrimitive;
    /**
     * Once true, every later check call skips the inner primitives, so the first trigger found
     * fixes the result.
     */
    private boolean found;
    /**
     * Entities collected from the item being visited. The list is created by resetCommand, so that
     * must run before any visit. It is cleared at the start of each rule, event rule and named
     * object visit.
     */
    private Vector toEntities;
    /**
     * The rule, event rule, named object or ruleset being visited. Needs-based matches count only
     * when it is set and is not the target.
     */
    private Object currentContainer;
    
    public NdPromXRefTriggersQueryPrimitive(NdPromAbstractXRefQueryPrimitive parentPrimitive) {
        super(parentPrimitive);
        this.initPrimitives();
    }

    /**
     * Each inner primitive gets a direct tester bound to itself, so their checks do not go through
     * this primitive's tester.
     */
    private void initPrimitives() {
        this.modifiesPrimitive = new NdPromXRefModifiesQueryPrimitive();
        this.modifiesPrimitive.setRelationshipTester(
                new NdPromXRefDirectRelationshipTester(this.modifiesPrimitive));

        this.needsPrimitive = new NdPromXRefNeedsQueryPrimitive();
        this.needsPrimitive.setRelationshipTester(
                new NdPromXRefDirectRelationshipTester(this.needsPrimitive));
        this.found = false;
    }

    /**
     * Every plain rule counts, and an event rule counts unless its event type is 6. Example: event
     * type 2 gives true, type 6 gives false, and a named object or ruleset gives false.
     */
    private boolean isTriggerRule(Object rule) {
        boolean result = false;
        if (rule instanceof NdPromSrlEventRule) {
            int type = ((NdPromSrlEventRule)rule).getEventType();

            if (type != 6) {
                result = true;
            }
        } else if (rule instanceof NdPromSrlRule) {
            result = true;
        }
        return result;
    }

    /**
     *  Marks the target as triggered when it modifies the given entity
     *  and the argument is a rule or an event rule that can be triggered.
     */
    private void checkModifies(Object rule) throws NdRomQueryException {
        this.modifiesPrimitive.setQueryContext(getQueryContext());

        // A match needs both conditions: the target modifies the entity, and the argument itself
        // is a triggering rule. Because of that, a class, named object or ruleset argument can
        // never set found here.
        if ((!this.found) && (this.modifiesPrimitive.execute(getTarget(), rule))) {
            if (isTriggerRule(getArgument())) {
                this.found = true;
            }
        }
    }

    /**
     *  Applies checkModifies to each of the given entities.
     */
    private void checkModifiesAll(Vector asset) throws NdRomQueryException {
        // Every element is visited even after found becomes true; checkModifies does the skipping
        // itself.
        int size = asset.size();
        for (int i = 0; i < size; i++) {
            checkModifies(asset.elementAt(i));
        }
    }

    private void checkNeeds(Object rule) throws NdRomQueryException {
        // This primitive's own context is restored here, because checkNeedsAndModifies binds
        // needsPrimitive to a context made for the argument.
        this.needsPrimitive.setQueryContext(getQueryContext());

        // Unlike checkModifies, the argument's kind is not tested here. The match counts only when
        // a container is set and differs from the target.
        if ((!this.found) && (this.needsPrimitive.execute(getTarget(), rule))) {
            // this avoids implicit self triggering:
            if ((this.currentContainer != null) && (this.currentContainer != getTarget())) {
                this.found = true;
            }
        }
    }

    private void checkNeedsAndModifies(Object needs) throws NdRomQueryException {
        // the needs check runs in a context bound to the argument
        NdPromQueryContext context = (NdPromQueryContext)getQueryContext();
        // The needs check must run from the argument's side, so its context is created for the
        // argument and the current scope. modifiesPrimitive keeps this primitive's context.
        NdPromQueryContext bindedContext = context.createContext(context.getQueryManager(),
                                                             getArgument(), getScope());
        this.needsPrimitive.setQueryContext(bindedContext);
        this.modifiesPrimitive.setQueryContext(getQueryContext());

        // The argument must need the entity and the target must modify it. Because of the &&, the
        // modifies check is skipped whenever the needs check fails.
        if ((!this.found)
            && (this.needsPrimitive.execute(getArgument(), needs)
                && this.modifiesPrimitive.execute(getTarget(), needs))) {
            if ((this.currentContainer != null) && (this.currentContainer != getTarget())) {
                this.found = true;
            }
        }
    }

    private void checkNeedsAll(Vector asset) throws NdRomQueryException {
        int size = asset.size();
        for (int i = 0; i < size; i++) {
            checkNeeds(asset.elementAt(i));
        }
    }

    private void checkNeedsAndModifiesAll(Vector asset) throws NdRomQueryException {
        int size = asset.size();
        for (int i = 0; i < size; i++) {
            checkNeedsAndModifies(asset.elementAt(i));
        }
    }

    /**
     * Event types 5 and 6 are the only ones for which the rule's named property is turned into a
     * slot.
     */
    private boolean isPropertyEventType(int type) {
        return (type == 5
                || type == 6);
    }

    private void visitRule(NdPromSrlRule rule) throws NdRomQueryException {
        // local context stuff
        Object saveOldContainer = this.currentContainer;
        // The caller's container is saved so a nested visit, such as a rule inside visitRuleset,
        // restores it at the end.
        this.currentContainer = rule;
        this.toEntities.removeAllElements();

        // Variables of the containing ruleset are loaded into the evaluator before the condition
        // is evaluated, and resetLocalVars clears them afterwards. Only the rule condition is
        // evaluated; its body is not.
        if (rule.getContainingSrlRuleset() != null)
            this.triggerEvaluator.updateVarsForRuleset(rule.getContainingSrlRuleset());
        this.triggerEvaluator.evaluateExpression(rule.getSrlRuleBody()
                .getSrlRuleCondition().getSrlExpression());

        // Each entity from the condition is checked twice: first whether the target modifies it,
        // then whether the argument needs it and the target modifies it.
        checkModifiesAll(this.toEntities);
        checkNeedsAndModifiesAll(this.toEntities);
        this.triggerEvaluator.resetLocalVars();
        this.currentContainer = saveOldContainer;
    }

    private void visitRuleset(NdPromSrlRuleset ruleset) throws NdRomQueryException {
        NdPromSrlRulesetItem[] rulesetitems = ruleset.getSrlRulesetItems();
        int rulesetItemsLength = ((rulesetitems != null) ? rulesetitems.length : 0);
        boolean foundInSet = false;
        // Items are compared with the target by identity. A null item array counts as zero items.
        for (int i = 0; i < rulesetItemsLength; i++) {
            if (rulesetitems[i] == getTarget()) {
                foundInSet = true;
                break;
            }
        }

        // Returning here leaves found unchanged and the container untouched.
        if (!foundInSet && !(getArgument() instanceof NdPromSrlEventRule)) {
            // the target is not in this ruleset
            return;
        }

        // local context stuff
        Object saveOldContainer = this.currentContainer;
        this.currentContainer = ruleset;
        // Items of any other kind are skipped. Variables and patterns feed the evaluator, but
        // their collected entities are discarded when the next rule, event rule or named object
        // clears toEntities.
        for (int i = 0; i < rulesetItemsLength; i++) {
            NdPromSrlRulesetItem curItem = rulesetitems[i];
            if (curItem instanceof NdPromSrlRule) {
                visitRule((NdPromSrlRule)curItem);
            } else if (curItem instanceof NdPromSrlEventRule) {
                visitEventRule((NdPromSrlEventRule)curItem);
            } else if (curItem instanceof NdPromSrlNamedObject) {
                visitNamedObject((NdPromSrlNamedObject)curItem);
            } else if (curItem instanceof NdPromSrlVariable) {
                visitVariable((NdPromSrlVariable)curItem);
            } else if (curItem instanceof NdPromSrlPattern) {
                visitPattern((NdPromSrlPattern)curItem);
            }
        }

        this.currentContainer = saveOldContainer;
    }

    private void visitEventRule(NdPromSrlEventRule eventRule) throws NdRomQueryException {

        // local context stuff
        Object saveOldContainer = this.currentContainer;
        this.currentContainer = eventRule;
        this.toEntities.removeAllElements();

        if (eventRule.getContainingSrlRuleset() != null)
            this.triggerEvaluator.updateVarsForRuleset(eventRule.getContainingSrlRuleset());

        // A slot is added only when the class name resolves to a class and the event type is 5 or
        // 6. Otherwise toEntities stays empty and the checks below do nothing.
        Object looked = lookupElement(eventRule.getClassName());
        NdPromClass llClass = (looked instanceof NdPromClass) ? (NdPromClass)looked : null;
        if ((llClass != null) && isPropertyEventType(eventRule.getEventType())) {

            NdPromGenericProperty gprop = getLookup()
                    .lookupProperty(llClass, eventRule.getPropertyName());

            NdPromQuerySlot slot = new NdPromQuerySlot(llClass, gprop);
            this.toEntities.addElement(slot);
        }

        // Types 1, 2, 3 and 5 check whether the target modifies the slot, type 6 checks whether
        // the target needs it, and any other type checks nothing. Example: type 5 with class C and
        // property p adds slot C.p and runs checkModifies. Type 1 adds no slot, so nothing is
        // checked.
        switch (eventRule.getEventType()) {
        case 1 :
        case 2 :
        case 3 :
        case 5 :
            checkModifiesAll(this.toEntities);
            break;
        case 6 :
            checkNeedsAll(this.toEntities);
            break;
        default :
            break;
        }

        this.triggerEvaluator.resetLocalVars();
        this.currentContainer = saveOldContainer;
    }

    private void visitClass(NdPromClass llClass) throws NdRomQueryException {
        // The class is pushed as the evaluator's current object while its initializer runs, then
        // popped. This method checks none of the entities collected here.
        this.triggerEvaluator.pushCurrentIt(llClass);
        NdPromSrlInitializer init = llClass.getSrlInitializer();
        if (init != null) {
            this.triggerEvaluator.evaluateStatements(init.getSrlStatements());
        }
        this.triggerEvaluator.popCurrentIt();
    }

    private void visitVariable(NdPromSrlVariable variable) throws NdRomQueryException {
        NdPromSrlInitialValue init = variable.getSrlInitialValue();
        if (init != null) {
            this.triggerEvaluator.evaluateExpression(init.getSrlExpression());
        }
    }

    /**
     * Only the modifies check runs for a named object; needs is never consulted. checkModifies
     * also requires a rule argument, which a named-object argument is not.
     */
    private void visitNamedObject(NdPromSrlNamedObject namedObject) throws NdRomQueryException {
        // local context stuff
        Object saveOldContainer = this.currentContainer;
        this.currentContainer = namedObject;
        this.toEntities.removeAllElements();

        // The push before the initializer and the pop after it keep the evaluator's current-object
        // stack balanced for the caller.
        this.triggerEvaluator.pushCurrentIt(namedObject);

        NdPromSrlInitializer init = namedObject.getSrlInitializer();
        if (init != null) {
            this.triggerEvaluator.evaluateStatements(init.getSrlStatements());
        }
        this.triggerEvaluator.popCurrentIt();
        checkModifiesAll(this.toEntities);
        this.currentContainer = saveOldContainer;
    }

    private void visitPattern(NdPromSrlPattern pattern) throws NdRomQueryException {
        // Only the pattern's constraint expression is evaluated, and only when it is present.
        NdPromSrlConstraint cons = pattern.getSrlConstraint();
        if (cons != null) {
            this.triggerEvaluator.evaluateExpression(cons.getSrlExpression());
        }
    }

    private void visitObject(Object target) throws NdRomQueryException {
        // Arguments of any other kind are ignored, which leaves found false.
        if (target instanceof NdPromClass) {
            visitClass((NdPromClass)target);
        } else if (target instanceof NdPromSrlNamedObject) {
            visitNamedObject((NdPromSrlNamedObject)target);
        } else if (target instanceof NdPromSrlRuleset) {
            visitRuleset((NdPromSrlRuleset)target);
        } else if (target instanceof NdPromSrlRule) {
            visitRule((NdPromSrlRule)target);
        } else if (target instanceof NdPromSrlEventRule) {
            visitEventRule((NdPromSrlEventRule)target);
        }
    }

    private boolean shouldVisit(Object target, Object arg) {
        // A ruleset argument is visited only when the target is not a rule. Each other accepted
        // kind is visited whatever the target is.
        return (NdPromQueryUtil.instanceOfClassNotEnumeration(arg))
                || (arg instanceof NdPromSrlNamedObject)
                || (arg instanceof NdPromSrlRuleset && !(target instanceof NdPromSrlRule))
                || (arg instanceof NdPromSrlRule) || (arg instanceof NdPromSrlEventRule);
    }

    protected Vector getToEntities() {
        return this.toEntities;
    }

    protected void addToTriggereableList(Vector v, Object entity) {
        // Null entities are dropped, and an entity already present by equals is not added again,
        // so each one is checked once per visit.
        if (entity != null) {
            if (!v.contains(entity)) {
                v.addElement(entity);
            }
        }
    }

    protected void resetCommand(Object target, Object arg) {
        // toEntities and found are renewed here. The inner primitives are reset with the same
        // target and argument, so nothing carries over from an earlier query.
        super.resetCommand(target, arg);
        this.toEntities = new Vector();
        this.found = false;
        this.modifiesPrimitive.resetCommand(target, arg);
        this.needsPrimitive.resetCommand(target, arg);
    }

    public void replaceRelationshipTester(NdPromXRefRelationshipTester rIt) {
        // The modifies and needs checks run through the inner primitives, so the new tester is
        // installed on each of them, bound to that primitive.
        this.modifiesPrimitive.replaceRelationshipTester(rIt, this.modifiesPrimitive);
        this.needsPrimitive.replaceRelationshipTester(rIt, this.needsPrimitive);
    }

    public boolean executeInternal() throws NdRomQueryException {
        Object target = getTarget();
        Object arg = getArgument();

        // A new evaluator is created on each execution instead of reusing the one from an earlier
        // query.
        this.triggerEvaluator = new TriggersExpressionEvaluator(this, this);

        // A ruleset target with a rule argument is triggered exactly when it contains the rule. A
        // rule without a containing ruleset does not trigger it.
        if ((target instanceof NdPromSrlRuleset) && (arg instanceof NdPromSrlRule)) {
            // The null test comes first, so equals is only called on a ruleset that exists.
            this.found = (((NdPromSrlRule)arg).getContainingSrlRuleset() != null)
                    && (((NdPromSrlRule)arg).getContainingSrlRuleset()).equals(target);

        } else if (isApplicable(target)) {
            if (shouldVisit(target, arg)) {
                visitObject(arg);
            }
        }
        // found stays false when the target is not applicable, when the argument kind is not
        // visited, or when no check matched.
        return this.found;
    }

    /**
     *  Only rules, rulesets, functions, event rules and flow events
     *  can be the target of this primitive.
     */
    public boolean isApplicable(Object target) {
        return target instanceof NdPromSrlRule
                || (target instanceof NdPromSrlRuleset)
                || target instanceof NdPromSrlFunction
                || target instanceof NdPromSrlEventRule || target instanceof NdPromFlowEvent;
    }

    /**
     * Returns false for every pair. The trigger decision is made only in executeInternal.
     */
    public boolean checkMatch(Object arg1, Object arg2) throws NdRomQueryException {
        return false;
    }

    /**
     *  This SrlExpressionEvaluator subclass collects the properties and entities
     *  referenced by the evaluated expressions into the owner's entity list.
     */
    static class TriggersExpressionEvaluator extends NdPromDefaultSrlExpressionEvaluator {
        /**
         * The primitive whose toEntities list receives every entity this evaluator resolves.
         */
        private final NdPromXRefTriggersQueryPrimitive owner;

        /**
         *  Creates a TriggersExpressionEvaluator instance.
         *
         */
        public TriggersExpressionEvaluator(final NdPromXRefTriggersQueryPrimitive owner,
                                   final NdRomQueryPrimitive parent) {
            super(parent);

            this.owner = owner;
        }

        /**
         * {@inheritDoc}
         */
        public void evaluateIdentifier(final NdPromSrlIdentifier srlIdentifier)
                throws NdRomQueryException {

            // The identifier is resolved from its string form. A property slot is preferred over a
            // named entity.
            String name = srlIdentifier.toString();

            // prefer the property slot, fall back to the named entity
            Object obj = this.createSlotIfIsProperty(name);
            if (obj == null) {
                obj = this.getEntityFromName(name);
            }

            // An unresolved name gives null, which addToTriggereableList drops.
            this.owner.addToTriggereableList(this.owner.getToEntities(), obj);

        }

        /**
         * {@inheritDoc}
         */
        public void evaluateMemberProperty(final NdPromSrlMemberProperty srlMemberProperty)
                throws NdRomQueryException {
            // only the last slot of the member chain is kept
            NdPromQuerySlot[] slots = this.convertParametersToClass(extractMemberProperty(srlMemberProperty));
            // Parameter slots are converted to their class before the last array element is taken.
            // An empty chain adds nothing.
            if (slots.length > 0)
                this.owner.addToTriggereableList(this.owner.getToEntities(),
                        slots[slots.length - 1]);

        }
    }
}
