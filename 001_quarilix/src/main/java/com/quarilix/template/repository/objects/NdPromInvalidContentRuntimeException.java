/*
 * A runtime exception that carries the entity whose content was invalid, with or without a cause.
 * Its package-private constructors limit throwing it to this package.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdRomRuntimeException;

public class NdPromInvalidContentRuntimeException extends NdRomRuntimeException {

    private AbstractPromEntity contentContainerContainer;

    NdPromInvalidContentRuntimeException(AbstractPromEntity theContentContainer) {
        contentContainerContainer = theContentContainer;
    }

    NdPromInvalidContentRuntimeException(AbstractPromEntity abstractPromEntity, Throwable throwable) {
        super(throwable);
        contentContainerContainer = abstractPromEntity;
    }

    public AbstractPromEntity getContentContainerContainer() {
        return contentContainerContainer;
    }
}
