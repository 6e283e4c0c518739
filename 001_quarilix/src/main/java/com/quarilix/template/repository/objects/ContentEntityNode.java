/*
 * Adds nothing beyond its constructor, which passes the content container and parent to
 * AbstractPromContentNode.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;

/**
 * Base of the rule language nodes that stand for one named content element.
 */
public abstract class ContentEntityNode extends AbstractPromContentNode {

    protected ContentEntityNode(NdContentContainer content, NdPromEntityNode parent) {
        super(content, parent);
    }
}
