/*
 * Template exception tied to an instantiation node. getMessage builds the ContentErrorAt text from
 * the node's display path and the base message the first time it is called, then caches it in the
 * inherited exceptionMessage field.
 */
package com.quarilix.template.engine;

public class NdTemplateInstantiateSectionException extends NdTemplateException
{
  NdTemplateInstantiateSectionException(Throwable ex, NdInstantiationElement node)
  {
    super(ex);

    this.node = node;
  }

  NdTemplateInstantiateSectionException(String message, NdInstantiationElement node)
  {
    super(message);

    this.node = node;
  }

  public NdInstantiationElement getNode()
  {
    return node;
  }

  public String getMessage()
  {
    if (exceptionMessage == null)
    {
      exceptionMessage = createMessage();
    }

    return exceptionMessage;
  }

  public String createMessage()
  {
    String nodeDisplayPath = node.getDisplayPath();
    
    // super.getMessage() returns the base message and does not re-enter this class's override.
    return NdStrings.format2("ContentErrorAt", nodeDisplayPath, super.getMessage()); //$NON-NLS-1$
  }

  private transient NdInstantiationElement node;
}
