/*
 * Shared base for the entity and bindings descriptors of a cell group, holding a type that may
 * only be "static" or "dynamic".
 */
package com.quarilix.template.metaphor;

/**
 *  A superclass for descriptors representing binding and entities
 *
 */
public abstract class NdDecisionMetaphorCellGroupTypeDescriptor {
    public static final String STATIC_TYPE = "static";
    public static final String DYNAMIC_TYPE = "dynamic";

    private String type;

    public static boolean isDynamicValue(String type) {
        return DYNAMIC_TYPE.equals(type);
    }

    public boolean isDynamic() {
        return isDynamicValue(this.type);
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        // Validation runs before assignment, so a rejected value, including null, throws a
        // RuntimeException and leaves the previous type in place. Until a type is set it is null
        // and isDynamic is false.
        validateType(type);
        this.type = type;
    }

    private static void validateType(String type) {
        if ((type != null) && ((type.equals(NdDecisionMetaphorCellGroupTypeDescriptor.STATIC_TYPE)) || (type.equals(NdDecisionMetaphorCellGroupTypeDescriptor.DYNAMIC_TYPE)))) {
            return;
        }
        throw new RuntimeException(NdStrings.formatWithArg("InvalidTypeValue", type));
    }
}
