/*
 * Builds and holds a ruleflow functional's content on a "ruleflow-functional" node whose name is
 * set at construction, plus three flags fixed in the constructor. When a type string is given, the
 * constructor sets the functional's generic type and inserts a first parameter at position 0 with
 * the same type, named "triggerEvents" when batch is true and "triggerEvent" otherwise.
 * Containing-group lookups cast the parent and return null when it is not group content. clone
 * calls initOwnState on the copy and refills it with a CloneVisitor.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;

/**
 * This class implements the functionality laid out in the same-named interface.
 */
public class NdPromSrlRuleflowFunctionalContentImpl extends SrlFunctionalContentBase implements
        NdPromSrlRuleflowFunctionalContent, NdPromSrlRuleflowFunctional {

    /**
     * Row index is the slot position; the type slot groups "type", "array" and "association".
     */
    private static final String[][] ruleflowAliases = { { "comment" }, // 0
            { "name" }, // 1
            { "type", "array", "association" }, // 2
            { "parameters" }, // 3
            { "functional-execution-mode" }, }; // 4

    /**
     * Flags are final and set only by the constructor; getters return them unchanged.
     */
    private final boolean batch;
    private final boolean poster;
    private final boolean autoStart;

    public NdPromSrlRuleflowFunctionalContentImpl(NdPromProject manager, NdPromFlowRuleflow parent, String name, String type,
            boolean autoStart, boolean batch, boolean poster) {
        // The ruleflow is passed as this content's parent, which later drives the containing-group
        // lookups.
        super(createDefaultContent(name), parent);
        this.autoStart = autoStart;
        this.batch = batch;
        this.poster = poster;
        if (type != null) {
            // A null type skips both the type and the generated parameter, leaving a functional
            // with no parameters.
            this.setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(type));
            // also create first param
            NdPromSrlParameterContent firstParameter = NdPromSrlConstructContentFactory.newSrlParameterContent();
            firstParameter.setNameContent(NdPromTextContentFactory.newTextContent(batch ? "triggerEvents" : "triggerEvent"));
            // first parameter gets the same type as the functional
            firstParameter.setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(type));
            insertSrlParameterContentAt(firstParameter, 0);
        }
        initOwnState();
        // Any exception from applying management properties is caught and dropped, so construction
        // always completes; the rule and ruleset constructors let such exceptions propagate.
        try {
            PromContentUtils.applyManagementProperties(this, manager);
        } catch (Exception e) {
            // ignored
        }
    }

    private static NdNamedContent createDefaultContent(String name) {
        NdNamedContent result = new NdNamedContent("ruleflow-functional");
        NdNamedContent nameContent = new NdNamedContent("name");
        nameContent.addElement(new NdText(name));
        result.addElement(nameContent);
        return result;
    }

    /**
     * Called from clone on the copy; there are no cached fields here to reset.
     */
    private void initOwnState() { // no own state to reset
    }

    @Override
    public NdPromGroupContent getContainingGroupContent() {
        NdPromEntityNode parent = getParent();
        // Returns null when the parent is null or not group content.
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

    // GENERAL
    @Override
    protected String[][] allNames() {
        return ruleflowAliases;
    }

    @Override
    public int getType() {
        // Fixed type code for this content kind; rules return 15 and rulesets 16.
        return 35;
    }

    @Override
    public Object clone() {
        // A checked NdRomException from the visitor is rethrown as NdRomRuntimeException.
        NdPromSrlRuleflowFunctionalContentImpl dup = (NdPromSrlRuleflowFunctionalContentImpl) super.clone();
        dup.initOwnState();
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

    @Override
    public boolean isBatch() {
        return batch;
    }

    @Override
    public boolean isAutoStart() {
        return autoStart;
    }

    @Override
    public boolean isPoster() {
        return poster;
    }
}
