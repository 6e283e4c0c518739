/*
 * Boolean verifier parameter that switches exhaustive cycle search, identified by three resource
 * keys. A single static instance holding true serves as the default value for every instance.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.NdBooleanParameterImpl;
import com.quarilix.verifier.NdStaticVerifierParameter;

public class NdExhaustiveCycleSearchParameter extends NdBooleanParameterImpl
{
    public final static boolean DEFAULT_VALUE = true;

    /**
     * Created through the private constructor with DEFAULT_VALUE, so its value is true.
     */
    private static final NdExhaustiveCycleSearchParameter defaultInstance =
        new NdExhaustiveCycleSearchParameter( DEFAULT_VALUE );

    private
    static final String PARAM_NAME_KEY = "ExhaustiveCycleSearchParameterName";
    private
    static final String PARAM_INFO_KEY = "ExhaustiveCycleSearchParameterInfo";
    private
    static final String PARAM_DEFAULT_VALUE_KEY = "ExhaustiveCycleSearchParameterDefaultValue";

    private NdExhaustiveCycleSearchParameter( boolean exhaustiveCycleSearch )
    {
        super(PARAM_NAME_KEY, PARAM_INFO_KEY,PARAM_DEFAULT_VALUE_KEY, exhaustiveCycleSearch);
    }

    public NdExhaustiveCycleSearchParameter()
    {
        // Takes its value from the shared default instance's defaultValue field.
        super(PARAM_NAME_KEY, PARAM_INFO_KEY,PARAM_DEFAULT_VALUE_KEY, defaultInstance.defaultValue);
    }

    /**
     * Returns the shared default instance, not this object.
     */
    public NdStaticVerifierParameter getDefaultValue() {
        return defaultInstance;
    }
}
