package com.quarilix.verifier.cfa;

import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.type.NdModelType;

import java.util.Iterator;

/**
 * Represents a scope of a type or method.
 *
 * @see NdNamingScopeImpl
 */
public interface NdNamingScope
{
    /** Returns the reference scope */
    public NdNamingScope getOuterScope();

    /** Mark the current scope as "typed" by name; guarantees a non-null scope */
    public void setNamedSubScope(final NdModelVariable scopingInstance, final boolean foundOnPath); 

    /** This returns a new naming scope containing this one */
    public NdNamingScope insertNamingScope(final NdExternalAstNode containerNode);

    /** This returns a new functional scope containing this one */
    public NdNamingScope insertFunctionalNamingScope(final NdExternalAstNode containerNode);

    /** This creates a new named and typed subscope */
    public NdNamingScope insertNamedTypedNamingScope(final NdExternalAstNode containerNode,
                                                     final NdModelVariable scopingInstance);

    /** This returns the scoping instance for the naming scope. 'null' means no such instance */
    public NdModelVariable getScopingInstance();
    
    /** This returns whether a scoping element defines a structured type or a functional scope"
     * @return boolean true if a functional scope
     */
    public boolean isFunctional();
    
    /**
     * This defines a variable in this scope only, replacing any earlier definition of the same
     * name here. Outer scopes are untouched, and lookups from this scope or inner ones see the new
     * definition first. The name must be non-null and non-empty, and the type non-null. Both flags
     * are stored on the returned descriptor.
     */
    public NdModelVariable addVarDefinition(final String name, final NdModelType type,
                                            boolean vAlwaysInitialized,
                                            final boolean vGlobalToFunctional);

    /** This defines a named variable in the scope, with a statically known value */
    public NdModelVariable addVarDefinition(final String name, final NdModelType type,
                                            final Object vValue);

    /** Indicates the need to track the use of types for transition matching in a scope.
     * @param tempType is the type to be recorded
     */
    public void addPatternType(NdModelType tempType);

    /** Tells whether the current scope and its parents have an associated pattern type */
    public boolean isTypeMatchingPattern(final NdModelType type);

    /** Gets a fact type for a named variable */
    public NdModelType getVarType(String vName) throws NdVerificationContextException;

    /** Gets the descriptor for a named variable */
    public NdModelVariable getVarDescriptor(String vName) throws NdVerificationContextException;

    /** This returns whether the scope is empty */
    public boolean isEmpty();

    /** This returns the container node of this scope. */
    public NdExternalAstNode getContainerNode();

    /** This returns an iterator over all variable names currently declared */
    public Iterator nameIterator();

    /** This returns the project-filtered flag of the scope.
     * @return boolean true if the scope is project-filtered.
     */
    public boolean isProjectFiltered();
}
