/*
 * Property entry in a rules object model, wrapping a named content node whose children are a
 * comment, a name and a type given as type, array or association. The no-arg constructor builds a
 * parentless default with an empty name and the type object. The type name is rendered from the
 * generic type content, falling back to "object" when that fails. The generic type is the only
 * child offered for traversal.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public class PropertyItem extends TypedContentRule implements NdPromSrlPropertyContent, NdPromSrlProperty {

    private static final String [][] childNames={
        {"comment"}, {"name"}, {"type", "array", "association"}};

    protected PropertyItem(NdNamedContent aContent, NdPromEntityNode parent) {
        super(aContent, parent);
    }

    PropertyItem() {
        this(createDefaultContent(), null);
    }

    private static NdNamedContent createDefaultContent() {
        NdNamedContent defaultContent = new NdNamedContent("property");
        defaultContent.addElement(new NdNamedContent("name"));
        NdNamedContent ndc = new NdNamedContent("type");
        ndc.addElement(new NdText("object"));
        defaultContent.addElement(ndc);
        return defaultContent;
    }

    public String getPropertyTypeName() {
        try {
            return NdPromSrlGenericTypeContentUtil.convertToString(getSrlGenericTypeContent());
        } catch (NdRomException e) {
            // Any repository error while reading the type yields the default "object" rather than
            // propagating.
            return "object";
        }
    }

    public NdPromSrlPropertiesContainerContent getDeclaringSrlPropertiesContainerContent() {
        // The cast requires the parent to be a properties container content; a null parent returns
        // null.
        return (NdPromSrlPropertiesContainerContent) getParent();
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
