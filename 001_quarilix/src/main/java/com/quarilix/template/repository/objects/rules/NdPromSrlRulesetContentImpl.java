/*
 * Holds a ruleset's content and reaches its items through a RulesetItemsContainer built lazily
 * from the "ruleset-body" child node. Inserts and removals go to that container first, then adopt
 * or release the item as a child of this ruleset. The sub-type given at construction is stored and
 * returned by getSubType. getChildren merges the inherited children with the items, and clone
 * clears the cached body on the copy before a CloneVisitor refills it.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;

/**
 * Implementation of the NdPromSrlRulesetContent, one of the SRL types, the owner of the Content.
 */
public class NdPromSrlRulesetContentImpl extends SrlFunctionalContentBase implements NdPromSrlRulesetContent,
        NdPromSrlRuleset {

    /**
     * Slot 5 is the ruleset body; its index is the position passed to updateNamedContent.
     */
    private static final String[][] rulesetAliases = { { "comment" }, // 0
            { "name" }, // 1
            { "type", "array", "association" }, // 2
            { "parameters" }, // 3
            { "functional-execution-mode" }, // 4
            { "ruleset-body" }, }; // 5

    /**
     * Null until the first getRulesetBodyContent call; the constructor and clone reset it to null.
     */
    private RulesetItemsContainer rulesetBodyContent;
    private int subType;

    public NdPromSrlRulesetContentImpl(NdNamedContent content_, NdPromEntityNode parent, int rulesetNodeType) {
        super(content_, parent);
        this.subType = rulesetNodeType;
        resetRulesetBodyContent();
    }

    public NdPromSrlRulesetContentImpl(NdPromProject manager, int rulesetNodeType) {
        // The default node holds an empty "name" and an empty "ruleset-body" child, with a null
        // parent.
        this(createDefaultContent(), null, rulesetNodeType);
        PromContentUtils.applyManagementProperties(this, manager);
    }

    private static NdNamedContent createDefaultContent() {
        NdNamedContent retVal = new NdNamedContent("ruleset");
        retVal.addElement(new NdNamedContent("name"));
        retVal.addElement(new NdNamedContent("ruleset-body"));
        return retVal;
    }

    private void resetRulesetBodyContent() {
        rulesetBodyContent = null;
    }

    @Override
    public NdPromSrlRulesetItemContent[] getSrlRulesetItemContents() {
        return getRulesetBodyContent().getSrlRulesetItemContents();
    }

    // created lazily from the "ruleset-body" child node
    private RulesetItemsContainer getRulesetBodyContent() {
        if (rulesetBodyContent == null) {
            // Built from the current node's "ruleset-body" child and cached for later calls.
            rulesetBodyContent = new RulesetItemsRule(node().getChildByName("ruleset-body"), this);
        }
        return rulesetBodyContent;
    }

    @Override
    public void insertSrlRulesetItemContentAt(NdPromSrlRulesetItemContent srlRulesetItemContent, int position) {
        // The item is placed in the container before this ruleset adopts it.
        getRulesetBodyContent().insertSrlRulesetItemContentAt(srlRulesetItemContent, position);
        adoptChild(srlRulesetItemContent);
    }

    @Override
    public int removeSrlRulesetItemContent(NdPromSrlRulesetItemContent srlRulesetItemContent) {
        // The position reported by the container is returned unchanged after the item is released.
        int position = getRulesetBodyContent().removeSrlRulesetItemContent(srlRulesetItemContent);
        releaseChild(srlRulesetItemContent);
        return position;
    }

    private void setRulesetBodyContent(RulesetItemsContainer rulesetBodyContent_) {
        SrlNodeFactory.updateNamedContent(node(), rulesetBodyContent_, rulesetAliases, 5);
        rulesetBodyContent = rulesetBodyContent_;
    }

    @Override
    public NdPromSrlRulesetItem[] getSrlRulesetItems() {
        // Converts the item contents to item objects through SrlNodeFactory.
        return SrlNodeFactory.toRulesetItems(getSrlRulesetItemContents());
    }

    @Override
    public NdPromGroupContent getContainingGroupContent() {
        NdPromEntityNode parent = getParent();
        return parent instanceof NdPromGroupContent ? (NdPromGroupContent) parent : null;
    }

    @Override
    public NdPromGroup getContainingGroup() {
        return (NdPromGroup) getContainingGroupContent();
    }

    @Override
    public NdPromSrlProjectItems getContainingSrlProjectItems() {
        return (NdPromSrlProjectItems) getContainingGroup();
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        // Inherited children come first, followed by the ruleset items.
        return SrlNodeFactory.collectEntityNodes(new Object[] { super.getChildren(),
                getSrlRulesetItems() });
    }

    // GENERAL
    @Override
    protected String[][] allNames() {
        return rulesetAliases;
    }

    @Override
    public int getType() {
        // Fixed type code for rulesets; getSubType gives the finer kind.
        return 16;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public Object clone() {
        NdPromSrlRulesetContentImpl dup = (NdPromSrlRulesetContentImpl) super.clone();
        // Clearing the copy's cache makes its first access build a new container from the copy's
        // own node.
        dup.resetRulesetBodyContent();
        try {
            dup.accept(new CloneVisitor(this));
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
        return dup;
    }

    @Override
    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
