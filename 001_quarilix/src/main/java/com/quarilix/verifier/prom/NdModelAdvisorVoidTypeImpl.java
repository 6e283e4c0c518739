package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.objects.bom.NdPromClass;

/**
 * A specialized {@link com.quarilix.verifier.type.NdModelType} that represents {@link #TYPE_NAME "void"} type.
 */
public class NdModelAdvisorVoidTypeImpl extends NdModelAdvisorAbstractTypeImpl {
    /**
     * The internal name of the type.
     */
    public static final String TYPE_NAME = "void";

    /**
     * Creates an instance of {@link NdModelAdvisorVoidTypeImpl} for the specified {@link NdPromClass}.
     * 
     * @param descriptor This argument is ignored.
     * @param npc The {@link NdPromClass}.
     */
    public NdModelAdvisorVoidTypeImpl(NdExternalTypeDescriptor descriptor, NdPromClass npc) {
        // Only the class reaches the superclass; the descriptor never affects this type.
        super(1, npc);
    }

    /**
     * {@inheritDoc}
     * <p> This implementation returns the internal name.
     * 
     * @see com.quarilix.verifier.prom.NdModelAdvisorAbstractTypeImpl#getTypeName()
     */
    public String getTypeName() {
        // Always "void", whatever class was passed in.
        return TYPE_NAME;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is the same of {@link #getTypeName()}.
     */
    public String toString() {
        return getTypeName();
    }
}
