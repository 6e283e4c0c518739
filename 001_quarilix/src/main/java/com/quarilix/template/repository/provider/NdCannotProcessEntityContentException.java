/*
 * Abstract template exception that holds the NdTemplate it concerns; same-package subclasses pass
 * it in on construction and read it back through getTemplate().
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

public abstract class NdCannotProcessEntityContentException extends
NdTemplateException
{

private NdTemplate template;

NdCannotProcessEntityContentException(NdTemplate template)
{
  super();
  this.template = template;
}

NdTemplate getTemplate()
{
  return template;
}

}
