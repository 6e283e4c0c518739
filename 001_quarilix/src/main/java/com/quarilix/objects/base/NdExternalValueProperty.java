package com.quarilix.objects.base;

/**
 * The property that stands for the value of an instance of its class as a whole.
 */
public interface NdExternalValueProperty extends NdExternalProperty
{
    /**
     * The name of the property this value property stands for.
     */
    String getAliasedPropertyName();
}
