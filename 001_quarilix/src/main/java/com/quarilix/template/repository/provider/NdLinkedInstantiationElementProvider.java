package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Fundamental building blocks for accessing linked instantiation elements.
 */
public interface NdLinkedInstantiationElementProvider
{
  /**
  * Locates linked instantiation element for given refI path and returns it.
  * @param context Provider context.
  * @param refIPath refI path to linked instantiation element
  * @throws com.quarilix.template.engine.NdTemplateException
  * @return Linked instantiation element for given refI path
  */
  public NdInstantiationElement getLinkedInstantiationElement(
    NdProviderContext context, String refIPath) throws NdTemplateException;

  /**
    * Returns the template that is referred by specified context.
    * @param context context of the caller, can't specify null!
    * @exception NdTemplateException generic template engine processing exception.
    * @return template for which this provider is required. It can return null
    * value if no template is specified or if given template cannot be resolved.
    */
  public NdTemplate getTemplate(NdProviderContext context) throws
    NdTemplateException;
}
