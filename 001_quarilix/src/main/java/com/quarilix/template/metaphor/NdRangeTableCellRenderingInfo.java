package com.quarilix.template.metaphor;

import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.MessageFormat;

/**
 * Rendering data for one cell. It is serialized as a nine-character flag prefix, followed by
 * fields separated by __ND_CRI__.
 */
public class NdRangeTableCellRenderingInfo implements NdHmiSerializableType,
    Externalizable {

  /**
   * A role describes the cell's position within the range table
   */
  protected int role;

  /**
   * The type of difference from comparing this template to another
   */
  protected int diffType = -1;

  /**
   * Is the field empty
   */
  protected boolean isEmpty;

  /**
   * Is the cell renderes as a label (a read-only field)
   */
  protected boolean isLabel;

  /**
   * Is the cell editable.
   */
  protected boolean isEditable;

  /**
   * Is the cell attached to a row that is optional
   */
  protected boolean isRowOptional;

  /**
   * Is the cell attached to a columnt that is optional
   */
  protected boolean isColumnOptional;

  /**
   * Is the field a list of instantiations
   */
  protected boolean isInstantiationList;

  /**
   * Is it a selection field
   */
  protected boolean isInstantiationSelection;

  /**
   * Info where is the current header orientation: horizontal or vertical
   */
  protected int headerOrientation;

  /**
   * Used as the MessageFormat pattern in getText.
   */
  protected String renderingDescription;

  protected String label;

  /**
   * The current formatting and filling values
   */
  protected String[] values;

  /**
   * if the rendering fails, will store the exception that happened while
   * computing this info
   */
  protected NdMetaphorModelException exception;

  private static final String FIELD_DELIMITER = "__ND_CRI__";

  private static final String ARRAY_DELIMITER = "__ND_CRIARR__";

  private static final String NULL_VALUE = "null";

  /** returns the role */
  public int getRole() {
    return role;
  }

  public int getDiffType() {
    return diffType;
  }

  /** text computed by getText, cached */
  private String cachedText = null;
  
  /** returns the string representation of the value */
  public String toString() {
    // A description equal to the localized default display text is shown as is. With no
    // description, or for an instantiation list, the values are joined, so a and b give "a , b".
    // Otherwise the formatted text is used. With no values the result is "".
    String theString = "";
    String theDescription = getRenderingDescription();
    /** Is current text a default field message */
    if (NdStrings.getString("NATemplateDisplayText").equals(theDescription)) {
      // just use current description
      theString = theDescription;
    }
    /** Else is this a text field */
    else if (theDescription == null || isInstantiationList) {
      for (int i = 0; values != null && i < values.length; i++) {
        theString += values[i];
        if (i != values.length - 1) {
          theString += " , ";
        }
      }
    }
    else {
      /** Else it is a formatted field */
      String[] vals = getValues();
      // without values the text stays empty
      if (vals != null && vals.length > 0) {
        // use text field
        theString = getText();
        // check for markup and stripout
        if ((theDescription != null)
            && ((theDescription.indexOf("&") != -1) || (theDescription
                .indexOf("<") != -1))) {
          // Markup is stripped only when the description itself contains & or <.
          theString = stripMarkup(theString);
        }
      }
    }
    return theString;
  }

  public boolean isEmpty() {
    return isEmpty;
  }

  public boolean isLabel() {
    return isLabel;
  }

  public boolean isEditable() {
    return isEditable;
  }

  public int getHeaderOrientation() {
    return headerOrientation;
  }

  public String getRenderingDescription() {
    return renderingDescription;
  }

  public String getLabel() {
    return label;
  }

  public String[] getValues() {
    return values;
  }

  public boolean isColumnOptional() {
    return isColumnOptional;
  }

  public boolean isRowOptional() {
    return isRowOptional;
  }

  public boolean isInstantiationList() {
    return isInstantiationList;
  }

  public void setInstantiationList(boolean val) {
    isInstantiationList = val;
  }

  public boolean isInstantiationSelection() {
    return isInstantiationSelection;
  }

  public void setInstantiationSelection(boolean val) {
    isInstantiationSelection = val;
  }

  public NdMetaphorModelException getException() {
    return exception;
  }

  /**
   * The result is cached on the first call. Nothing in this class clears cachedText.
   */
  public String getText() {
    // use cached text if previously computed
    if (cachedText == null) {
      String format = getRenderingDescription();
      String[] values = getValues();
      // With no values the description is returned unformatted, so any braces in it stay literal.
      if (values == null || values.length == 0) {
        cachedText = format;
      }
      else {
        // encode html currently
        String[] encodedVals = new String[values.length];
        for (int i = 0; i < encodedVals.length; i++) {
          // Values are HTML-encoded before substitution, so characters such as < inside a value do
          // not turn into markup.
          encodedVals[i] = NdIOUtil.encodeHtmlString(values[i]);
        }
        // {0}, {1} and so on are replaced by the values in order. For example, "{0} to {1}" with 1
        // and 5 gives "1 to 5". Single quotes in the pattern act as quoting characters.
        MessageFormat applier = new MessageFormat("");
        applier.applyPattern(format);
        cachedText = applier.format(encodedVals);
      }
    }
    return cachedText;
  }

  /**
   * The prefix is role, seven flags and orientation, one character each; deserializeValue reads
   * them by position 0 to 8. Example: role 0, empty and editable, orientation 0 gives "CTFTFFFFH".
   * Any nonzero role is written as 'A' and reads back as 1.
   */
  public String serializeValue() {
    NdHmiSerializer serializer = new NdHmiSerializer();
    StringBuffer buff = new StringBuffer(100);

    // role encoded as char
    buff.append(role == 0 ? 'C' : 'A');
    buff.append(isEmpty ? 'T' : 'F');
    buff.append(isLabel ? 'T' : 'F');
    buff.append(isEditable ? 'T' : 'F');
    buff.append(isRowOptional ? 'T' : 'F');
    buff.append(isColumnOptional ? 'T' : 'F');
    buff.append(isInstantiationList ? 'T' : 'F');
    buff.append(isInstantiationSelection ? 'T' : 'F');
    // Any nonzero orientation is written as 'V' and reads back as 1.
    buff
        .append(headerOrientation == 0
            ? 'H'
            : 'V');

    // now add other fields
    buff.append(FIELD_DELIMITER);
    buff.append(renderingDescription);
    buff.append(FIELD_DELIMITER);
    // Written as decimal text. It is -1 unless it was set or read in.
    buff.append(Integer.toString(diffType));
    buff.append(FIELD_DELIMITER);
    buff.append(label);
    buff.append(FIELD_DELIMITER);
    buff.append(serializer.serializeArray(values, ARRAY_DELIMITER));
    buff.append(FIELD_DELIMITER);

    buff.append(exception == null ? NULL_VALUE : serializer
        .serializeException(exception));

    return buff.toString();
  }

  /**
   * These patterns are compiled once in the static block below. Any pattern that fails to compile
   * stays null.
   */
  public static NdRegularExpression ENTITY_NBSP_REGEX = null;

  public static NdRegularExpression ENTITY_GT_REGEX = null;

  public static NdRegularExpression ENTITY_LT_REGEX = null;

  public static NdRegularExpression TAG_REGEX = null;

  static {
    try {
      ENTITY_NBSP_REGEX = new NdRegularExpression("&nbsp;", null);
      ENTITY_GT_REGEX = new NdRegularExpression("&gt;", null);
      ENTITY_LT_REGEX = new NdRegularExpression("&lt;", null);
      // The lazy match removes each tag separately instead of everything from the first < to the
      // last >. The (.|\n) lets a tag span lines.
      TAG_REGEX = new NdRegularExpression("<(.|\n)*?>", null);
    }
    catch (NdRegExSyntaxException e) {
      // expressions that fail to compile stay null
    }
  }

  /**
   * Tags are removed before &gt; and &lt; are decoded. In the other order, "&lt;b&gt;" would
   * become "<b>" and then be removed as a tag; as written it survives as the text "<b>".
   */
  private String stripMarkup(String inval) {
    String val = inval;
    if (val != null && (val.indexOf("&") != -1 || val.indexOf("<") != -1)) {
      // eliminate html tags entirely
      val = replaceIfMarkup(val, TAG_REGEX, "");
      // eliminate &nbsp; tags that do not show up and
      // may concatenate elements or create blank elements
      val = replaceIfMarkup(val, ENTITY_NBSP_REGEX, " ");
      // replace html's &gt; and &lt; entities by corresponding chars
      val = replaceIfMarkup(val, ENTITY_GT_REGEX, ">");
      val = replaceIfMarkup(val, ENTITY_LT_REGEX, "<");
    }
    return val;
  }

  private String replaceIfMarkup(String in, NdRegularExpression regex,
      String replace) {
    String out = in;
    // Re-checked on every call, because an earlier replacement may have removed all markup. A null
    // result from substitute leaves the input unchanged.
    if (in.indexOf("&") != -1 || in.indexOf("<") != -1) {
      String result = regex.substitute(in, replace);
      out = result == null ? in : result;
    }
    return out;
  }

  public NdRangeTableCellRenderingInfo(String val) {
    deserializeValue(val);
  }

  /**
   * Flags are read from characters 0 to 8, so the string must be at least nine characters long.
   */
  private void deserializeValue(String val) {
    NdHmiSerializer serializer = new NdHmiSerializer();
    // parse the initial character
    role = val.charAt(0) == 'C'
        ? 0
        : 1;
    isEmpty = val.charAt(1) == 'T';
    isLabel = val.charAt(2) == 'T';
    isEditable = val.charAt(3) == 'T';
    isRowOptional = val.charAt(4) == 'T';
    isColumnOptional = val.charAt(5) == 'T';
    isInstantiationList = val.charAt(6) == 'T';
    isInstantiationSelection = val.charAt(7) == 'T';

    headerOrientation = val.charAt(8) == 'H'
        ? 0
        : 1;

    // get other fields
    String[] fieldValues = serializer.tokenizeString(val, FIELD_DELIMITER);
    // Token 0 is the flag prefix, so the fields start at 1.
    int index = 1;
    String description = fieldValues[index++];
    renderingDescription = NULL_VALUE.equals(description) ? null : description;
    // A value that is not numeric throws NumberFormatException.
    diffType = Integer.parseInt(fieldValues[index++]);
    label = fieldValues[index++];
    values = serializer.deserializeStringArray(fieldValues[index++],
        ARRAY_DELIMITER);

    // remember that there can be an exception that was caught during
    // serialization and must be rethrown at the client
    exception = fieldValues[index].equals(NULL_VALUE)
        ? null
        : (NdMetaphorModelException) serializer
            .deserializeException(fieldValues[index]);
  }

  /**
   * Required by Externalizable. Fields keep their defaults until readExternal runs.
   */
  public NdRangeTableCellRenderingInfo() {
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
