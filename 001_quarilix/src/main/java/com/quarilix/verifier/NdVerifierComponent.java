/*
 * Base contract for verifier parts that have a name and can take other components, failing with a
 * checked exception when the two do not fit.
 */
package com.quarilix.verifier;

public interface NdVerifierComponent
{
    public String getComponentName();
    public void add(NdVerifierComponent component) throws NdIncompatibleComponentsException;
}
