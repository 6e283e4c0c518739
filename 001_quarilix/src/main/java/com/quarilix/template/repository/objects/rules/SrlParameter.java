/*
 * Represents a parameter as typed content whose child rows come from childNames. Its only child
 * node is its type, and a parameter built with no arguments gets fresh default content and no
 * parent.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * A parameter of a function, ruleset or ruleflow functional: a comment, a name and a type.
 */
class SrlParameter extends TypedContentRule implements NdPromSrlParameterContent, NdPromSrlParameter {

    /**
     * Row 0 holds the comment, row 1 the name and row 2 the type, which may appear as a type,
     * array or association element.
     */
    private static final String [][] childNames={
        {"comment"}, {"name"}, {"type", "array", "association"}};

    SrlParameter(NdNamedContent aContent, NdPromEntityNode parent) {
        super(aContent, parent);
    }

    SrlParameter() {
        this(createDefaultContent(), null);
    }

    /**
     * A new parameter has an empty name and the type "object".
     */
    private static NdNamedContent createDefaultContent() {
        // Each call builds a new tree, so default parameters never share nodes.
        NdNamedContent defaultContent = new NdNamedContent("parameter");
        defaultContent.addElement(new NdNamedContent("name"));
        NdNamedContent ndc = new NdNamedContent("type");
        ndc.addElement(new NdText("object"));
        defaultContent.addElement(ndc);
        return defaultContent;
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[] {getSrlGenericType()};
    }

    protected String[][] allNames() {
        return childNames;
    }

    public Object clone() {
        return super.clone();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor)
        throws NdRomException {
        visitor.visit(this);
    }
}
