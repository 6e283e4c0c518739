/*
 * Holds the editing data for one range-table cell and turns it into one delimited string and back.
 * That data is a description, allowed values per field, optional validation info, two
 * instantiation flags, a three-slot repeat array and a possible model exception. Fields are
 * written in a fixed order joined by FIELD_DELIMITER, with array elements joined by
 * ARRAY_DELIMITER, and deserializeValue reads them back by position. Java externalization and the
 * String constructor both go through that string form, so a change to one side must be mirrored on
 * the other.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NdRangeTableCellEditingInfo implements NdHmiSerializableType,
    Externalizable {

  /**
   * The Editing Description of the cell
   */
  protected String editingDescription;

  /**
   * The allowed values for each and every field.
   */
  protected String[][] allowedValues;

  /**
   * Model exception recorded while this info was computed; null when there was none, and then
   * written as the NULL_VALUE marker.
   */
  protected NdMetaphorModelException exception;

  /**
   * Validation Info to be used for range validation or NULL if no validation
   */
  protected String[] validationInfo;

  /**
   * Indices of the repeat type array
   */
  private static final int MINIMUM_INDEX = 0;
  /**
   * Slot positions in repeatTypeInfo; the unlimited slot holds 1 for an unlimited maximum and 0
   * otherwise.
   */
  private static final int MAXIMUM_INDEX = 1;
  private static final int UNLIMITED_INDEX = 2;

  /**
   * Is it an instantiation list
   */
  protected boolean isInstantiationList;

  /**
   * Is it a selection field
   */
  protected boolean isInstantiationSelection;

  /**
   * An array of the Repeat Type information. The information includes minimum,
   * maximum and isUnlimited.
   */
  protected int[] repeatTypeInfo = new int[3];

  /**
   * Separates top-level fields, while ARRAY_DELIMITER separates elements inside the array fields.
   */
  private static final String FIELD_DELIMITER = "__ND_CEI__";

  private static final String ARRAY_DELIMITER = "__ND_CEIARR__";

  /**
   * Written in place of a null exception and compared first when reading the last field back.
   */
  private static final String NULL_VALUE = "null";

  public String getEditingDescription() {
    return editingDescription;
  }

  public String[][] getAllowedValues() {
    return allowedValues;
  }

  public String[] getRangeValidationInfo() {
    return validationInfo;
  }

  public int getMaximum() {
    return repeatTypeInfo[MAXIMUM_INDEX];
  }

  public void setMaximum(int num) {
    repeatTypeInfo[MAXIMUM_INDEX] = num;
  }

  public int getMinimum() {
    return repeatTypeInfo[MINIMUM_INDEX];
  }

  public void setMinimum(int num) {
    repeatTypeInfo[MINIMUM_INDEX] = num;
  }

  public boolean hasUnlimitedMaximum() {
    // Only the value 1 counts as unlimited; setUnlimitedMaximum writes either 1 or 0.
    return repeatTypeInfo[UNLIMITED_INDEX] == 1;
  }

  public void setUnlimitedMaximum(boolean val) {
    repeatTypeInfo[UNLIMITED_INDEX] = val ? 1 : 0;
  }

  public boolean isInstantiationSelection() {
    return isInstantiationSelection;
  }

  public void setInstantiationSelection(boolean val) {
    isInstantiationSelection = val;
  }

  public boolean isInstantiationList() {
    return isInstantiationList;
  }

  public void setInstantiationList(boolean val) {
    isInstantiationList = val;
  }

  public NdMetaphorModelException getException() {
    return exception;
  }
  
  public String serializeValue() {
    // A null editingDescription is appended as the text "null" and comes back as that string, not
    // as null.
    NdHmiSerializer serializer = new NdHmiSerializer();
    StringBuffer buff = new StringBuffer(100);

    // Editing description
    buff.append(editingDescription);
    buff.append(FIELD_DELIMITER);
    // Allowed values
    buff.append(serializer.serialize2DArray(allowedValues, ARRAY_DELIMITER));
    buff.append(FIELD_DELIMITER);
    // Validation info
    buff.append(serializer.serializeArray(validationInfo, ARRAY_DELIMITER));
    buff.append(FIELD_DELIMITER);
    buff.append(serializer.serializeValue(new Boolean(isInstantiationList)));
    buff.append(FIELD_DELIMITER);
    buff.append(serializer.serializeValue(new Boolean(isInstantiationSelection)));
    buff.append(FIELD_DELIMITER);
    // Boxed in minimum, maximum, unlimited order, matching the slots deserializeValue fills from
    // objectValues[0], [1] and [2].
    Integer[] integers = new Integer[3];
    integers[0] = new Integer(repeatTypeInfo[MINIMUM_INDEX]);
    integers[1] = new Integer(repeatTypeInfo[MAXIMUM_INDEX]);
    integers[2] = new Integer(repeatTypeInfo[UNLIMITED_INDEX]);
    buff.append(serializer.serializeObjectArray(integers));
    buff.append(FIELD_DELIMITER);

    // The exception is the last field, so deserializeValue reads it after the repeat info.
    buff.append(exception == null ? NULL_VALUE : serializer
        .serializeException(exception));

    return buff.toString();
  }

  /**
   * Rebuilds every field from a string produced by serializeValue.
   */
  public NdRangeTableCellEditingInfo(String val) {
    deserializeValue(val);
  }

  private void deserializeValue(String val) throws NdMetaphorModelException {
    NdHmiSerializer serializer = new NdHmiSerializer();
    String[] fieldValues = serializer.tokenizeString(val, FIELD_DELIMITER);
    int index = 0;

    // Editing description
    editingDescription = fieldValues[index++];

    // Allowed values
    allowedValues = serializer.deserialize2DStringArray(fieldValues[index++],
        ARRAY_DELIMITER);
    // Validation info
    validationInfo = serializer.deserializeStringArray(fieldValues[index++], ARRAY_DELIMITER);

    isInstantiationList = serializer.deserializeBoolean(fieldValues[index++]);
    isInstantiationSelection = serializer
        .deserializeBoolean(fieldValues[index++]);
    // Loads java.lang.Integer into integerClass on first use and passes it as the element type for
    // the object array.
    Object[] objectValues = serializer.deserializeObjectArray(
        fieldValues[index++], integerClass == null
            ? (integerClass = loadClass("java.lang.Integer"))
            : integerClass);
    // Fewer than three elements throw ArrayIndexOutOfBoundsException, and a non-Integer element
    // throws ClassCastException.
    repeatTypeInfo[MINIMUM_INDEX] = ((Integer) objectValues[0]).intValue();
    repeatTypeInfo[MAXIMUM_INDEX] = ((Integer) objectValues[1]).intValue();
    repeatTypeInfo[UNLIMITED_INDEX] = ((Integer) objectValues[2]).intValue();

    // remember that there can be an exception that was caught during
    // serialization and must be rethrown at the client
    Throwable excep = fieldValues[index++].equals(NULL_VALUE)
        ? null
        : serializer.deserializeException(fieldValues[index - 1]);
    // fieldValues[index - 1] above is the same token the null check read, because index was
    // already incremented there. A NdMetaphorModelException is kept for getException, and any
    // other throwable is cast to RuntimeException and thrown out of deserialization.
    if (excep == null) {
      exception = null;
    } else if (excep instanceof NdMetaphorModelException) {
      exception = (NdMetaphorModelException) excep;
    } else {
      throw (RuntimeException) excep;
    }
  }

  /**
   * Externalizable needs this public no-argument constructor; readExternal fills the fields
   * afterwards, and until then repeatTypeInfo is all zeros.
   */
  public NdRangeTableCellEditingInfo() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    String val = (String) in.readObject();
    deserializeValue(val);
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(serializeValue());
  }

  /*
   * Loads a class by name, turning a missing class into an error.
   */
  static Class loadClass(String className) {
    // The NoClassDefFoundError keeps the message of the ClassNotFoundException but not the
    // exception itself as its cause.
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Filled by the first deserializeValue call and reused by later ones.
   */
  private static Class integerClass;

}
