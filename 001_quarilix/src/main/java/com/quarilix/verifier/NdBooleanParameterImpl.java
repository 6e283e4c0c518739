package com.quarilix.verifier;

/**
 * Boolean valued parameter.
 */
public abstract class NdBooleanParameterImpl extends NdAbstractParameterImpl implements NdBooleanParameter {

	private boolean value;
	protected final boolean defaultValue;
	
	/**
	 * Constructs a boolean parameter with the given name and description.
	 * Attempts to get a defaultValue boolean from the defaultValueString thru parsing.
	 * @param inName id of the name
	 * @param inDescription id of the description
	 * @param inDefaultValueString string describing default value
	 * @param inDefaultValue defaultValue if appropriate value can't be determined from the defaultValueString
	 */
  public NdBooleanParameterImpl(String inName, String inDescription, String inDefaultValueString, boolean inDefaultValue) {
    super(inName, inDescription, inDefaultValueString);
    String defaultValueString = super.getDefaultValueString();
    // Only "true" or "false", in any letter case, are recognised. Anything else, including null,
    // falls back to inDefaultValue.
    if ("true".equalsIgnoreCase(defaultValueString)) {
    	this.defaultValue = true;
    }
    else if ("false".equalsIgnoreCase(defaultValueString)) {
    	this.defaultValue = false;
    }
    else {
      this.defaultValue = inDefaultValue;
    }
    // The value starts at the default; setValue never changes the final default.
    this.value = this.defaultValue;
  }

  public boolean getValue() {
    return this.value;
  }

  public void setValue(boolean newValue) {
    this.value = newValue;
  }
  
}
