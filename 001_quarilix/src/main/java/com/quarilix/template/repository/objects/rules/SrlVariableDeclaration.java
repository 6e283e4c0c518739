/*
 * Exposes a local variable declaration node of the rule object model. Its name, generic type and
 * optional initial value are read from the underlying named content on first request and then
 * cached. getChildren hands the type and initial value to tree walkers and drops an absent initial
 * value. accept dispatches to the visitor's overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Local variable declaration statement: the "variable-name" element, a generic type and an
 * optional "structured-initial-value".
 */
class SrlVariableDeclaration extends AbstractPromContentNode
        implements NdPromSrlVariableDeclaration {

    private String variableName = null;
    private NdPromSrlGenericType genericType = null;
    /**
     * The shared nullInitialValue marker means the value has not been looked up yet. A declaration
     * without an initial value can then cache null and still be told apart from one never asked.
     */
    private NdPromSrlInitialValue initialValue = InitialValueRule.nullInitialValue;

    SrlVariableDeclaration(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public String getVariableName() {
        if (variableName == null) {
            // Computed on the first call from the variable-name child.
            variableName = SrlNodeFactory.generateText(node().getChildByName("variable-name"));
        }
        return variableName;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        if (genericType == null) {
            genericType = SrlNodeFactory.createGenericType(node(), this);
        }
        return genericType;
    }

    /**
     * Null when the declaration has no initial value.
     */
    public NdPromSrlInitialValue getSrlInitialValue() {
        if (initialValue == InitialValueRule.nullInitialValue) {
            NdNamedContent initialValueContent = node().getChildByName("structured-initial-value");
            initialValue = (initialValueContent != null) ? new InitialValueRule(initialValueContent, this) : null;
        }
        return initialValue;
    }

    public NdPromEntityNode[] getChildren() {
        return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] { getSrlGenericType(), getSrlInitialValue() });
    }

    public int getStatementType() {
        return 15;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
