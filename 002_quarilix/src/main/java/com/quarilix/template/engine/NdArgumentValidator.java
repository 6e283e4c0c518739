/*
 * Contract for checking template arguments either one at a time or as parallel name and value
 * arrays, reporting failure through NdArgumentValidationException.
 */
package com.quarilix.template.engine;

public interface NdArgumentValidator
{
  public void validateArgument(String argName, String argValue) throws NdArgumentValidationException;
  
  public void validateAllArguments(String[] argNames, String[] argValues) throws NdArgumentValidationException;
  
}
