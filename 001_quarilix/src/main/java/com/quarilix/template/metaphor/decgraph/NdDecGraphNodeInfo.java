package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

/**
 * <p>Decision Graph Node Info </p>
 * <p>This class encapsulates information about a Node in a Decision Graph. Each node holds an
 * array of handles to its predecessor nodes. </p>
 */
public class NdDecGraphNodeInfo implements NdHmiSerializableType, Externalizable {

  /**
   * The sort constants are the values stored in _conditionType by the intermediate-node
   * constructor and returned by getSort().
   */
  public static final int SORT_CATEGORICAL	= 0;
  public static final int SORT_ALPHANUMERIC	= 1;
  public static final int SORT_NUMERIC		= 2;
  
  protected NdDAGNodeHandle handle;
  protected NdDAGNodeHandle[] _predNodeHandles;
  
  protected String label;
  protected String nodeConditionLabel;
  protected boolean isActionNode;
  protected boolean isRootNode;
  protected String actionsLabel;
  protected String levelID;
  protected String[] conditionValues;
  protected NdMetaphorModelException exception;
  protected boolean isLink;

  protected int _conditionType;
	protected int _opCode;
  protected int diffNodeType = -1;
  
  /**
   * Every field is joined with this separator, so any label or value that contains it would shift
   * all later token positions when parsed back.
   */
  private static final String FIELD_SEPARATOR = "__ND_NRI__";
  private static final String NULL_MARKER = "null";
  private static final String ELLIPSIS = "...";
  
  // Constructor - used for deserialization
  public NdDecGraphNodeInfo(String serializedValue) {
    // The string must be in the layout produced by serializeValue(); see parseSerialized for the
    // token positions.
    parseSerialized(serializedValue);
  }

  // Constructor - needed for Externalizable objects
  public NdDecGraphNodeInfo() {}

  /**
   * Constructor
   * <p>Constructs node info without predecessors or condition values. </p>
   */
  public NdDecGraphNodeInfo(boolean isActionNode, String label) {
    this.isActionNode = isActionNode;
    this.label = label;
    this._predNodeHandles = new NdDAGNodeHandle[0];
    this.conditionValues = new String[0];
    // The constructors give each node a placeholder handle "_" until a real one is assigned.
    this.handle = new NdDAGNodeHandle("_");
  }

  /**
   * Constructor
   * <p>Constructs node info for an intermediate node </p>
   */
  public NdDecGraphNodeInfo(
    String levelID,
    String label,
    int sortType,
    int opCode,
    String[] conditionValues) {
    this.levelID = levelID;
    this.label = label;
    this._conditionType = sortType;
    this._opCode = opCode;
    this.conditionValues = conditionValues;
    this._predNodeHandles = new NdDAGNodeHandle[0];
    isActionNode = false;
    actionsLabel = "";
    isRootNode = false;
    isLink = false;
    handle = new NdDAGNodeHandle("_");
  }

  /**
   * Token layout: 0 flags, 1 label, 2 condition label, 3 actions label, 4 levelID, 5 diff type, 6
   * exception, 7 handle, 8 sort, 9 operator, 10 predecessor count, then handles, then value count,
   * values and an optional isLink. With one predecessor and two values: count at 10, handle 11,
   * count 12, values 13 and 14, isLink 15.
   */
  private void parseSerialized(String serializedValue) {

    NdHmiSerializer serializer = new NdHmiSerializer();
    
    // parse out the isActionNode and isRootNode flags
    isActionNode = serializedValue.charAt(0) == 'T';
    // Both flags are read from the first two characters, so the string must hold at least two
    // characters.
    isRootNode = serializedValue.charAt(1) == 'T';

    // tokenize the serialized value
    String[] tokens = serializer.tokenizeString(serializedValue, FIELD_SEPARATOR);

    // parse out the node label
    label = tokens[1];

    // parse out the node condition label
    nodeConditionLabel = tokens[2].intern();

    // parse out the decisions label
    actionsLabel = tokens[3].intern();

    // parse out the levelID
    levelID = tokens[4].intern();

    // parse out the node-diff type
    if(!tokens[5].equals(NULL_MARKER)) {
      // serializeValue always writes an int here, so the default -1 round-trips as -1.
      diffNodeType = Integer.valueOf(tokens[5]).intValue();
    }

    // parse out the exception
    if (tokens[6].equals(NULL_MARKER)) {
      exception = null;
    } else {
      exception = (NdMetaphorModelException)serializer.deserializeException(tokens[6]);
    }

    // parse out the node handle
    handle = new NdDAGNodeHandle(tokens[7]);

    // parse out the conditionType
    _conditionType = Integer.valueOf(tokens[8]).intValue();
    _opCode = Integer.valueOf(tokens[9]).intValue();

    // parse out the predecessor node handles
    int index = 10;
    // A negative count makes the allocation throw; a non-numeric count throws
    // NumberFormatException.
    _predNodeHandles = new NdDAGNodeHandle[Integer.valueOf(tokens[index]).intValue()];
    for(int i=0; i < _predNodeHandles.length; i++) {
      // Pre-increment leaves index on the last consumed token, which the condition-value count and
      // the isLink check rely on.
      _predNodeHandles[i] = new NdDAGNodeHandle(tokens[++index]);
    }

    // parse out the condition values
    int numPredConditions = Integer.valueOf(tokens[++index]).intValue();
    conditionValues = new String[numPredConditions];
    for (int i = 0; i < conditionValues.length; i++) {
      conditionValues[i] = tokens[++index].intern();
    }

    // parse out the isLink flag, if present
    if (tokens.length > index + 1) {
      // A string that ends after the condition values parses with isLink false.
      isLink = tokens[++index].charAt(0) == 'T';
    } else {
      isLink = false;
    }
  }

  /**
   * The fields must be written in the same order parseSerialized reads them. Null string fields
   * are written as "null" and come back as the text "null". The handle and both arrays must be
   * non-null.
   */
  public String serializeValue() {

    NdHmiSerializer serializer = new NdHmiSerializer();

    StringBuffer buf = new StringBuffer(100);

    // serialize the isActionNode and isRootNode flags
    buf.append(isActionNode ? 'T' : 'F');
    buf.append(isRootNode ? 'T' : 'F');

    // serialize the node label
    buf.append(FIELD_SEPARATOR);
    buf.append(label);

    // serialize the node condition label
    buf.append(FIELD_SEPARATOR);
    buf.append(nodeConditionLabel);

    // serialize the decisions label
    buf.append(FIELD_SEPARATOR);
    buf.append(actionsLabel);

    // serialize the levelID
    buf.append(FIELD_SEPARATOR);
    buf.append(levelID);

    // serialize the nodeDiff value
    buf.append(FIELD_SEPARATOR);
    buf.append(diffNodeType);

    // serialize the exception
    buf.append(FIELD_SEPARATOR);
    buf.append((exception == null) ? NULL_MARKER :
                                                                  serializer.serializeException(exception));

    // serialize the node handle
    buf.append(FIELD_SEPARATOR);
    buf.append(handle.serializeValue());

    // serialize the condition type
    buf.append(FIELD_SEPARATOR);
    buf.append(_conditionType);
    buf.append(FIELD_SEPARATOR);
    buf.append(_opCode);

    // serialize the number of predecessor node handles
    buf.append(FIELD_SEPARATOR);
    buf.append(_predNodeHandles.length);

    // serialize the predecessor node handles
    for (int i = 0; i < _predNodeHandles.length; i++) {
      buf.append(FIELD_SEPARATOR);
      buf.append(_predNodeHandles[i].serializeValue());
    }

    // serialize the condition values
    buf.append(FIELD_SEPARATOR);
    buf.append(conditionValues.length);
    for (int i = 0; i < conditionValues.length;i++) {
      buf.append(FIELD_SEPARATOR);
      buf.append(conditionValues[i]);
    }

    // serialize the isLink flag
    buf.append(FIELD_SEPARATOR);
    // isLink is written last so that parseSerialized can treat it as an optional trailing token.
    buf.append(isLink ? 'T' : 'F');

    // return the serialized value
    return buf.toString();
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // This only accepts the single String written by writeExternal.
    parseSerialized((String) in.readObject());
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(serializeValue());
  }

  // Get Decision Graph Node Handle
  public NdDAGNodeHandle getHandle() {
    return handle;
  }

  public int getSort() {
    return _conditionType;
  }
  
  public int getOperator() {
	return _opCode;
  }
  
  public NdDAGNodeHandle[] getPredNodeHandles() {
    // The internal array is returned, so changes made by a caller change this node.
    return _predNodeHandles;
  }

  public String[] getConditionValues() {
    return conditionValues;
  }

  public String getLabel() {
    return label;
  }

  public int getDiffNodeType() {
  	return diffNodeType;
  }
  
  public String getNodeConditionLabel() {
    return nodeConditionLabel;
  }
  
  public boolean isActionNode() {
    return isActionNode;
  }

  public boolean isRootNode() {
    return isRootNode;
  }

  public String getActionsLabel() {
    // By default only the first line of a multi-line label is shown.
    return getActionsLabel(true);
  }

  public String getLevelID() {
    return levelID;
  }

  public boolean isLink() {
    return isLink;
  }

  public NdMetaphorModelException getException() {
    return exception;
  }

  /**
   * A null actionsLabel is returned as null. For example, "a\nb" gives "a...". Empty
   * lines are not counted, so "a\n" is returned unchanged.
   */
  public String getActionsLabel(boolean truncate) {
    if (truncate && actionsLabel != null) {
      StringTokenizer st = new StringTokenizer(actionsLabel, "\n");
      return st.countTokens() > 1 ?
             st.nextToken() + ELLIPSIS :
             actionsLabel;
    } else {
      return actionsLabel;
    }
  }
}
