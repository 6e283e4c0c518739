package com.quarilix.verifier.query.interpreter;

import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * A message object to represent query evaluation results.
 */
public class SemanticQueryMessage implements NdVerificationMessage {
  private static final String SEMANTIC_QUERY_LABEL = "Semantic Query"; // anomaly label
  private final NdAnomalyType anomaly;              // message anomaly type
  private final String messageTemplate;             // message format
  private final NdVerificationMessageArg[] messageArgs; // arguments to format the message
  // with
  private int hash;                                 // cached hashcode
  /**
   * Not part of equals or hashCode, so setting it does not move a message within a hash set.
   */
  private String containerName;

  /**
   * Construct a new message object out of the specified components.
   *
   * @param anomaly The anomaly that this message represents.
   * @param token   The token that this message represents.
   */
  public SemanticQueryMessage(
    NdAnomalyType anomaly,
    NdExternalAstNode token) {
    this.anomaly = anomaly;
    // The template has a single placeholder and messageArgs always has exactly one element, so
    // index 0 is always valid in computeHash and equals.
    this.messageTemplate = "{0}";
    this.messageArgs = new NdVerificationMessageArg[] {
      new NdVerificationMessageArgImpl(token.getDisplayName(), token) };
    // Every field used in the hash is final, so computing it once stays valid.
    computeHash();
  }

  /**
   * Compute the hash code of this message in one place instead of doing it
   * in each field.
   */
  private void computeHash() {
    // Int addition may overflow and wrap around, which does no harm in a hash. The hash uses only
    // the anomaly and the first argument, the same fields equals compares. Equal messages
    // therefore hash alike as long as equal anomalies report the same severity.
    hash =
      SEMANTIC_QUERY_LABEL.hashCode() + anomaly.getSeverity() + anomaly.hashCode() +
        messageArgs[0].hashCode();
  }

  public NdAnomalyType getAnomaly() {
    return anomaly;
  }

  public NdVerificationMessageArg[] getMessageArgs() {
    return messageArgs;
  }

  public String getMessageTemplate() {
    return messageTemplate;
  }

  public String getText() {
    String[] displayArgs = new String[messageArgs.length];

    for (int i=0; i<messageArgs.length; i++) {
      displayArgs[i] = messageArgs[i].getDisplayName();
    }
    return NdMessageFormat.format(
      messageTemplate,
      displayArgs).trim();
  }

  public Object[] getAstNodes() {
    // Always empty; the AST token is reachable only through the message argument.
    return new Object[0];
  }

  public String getContainerName() {
    return containerName;
  }

  public int getSeverity() {
    return anomaly.getSeverity();
  }

  public void setContainerName(String name) {
    containerName = name;
  }

  public boolean equals(Object obj) {
    boolean equal = false;

    if (this == obj) {
      equal = true;
    } else if (obj instanceof SemanticQueryMessage) {
      SemanticQueryMessage tw = (SemanticQueryMessage)obj;

      equal = anomaly.equals(tw.anomaly) &&
        messageArgs[0].equals(tw.messageArgs[0]);
    }
    return equal;
  }

  public int hashCode() {
    return hash;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();

    // A message with severity 2 and text "x" prints as "Semantic Query:2:[x]:".
    buf.append(SEMANTIC_QUERY_LABEL).
      append(":" + anomaly.getSeverity()).
      append(":[" + getText()).
      append("]:");
    return buf.toString();
  }
}
