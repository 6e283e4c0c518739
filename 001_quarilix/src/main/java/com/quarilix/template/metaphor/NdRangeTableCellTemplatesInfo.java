package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The current and allowed format templates for a cell. Three fields travel joined by __ND_CEI__:
 * current name, allowed names, and the exception or "null".
 */
public class NdRangeTableCellTemplatesInfo implements NdHmiSerializableType,
    Externalizable {

  /**
   * The display name of current format template as used in a choice list
   */
  protected String cellTemplateDisplayName;

  /**
   * All allowed format template containing their display names suitable for a
   * choice list
   */
  protected String[] allowedCellTemplateDisplayNames;

  protected NdMetaphorModelException exception;

  /**
   * These are the same delimiter strings that NdRangeTableCellEditingInfo uses.
   */
  private static final String FIELD_DELIMITER = "__ND_CEI__";

  private static final String ARRAY_DELIMITER = "__ND_CEIARR__";

  private static final String NULL_VALUE = "null";

  public String getCurrentCellTemplateDisplayName() {
    return cellTemplateDisplayName;
  }

  public String[] getAllowedCellTemplateDisplayNames() {
    return allowedCellTemplateDisplayNames;
  }

  public NdMetaphorModelException getException() {
    return exception;
  }

  /**
   * deserializeValue reads the fields back by position 0 to 2, so this order must not change.
   */
  public String serializeValue() {
    NdHmiSerializer serializer = new NdHmiSerializer();
    StringBuffer buff = new StringBuffer(100);

    // Display name of current format template
    buff.append(cellTemplateDisplayName);
    buff.append(FIELD_DELIMITER);
    // All allowed format templates
    buff.append(serializer.serializeArray(allowedCellTemplateDisplayNames,
        ARRAY_DELIMITER));
    buff.append(FIELD_DELIMITER);

    buff.append(exception == null ? NULL_VALUE : serializer
        .serializeException(exception));

    return buff.toString();
  }

  public NdRangeTableCellTemplatesInfo(String val) {
    deserializeValue(val);
  }

  private void deserializeValue(String val) {
    NdHmiSerializer serializer = new NdHmiSerializer();
    // Expects exactly the three tokens that serializeValue writes.
    String[] fieldValues = serializer.tokenizeString(val, FIELD_DELIMITER);

    // Display name of current format template
    cellTemplateDisplayName = fieldValues[0];
    // All allowed format templates
    allowedCellTemplateDisplayNames = serializer.deserializeStringArray(
        fieldValues[1], ARRAY_DELIMITER);

    // remember that there can be an exception that was caught during
    // serialization and must be rethrown at the client
    exception = fieldValues[2].equals(NULL_VALUE)
        ? null
        : (NdMetaphorModelException) serializer
            .deserializeException(fieldValues[2]);
  }

  /**
   * Starts with an empty name and an empty array rather than nulls, so serializeValue and the
   * getters see values until readExternal replaces them.
   */
  public NdRangeTableCellTemplatesInfo() {
    allowedCellTemplateDisplayNames = new String[0];
    cellTemplateDisplayName = "";
    exception = null;
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    String val = (String) in.readObject();
    deserializeValue(val);
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(serializeValue());
  }
}
