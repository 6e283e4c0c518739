package com.quarilix.verifier;

/**
 * Abstract implementation of a verifier parameter.
 */
public abstract class NdAbstractParameterImpl implements NdStaticVerifierParameter{

	/**
	 * id keeps the raw key, while name, description and default text hold formatted message
	 * strings.
	 */
	private final String id;
	private final String name;
	private final String description;
	private final String defaultValueText;
	
	/**
	 * Constructs a parameter with the given name and description.
	 * @param inName id of the name
	 * @param inDescription id of the description
	 * @param inDefaultValueText string that describes default value
	 */
  public NdAbstractParameterImpl(String inName, String inDescription, String inDefaultValueText) {
    super();
    this.id = inName;
    // Formatting with no arguments resolves each key to its message text without substitution.
    this.name = NdStrings.formatMessage(inName, new Object[0]);
    this.description = NdStrings.formatMessage(inDescription, new Object[0]);
    this.defaultValueText = NdStrings.formatMessage(inDefaultValueText, new Object[0]);
  }

	public String getId() {
		return this.id;
	}

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.description;
  }
  
  /**
   * Subclasses parse this formatted text to derive their typed default.
   */
  protected String getDefaultValueString() {
  	return this.defaultValueText;
  }
  
  public String toString() {
  	return new StringBuffer().append("Parameter ").append(this.name).append(":").append(this.description).append(": defaultValue=").append(this.defaultValueText).toString();
  }
}
