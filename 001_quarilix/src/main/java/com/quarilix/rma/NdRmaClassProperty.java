/*
 * A property described only by a name and a type string.
 */
package com.quarilix.rma;

public interface NdRmaClassProperty
{
    public String getName();

    public String getType();
}
