/*
 * A serializable pair of attribute id and value strings, settable only through its constructors.
 */
package com.quarilix.repository.base;

import java.io.Serializable;

public class NdRepositoryEntryAttribute implements Serializable {
    /**
     * Public, static and not final, so any code can reassign this shared name.
     */
    public static String PI_NAME = "blaze-repository";

    public NdRepositoryEntryAttribute(String attributeId, String attributeValue) {
        this.attributeId = attributeId;
        this.attributeValue = attributeValue;
    }

    /**
     * Copy constructor that reads id and value through the getters; both are strings, so the copy
     * is independent.
     */
    public NdRepositoryEntryAttribute(NdRepositoryEntryAttribute attribute) {
        attributeId = attribute.getAttbId();
        attributeValue = attribute.getAttbValue();
    }

    public String getAttbId() {
        return attributeId;
    }

    public String getAttbValue() {
        return attributeValue;
    }

    private String attributeId;

    private String attributeValue;
}
