package com.quarilix.verifier.prom;

import com.quarilix.engines.rules.NdAdvisorTypeConstants;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

/**
 * A specialized {@link com.quarilix.verifier.type.NdModelType} that represents a special type described by a
 * {@link com.quarilix.objects.base.NdExternalTypeDescriptor}.
 */
public class NdModelAdvisorSpecialTypeImpl extends NdModelAdvisorAbstractTypeImpl {
    /**
     * The internal name of the type.
     */
    public static final String TYPE_NAME = NdAdvisorTypeConstants.SPECIAL_TYPE_NAME;

    /**
     * Creates an instance of {@link NdModelAdvisorSpecialTypeImpl} for the specified
     * {@link com.quarilix.objects.base.NdExternalTypeDescriptor}.
     * 
     * @param descriptor
     *            The {@link com.quarilix.objects.base.NdExternalTypeDescriptor}.
     */
    public NdModelAdvisorSpecialTypeImpl(NdExternalTypeDescriptor descriptor) {
        // The value 256 goes to the superclass as is; the void type passes 1 there instead.
        super(256, descriptor);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation returns the internal name.
     * 
     * @see com.quarilix.verifier.prom.NdModelAdvisorAbstractTypeImpl#getTypeName()
     */
    public String getTypeName() {
        // The name is a fixed constant, so every special type has the same name whatever its
        // descriptor.
        return TYPE_NAME;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is the same of {@link #getTypeName()}.
     */
    public String toString() {
        // Special types therefore all print alike, so the text cannot tell two descriptors apart.
        return getTypeName();
    }

}
