package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.predicate.NdFormulaException;

/**
 * Signals that a domain has more independent variables than the coverage
 * analysis allows.
 * <p>
 */
public class NdMaxCoverageVariablesException
    extends NdFormulaException {

    /**
     * The limit that was in force and the dimension found; both are readable only through the
     * getters.
     */
    private final long allowedSize;
    private final long actualSize;

    /**
     * Creates the exception with the allowed and the actual number of
     * variables.
     * <p>
     */
    public NdMaxCoverageVariablesException (long allowedSize, long actualSize) {
	
	// The message is fixed and does not include the two sizes.
	super ("Variable limit exceeded");
	this.allowedSize = allowedSize;
	this.actualSize = actualSize;
    }


    /**
     * Returns the number of variables that were detected in the analysed
     * domain and caused the occurance of this Exception.
     */
    public long getActualSize () {
	return actualSize;
    }

    
    /**
     * Returns the limit that was exceeded.
     */
    public long getAllowedSize () {
	return allowedSize;
    }
}
