/*
 * Turns an implementation type descriptor into its display name by handing it to
 * PropertyTypeNames; the class has no state and cannot be instantiated.
 */
package com.quarilix.objects.base;

/**
 * Names of the implementation types of external classes.
 */
public class ImplementationClassNames
{
    private ImplementationClassNames()
    {
    }

    /**
     * The name of the implementation type, as {@link PropertyTypeNames#getTypeName} gives it.
     */
    public static String toName(NdExternalTypeDescriptor implementation)
    {
        return PropertyTypeNames.getTypeName(implementation);
    }
}
