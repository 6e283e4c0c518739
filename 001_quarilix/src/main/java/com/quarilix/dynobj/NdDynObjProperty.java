/*
 * Holds an immutable type and name pair. The writer uses STRING_TYPE for simple values and
 * OBJECT_TYPE for nested and indexed objects.
 */
package com.quarilix.dynobj;

/**
 * A named property of a dynamic class. The type tells whether its values are strings or dynamic
 * objects.
 */
public class NdDynObjProperty {
    /**
     * Type of a property whose values are strings.
     */
    public static final int STRING_TYPE = 1;
    /**
     * Type of a property whose values are dynamic objects.
     */
    public static final int OBJECT_TYPE = 8;

    private final int type;
    private final String name;

    public NdDynObjProperty(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
