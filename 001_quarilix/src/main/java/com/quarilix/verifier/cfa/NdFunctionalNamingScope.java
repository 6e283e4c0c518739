package com.quarilix.verifier.cfa;

/**
 * NdFunctionalNamingScopeImpl answers true to isFunctional. Its scope name prefixes the pattern
 * and rule names a scope imports.
 */
public interface NdFunctionalNamingScope  
{
    /* This returns whether a scoping element defines a structured type or a functional scope"
     * @return boolean true if a functional scope
     */
    public boolean isFunctional();
    
    /* This returns a scope element name for a functional scope, if applicable
     * @return String null if not a functional scope
     */
    public String getFunctionalScopeName();

    /* This returns the execution mode for a functional scope, if applicable
     * @return String null if not a functional scope
     */
    public String getFunctionalExecutionMode();
}
