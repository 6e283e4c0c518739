/*
 * Carries a validation error message together with the names and values of the arguments that
 * failed. The arrays are copied both on the way in and on the way out, so later changes to a
 * caller's array never reach the stored lists.
 */
package com.quarilix.template.engine;

public class NdArgumentValidationException extends Exception
{
  private String[] argumentNames;
  private String[] argumentValues;

  public NdArgumentValidationException(String[] argNames, String[] argValues, String errorMessage)
  {
    super(errorMessage);

    // Index i of the names pairs with index i of the values, as long as the caller passed the two
    // arrays aligned.
    argumentNames = new String[argNames.length];
    System.arraycopy(argNames, 0, argumentNames, 0, argNames.length);

    argumentValues = new String[argValues.length];
    System.arraycopy(argValues, 0, argumentValues, 0, argValues.length);
  }

  public NdArgumentValidationException(String argName, String argValue, String errorMessage)
  {
    super(errorMessage);

    // The single-argument form stores one-element arrays, so both getters behave the same
    // whichever constructor was used.
    argumentNames = new String[1];
    argumentNames[0] = argName;

    argumentValues = new String[1];
    argumentValues[0] = argValue;
  }

  public String[] getArgumentNames()
  {
    String[] result = new String[argumentNames.length];
    System.arraycopy(argumentNames, 0, result, 0, argumentNames.length);
    return result;
  }

  public String[] getArgumentValues()
  {
    String[] result = new String[argumentValues.length];
    System.arraycopy(argumentValues, 0, result, 0, argumentValues.length);
    return result;
  }
}
