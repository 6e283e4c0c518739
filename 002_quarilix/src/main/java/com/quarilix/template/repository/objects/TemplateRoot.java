package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

/**
 * A Template Repository root.
 */
class TemplateRoot
  extends TemplateDirectory
  implements NdTemplateRepositoryRoot,
             NdRepositoryWrapper
{
  /**
   * Create a new, unconnected root with no attributes.
   * @param elementName the element name to use.
   */
  TemplateRoot(String elementName, NdTemplateRepositoryManager manager)
    throws NdRepositoryException
  {
    // A root has no parent directory, so it ends the parent chain.
    super(elementName, null, manager);
  }

  // Implementation of NdRepositoryWrapper

  public void setRepository(NdRepository repository)
  {
    // The repository itself serves as the root's backing directory; this attaches the root.
    setRepositoryDirectory(repository);
  }

  /**
   * Ends the getRepository delegation; the backing directory must be the NdRepository passed to
   * setRepository, or the cast fails.
   */
  protected NdRepository getRepository()
  {
    return (NdRepository)getRepositoryDirectory();
  }
}
