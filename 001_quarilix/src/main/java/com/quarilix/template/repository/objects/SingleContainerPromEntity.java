package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;

/**
 * An extension of {@link AbstractPromEntity} for objects that have only one
 * NdContentContainer
 */
public abstract class SingleContainerPromEntity extends AbstractPromEntity {
    /**
     * Hands the single container straight to AbstractPromEntity and adds no state of its own.
     */
    public SingleContainerPromEntity(NdContentContainer container, NdPromEntityNode parent) {
        super(container, parent);
    }
}
