/*
 * A placeholder has a reference and a relative flag. The reference can be split into component
 * names, and the placeholder can be cloned.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdRomException;

public interface NdPromContentPlaceholder extends Cloneable {
    String getReference();

    boolean isRelative();

    void setReference(String reference);

    void setRelative(boolean relative);

    String[] getReferenceComponentNames() throws NdRomException;

    Object clone();
}
