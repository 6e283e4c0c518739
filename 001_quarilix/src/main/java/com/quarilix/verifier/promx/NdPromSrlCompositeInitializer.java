package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;

/**
 * Defines a Srl composite initializer interface.
 */
public interface NdPromSrlCompositeInitializer
{
    /**
     * Return all statements of this Srl composite initializer.
     * @return the statements of this Srl composite initializer
     */
    public NdPromSrlStatement[] getStatements();
    
}
