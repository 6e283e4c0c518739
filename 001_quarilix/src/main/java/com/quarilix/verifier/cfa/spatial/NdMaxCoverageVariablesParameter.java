package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.NdIntegerParameterImpl;
import com.quarilix.verifier.NdStaticVerifierParameter;

/**
 * A predefined parameter for limiting the number of independent scalar
 * variables processed by the control flow analyser's coverage search.<br>
 * <p>
 */
public class NdMaxCoverageVariablesParameter
    extends NdIntegerParameterImpl {

    /**
     * Default limit of independent scalar variables.
     * <br>
     */
    public final static int DEFAULT_VALUE = 20;

    /**
     * The default instance of this system parameter.
     */
    private final static NdMaxCoverageVariablesParameter DEFAULT_INSTANCE;

    /**
     * Keys under which the parameter's name, info text and default value are looked up.
     */
    private final static String NAME_KEY = "MaxCoverageVariablesParameterName";  
    private final static String INFO_KEY = "MaxCoverageVariablesParameterInfo";
    private final static String DEFAULT_VALUE_KEY = "MaxCoverageVariablesParameterDefaultValue";

    static {
	// Must run before the public constructor is used, since that constructor reads
	// DEFAULT_INSTANCE.
	DEFAULT_INSTANCE = new NdMaxCoverageVariablesParameter (DEFAULT_VALUE);
    }


    /**
     * Used only to build the shared default instance.
     */
    private NdMaxCoverageVariablesParameter (int defaultValue) {

	super (NAME_KEY, INFO_KEY, DEFAULT_VALUE_KEY, defaultValue);
    }

    /**
     * Creates a parameter holding the default value.
     */
    public NdMaxCoverageVariablesParameter () {

	// Takes its value from the shared default instance, so it equals DEFAULT_VALUE (20). The
	// analyser's own field defaults separately to 10.
	super (NAME_KEY, INFO_KEY, DEFAULT_VALUE_KEY, 
	    DEFAULT_INSTANCE.defaultValue);
    }

    /**
     * Returns the shared instance rather than a new one.
     */
    public NdStaticVerifierParameter getDefaultValue () {
	return DEFAULT_INSTANCE;
    }

}
