package com.quarilix.verifier.prom;

import com.quarilix.engines.rules.NdAdvisorInternalTypeDescriptor;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.objects.base.NdEnvironment;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalClassWrapper;
import com.quarilix.objects.base.NdExternalTypeConversionDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInternalTypeMapper;
import com.quarilix.objects.base.NdTypeConversionException;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.base.NdTypeConverterProvider;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.type.NdModelType;

/**
 * An implementation of {@link NdModelExternalServiceProvider} for Advisor integration
 */
public class NdModelAdvisorServiceProviderImpl implements NdModelExternalServiceProvider, NdExternalClassMapper, //NOPMD
                                                         NdInternalTypeMapper, NdTypeConverter {
    /**
     * A standalone instance of {@link NdRuleAgent} used to access utility APIs.
     */
    private static final NdRuleAgent ruleAgent = new NdRuleAgent();

    /**
     * The {@link NdVerificationAdvisorContextImpl}.
     */
    private final NdVerificationAdvisorContextImpl verifierContext;

    /**
     * Creates an instance of {@link NdModelAdvisorServiceProviderImpl} for the specified verification context.
     * 
     * @param verifierContext
     *            The {@link NdVerificationAdvisorContextImpl}.
     */
    NdModelAdvisorServiceProviderImpl(NdVerificationAdvisorContextImpl verifierContext) {
        // Every type lookup in this provider goes through this context, so the provider answers
        // only for types that context knows.
        this.verifierContext = verifierContext;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link com.quarilix.engines.rules.NdRuleAgent}.
     * 
     * @see com.quarilix.verifier.prom.NdModelExternalServiceProvider#getCurrencyManager()
     */
    public NdCurrencyManager getCurrencyManager() {
        // ruleAgent is static, so every provider instance returns the currency manager of the same
        // shared agent.
        return ruleAgent.getCurrencyManager();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link com.quarilix.engines.rules.NdRuleAgent}.
     * 
     * @see com.quarilix.verifier.prom.NdModelExternalServiceProvider#getCalendar()
     */
    public NdCalendar getCalendar() {
        // Same shared agent as getCurrencyManager, so all providers see one calendar.
        return ruleAgent.getCalendar();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation returns {@code this}.
     * 
     * @see com.quarilix.verifier.prom.NdModelExternalServiceProvider#getExternalClassMapper()
     */
    public NdExternalClassMapper getExternalClassMapper() {
        // The provider is its own class mapper, so lookups come back through getExternalClass
        // below.
        return this;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link com.quarilix.engines.rules.NdRuleAgent}.
     * 
     * @see com.quarilix.verifier.prom.NdModelExternalServiceProvider#getTypeConverterProvider()
     */
    public NdTypeConverterProvider getTypeConverterProvider() {
        // The shared static agent itself serves as converter provider, while getTypeConverter
        // returns this object instead.
        return ruleAgent;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is not supported and always throws an API error.
     * 
     * @see com.quarilix.verifier.prom.NdModelExternalServiceProvider#getEnvironment()
     */
    public NdEnvironment getEnvironment() {
        // Callers must not ask this provider for an environment; the call always throws.
        throw NdBaseObject.apiError("Not supported API");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link NdVerificationAdvisorContextImpl} and obtains the
     * {@link NdExternalClass}.
     * 
     * @see com.quarilix.objects.base.NdExternalClassMapper#getExternalClass(java.lang.String)
     */
    public NdExternalClass getExternalClass(String typeName) {
        // Stays null when the name is unknown, names a class type, or is not an external class.
        NdExternalClass nec = null;
        try {
            // A lookup failure is swallowed, so an unknown name gives null, not an exception.
            NdModelType type = verifierContext.getType(typeName);
            // Only external classes that are not classes pass; the cast below relies on such types
            // being NdModelPromAdapterType.
            if (!type.isClass() && type.isExternalClass()) {
                nec = ((NdModelPromAdapterType) type).getPromClass();

                // Note: NdExternalClassWrapper wrappers are "hidden"
                if (nec instanceof NdExternalClassWrapper) {
                    // One level of wrapping is removed, so callers get the inner class, never the
                    // wrapper itself.
                    nec = ((NdExternalClassWrapper) nec).getWrappedClass();
                }
            }
        } catch (NdVerificationContextException e) {
            // Nothing to do
        }

        return nec;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is not supported and always throws an API error.
     * 
     * @see com.quarilix.objects.base.NdExternalClassMapper#getInternalInfo(com.quarilix.objects.base.NdExternalClass)
     */
    public Object getInternalInfo(NdExternalClass nec) {
        throw NdBaseObject.apiError("Not supported API");
    }

    /**
     * Resolves the {@link NdExternalClass} for the passed {@link NdExternalTypeDescriptor}.
     * 
     * @param descriptor
     *            A {@link NdExternalTypeDescriptor}.
     * 
     * @return The {@link NdExternalClass} for the passed {@link NdExternalTypeDescriptor}. Note: NdExternalClassWrapper
     *         wrappers are "hidden".
     */
    private NdExternalClass resolveExternalClass(NdExternalTypeDescriptor descriptor) {
        // Stays null when resolution fails, returns null, or the type is of another kind.
        NdExternalClass nec = null;

        try {
            NdModelType type = verifierContext.resolveType(descriptor);
            // Unlike getExternalClass, enumerated and external enumerated types are accepted here
            // and there is no isClass exclusion.
            if (type != null
                    && (type.isExternalClass() || type.isExternalEnumerated() || type.isEnumerated())) {
                nec = ((NdModelPromAdapterType) type).getPromClass();
                
                // Note: NdExternalClassWrapper wrappers are "hidden"
                if (nec instanceof NdExternalClassWrapper) {
                    // Unwraps once, matching getExternalClass, so both paths hand out the same
                    // unwrapped class.
                    nec = ((NdExternalClassWrapper) nec).getWrappedClass();
                }
            }
        } catch (NdVerificationContextException e) {
            // Nothing to do
        }

        return nec;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link NdVerificationAdvisorContextImpl} and obtains the
     * implementation {@link NdExternalClass} wrapped by the descriptor.
     * 
     * @see com.quarilix.objects.base.NdExternalClassMapper#getExternalClassForImplementation(com.quarilix.objects.base.NdExternalTypeDescriptor)
     */
    public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descriptor) {
        // Gives null, not an exception, when the descriptor does not resolve to a supported type.
        return resolveExternalClass(descriptor);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation returns {@code this}.
     * 
     * @see com.quarilix.verifier.prom.NdModelExternalServiceProvider#getTypeConverter()
     */
    public NdTypeConverter getTypeConverter() {
        // The converter is this object, so conversion checks use the verifier context, not the
        // rule agent.
        return this;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is not supported and always throws an API error.
     * 
     * @see com.quarilix.objects.base.NdTypeConverter#convertTo(com.quarilix.objects.base.NdExecutionContext,
     *      com.quarilix.objects.base.NdExternalTypeDescriptor, java.lang.Object)
     */
    public Object convertTo(NdExecutionContext context, NdExternalTypeDescriptor descriptor, Object value) //NOPMD
    throws NdTypeConversionException {
        // Only conversion checks are offered; actual conversion always throws.
        throw NdBaseObject.apiError("Not supported API");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link NdVerificationAdvisorContextImpl} and checks whether an explicit type
     * conversion is possible.
     * 
     * @see com.quarilix.objects.base.NdTypeConverter#isExplicitConversion(com.quarilix.objects.base.NdExternalClassMapper,
     *      com.quarilix.objects.base.NdExternalTypeConversionDescriptor)
     */
    public boolean isExplicitConversion(NdExternalClassMapper mapper, // NOPMD
            NdExternalTypeConversionDescriptor descriptor) {
        // Stays false if either type fails to resolve, so an unknown type never allows a cast.
        boolean result = false;

        try {
            NdModelPromAdapterType destinationType = verifierContext.resolveType(descriptor.getDestinationType());
            NdModelPromAdapterType sourceType = verifierContext.resolveType(descriptor.getSourceType());
            // Argument order is destination first, then source; swapping them asks about the
            // reverse cast.
            result = verifierContext.isExplicitCastAllowed(destinationType, sourceType);
        } catch (NdVerificationContextException e) {
            // Nothing to do
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link NdVerificationAdvisorContextImpl} and checks whether an implicit type
     * conversion is possible.
     * 
     * @see com.quarilix.objects.base.NdTypeConverter#isImplicitConversion(com.quarilix.objects.base.NdExternalClassMapper,
     *      com.quarilix.objects.base.NdExternalTypeConversionDescriptor)
     */
    public boolean isImplicitConversion(NdExternalClassMapper mapper, // NOPMD
            NdExternalTypeConversionDescriptor descriptor) {
        // False on any resolution failure, as in isExplicitConversion.
        boolean result = false;

        try {
            NdModelPromAdapterType destinationType = verifierContext.resolveType(descriptor.getDestinationType());
            NdModelPromAdapterType sourceType = verifierContext.resolveType(descriptor.getSourceType());
            // Destination first, then source, matching isExplicitConversion.
            result = verifierContext.isImplicitCastAllowed(destinationType, sourceType);
        } catch (NdVerificationContextException e) {
            // Nothing to do
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates the call to {@link NdVerificationAdvisorContextImpl}.
     * 
     * @see com.quarilix.objects.base.NdInternalTypeMapper#getInternalType(NdExternalTypeDescriptor)
     */
    public Object getInternalType(NdExternalTypeDescriptor descriptor) {
        NdExternalTypeDescriptor externalType = null;
        // For Advisor internal descriptors the wrapped external type is resolved instead of the
        // descriptor.
        if (descriptor instanceof NdAdvisorInternalTypeDescriptor) {
            externalType = ((NdAdvisorInternalTypeDescriptor) descriptor).getExternalType();
        }

        // Falls back to the descriptor itself when it is not an Advisor descriptor or has no
        // external type; the result is the NdExternalClass, or null.
        return resolveExternalClass(externalType == null ? descriptor : externalType);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is not supported and always throws an API error.
     * 
     * @see com.quarilix.objects.base.NdInternalTypeMapper#getTypeDescriptorForInternalName(java.lang.String)
     */
    public NdExternalTypeDescriptor getTypeDescriptorForInternalName(String internalName) {
        // Reverse lookup by internal name is never offered and always throws.
        throw NdBaseObject.apiError("Not supported API");
    }
}
