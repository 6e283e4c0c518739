package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The NdDecTableOptionalAxesInfo structure contains the basic information on the
 * optional axes of a decision table.
 */
public class NdDecTableOptionalAxesInfo
  implements NdHmiSerializableType, Externalizable {

  protected String[] optionalRowNames;
  protected String[] optionalRowLabels;
  protected String[] optionalColumnNames;
  protected String[] optionalColumnLabels;
  protected String[] optionalActionNames;
  protected String[] optionalActionLabels;
  protected NdMetaphorModelException exception;

  /*------------------------------------------------------------------------
   ********************** Getters on internal values ***********************
   -----------------------------------------------------------------------*/

  public String[] getOptionalRowNames() {
    return optionalRowNames;
  }

  public String[] getOptionalRowLabels() {
    return optionalRowLabels;
  }

  public String[] getOptionalColumnNames() {
    return optionalColumnNames;
  }

  public String[] getOptionalColumnLabels() {
    return optionalColumnLabels;
  }

  public String[] getOptionalActionNames() {
    return optionalActionNames;
  }

  public String[] getOptionalActionLabels() {
    return optionalActionLabels;
  }

  public NdMetaphorModelException getException() {
    return exception;
  }

  /**
   * The serializeValue method takes the information describing the optional axes of the table and
   * converts that information into a serialized string which could be returned
   * through HMI to the remote client.
   * @return String
   */
  public String serializeValue() {
    // Elements within an array are joined with __ND_CRIARR__ and fields with __ND_DTI__. The two
    // markers must differ, or tokenizing the fields would split the arrays apart.
    NdHmiSerializer ser = new NdHmiSerializer();

    // Use __ND_CRIARR__ to delimit array elements

    final String SEP = "__ND_DTI__";

    // Initial capacity of 500 characters
    StringBuffer strVal = new StringBuffer(500);

    // Names come before labels for rows, then columns, then actions. parseValue reads the tokens
    // in this same order.
    strVal.append(ser.serializeArray(optionalRowNames, "__ND_CRIARR__"));
    strVal.append(SEP);
    strVal.append(ser.serializeArray(optionalRowLabels, "__ND_CRIARR__"));
    strVal.append(SEP);
    strVal.append(ser.serializeArray(optionalColumnNames, "__ND_CRIARR__"));
    strVal.append(SEP);
    strVal.append(ser.serializeArray(optionalColumnLabels, "__ND_CRIARR__"));
    strVal.append(SEP);
    strVal.append(ser.serializeArray(optionalActionNames, "__ND_CRIARR__"));
    strVal.append(SEP);
    strVal.append(ser.serializeArray(optionalActionLabels, "__ND_CRIARR__"));
    strVal.append(SEP);
    // The exception is the last field. The literal "null" marks its absence, and parseValue tests
    // for that exact text.
    strVal.append(exception == null ? "null" :
                  ser.serializeException(exception));

    // Now return the string
    return strVal.toString();
  }

  /**
   * Construct an NdDecTableOptionalAxesInfo from a string representation serialized as a
   * minimal text description using serializeValue()
   * @param strVal String
   */
  public NdDecTableOptionalAxesInfo(String strVal) {
    parseValue(strVal);
  }

  // Private method to parse a serialized string into the values
  // Uses helper class NdHmiSerializer for decomposing elements
  private void parseValue(String strVal) {
    NdHmiSerializer ser = new NdHmiSerializer();

    // Use __ND_CRIARR__ to delimit array elements

    final String SEP = "__ND_DTI__";

    // Expects 7 elements

    String[] tokens = ser.tokenizeString(strVal, SEP);

    // Six arrays use tokens 0 to 5, and the exception is token 6, so seven tokens are needed. A
    // shorter string fails on the array index.
    int index = 0;
    optionalRowNames = ser.deserializeStringArray(tokens[index++], "__ND_CRIARR__");
    optionalRowLabels = ser.deserializeStringArray(tokens[index++], "__ND_CRIARR__");
    optionalColumnNames = ser.deserializeStringArray(tokens[index++], "__ND_CRIARR__");
    optionalColumnLabels = ser.deserializeStringArray(tokens[index++], "__ND_CRIARR__");
    optionalActionNames = ser.deserializeStringArray(tokens[index++], "__ND_CRIARR__");
    optionalActionLabels = ser.deserializeStringArray(tokens[index++], "__ND_CRIARR__");
    exception = tokens[index].equals("null") ? null :
      (NdMetaphorModelException)ser.deserializeException(tokens[index]);
  }

  /**
   * No-argument constructor required by Externalizable
   */
  public NdDecTableOptionalAxesInfo() {
  }

  /**
   * Java serialization carries the same string as serializeValue, so both paths share one format.
   */
  public void readExternal(ObjectInput in) throws IOException,
    ClassNotFoundException {
    parseValue((String) in.readObject());
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(serializeValue());
  }

}
