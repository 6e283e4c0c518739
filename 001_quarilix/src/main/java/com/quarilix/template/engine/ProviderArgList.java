package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Holds a list of NdProviderArgs.
 * 
 * <p>
 * Internal use only
 */
class ProviderArgList {

    /**
     * A vector of NdProviderArg's.
     */
    private Vector args = new Vector();

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * Add a provider argument to this list.
     * 
     * @param pArg
     *            a non-null provider argument
     */
    void addArg(NdProviderArg pArg) throws NdTemplateException {
	// Arguments are kept in insertion order, duplicates included.
	args.addElement(pArg);
    }

    /**
     * Return the provider args.
     * 
     * @return the non-null vector of args
     */
    Vector getArgs() {
	// Returns the live vector, which is never null here, so callers' changes alter this list.
	return args;
    }
}
