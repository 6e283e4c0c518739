/*
 * Walks the objects reachable from a query scope depth-first, using an explicit stack of (parent,
 * element) pairs. initialize marks the target visited and seeds the stack with the project's BOMs
 * plus the lookup's non-BOM entities, or, if the lookup finds none, with the scope's own children.
 * Each next call pops an item and pushes its children before returning it. Child discovery goes
 * through per-type hooks, all empty here, for subclasses to fill. Rules, rulesets, functions and
 * event rules are expanded only under deep search or when reached from the target.
 */
package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryIterator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class NdPromJavaQueryIterator implements NdRomQueryIterator {

    /**
     * Deep search is off by default, which limits how rules, rulesets, functions and event rules
     * are expanded.
     */
    public NdPromJavaQueryIterator() {
        this(false);
    }

    public NdPromJavaQueryIterator(boolean deepSearch) {
        this.deepSearch = deepSearch;
    }

    /**
     * True when deep search is on or the item is not a function, event rule, rule or ruleset. For
     * those four kinds a false result leaves the decision to the visited checks.
     */
    protected boolean doDeepSearch(Object item) {
        return deepSearch || 
            (!(item instanceof NdPromSrlFunction) && 
            !(item instanceof NdPromSrlEventRule) &&
            !(item instanceof NdPromSrlRule) &&
            !(item instanceof NdPromSrlRuleset));
    }

    protected void setDeepSearch(boolean deepSearch) {
        this.deepSearch = deepSearch;
    }

    /**
     * Null items are dropped, so the stack holds only non-null elements.
     */
    protected void updateStack(Object parent, Object item) {
        if (item!=null) 
            stack.push(new StackItem(parent, item));
    }

    /**
     * A null array pushes nothing; the last array element ends up on top and is returned first.
     */
    protected void updateStack(Object parent, Object[] items) {
        int nItems = (items!=null) ? items.length : 0;
        for (int i=0; i<nItems; i++) {
            updateStack(parent, items[i]);
        }
    }

    /**
     * Unlike the array form, this one needs a non-null vector.
     */
    protected void updateStack(Object parent, Vector v) {
        Enumeration e = v.elements();
        while (e.hasMoreElements())
            updateStack(parent, e.nextElement());
    }

    // Elements not searched deeply are only expanded when they, or their
    // parent, were already reached from the target.
    protected void updateStackWithSubElements(StackItem item) {
        // For example, with target ruleset R and deep search off, a rule pushed with parent R has
        // a visited parent, so it is marked and expanded. The same rule reached under an unvisited
        // parent is returned but not expanded, unless it was marked earlier.
        if (doDeepSearch(item.element)) {
            updateStackWithSubElements(item.element);
        }
        else if (visited.containsKey(item.element)) {
            updateStackWithSubElements(item.element);
        }
        else if (visited.containsKey(item.parent)) {
            // Marking the element lets later copies of it, reached under other parents, be
            // expanded too, and lets its own children pass the parent check.
            visited.put(item.element, item.element);
            updateStackWithSubElements(item.element);
        }
    }

    /**
     * Hook for subclasses that handle extra types; it is consulted only after no listed type
     * matched.
     */
    protected boolean isSupplementalType(Object item) {
        return false;
    }

    protected void updateStackFromSupplementalType(Object item) {
    }

    /**
     * Dispatches to the hook for the first matching type, so a type must come before any type it
     * extends to reach its own hook.
     */
    protected void updateStackWithSubElements(Object item) {
        // This ruleset test is a separate if, outside the else-if chain, so a ruleset is still
        // tested against the types that follow.
        if (item instanceof NdPromSrlRuleset)
            updateStackFromRuleset((NdPromSrlRuleset)item);
        if (item instanceof NdPromSrlRule)
            updateStackFromRule((NdPromSrlRule)item);
        else if (item instanceof NdPromEnumeration)
            updateStackFromEnumeration((NdPromEnumeration)item);
        else if (item instanceof NdPromClass)
            updateStackFromClass((NdPromClass)item);
        else if (item instanceof NdPromSrlNamedObject)
            updateStackFromNamedObject((NdPromSrlNamedObject)item);
        else if (item instanceof NdPromSrlFunction)
            updateStackFromFunction((NdPromSrlFunction)item);
        else if (item instanceof NdPromSrlEventRule)
            updateStackFromEventRule((NdPromSrlEventRule)item);
        else if (item instanceof NdPromSrlVariable)
            updateStackFromVariable((NdPromSrlVariable)item);
        else if (item instanceof NdPromSrlVariableDeclaration)
            updateStackFromVariableDeclaration((NdPromSrlVariableDeclaration)item);
        else if (item instanceof NdPromSrlLocalNamedObject)
            updateStackFromLocalNamedObject((NdPromSrlLocalNamedObject)item);
        else if (item instanceof NdPromSrlParameter)
            updateStackFromParameter((NdPromSrlParameter)item);
        else if (item instanceof NdPromSrlPattern)
            updateStackFromPattern((NdPromSrlPattern)item);
        else if (item instanceof NdPromSrlReasonCodeList)
            updateStackFromReasonCodeList((NdPromSrlReasonCodeList)item);
        else if (item instanceof NdPromBom)
            updateStackFromBom((NdPromBom)item);
        else if (item instanceof NdPromFlowRuleflow)
            updateStackFromRuleflow((NdPromFlowRuleflow)item);
        else if (item instanceof NdPromFlowVariable)
            updateStackFromRuleflowVariable((NdPromFlowVariable)item);
        else if (item instanceof NdPromFlowDecision)
            updateStackFromRuleflowDecision((NdPromFlowDecision)item);
        else if (item instanceof NdPromFlowDecision)
            updateStackFromRuleflowDecision((NdPromFlowDecision)item);
        else if (item instanceof NdPromFlowDecisionBranch)
            updateStackFromRuleflowDecisionBranch((NdPromFlowDecisionBranch)item);
        else if (item instanceof NdPromFlowLoop)
            updateStackFromRuleflowLoop((NdPromFlowLoop)item);
        else if (item instanceof NdPromFlowEventset)
            updateStackFromRuleflowEventset((NdPromFlowEventset)item);
        else if (item instanceof NdPromFlowFlow)
            updateStackFromRuleflowFlow((NdPromFlowFlow)item);
        else if (item instanceof NdPromProject) 
            updateStackFromPromProject((NdPromProject) item);
        else if (item instanceof NdPromExternalBomContent)
            updateStackFromExternalBomContent((NdPromExternalBomContent)item);
        else if (item instanceof NdPromGroup) 
            updateStackFromGroup((NdPromGroup)item);
        else if (item instanceof NdPromDirectory) 
            updateStackFromPromDirectory((NdPromDirectory)item);
        else if (isSupplementalType(item))
            updateStackFromSupplementalType(item);
    }

    /**
     * BOM objects are kept out of the entity walk because populateWithMergedBoms pushes the
     * project's BOMs separately.
     */
    protected boolean isBomEntity(Object o) {
        return o instanceof NdPromBom || 
               o instanceof NdPromBomContent ||
               NdPromQueryUtil.instanceOfClassNotEnumeration(o);
    }

    /**
     * Only a rules project supplies BOMs; any other project type, or none, pushes nothing. Each
     * BOM is pushed with the scope as its parent.
     */
    protected void populateWithMergedBoms(Object scope) {
        NdPromProject promProject = NdPromQueryUtil.getProjectFromScope(scope);
        NdPromBom[] boms = (promProject instanceof NdPromRulesProject) ? 
            ((NdPromRulesProject)promProject).getBoms() :
            new NdPromBom[0];

        for (int i=0; i<boms.length; i++) {
            updateStack(scope, boms[i]);
        }
        return;
    }

    /**
     * With a null scope nothing is pushed, and hasNext is false at once. BOMs are pushed before
     * the entities, so the entities sit above them and are returned first.
     */
    protected void populateTopLevelItems() throws NdRomQueryException {
        Object scope = getQueryContext().getScope();
        if (scope!=null) {
            Vector entities = getLookup().getEntities(getQueryContext());
            if (entities.size()>0) {
                populateWithMergedBoms(scope);
                Enumeration entityEnum = entities.elements();
                while (entityEnum.hasMoreElements()) {
                    Object element = entityEnum.nextElement();
                    if (elementIsTraversed(element) && !isBomEntity(element)) 
                        updateStack(scope, element);
                }
            }
            else {
                // When the lookup finds no entities, the scope itself is expanded through its type
                // hook rather than pushed.
                updateStackWithSubElements(scope);
            }
        }
    }

    /**
     * The query context must be an NdPromQueryContext, otherwise the cast fails.
     */
    protected NdPromQueryElementLookup getLookup() {
        return ((NdPromQueryContext)getQueryContext()).getLookup();
    }

    /**
     * Resolves a reference against the current query scope through the context's lookup.
     */
    protected Object lookupElement(NdPromSrlGenericType elementRef) 
            throws NdRomQueryException {
        return getLookup().lookupElement(elementRef, getQueryContext().getScope());
    }

    /**
     * Hook letting subclasses skip top-level entities; by default every entity is pushed.
     */
    protected boolean elementIsTraversed(Object item) {
        return true;
    }

    /**
     * One child hook per type, each empty here. An override pushes children with updateStack,
     * passing the current object as parent so the visited checks apply.
     */
    protected void updateStackFromRuleset(NdPromSrlRuleset ruleset) {}

    protected void updateStackFromClass(NdPromClass npc) {}

    protected void updateStackFromNamedObject(NdPromSrlNamedObject object) {}

    protected void updateStackFromRule(NdPromSrlRule rule) {}

    protected void updateStackFromFunction(NdPromSrlFunction function) {}

    protected void updateStackFromEventRule(NdPromSrlEventRule eventRule) {}

    protected void updateStackFromVariable(NdPromSrlVariable variable) {}

    protected void updateStackFromVariableDeclaration(NdPromSrlVariableDeclaration variableDeclaration) {}

    protected void updateStackFromLocalNamedObject(NdPromSrlLocalNamedObject object) {}

    protected void updateStackFromParameter(NdPromSrlParameter parameter) {}

    protected void updateStackFromPattern(NdPromSrlPattern pattern) {}

    protected void updateStackFromReasonCodeList(NdPromSrlReasonCodeList reasonCodeList) {}

    protected void updateStackFromBom(NdPromBom bom) {}

    protected void updateStackFromEnumeration(NdPromEnumeration npe) {}

    protected void updateStackFromRuleflow(NdPromFlowRuleflow object) {}

    protected void updateStackFromRuleflowVariable(NdPromFlowVariable object) {}

    protected void updateStackFromRuleflowDecision(NdPromFlowDecision object) {}

    protected void updateStackFromRuleflowDecisionBranch(NdPromFlowDecisionBranch object) {}

    protected void updateStackFromRuleflowLoop(NdPromFlowLoop object) {}

    protected void updateStackFromRuleflowEventset(NdPromFlowEventset object) {}

    protected void updateStackFromRuleflowFlow(NdPromFlowFlow object) {}
    
    protected void updateStackFromPromProject(NdPromProject npp) {}

    protected void updateStackFromExternalBomContent(NdPromExternalBomContent object) {}

    protected void updateStackFromGroup(NdPromGroup group) {}

    protected void updateStackFromPromDirectory(NdPromDirectory directory) {}

    /**
     * True while anything remains on the stack. Null elements are never pushed, so each remaining
     * item yields a non-null element.
     */
    public boolean hasNext() {
        return !stack.empty();
    }

    /**
     * Call only when hasNext is true; on an empty stack no item is popped. The popped item's
     * children are pushed before it is returned, and currentItem is updated so getCurrentParent
     * reports its parent.
     */
    public Object next() {
        StackItem item = null;
        while (!stack.empty() &&
            (item==null|| item.element==null)) {
            item = (StackItem)stack.pop();
            currentItem = item;
            updateStackWithSubElements(item);
        }

        return item.element;
    }

    /**
     * Null until next has been called once.
     */
    public Object getCurrentParent() {
        return (currentItem!=null) ? currentItem.parent : null;
    }

    /**
     * Resets stack and visited on each call, so the iterator can be initialized again for a new
     * query. The target is marked visited first, so it is expanded when reached, and so are
     * restricted children pushed with it as parent. A null target is not stored because Hashtable
     * rejects null keys.
     */
    public void initialize(NdRomQueryContext queryContext) 
                           throws NdRomQueryException {
        setQueryContext(queryContext);
        Object target = queryContext.getTarget();
        stack = new Stack();
        visited = new Hashtable();
        if (target!=null)
            visited.put(target, target);

        populateTopLevelItems();
    }

    /**
     * Pairs an element with the object it was reached from; the parent drives the visited checks
     * and getCurrentParent.
     */
    protected static class StackItem {
        public StackItem(Object parent, Object element) {
            this.parent = parent;
            this.element = element;
        }

        public Object parent;
        public Object element;
    }

    public NdRomQueryContext getQueryContext() { return queryContext; }
    public void setQueryContext(NdRomQueryContext queryContext) { 
        this.queryContext = queryContext; 
    }

    /**
     * Items still to be returned, with the last one pushed on top.
     */
    private Stack stack;
    private StackItem currentItem;
    /**
     * Used as a set, with each key mapping to itself. It holds the target and the restricted items
     * reached from visited parents.
     */
    private Hashtable visited;
    private boolean deepSearch;
    private NdRomQueryContext queryContext;
}
