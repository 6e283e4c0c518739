package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Exception used to report problems with a <code>NdTemplate</code>. The source of the problem may be a malformed
 * configuration, or an underlying exception.
 * <p>
 * 
 * @see NdTemplate
 */
public class NdTemplateException extends NdWrappedException
{
  public NdTemplateException(Throwable t, String message)
  {
    super(message, t);
  }

  /**
   * Instantiate a new <code>NdTemplateException</code> with a possible underlying exception.
   * <p>
   * 
   * @param t
   *          The underlying exception that caused this exception to be thrown, or <code>null</code>.
   * @see #NdTemplateException(java.lang.Throwable, java.lang.String)
   */

  public NdTemplateException(Throwable t)
  {
    super(t);
  }

  /**
   * Instantiate a new <code>NdTemplateException</code> with the given message string, with no underlying exception.
   * 
   * @param message
   *          A user-friendly description of the problem.
   */

  public NdTemplateException(String message)
  {
    super(message);
  }

  /**
   * Instantiate a new <code>NdTemplateException</code> with no description nor underlying exception.
   */

  public NdTemplateException()
  {
  }

  /**
   * The underlying exception that caused this exception to be thrown.
   * 
   * @return The underlying exception responsible for this exception, if any, <code>null</code> otherwise.
   */

  public Throwable getException()
  {
    return getSourceThrowable();
  }

  /**
   * getMessage runs before the fields are written, so a subclass that caches into exceptionMessage
   * has it filled in. NdTemplateInstantiateSectionException builds its text from a transient node,
   * which is null after reading.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException
  {
    // Allow the message to be computed.
    getMessage();
    NdDotNETLib.defaultWriteObjectHelper(oos, this);
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    NdDotNETLib.defaultReadObjectHelper(ois, this);
  }

  /**
   * Is the operation which threw this exception a retryable operation?
   * 
   * @return True if the operation is retryable, false otherwise.
   */
  boolean isRetryable()
  {
    // The base class reports no exception as retryable. Package-private, so only subclasses in
    // this package can change the answer.
    return false;
  }

  /**
   * Cache for subclasses that build their message lazily; it is null until first computed and is
   * written during serialization.
   */
  protected String exceptionMessage;
}
