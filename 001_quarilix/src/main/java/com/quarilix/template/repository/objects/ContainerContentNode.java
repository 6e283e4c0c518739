/*
 * Adds no behaviour of its own; it only forwards the named content and parent to
 * EnumerationAwareContent.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Base of the rule language nodes whose statements are parsed from the text of one named content
 * element.
 */
public abstract class ContainerContentNode extends EnumerationAwareContent {

    protected ContainerContentNode(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }
}
