/*
 * Wraps a "body" named content as an expression container rule, so the rule base can work on its
 * text. The string constructor builds a detached body node with no parent.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.ExpressionContainerRule;

class FlowBodyImpl extends ExpressionContainerRule {

    FlowBodyImpl(final NdNamedContent content, final NdPromEntityNode parent) {
        super(content, parent);
    }

    FlowBodyImpl(final String body) { this(createContent(body), null); }

    private static NdNamedContent createContent(final String body) {
        final NdNamedContent result = new NdNamedContent("body");

        // A null body gives an empty "body" element with no text child.
        if (body != null) {
            result.addElement(new NdText(body));
        }

        return result;
    }

    protected int getContentType() { return 13; }
}
