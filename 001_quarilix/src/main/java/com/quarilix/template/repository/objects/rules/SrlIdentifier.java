/*
 * Exposes an identifier node as an expression whose name is its generated text. The name is
 * computed once and cached, so later edits to the node's text are not reflected by getName.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

/**
 * An identifier; its name is the text of the node.
 */
class SrlIdentifier extends PromTextContent implements NdPromSrlIdentifier {

    private String name = null;

    SrlIdentifier(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public String getName() {
        if (name == null) {
            name = SrlNodeFactory.generateText((NdNamedContent)getContentContainer());
        }
        return name;
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public int getExpressionType() {
        return 18;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
