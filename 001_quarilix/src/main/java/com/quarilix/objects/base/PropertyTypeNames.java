/*
 * Turns type descriptors into text in three ways: the type system's own name, a readable name that
 * spells out collections, and a one-word kind. All three accept null. nameOf recurses through
 * nested collections.
 */
package com.quarilix.objects.base;

/**
 * Names of the types of properties, parameters and classes, for lists and messages.
 */
public class PropertyTypeNames
{
    /**
     * No instances are made; the class only has static helpers.
     */
    private PropertyTypeNames()
    {
    }

    /**
     * The name of the type in its own type system (for a Java type, its class name), or null for
     * no type.
     */
    public static String getTypeName(NdExternalTypeDescriptor type)
    {
        return type != null ? type.getTypeName() : null;
    }

    /**
     * Same as {@link #getTypeName}.
     */
    public static String typeNameOf(NdExternalTypeDescriptor type)
    {
        return getTypeName(type);
    }

    /**
     * The name of the type as shown to the user: a collection as "array of" or "association from
     * ... to" its element types.
     */
    public static String nameOf(NdExternalTypeDescriptor type)
    {
        if (type instanceof NdExternalCollectionTypeDescriptor)
        {
            NdExternalCollectionTypeDescriptor collection = (NdExternalCollectionTypeDescriptor) type;
            NdExternalTypeDescriptor key = collection.getKeyTypeDescriptor();
            // A collection with no key type is an array, and one with a key type is an
            // association. Element names come from recursion, so a keyed collection of arrays of
            // T, with key K, reads "association from K to array of T", where K and T are the names
            // getTypeName gives.
            return key == null ? "array of " + nameOf(collection.getContainedTypeDescriptor())
                : "association from " + nameOf(key) + " to " + nameOf(collection.getContainedTypeDescriptor());
        }
        return getTypeName(type);
    }

    /**
     * The kind of the type: "internal" for a type of the engine's own, "collection" for a
     * collection type, "external" for any other.
     */
    public static String kindOf(NdExternalTypeDescriptor type)
    {
        // The internal check comes first, so a descriptor that is both internal and a collection
        // is reported as "internal".
        if (type instanceof NdInternalTypeDescriptor)
        {
            return "internal";
        }
        if (type instanceof NdExternalCollectionTypeDescriptor)
        {
            return "collection";
        }
        // Null also ends here, since instanceof is false for null, so kindOf(null) gives
        // "external".
        return "external";
    }
}
