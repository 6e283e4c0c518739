/*
 * Base for verifier types backed by an external class description, holding a prom class and an
 * implementation-class descriptor. The flags-only constructor leaves both null. Others take them
 * from a prom class, a bare descriptor, another adapter type, or a copy of another instance.
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelAbstractTypeImpl;

public abstract class NdModelAdvisorAbstractTypeImpl extends
        NdModelAbstractTypeImpl implements NdModelPromAdapterType {

    public NdModelAdvisorAbstractTypeImpl(int flags) {
        super(flags);
        this.implementationClass = null;
        this.externalClass = null;
    }

    public NdModelAdvisorAbstractTypeImpl(int flags, NdModelPromAdapterType source) {
        super(flags);

        NdPromClass externalClass = source.getPromClass();

        // The source must supply at least one of the two; its prom class is preferred as the
        // source of the descriptor.
        NdBaseObject.advAssert(externalClass != null || source.getImplementationClass() != null);
        if (externalClass != null) {
            this.implementationClass = externalClass.getImplementationClass();
        } else {
            this.implementationClass = source.getImplementationClass();
        }
        this.externalClass = externalClass;
    }

    public NdModelAdvisorAbstractTypeImpl(int flags, NdPromClass externalClass) {
        super(flags);

        // If externalClass is null, the branch below leaves the descriptor null.
        NdBaseObject.advAssertNonNull(externalClass);
        if (externalClass != null) {
            this.implementationClass = externalClass.getImplementationClass();
        } else {
            this.implementationClass = null;
        }
        this.externalClass = externalClass;
    }

    public NdModelAdvisorAbstractTypeImpl(int flags, NdExternalTypeDescriptor implementationClass) {
        super(flags);

        NdBaseObject.advAssertNonNull(implementationClass);
        this.implementationClass = implementationClass;
        this.externalClass = null;
    }

    protected NdModelAdvisorAbstractTypeImpl(NdModelAdvisorAbstractTypeImpl src) {
        super(src);

        this.implementationClass = src.implementationClass;
        this.externalClass = src.externalClass;
    }

    public NdExternalTypeDescriptor getImplementationClass() {
        // Throws an API error naming the type when there is no descriptor, as after the flags-only
        // constructor.
        if (implementationClass == null) {
            throw NdBaseObject.apiError("Implementation class not defined for type "
                    + getTypeName());
        }

        return implementationClass;
    }

    public NdPromClass getPromClass() {
        return externalClass;
    }

    public boolean isPatternMatching() {
        // False only when the type is both primitive and functional.
        return !this.isPrimitive() || !this.isFunctional();
    }

    protected final NdExternalTypeDescriptor implementationClass;
    protected final NdPromClass externalClass;
}
