/*
 * Implemented by content elements such as NdPlaceholder to read and replace their reference
 * string.
 */
package com.quarilix.template.engine;

public interface NdPathElementReferenceElement {

    String getReference();

    void setReference(String reference);

}
