package com.quarilix.template.repository.objects.rules;

/**
 * Catch for exceptions.
 * 
 */
public interface NdPromSrlCatch extends NdPromSrlEntityNode
{

  /**
   * Returns the name of the exception in the current catch.
   */
  public abstract String getExceptionName ( );

  /**
   * Returns the SRL statements in the current catch.
   */
  public abstract NdPromSrlStatement [] getSrlStatements ( );
}
