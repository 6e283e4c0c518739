package com.quarilix.verifier;

/**
 * A common implementation for double valued verifier parameters.
 */
public abstract class NdDoubleParameterImpl extends NdAbstractParameterImpl implements NdDoubleParameter {

	private double value;
	protected double defaultValue;
	
	/**
	 * Constructs a double parameter with the given name and description.
	 * Attempts to get a defaultValue double from the defaultValueString thru parsing.
	 * @param inName id of the name
	 * @param inDescription id of the description
	 * @param inDefaultValueString string describing default value
	 * @param inDefaultValue defaultValue if appropriate value can't be determined from the defaultValueString
	 */
  public NdDoubleParameterImpl(String inName, String inDescription, String inDefaultValueString, double inDefaultValue) {
    super(inName, inDescription, inDefaultValueString);
    String defaultValueString = super.getDefaultValueString();
    try {
      // Surrounding whitespace is trimmed, and text like "0.5" or "1e3" parses. Unparsable text
      // falls back, but null throws NullPointerException, which is not caught here.
      this.defaultValue = Double.valueOf(defaultValueString).doubleValue();
    }
    catch (NumberFormatException e) {
      this.defaultValue = inDefaultValue;
    }
    // The current value starts equal to the resolved default.
    this.value = this.defaultValue;
  }

  public double getValue() {
    return this.value;
  }

  public void setValue(double newValue) {
    this.value = newValue;
  }
  
}
