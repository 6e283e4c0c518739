package com.quarilix.template.engine;

/**
 * A content generator provides the machinery for creating content given content
 * elements extracted from a resource.
 */
public interface NdContentGenerator {
  
  /**
   * Receives the whole container and returns the generated result as a single string.
   */
  public String generate(NdContentContainer container, NdUnresolvedContentHandler unresolvedHandler) throws NdTemplateException;
  
  public boolean isElementMixed(String elementName);
  
  public boolean isElementIndented(String elementName);
}
