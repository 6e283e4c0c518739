package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdCompoundException;
import com.quarilix.util.NdLocalizedConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Exception which conglomerates the problems that occurred when attempting to relink a template to a instance.
 * <p>
 * 
 * @see NdInstantiation
 * @see NdTemplate
 */
public class NdTemplateLinkException extends Exception implements NdCompoundException
{
  /**
   * Instantiate a <code>NdTemplateLinkException</code> with information about the problem.
   * <p>
   * 
   * @param instance
   *          The instantiation of the template which contained problems.
   * @param template
   *          The template which could not be fully linked to the given instance.
   * @param problemNodes
   *          A list of the instantiation nodes which should have linked with template elements but could not.
   * @param exceptions
   *          A list of exceptions encountered while attempting to link the various instantiation nodes and template
   *          elements.
   */
  NdTemplateLinkException(NdInstantiation instance, NdTemplate template, Vector problemNodes, Vector exceptions)
  {
    // The vectors are copied into arrays in their current order, so later changes to them do not
    // affect this exception. Problem numbering in the message follows the order of exceptions.
    instantiation = instance;
    this.template = template;
    this.problemNodes = new NdInstantiationElement[problemNodes.size()];
    problemNodes.copyInto(this.problemNodes);
    this.exceptions = new Exception[exceptions.size()];
    exceptions.copyInto(this.exceptions);
    
    // The sub-instantiation exception is attached afterwards through setSubInstantiationException.
    subInstantiationException = null;
  }

  /**
   * The instance which could not be fully linked to its corresponding template.
   * <p>
   * 
   * @return The instance which could not be linked.
   */

  public NdInstantiation getInstantiation()
  {
    return instantiation;
  }

  /**
   * Get the template which only partially linked to the instance contained by this exception.
   * <p>
   * 
   * @return The template which could not be fully linked to instance.
   */

  public NdTemplate getTemplate()
  {
    return template;
  }

  /**
   * Get the instantiation nodes which caused this exception to be thrown because they should have linked with template
   * elements, but could not.
   * <p>
   * 
   * @return A copy of the instantiation nodes which should have linked with template elements but could not be.
   */

  public NdInstantiationElement[] getProblemNodes()
  {
    // The copy keeps callers from altering the stored array. After deserialization the array is
    // empty.
    NdInstantiationElement[] problemElements = new NdInstantiationElement[problemNodes.length];
    
    System.arraycopy(problemNodes, 0, problemElements, 0, problemElements.length);
    
    return problemElements;
  }

  /**
   * The exceptions which listed problems with relinking a NdTemplate and a NdInstantiation.
   * 
   * @return A copy of the exceptions which listed the problems with the relinking.
   */

  public Exception[] getExceptions()
  {
    Exception[] exceptionList = new Exception[exceptions.length];
    
    System.arraycopy(exceptions, 0, exceptionList, 0, exceptionList.length);
    
    return exceptionList;
  }
  
  /**
   * The sub-Instantiations that failed when fully linking a NdTemplate and a NdInstantiation.
   * 
   * @return The NdInstantiations of the failed sub-instantiations. (Possibly zero-length array.)
   */
  public NdInstantiation[] getProblemSubInstantiations()
  {
    // Never returns null; an empty array stands for no sub-instantiation failure.
    return (subInstantiationException != null) ? subInstantiationException.getSubInstantiations()
      : new NdInstantiation[0];
  }

  /**
   * The exceptions which listed problems with relinking a NdTemplate and the subinstantiations of a NdInstantiation.
   * 
   * @return The exceptions which listed the problems with the relinking. (Possibly zero-length array.)
   */

  public Exception[] getSubInstantiationExceptions()
  {
    return (subInstantiationException != null) ? subInstantiationException.getExceptions() : new Exception[0];
  }
  
  /**
   * Return sub-instantiation exception, if any.
   * 
   * @return The sub-instantiation exception. (Possibly <code>null</code>)
   */
  public NdSubInstantiationException getSubInstantiationException()
  {
    return subInstantiationException;
  }
  
  /**
   * Set the sub-instantiation exception.
   * 
   * @param sie
   *          The sub-instantiation exception. (Possibly <code>null</code>)
   */
  void setSubInstantiationException(NdSubInstantiationException sie)
  {
    subInstantiationException = sie;
  }

  /**
   * String representation of why exception was thrown. The message is built on first use and cached.
   * <p>
   * 
   * @return The message for this exception.
   */

  public String getMessage()
  {
    // Cached on first call, so a sub-instantiation exception set later does not change the text.
    // The message field is not transient, so the cached text is serialized. Only the direct
    // exceptions go into the message; sub-instantiation exceptions do not.
    if (message == null)
    {
      message = buildMessage();
    }
    
    return message;
  }
  
  private String buildMessage()
  {
    StringBuffer compoundMessage = new StringBuffer(NdStrings.getString("UnableToLinkProjectValuesToTemplate")); //$NON-NLS-1$
    
    // With no exceptions, only the header is returned. With one, its message follows on a new
    // line. With more, a count line precedes numbered entries; three exceptions give entries
    // numbered 1, 2 and 3.
    int problemCount = exceptions.length;
    
    if (problemCount > 1)
    {
      compoundMessage.append(" \n"); //$NON-NLS-1$
      compoundMessage.append(NdStrings.format1("NProblemsOccurredWhileLinking", Integer.toString(problemCount))); //$NON-NLS-1$
      compoundMessage.append(':');
      
      for (int i = 0; i < problemCount; i++)
      {
        // A null message is appended as the text "null" by StringBuffer.
        String subMessage = exceptions[i].getMessage();
        
        compoundMessage.append("\n  "); //$NON-NLS-1$
        compoundMessage.append(NdStrings.format1("Problem", Integer.toString(i + 1))); //$NON-NLS-1$
        compoundMessage.append(NdLocalizedConstants.getColon());
        compoundMessage.append(subMessage);
      }
    }
    else if (problemCount == 1)
    {
      compoundMessage.append("\n"); //$NON-NLS-1$
      compoundMessage.append(exceptions[0].getMessage());
    }
    return compoundMessage.toString();
  }
  
  private void writeObject(ObjectOutputStream oos) throws IOException
  {
    NdDotNETLib.defaultWriteObjectHelper(oos, this);
  }
  
  /**
   * After reading, instantiation and template are null because they are transient. The problem
   * nodes become an empty array so that getProblemNodes does not fail on a null array.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    NdDotNETLib.defaultReadObjectHelper(ois, this);
    resetProblemNodes();
  }
  
  // Problem nodes are transient, so they are empty after deserialization.
  private void resetProblemNodes()
  {
    problemNodes = new NdInstantiationElement[0];
  }
  
  public String getFullMessage()
  {
    return getMessage();
  }
  
  /**
   * Only exceptions, the sub-instantiation exception and the message are written during
   * serialization.
   */
  private transient NdInstantiation instantiation;
  private transient NdTemplate template;
  private transient NdInstantiationElement[] problemNodes;
  private Exception[] exceptions;
  private NdSubInstantiationException subInstantiationException;
  private String message;
}
