package com.quarilix.template.repository;

/**
 * Factory for R-OM operation objects.
 **/
public interface NdRomOperationFactory {
    /**
     * operationType takes one of the NdRomOperationConstants codes, 0 through 10.
     */
    public NdRomOperation newRomOperation(int operationType) throws NdRomException;
}
