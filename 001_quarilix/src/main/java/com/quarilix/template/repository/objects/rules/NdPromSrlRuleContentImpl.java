/*
 * Keeps a rule's syntax node and exposes its priority, execution mode, temporal constraints and
 * body as content objects built lazily from named child nodes. Each cached field starts at a
 * sentinel set by initRuleFields, and the matching getter replaces that sentinel with content read
 * from node() on its first call. Setters write the new content into the node at a fixed alias
 * slot, update the cache, and fire a property-modified event to the containing ruleset only when
 * the old and new values differ. clone resets the copy's caches and then lets a CloneVisitor fill
 * it from this rule.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.util.NdBaseObject;

/**
 * Implementation of the NdPromSrlRuleContent, one of the SRL types, the owner of the Content.
 * 
 */

public class NdPromSrlRuleContentImpl extends RulesetItem implements NdPromSrlRuleContent, NdPromSrlRule {

    /**
     * Each row groups the names of one slot; the row index is the position the setters pass to
     * updateNamedContent: 2 for priority, 3 for execution mode, 4 for temporal constraints and 5
     * for body.
     */
    private static final String[][] ruleAliases = { { "comment" }, // 0
            { "name" }, // 1
            { "priority", "structured-priority" }, // 2
            { "execution-mode" }, // 3
            { "temporal-constraints" }, // 4
            { "body", "structured-rule-body" }, // 5
    };

    /**
     * After the first getter call, a null in the priority or temporal-constraints field means the
     * child node was absent; because null is not the sentinel, that null is cached and the node is
     * not read again.
     */
    private NdPromSrlPriorityTextContent srlPriorityContent;
    /**
     * Body uses null itself as its sentinel, so whenever this field is null the next
     * getSrlRuleBodyContent builds a new RuleBody from the node.
     */
    private NdPromSrlRuleBodyTextContent srlRuleBodyContent;
    private NdPromTextContent executionModeContent;
    private NdPromSrlTemporalConstraintsContent srlTemporalConstraintsContent;

    /**
     * initRuleFields runs after super, so the lazy getters read from the node passed in here.
     */
    public NdPromSrlRuleContentImpl(NdNamedContent content_, NdPromEntityNode node_) {
        super(content_, node_);
        initRuleFields();
    }

    /**
     * Builds a new rule on a default "rule" node holding only an empty "body" child, with a null
     * entity node, then applies the project's management properties.
     */
    public NdPromSrlRuleContentImpl(NdPromProject manager) {
        this(createDefaultContent(), null);
        PromContentUtils.applyManagementProperties(this, manager);
    }

    private static NdNamedContent createDefaultContent() {
        NdNamedContent retVal = new NdNamedContent("rule");
        retVal.addElement(new NdNamedContent("body"));
        return retVal;
    }

    // sentinel values: the contents are read lazily from the node on first access
    private void initRuleFields() {
        // Every field except body gets a distinct sentinel object, so the getters can tell "not
        // read yet" apart from a null that was read.
        executionModeContent = PromTextContent.EMPTY;
        srlPriorityContent = PriorityRule.EMPTY_TEXT_CONTENT;
        srlRuleBodyContent = null;
        srlTemporalConstraintsContent = TemporalConstraintsRule.NULL_CONSTRAINTS;
    }

    @Override
    public NdPromTextContent getExecutionModeContent() {
        if (executionModeContent == PromTextContent.EMPTY) { // if real default not been set
            executionModeContent = SrlNodeFactory.toTextContent(node().getChildByName("execution-mode"));
        }
        return executionModeContent;
    }

    @Override
    public NdPromSrlPriorityTextContent getSrlPriorityContent() {
        if (srlPriorityContent == PriorityRule.EMPTY_TEXT_CONTENT) {
            NdNamedContent contentRaw = node().getChildByName("priority");
            // A present "priority" child is wrapped in a PriorityRule owned by this rule; an
            // absent one leaves null.
            srlPriorityContent = contentRaw != null ? new PriorityRule(contentRaw, this) : null;
        }
        return srlPriorityContent;
    }

    @Override
    public NdPromSrlRuleBodyTextContent getSrlRuleBodyContent() {
        if (srlRuleBodyContent == null) {
            srlRuleBodyContent = new RuleBody(node().getChildByName("body"), this);
        }
        return srlRuleBodyContent;
    }

    @Override
    public NdPromSrlTemporalConstraintsContent getSrlTemporalConstraintsContent() {
        if (srlTemporalConstraintsContent == TemporalConstraintsRule.NULL_CONSTRAINTS) {
            NdNamedContent topContentRules = node().getChildByName("temporal-constraints");
            srlTemporalConstraintsContent = topContentRules != null ? new TemporalConstraintsRule(topContentRules, this) : null;
        }
        return srlTemporalConstraintsContent;
    }

    // MUTATE METHODS
    @Override
    public void setExecutionModeContent(NdPromTextContent content_) {
        // The content is renamed to "execution-mode" first, and the renamed object is what is
        // written into the node, cached and compared.
        content_ = SrlNodeFactory.renameTextContent("execution-mode", content_);
        // Unlike the other three setters, this one does not call releaseChild or adoptChild.
        SrlNodeFactory.updateNamedContent(node(), content_, allNames(), 3); // position is not guessed
        NdPromTextContent executionModeContentOld = executionModeContent;
        executionModeContent = content_;
        if (!NdBaseObject.areEqual(executionModeContent, executionModeContentOld)) {
            firePropertyModified(this, this, getContainingSrlRulesetContent(), "execution-mode", executionModeContentOld,
                    executionModeContent);
        }
    }

    @Override
    public void setSrlPriorityContent(NdPromSrlPriorityTextContent content_) {
        SrlNodeFactory.updateNamedContent(node(), content_, allNames(), 2); // position is not guessed
        // The old value is captured before release so the event can report it; the old child is
        // released before the new one is adopted.
        NdPromSrlPriorityTextContent oldSrlPriority = srlPriorityContent;
        releaseChild(srlPriorityContent);
        srlPriorityContent = content_;
        adoptChild(srlPriorityContent);
        if (!NdBaseObject.areEqual(srlPriorityContent, oldSrlPriority)) {
            firePropertyModified(this, this, getContainingSrlRulesetContent(), "priority", oldSrlPriority, srlPriorityContent);
        }
    }

    @Override
    public void setSrlRuleBodyContent(NdPromSrlRuleBodyTextContent body) {
        SrlNodeFactory.updateNamedContent(node(), body, allNames(), 5); // position is not guessed
        NdPromSrlRuleBodyTextContent oldBody = srlRuleBodyContent;
        releaseChild(srlRuleBodyContent);
        srlRuleBodyContent = body;
        adoptChild(srlRuleBodyContent);
        if (!NdBaseObject.areEqual(srlRuleBodyContent, oldBody)) {
            firePropertyModified(this, this, getContainingSrlRulesetContent(), "body", oldBody, srlRuleBodyContent);
        }
    }

    @Override
    public void setSrlTemporalConstraintsContent(NdPromSrlTemporalConstraintsContent content_) {

        SrlNodeFactory.updateNamedContent(node(), content_,
                allNames(), 4); // position is not guessed
        NdPromSrlTemporalConstraintsContent oldSrlTemporalConstraints = srlTemporalConstraintsContent;
        releaseChild(srlTemporalConstraintsContent);
        srlTemporalConstraintsContent = content_;
        adoptChild(srlTemporalConstraintsContent);
        if (!NdBaseObject.areEqual(srlTemporalConstraintsContent, oldSrlTemporalConstraints)) {
            firePropertyModified(this, this, getContainingSrlRulesetContent(), "temporal-constraints", oldSrlTemporalConstraints,
                    srlTemporalConstraintsContent);
        }
    }

    /**
     * Fires with the same object as old and new value, so listeners learn of an in-place change to
     * the constraints; the areEqual check used by the setters is bypassed here.
     */
    void notifyTemporalConstraintsChanged(Object source_) {
        firePropertyModified(source_, this, getContainingSrlRulesetContent(), "temporal-constraints", srlTemporalConstraintsContent,
                srlTemporalConstraintsContent);
    }

    @Override
    public NdPromSrlPriority getSrlPriority() {
        // Cast of the cached content; returns null when the rule has no "priority" child.
        return (NdPromSrlPriority) getSrlPriorityContent();
    }

    @Override
    public String getExecutionMode() {
        NdPromTextContent contentNode = getExecutionModeContent();
        try {
            // A null execution-mode content gives null; otherwise its text is generated, and a
            // checked NdRomException is rethrown as NdRomRuntimeException.
            return contentNode != null ? contentNode.generate() : null;
        } catch (NdRomException e_) {
            throw new NdRomRuntimeException(e_);
        }
    }

    @Override
    public NdPromSrlRuleBody getSrlRuleBody() {
        return (NdPromSrlRuleBody) getSrlRuleBodyContent();
    }

    @Override
    public NdPromSrlTemporalConstraints getSrlTemporalConstraints() {
        return (NdPromSrlTemporalConstraints) getSrlTemporalConstraintsContent();
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        // Fixed order: priority, temporal constraints, body; the first two entries are null when
        // those child nodes are absent.
        return new NdPromEntityNode[] { getSrlPriority(), getSrlTemporalConstraints(), getSrlRuleBody() };
    }

    // GENERAL
    @Override
    protected String[][] allNames() {
        return ruleAliases;
    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public Object clone() {
        // initRuleFields on the copy resets its four cached fields to sentinels, so the copy does
        // not keep this rule's content objects before the visitor refills it.
        NdPromSrlRuleContentImpl dup = (NdPromSrlRuleContentImpl) super.clone();
        dup.initRuleFields();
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
