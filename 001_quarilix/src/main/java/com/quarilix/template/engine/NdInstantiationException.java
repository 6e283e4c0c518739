/*
 * Wraps a failure tied to an instantiation element, with an optional cause and message. The
 * message is built lazily, led by a localized reference to the node's display path, and then
 * cached. Serialization fills that cache first, because the node is transient and is gone after
 * reading.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdLocalizedConstants;

public class NdInstantiationException extends com.quarilix.util.NdWrappedException {

  /**
   * This value is not serialized.
   */
  private transient NdInstantiationElement node;

  /**
   * Cache for the exception message
   */
  protected String exceptionMessage;


  public NdInstantiationException (Throwable exception, String message, NdInstantiationElement node) {
    super(message, exception);
    this.node = node;
  }

  public NdInstantiationException (Throwable exception, NdInstantiationElement node) {
    super(exception);
    this.node = node;
  }

  public NdInstantiationException (String message, NdInstantiationElement node) {
    super(message);
    this.node = node;
  }

  public NdInstantiationException (NdInstantiationElement node) {
    this.node = node;
  }

  public Throwable getException () {
    return getSourceThrowable();
  }

  public NdInstantiationElement getNode () {
    return node;
  }

  public String getMessage () {
    // Caches the first result, so later changes to the node's display path do not alter the
    // message.
    if (exceptionMessage == null) {
      exceptionMessage = createMessage();
    }
    return exceptionMessage;
  }

  public String createMessage () {
    StringBuffer buffer = new StringBuffer();
    // Requires a non-null node, since its display path leads the message.
    buffer.append(NdStrings.format1("ErrorAtNode", this.node.getDisplayPath()));
    // When the base message is not null, it follows a localized colon after the node prefix;
    // otherwise the prefix stands alone.
    String message = super.getMessage();
    if (message != null) {
      buffer.append(NdLocalizedConstants.getColon());
      buffer.append(message);
    }

    return buffer.toString();
  }

  private void writeObject (java.io.ObjectOutputStream out)
        throws java.io.IOException {
    // Force the computation of the message before serialization
    getMessage();
    com.quarilix.objects.dotnet.NdDotNETLib.defaultWriteObjectHelper(out, this);
  }

  private void readObject (java.io.ObjectInputStream in)
        throws java.io.IOException, ClassNotFoundException {
    // After reading, node is null, so getMessage relies on the text cached before writing.
    com.quarilix.objects.dotnet.NdDotNETLib.defaultReadObjectHelper(in, this);
  }

}
