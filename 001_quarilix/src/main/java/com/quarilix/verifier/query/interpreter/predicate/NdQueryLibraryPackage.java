package com.quarilix.verifier.query.interpreter.predicate;

/**
 * Marker interface for the query library predicate package.
 */
public interface NdQueryLibraryPackage 
{
}
