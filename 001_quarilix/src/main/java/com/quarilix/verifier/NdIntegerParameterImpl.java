package com.quarilix.verifier;

/**
 * A common implementation for integer valued verifier parameters.
 */
public abstract class NdIntegerParameterImpl extends NdAbstractParameterImpl implements NdIntegerParameter {

	private int value;
	protected int defaultValue;
	
	/**
	 * Constructs an integer parameter with the given name and description.
	 * Attempts to get a defaultValue integer from the defaultValueString thru parsing.
	 * @param inName id of the name
	 * @param inDescription id of the description
	 * @param inDefaultValueString string describing default value
	 * @param inDefaultValue defaultValue if appropriate value can't be determined from the defaultValueString
	 */
  public NdIntegerParameterImpl(String inName, String inDescription, String inDefaultValueString, int inDefaultValue) {
    super(inName, inDescription, inDefaultValueString);
    String defaultValueString = super.getDefaultValueString();
    try {
      // Null, surrounding spaces, decimals and values outside the int range all throw
      // NumberFormatException, so each of them falls back to inDefaultValue.
      this.defaultValue = Integer.parseInt(defaultValueString, 10);
    }
    catch (NumberFormatException e) {
      this.defaultValue = inDefaultValue;
    }
    // The current value starts equal to the resolved default.
    this.value = this.defaultValue;
  }

  public int getValue() {
    return this.value;
  }

  public void setValue(int newValue) {
    this.value = newValue;
  }
  
}
