/*
 * A named class offering two property arrays, either of which may throw NdRMAException.
 */
package com.quarilix.rma;

public interface NdRmaClass
{
    public String getName();

    public NdRmaClassProperty[] getProperties() throws NdRMAException;

    /**
     Enumeration properties.
     */
    public NdRmaClassProperty[] getStaticProperties() throws NdRMAException;
}
