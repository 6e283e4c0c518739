package com.quarilix.template.repository.objects.rules;

/**
 * Function call.
 * 
 */
public interface NdPromSrlCall extends NdPromSrlExpression,
    NdPromSrlStatement
{

  /**
   * Returns the name associated with the functional item the current entity
   * references.
   */
  public abstract String getFunctionalItemName ( );

  /**
   * Returns the SRL generic arguments associated with the current expression.
   */
  public abstract NdPromSrlGenericArg [] getSrlGenericArgs ( );
}
