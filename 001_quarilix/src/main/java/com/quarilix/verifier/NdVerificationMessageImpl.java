package com.quarilix.verifier;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.er.NdExternalAstNode;

import java.util.Vector;

/**
 * Simple implementation for NdVerificationMessage interface
 */
public class NdVerificationMessageImpl implements NdVerificationMessage
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Cached hash. It must be recomputed whenever a field it covers changes, as setContainerName
   * does.
   */
  private int hash;

  //anomaly info
  protected String _providerName;
  protected NdAnomalyType anomaly;
  protected int    _severity;
  protected String _template;
  protected NdVerificationMessageArg[] _args;
  private String containerName;

  /** Default constructor.
   * @param provider text description of who created the message.  Cannot be null.
   * @param message message type. Cannot be null
   * @param msgtmpl message template as defined by {@link com.quarilix.util.NdMessageFormat}. Cannot be null.
   * @param args message arguments. May be null if no arguments.
   */
  public NdVerificationMessageImpl(
      String provider,
      NdAnomalyType message,
      String msgtmpl,
      NdVerificationMessageArg[] args
      ){
      NdBaseObject.advAssertNonNull(provider);
      NdBaseObject.advAssertNonNull(message);
      NdBaseObject.advAssertNonNull(msgtmpl);

      anomaly = message;
      // Severity comes from the anomaly type and is fixed at construction.
      _severity = message.getSeverity();
      _template = msgtmpl;
      // Null arguments become an empty array, so getText, equals and computeHash can iterate
      // freely.
      _args = (args != null) ? args : new NdVerificationMessageArg[0];
      _providerName = provider;
      this.containerName = "";
      computeHash();
  }

    public NdVerificationMessageImpl(String provider,
                                     NdAnomalyType message,
                                     String msgtmpl,
                                     NdVerificationMessageArg arg1) {

        this(provider, message, msgtmpl, new NdVerificationMessageArg[]{arg1});
    }

    public NdVerificationMessageImpl(String provider, NdAnomalyType message, String msgtmpl, NdVerificationMessageArg arg1, NdVerificationMessageArg arg2) {

        this(provider, message, msgtmpl, new NdVerificationMessageArg[]{arg1, arg2});


    }

    public NdVerificationMessageImpl(String provider, NdAnomalyType message, String msgtmpl, NdVerificationMessageArg arg1, NdVerificationMessageArg arg2, NdVerificationMessageArg arg3) {

        this(provider, message, msgtmpl, new NdVerificationMessageArg[]{arg1, arg2, arg3});
    }

    /** Constructor taking the message template from the strings repository by the anomaly's message id.
     * @param provider text description of who created the message.  Cannot be null.
     * @param message message type. Cannot be null
     * @param msgtmpl not used
     * @param args message arguments. May be null if no arguments.
     * @param astNodes not used
     */

  public NdVerificationMessageImpl(
      String provider,
      NdAnomalyType message,
      String msgtmpl /* not used */,
      NdVerificationMessageArg[] args,
      Object astNodes /* not used */
  ) {
    NdBaseObject.advAssertNonNull(provider);
    NdBaseObject.advAssertNonNull(message);

    anomaly = message;
    _severity = message.getSeverity();
    _args = (args != null) ? args : new NdVerificationMessageArg[0];
    _providerName = provider;
    this.containerName = "";
    // The template is looked up in the strings repository by the anomaly's message id. msgtmpl and
    // astNodes are ignored.
    _template = NdStrings.getString(message.getMessageId());
    computeHash();
  }

  /** @see NdVerificationMessage#getAnomaly
    */
  public NdAnomalyType getAnomaly()
  {
    return anomaly;
  }

  /** @see NdVerificationMessage#getMessageArgs
    */
  public NdVerificationMessageArg[] getMessageArgs()
  {
    return _args;
  }

  public String   getMessageTemplate()
  {
    return _template;
  }

  public int getSeverity()
  {
    return _severity;
  }

  public String getText()
  {
    String[] args = new String[_args.length];
    for (int i = 0; i < _args.length; i++)
    {
      args[i] = _args[i].getDisplayName();
    }

    // Leading and trailing whitespace of the formatted text is removed.
    return NdMessageFormat.format(_template, args).trim();
  }

  public Object[] getAstNodes() { //returns the ast nodes of the message arguments
    // Only arguments that carry a node contribute. The result can be shorter than the arguments,
    // or empty.
    Vector v  = new Vector();
    NdVerificationMessageArg[] args = getMessageArgs();
    for (int i = 0; i < args.length; i++) {
      NdExternalAstNode aN = args[i].getNode();
      if (aN != null) {
        v.addElement(aN);
      }
    }

    Object[] output = new Object[v.size()];
    v.copyInto(output);
    return output;
  }


  public String getProviderName()
  {
    return _providerName;
  }

  public String getContainerName()
    {
      return containerName;
    }

  public void setContainerName(String aCName)
  {
    NdBaseObject.advAssertNonNull(aCName);
    containerName = aCName;
    // The container name is part of both equality and hash, so the hash is rebuilt. Changing it
    // while the message sits in a hash-based collection strands the entry.
    computeHash();
  }


  public boolean equals(Object o)
  {
    boolean result = false;

    if (this == o)
    {
      result = true;
    }
    else if (o instanceof NdVerificationMessageImpl)
    {
      NdVerificationMessageImpl a = (NdVerificationMessageImpl) o;
      NdVerificationMessageArg[] aArgs = a._args;
      // Equality covers the anomaly, provider, container name and argument display names. The
      // template is not compared.
      result = anomaly.equals(a.anomaly);
      result = result && _providerName.equals(a._providerName);
      result = result && _args.length == aArgs.length;
      result = result && containerName.equals(a.containerName);

      if (result)
      {
        for (int i = 0; i < _args.length; i++)
        {
          // Arguments are compared position by position, by display name only.
          result = _args[i].getDisplayName().equals(aArgs[i].getDisplayName());

          if (!result)
          {
            break;
          }
        }
      }
    }

    return result;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(_providerName);
    sb.append(":" + _severity);
    sb.append(": in " + containerName);
    // Example: provider "P", severity 2, container "R", message id "M" and arguments "x" and "<y>"
    // give "P:2: in R:[M]:x,<y>".
    sb.append(":[" + anomaly.getMessageId() + "]:");

    for (int i = 0; i < _args.length; i++)
    {
      sb.append(_args[i]);

      if (i < _args.length - 1)
      {
        sb.append(",");
      }
    }

    return sb.toString();
  }

  /**
   * Compute the hash based w/ the optional arguments
   */
  private void computeHash() {
    // The parts are summed, so argument order does not affect the hash; equals still tells
    // reordered arguments apart. Overflow simply wraps. Null arguments are skipped.
    int tmpHash = _providerName.hashCode() + _severity + anomaly.hashCode() + containerName.hashCode();
    for (int i = 0; i < _args.length; i++) {
      if (_args[i] != null) {
        tmpHash += _args[i].hashCode();
      }
    }
    hash = tmpHash;
  }

  public int hashCode()
  {
    return hash;
  }
}
