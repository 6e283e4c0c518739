/*
 * Builds a class type whose name joins a base name and its supertype's name with "$", and whose
 * extra properties come from the given srl property descriptions. Each description's generic type
 * is bound through the context and wrapped in a property owned by this class. The array is built
 * on first request and reused.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;

public class NdModelAdvisorAnonymousClassTypeImpl extends
        NdModelAdvisorClassTypeImpl {

    public NdModelAdvisorAnonymousClassTypeImpl(NdVerificationAdvisorContextImpl context,
            String baseName, NdModelAdvisorAbstractExtClassTypeImpl superType,
            NdPromSrlProperty[] srlProperties) {
        super(context, makeName(baseName, superType), superType);

        // At least one property description is required.
        NdBaseObject.advAssertNonNull(srlProperties);
        NdBaseObject.advAssert(srlProperties.length > 0);
        this.srlProperties = srlProperties;
    }

    public static String makeName(String baseName, NdModelType superType) {
        NdBaseObject.advAssertNonNull(baseName);
        NdBaseObject.advAssertNonNull(superType);
        // Base name "Order" with supertype "Item" gives "Order$Item".
        return baseName + "$" + superType.getTypeName();
    }

    protected NdModelProperty[] getCustomProperties()
            throws NdVerificationContextException {
        if (customProperties == null) {
            customProperties = new NdModelProperty[srlProperties.length];

            for (int i = 0; i < srlProperties.length; i++) {
                String propName = srlProperties[i].getName();
                // The bound type is cast to an adapter type, so binding must yield one.
                NdModelPromAdapterType type = (NdModelPromAdapterType)_context
                    .bindTypeTag(srlProperties[i].getSrlGenericType());

                customProperties[i] = new NdModelAdvisorPropertyImpl(this,
                        type, propName);
            }
        }

        return customProperties;
    }

    private NdModelProperty[] customProperties;
    NdPromSrlProperty[] srlProperties;

}
