/*
 * A flow "return-type" entry whose typed-item behaviour comes from AbstractGenericTypedItem. The
 * string constructor builds a detached "return-type" node that holds the given text.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.AbstractGenericTypedItem;

class FlowReturnTypeImpl extends AbstractGenericTypedItem
                            implements NdPromFlowReturnTypeTextContent, NdPromFlowReturnType {

    FlowReturnTypeImpl(final NdNamedContent node, final NdPromEntityNode parent) {
        super(node, parent);
    }

    FlowReturnTypeImpl(final String value) {
        this(createContent(value), null);
    }

    private static NdNamedContent createContent(final String value) {
        final NdNamedContent result = new NdNamedContent("return-type");

        // A null value leaves the "return-type" element with no text child.
        if (value != null) {
            result.addElement(new NdText(value));
        }

        return result;
    }
}
