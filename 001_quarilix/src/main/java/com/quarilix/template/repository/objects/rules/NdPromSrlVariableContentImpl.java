/*
 * Variable definition backed by a named content element whose children hold a comment, name, type
 * and initializer. The initial value is read lazily from the initializer child and cached, with a
 * sentinel meaning not yet read. Setting it rewrites the element through SrlNodeFactory, moves
 * parent ownership from the old value to the new one, and fires a modification event only on a
 * real change. Cloning puts the cache back to the sentinel before a CloneVisitor runs.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.util.NdBaseObject;

public class NdPromSrlVariableContentImpl extends TypedEntity implements NdPromSrlVariableContent, NdPromSrlVariable {
    /**
     * Rows of element names, one per child slot in order: comment, name, type variants and
     * initializer variants. The initial-value setter passes row index 3.
     */
    private static final String[][] allNamesTable = {
        {"comment"},
        {"name"},
        {FIELD_SRL_GENERIC_TYPE, "array", "association"},
        {FIELD_SRL_INITIAL_VALUE, "structured-initial-value"},
    };

    private NdPromSrlInitialValueTextContent srlInitialValueContent;

    public NdPromSrlVariableContentImpl(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
        resetSrlInitialValue();
    }

    public NdPromSrlVariableContentImpl(NdPromProject promProject) {
        // The parent is null here, so the containing-group getters return null for a variable
        // built this way.
        this(createDefaultContent(), null);
        PromContentUtils.applyManagementProperties(this, promProject);
    }

    /**
     * Produces a variable element with an empty name child and a type child holding the text
     * object. It has no initializer child, so the initial value reads as null.
     */
    private static NdNamedContent createDefaultContent() {
        NdNamedContent content = new NdNamedContent("variable");
        NdNamedContent nameContent = new NdNamedContent("name");
        content.addElement(nameContent);
        NdNamedContent typeContent = new NdNamedContent("type");
        NdText objectTypeText = new NdText("object");
        typeContent.addElement(objectTypeText);
        content.addElement(typeContent);
        return content;
    }

    // The sentinel marks the initial value as not yet read from the node.
    private void resetSrlInitialValue() {
        srlInitialValueContent = InitialValue.EMPTY_TEXT_CONTENT;
    }

    public NdPromSrlInitialValueTextContent getSrlInitialValueContent() {
        // Only the sentinel triggers a lookup. A null result is cached too, so a missing
        // initializer is not searched for again.
        if (srlInitialValueContent == InitialValue.EMPTY_TEXT_CONTENT) {
            NdNamedContent initialValueContent = node().getChildByName(FIELD_SRL_INITIAL_VALUE);
            srlInitialValueContent = initialValueContent != null ? new InitialValue(initialValueContent, this) : null;
        }
        return srlInitialValueContent;
    }

    public void setSrlInitialValueContent(NdPromSrlInitialValueTextContent srlInitialValue) {
        // Reading through the getter loads the real old value rather than the sentinel; both the
        // release and the change event rely on it.
        NdPromSrlInitialValueTextContent oldSrlInitialValue = getSrlInitialValueContent();
        // Index 3 selects the initializer row, and the node is written before the cached field
        // changes.
        SrlNodeFactory.updateNamedContent(node(), srlInitialValue, allNames(), 3);
        // The old value is released from this parent before the new one is adopted.
        releaseChild(srlInitialValueContent);
        srlInitialValueContent = srlInitialValue;
        adoptChild(srlInitialValueContent);

        // The event fires only when NdBaseObject.areEqual reports a difference, so setting an
        // equal value sends no notification.
        if (!NdBaseObject.areEqual(srlInitialValueContent, oldSrlInitialValue)) {
            firePropertyModified(this, this, getContainingSrlRulesetContent(), FIELD_SRL_INITIAL_VALUE, oldSrlInitialValue, srlInitialValueContent);
        }
    }

    public NdPromSrlInitialValue getSrlInitialValue() {
        return (NdPromSrlInitialValue) getSrlInitialValueContent();
    }

    public NdPromGroupContent getContainingGroupContent() {
        NdPromEntityNode parent = getParent();
        // Null both for a variable with no parent and for a parent of another kind.
        return parent instanceof NdPromGroupContent ? (NdPromGroupContent) parent : null;
    }

    public NdPromGroup getContainingGroup() {
        return (NdPromGroup) getContainingGroupContent();
    }

    public NdPromSrlProjectItems getContainingSrlProjectItems() {
        return (NdPromSrlProjectItems) getContainingGroup();
    }

    public NdPromEntityNode[] getChildren() {
        // The second entry is null when the node has no initializer child.
        return new NdPromEntityNode[] {getSrlGenericType(), getSrlInitialValue()};
    }

    protected String[][] allNames() {
        return allNamesTable;
    }

    public int getType() {
        return 17;
    }

    public Object clone() {
        NdPromSrlVariableContentImpl cloned = (NdPromSrlVariableContentImpl) super.clone();
        // Whatever super.clone copied, resetting to the sentinel stops the clone from reusing the
        // original's cached initial-value object; it is loaded afresh on next access.
        cloned.resetSrlInitialValue();
        try {
            cloned.accept(new CloneVisitor(this));
        }
        catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
        return cloned;
    }

    /**
     * There are two overloads, one for content visitors and one for object-model visitors.
     */
    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
