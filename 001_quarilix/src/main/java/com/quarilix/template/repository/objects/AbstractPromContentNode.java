/*
 * Gives content-backed entities a public node() accessor that returns the same container that
 * getContentContainer() returns.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;

public abstract class AbstractPromContentNode extends AbstractPromEntity {

    protected AbstractPromContentNode(NdContentContainer contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    public NdContentContainer node() {
        return getContentContainer();
    }
}
