/*
 * A flow "parameter" entry whose typed-item behaviour comes from AbstractGenericTypedItem. The
 * string constructor builds a detached "parameter" node that holds the given text.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.AbstractGenericTypedItem;

class FlowParameterImpl extends AbstractGenericTypedItem
                            implements NdPromFlowParameterTextContent, NdPromFlowParameter {

    FlowParameterImpl(final NdNamedContent node, final NdPromEntityNode parent) {
        super(node, parent);
    }

    FlowParameterImpl(final String value) {
        this(createContent(value), null);
    }

    private static NdNamedContent createContent(final String value) {
        final NdNamedContent result = new NdNamedContent("parameter");

        // A null value leaves the "parameter" element with no text child.
        if (value != null) {
            result.addElement(new NdText(value));
        }

        return result;
    }
}
