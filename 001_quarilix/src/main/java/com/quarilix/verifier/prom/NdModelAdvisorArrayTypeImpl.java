/*
 * Array type over a contained element type, with a given name and length. Members such as
 * properties and methods come from the external-class base it extends.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelArrayType;
import com.quarilix.verifier.type.NdModelType;

public class NdModelAdvisorArrayTypeImpl extends
    NdModelAdvisorAbstractExtClassTypeImpl implements
    NdModelArrayType {
    public NdModelAdvisorArrayTypeImpl(
        NdVerificationAdvisorContextImpl context, String typeName,
        int length,
        NdModelAdvisorAbstractTypeImpl containedType,
        NdPromClass externalClass) {
        // Passes 4 as flags; the base constructor adds 0x20 for a prom class.
        super(context, 4, externalClass);

        NdBaseObject.advAssertNonNull(typeName);
        this.typeName = typeName;
        NdBaseObject.advAssertNonNull(containedType);
        this.containedType = containedType;
        // The length is stored as given, without a range check.
        this.length = length;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getLength() {
        return length;
    }

    public NdModelType getContainedType() {
        return containedType;
    }

    /** @see Object#toString */
    public String toString() {
        // A name "Ints" with contained type "int" renders as "Ints[]: int".
        return getTypeName() + "[]: "
                + containedType.getTypeName();
    }

    private final String typeName;
    private NdModelPromAdapterType containedType;
    private int length;
}
