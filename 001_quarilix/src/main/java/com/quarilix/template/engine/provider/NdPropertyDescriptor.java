/*
 * Pairs a property name with its parsed type. The two-argument constructor parses with
 * SrlType.parse and is never pending, while the resolver constructor uses SrlType.parseAny and
 * applies the resolver's match at once, or, given no resolver, stays pending until resolveWith is
 * called.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTypeParsingException;

/**
 * Holds a property name and its type. A type created without an object model
 * resolver stays pending until {@link #resolveWith} is called.
 */
public class NdPropertyDescriptor {
    
    private String propertyName;
    
    private SrlType valueType;
    
    private boolean pending;
    
    public NdPropertyDescriptor(String name, String type) throws NdTypeParsingException {
        propertyName = name;
        valueType = SrlType.parse(type);
        pending = false;
    }
    
    public NdPropertyDescriptor(String name, String type, ObjectModelResolver resolver) throws NdTypeParsingException {
        propertyName = name;
        valueType = SrlType.parseAny(type);
        if (resolver != null) {
            valueType.applyMatch(resolver);
            pending = false;
        }
        else {
            // With a null resolver no match has been applied to the type yet; resolveWith applies
            // one later and clears this flag.
            pending = true;
        }
    }
    
    public String getName() {
        return propertyName;
    }
    
    public SrlType getType() {
        return valueType;
    }
    
    boolean isPending() {
        return pending;
    }
    
    void resolveWith(ObjectModelResolver resolver) {
        valueType.applyMatch(resolver);
        pending = false;
    }
    
}
