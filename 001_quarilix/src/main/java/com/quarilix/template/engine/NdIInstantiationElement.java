package com.quarilix.template.engine;

/**
 * Conversions come in opposite pairs: instantiation value and display value, String and display
 * value, String and Java object.
 */
public interface NdIInstantiationElement {

  /**
   * Looks up an instantiation element given a section-qualified parameter name.
   * @param sectionQualifiedParameterName The section-qualified parameter name.
   * @return The matching <code>NdInstantiationElement</code>.
   */
  NdInstantiationElement lookup (String sectionQualifiedParameterName);

  /**
   * Converts a value of this element from its native form in the model object to the 'display
   * value' that would appear in a display of that value to a user.
   * @param instantiationValue The native form of the value.
   * @return The form of the value that would be displayed to a user.
   */
  Object convertInstantiationValueToDisplayValue (String instantiationValue);

  /**
   * Converts a value of this element from its display value to the 'instantiation value' form
   * in which it would be represented in the model object.
   * @param displayValue The value as it would be displayed to the user.
   * @return The model form of the value.
   */
  String convertDisplayValueToInstantiationValue (Object displayValue);

  /**
   * Converts a <code>String</code> value to the 'display value' that would appear in a
   * control that displayed a value to a user.
   * @param instantiationValue The form of the value that the user may type into a control
   * that accepts it.
   * @return The form of the value as it would be displayed to a user.
   */
  Object convertStringToDisplayValue (String instantiationValue);

  /**
   * Converts a display value to a <code>String</code> representing the value of the
   * instantiation element.
   * @param displayValue The display value to convert.
   * @return The <code>String</code> instantiation value.
   */
  String convertDisplayValueToString (Object displayValue);

  /**
   * Converts a <code>String</code> representing the value of this element to a Java
   * object.
   * @param instantiationValue The <code>String</code> representation of the value.
   * @return The Java object for the value.
   */
  Object convertStringToJavaObject (String instantiationValue);

  /**
   * Converts a Java object representing the value of this instantiation element to a
   * <code>String</code>.
   * @param objectValue The Java object value.
   * @return The <code>String</code> instantiation value.
   */
  String convertJavaObjectToString (Object objectValue);

}
