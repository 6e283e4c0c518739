/*
 * Map-like type holding a name, a key type and a value type, all required non-null. Member lookups
 * come from the external-class base it extends.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelAssociationType;
import com.quarilix.verifier.type.NdModelType;

public class NdModelAdvisorAssociationTypeImpl extends
    NdModelAdvisorAbstractExtClassTypeImpl implements
    NdModelAssociationType {

    public NdModelAdvisorAssociationTypeImpl(
        NdVerificationAdvisorContextImpl context, String typeName,
        NdModelAdvisorAbstractTypeImpl keyType,
        NdModelAdvisorAbstractTypeImpl valueType,
        NdPromClass externalClass) {
        // Passes 8 as flags; the base constructor adds 0x20 for a prom class.
        super(context, 8, externalClass);

        NdBaseObject.advAssertNonNull(typeName);
        NdBaseObject.advAssertNonNull(keyType);
        NdBaseObject.advAssertNonNull(valueType);
        this.typeName = typeName;
        this.keyType = keyType;
        this.valueType = valueType;
    }

    public String getTypeName() {
        return typeName;
    }

    public NdModelType getKeyType() {
        return keyType;
    }

    public NdModelType getValueType() {
        return valueType;
    }

    public String toString() {
        // Name "Map" with key "String" and value "Integer" renders as "Map[String]: Integer".
        return getTypeName() + "[" + keyType.getTypeName() + "]: "
                + valueType.getTypeName();
    }

    private final String typeName;
    private NdModelPromAdapterType keyType;
    private NdModelPromAdapterType valueType;
}
