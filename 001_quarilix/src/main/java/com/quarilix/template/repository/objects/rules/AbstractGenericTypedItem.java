/*
 * Base for content items that carry a generic type: the type object is built on first request from
 * the enumeration container supplied by the superclass, then cached for the item's lifetime.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.EnumerationAwareContent;

public abstract class AbstractGenericTypedItem extends EnumerationAwareContent
    implements GenericTypeMarker, NdPromSrlGenericTypeContainer {

    private NdPromSrlGenericType srlGenericType = null;

    protected AbstractGenericTypedItem(NdNamedContent aContent,
                                       NdPromEntityNode parent) {
        super(aContent, parent);
    }


    public NdPromSrlGenericType getSrlGenericType() {
        // Built lazily on the first call; later calls return the same cached instance.
        if (srlGenericType == null)
            srlGenericType = SrlNodeFactory.createGenericType(buildEnumerationContainer(), this);
        return srlGenericType;
    }

    protected int getContentType() {
        return 9;
    }
}
