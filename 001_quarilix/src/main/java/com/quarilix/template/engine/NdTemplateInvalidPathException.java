package com.quarilix.template.engine;

/**
 * Exception used to report problems with a template path. The source of the problem may be an invalid template path,
 * or an underlying exception.
 * <p>
 * 
 */
public class NdTemplateInvalidPathException extends NdTemplateException
{
  /**
   * Constructors that take only a path leave subPath null, which selects the whole-path message in
   * getMessage.
   */
  public NdTemplateInvalidPathException(String path)
  {
    this.path = path;
  }

  public NdTemplateInvalidPathException(Throwable t, String path)
  {
    super(t);
    this.path = path;
  }

  public NdTemplateInvalidPathException(String path, String subPath)
  {
    this.path = path;
    this.subPath = subPath;
  }

  public NdTemplateInvalidPathException(Throwable t, String path, String subPath)
  {
    super(t);
    this.path = path;
    this.subPath = subPath;
  }

  /**
   * @return the <code>String</code> of the path containing the invalid element
   */
  public String getPath()
  {
    return path;
  }

  /**
   * @return the <code>String</code> of the invalid path element
   */
  public String getSubPath()
  {
    return subPath;
  }
  
  /**
   * The message is rebuilt on every call, not cached. A message from the superclass, when not
   * null, is appended on its own line.
   */
  public String getMessage()
  {
    StringBuffer messageString = new StringBuffer();
    
    if (subPath == null)
    {
      messageString.append(NdStrings.format1("InvalidPath", path)); //$NON-NLS-1$
    }
    else
    {
      messageString.append(NdStrings.format2("InvalidPathElement", subPath, path)); //$NON-NLS-1$
    }
    
    String superMessage = super.getMessage();
    if (superMessage != null)
    {
      messageString.append("\n"); //$NON-NLS-1$
      messageString.append(superMessage);
    }
    
    return messageString.toString();
  }
  
  private String path;
  private String subPath;
}
