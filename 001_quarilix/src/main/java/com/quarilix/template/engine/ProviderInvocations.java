/*
 * Calls methods on template value providers and their list, cache-key, reference and content
 * variants, so that a RuntimeException thrown by provider code reaches callers as an
 * NdTemplateException. Each public method makes one provider call inside a try block and passes
 * any RuntimeException to wrapProviderException, which logs to standard error in debug mode and
 * builds the replacement exception. The three allowed-values methods also reject an array holding
 * a null entry when the context enables return-value checking. Errors thrown by a provider are not
 * caught and pass through unchanged.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.util.NdSystemProperties;

/**
 * Static helper methods that invoke template value providers and
 * constraint providers, mapping any RuntimeException thrown by 
 * the provider into a NdTemplateException.
 */
public class ProviderInvocations
{
    /**
     * Only static helpers live here, and the private constructor keeps the class from being
     * instantiated.
     */
    private ProviderInvocations() {}


    // NdTemplateValueProvider methods

    public static String safeConvertFromDisplayValue(NdTemplateValueProvider provider, NdProviderContext ctx,
                                                     Object displayValue)
        throws  NdTemplateException
    {
        // Whatever the provider returns, including null, is passed back untouched; only the
        // failure path is changed.
        try {
            return provider.convertFromDisplayValue(ctx, displayValue);
        }
        catch(RuntimeException error) {
            // The helper returns the exception rather than throwing it, so the throw here lets the
            // compiler see that every path ends in a return or a throw.
            throw wrapProviderException(provider, error);
        }
    }

    public static String safeConvertFromJavaObject(NdTemplateValueProvider provider, NdProviderContext ctx, Object objValue)
        throws  NdTemplateException
    {
        // Same pattern as the display-value conversion, but the input is a Java object and the
        // provider's String result is returned as is.
        try {
            return provider.convertFromJavaObject(ctx, objValue);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static String safeConvertToContentValue(NdTemplateValueProvider provider, NdProviderContext ctx,
                                                   String instantiationValue)
        throws  NdTemplateException
    {
        // A null or odd content value from the provider is not checked; only a thrown
        // RuntimeException is translated.
        try {
            return provider.convertToContentValue(ctx, instantiationValue);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static Object safeConvertToDisplayValue(NdTemplateValueProvider provider, NdProviderContext ctx,
                                                   String contentValue)
        throws  NdTemplateException
    {
        try {
            return provider.convertToDisplayValue(ctx, contentValue);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static Object safeConvertToJavaObject(NdTemplateValueProvider provider, NdProviderContext ctx,
                                                 String contentValue)
        throws  NdTemplateException
    {
        // The Object result may be of any type the provider chooses; no check against
        // safeGetValueClass is made here.
        try {
            return provider.convertToJavaObject(ctx, contentValue);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static Class safeGetDisplayValueClass(NdTemplateValueProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        // The Class returned is whatever the provider reports, null included.
        try {
            return provider.getDisplayValueClass(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static String safeGetProviderType(NdTemplateValueProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        try {
            return provider.getProviderType(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static Class safeGetValueClass(NdTemplateValueProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        try {
            return provider.getValueClass(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static int safeGetValueType(NdTemplateValueProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        // An int has no null to pass through, so a failing provider has no fallback value and the
        // call ends in an NdTemplateException.
        try {
            return provider.getValueType(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static void safeReset(NdTemplateValueProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        // reset and setArgs return nothing, so on success these wrappers have no visible effect
        // beyond the provider call itself.
        try {
            provider.reset(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static void safeSetArgs(NdTemplateValueProvider provider, NdProviderContext ctx,
                                   NdProviderStaticArg[] args)
        throws  NdTemplateException
    {
        try {
            provider.setArgs(ctx, args);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static boolean safeValidateInstantiationValue(NdTemplateValueProvider provider, NdProviderContext ctx,
                                                         String instantiationValue)
        throws  NdTemplateException
    {
        // A false result is returned as is, so callers must handle a rejected value and a thrown
        // NdTemplateException as two separate outcomes.
        try {
            return provider.validateInstantiationValue(ctx, instantiationValue);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }


    // NdConstrainedListProvider methods

    public static Object[] safeGetAllowedDisplayValues(NdConstrainedListProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        try {
            // A null array with checking enabled makes values.length throw NullPointerException,
            // which the catch below wraps like any other provider failure; with checking disabled
            // a null array is returned.
            Object[] values = provider.getAllowedDisplayValues(ctx);
            // Return-value checking is switched by the context; when it is off the array is
            // returned without inspection, null entries included.
            if (ctx.isCheckProviderReturnValuesEnabled()) {
                // The scan stops at the first null entry; for example {"x", null, "y"} fails at
                // index 1 and index 2 is never looked at.
                for (int ii = 0; ii < values.length; ++ii) {
                    if (values[ii] == null) {
                        // The message names the provider class, and in debug mode it is also
                        // printed to standard error before being thrown.
                        String message = NdStrings.format1("NullValueInGetAllowedDisplayValues",
                                                            provider.getClass().getName());
                        if (NdSystemProperties.isDebugModeEnabled()) {
                            System.err.println(message);
                        }
                        throw new NdTemplateException(message);
                    }
                }
            }
            return values;
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static String[] safeGetAllowedInstantiationValues(NdConstrainedListProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        try {
            // The same null-entry scan as for display values, applied to the instantiation
            // strings.
            String[] values = provider.getAllowedInstantiationValues(ctx);
            if (ctx.isCheckProviderReturnValuesEnabled()) {
                for (int ii = 0; ii < values.length; ++ii) {
                    if (values[ii] == null) {
                        String message = NdStrings.format1("NullValueInGetAllowedDisplayValues",
                                                            provider.getClass().getName());
                        if (NdSystemProperties.isDebugModeEnabled()) {
                            System.err.println(message);
                        }
                        throw new NdTemplateException(message);
                    }
                }
            }
            return values;
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }

    public static Object[] safeGetAllowedJavaValues(NdConstrainedListProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        try {
            // The same null-entry scan again, applied to the allowed Java objects.
            Object[] values = provider.getAllowedJavaValues(ctx);
            if (ctx.isCheckProviderReturnValuesEnabled()) {
                for (int ii = 0; ii < values.length; ++ii) {
                    if (values[ii] == null) {
                        String message = NdStrings.format1("NullValueInGetAllowedDisplayValues",
                                                            provider.getClass().getName());
                        if (NdSystemProperties.isDebugModeEnabled()) {
                            System.err.println(message);
                        }
                        throw new NdTemplateException(message);
                    }
                }
            }
            return values;
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }



    // NdDynamicConstrainedListProvider methods

    public static NdTemplateValueProvider safeGetCurrentValueProvider(NdDynamicConstrainedListProvider provider, NdProviderContext ctx)
        throws  NdTemplateException
    {
        try {
            // The nested provider is returned unchanged; only a RuntimeException raised while
            // choosing it is translated.
            return provider.getCurrentValueProvider(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }


    // NdProviderValuesCacher methods


    public static NdProviderValuesCacheKey safeGetValuesCacheKey(NdProviderValuesCacher provider, NdProviderContext ctx,
                                                                 NdProviderStaticArg[] args)
        throws  NdTemplateException
    {
        try {
            // The static args go straight to the provider, and the cache key it returns is not
            // checked, so a null key reaches the caller.
            return provider.getValuesCacheKey(ctx, args);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }


    // NdProvidesTemplateReference methods


    public static NdAbstractParameter safeLookupParameter(NdProvidesTemplateReference provider, NdProviderContext ctx,
                                                          NdParameterReference parmRef)
        throws NdTemplateException
    {
        try {
            // The parameter reference is forwarded as given; how it is resolved, and what a miss
            // returns, is left to the provider.
            return provider.lookupParameter(ctx, parmRef);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }


    // NdTemplateContentValueProvider methods


    public static String safeGetContentValue(NdTemplateContentValueProvider provider, NdProviderContext ctx)
        throws NdTemplateException
    {
        try {
            return provider.getContentValue(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }


    // NdTemplateLogicalValueProvider methods


    public static String safeGetInstantiationValue(NdTemplateLogicalValueProvider provider, NdProviderContext ctx)
        throws NdTemplateException
    {
        try {
            return provider.getInstantiationValue(ctx);
        }
        catch(RuntimeException error) {
            throw wrapProviderException(provider, error);
        }
    }


    // generic provider methods


    private static NdTemplateException wrapProviderException(NdTemplateValueProvider provider, RuntimeException error)
    {
        // The parameter is typed as NdTemplateValueProvider, so every provider type passed to it
        // in this class must be assignable to that type. The debug line is formatted through
        // NdStrings and names the provider class, the exception class and the exception's message.
        if (NdSystemProperties.isDebugModeEnabled()) {
            System.err.println(NdStrings.format3("ProviderRuntimeException",
                                                  provider.getClass().getName(), error.getClass().getName(),
                                                  error.getMessage()));
        }
        // The new exception is built from the original one, so each failing call yields one
        // NdTemplateException whatever the RuntimeException subtype was.
        return new NdTemplateException(error);
    }

}   // end of class ProviderInvocations
