package com.quarilix.template.engine;

/**
 * Thrown when a string value has been set for an instantiation argument that is invalid for the
 * argument's type, or is otherwise invalid.
 */
public class NdInstanceFailedValidationException extends NdTemplateException {

  /**
   * @serial
   */
  private NdValuedInstance instance;

  /**
   * @serial
   */
  private String value;

  /**
   * @serial
   */
  private String[] allowedValues;

  /**
   * @serial
   */
  private String invalidValueMessage;


  NdInstanceFailedValidationException (NdValuedInstance instance, String value,
                                       String[] allowedValues) {
    this.instance = instance;
    this.value = value;
    // allowedValues must be non-null here. It is copied in but returned uncopied by
    // getAllowedValues.
    this.allowedValues = new String[allowedValues.length];
    System.arraycopy(allowedValues, 0, this.allowedValues, 0, allowedValues.length);
  }

  NdInstanceFailedValidationException (NdValuedInstance instance, String value) {
    // The cast picks the String overload, because a bare null would match both it and the String[]
    // one. allowedValues stays null as a result.
    this(instance, value, (String)null);
  }

  NdInstanceFailedValidationException (NdValuedInstance instance, String value,
                                       String invalidValueMessage) {
    this.instance = instance;
    this.value = value;
    this.invalidValueMessage = invalidValueMessage;
  }

  /**
   * Returns the element whose setting failed validation.
   */
  public NdValuedInstance getInstance () {
    return this.instance;
  }

  /**
   * Returns the value which was invalid.
   */
  public String getValue () {
    return this.value;
  }

  /**
   * Returns an array of valid values for the given instantiation element, or <code>null</code>
   * if none were given.
   */
  public String[] getAllowedValues () {
    // Returns the stored array itself, not a copy.
    return this.allowedValues;
  }

  public boolean hasInvalidValueMessage () {
    return this.invalidValueMessage != null;
  }

  public String getMessage () {
    // A supplied message overrides the inherited one.
    if (this.invalidValueMessage != null) {
      return this.invalidValueMessage;
    }
    return super.getMessage();
  }

}
