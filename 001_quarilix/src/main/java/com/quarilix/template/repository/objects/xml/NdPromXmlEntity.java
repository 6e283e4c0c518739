package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * Interface for Polymorphic XML Entity content
 */
public interface NdPromXmlEntity extends NdPromEntity, NdPromEntityContent, Cloneable {
  /**
   *
   * @return the appropriate XML Content from the parsed XML
   */
  public NdContentSection getXmlContentSection();

  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public Object clone();
}
