package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdLocalName;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TemplateDefinitionParser;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.base.NdTemplateRepositoryVisitor;

/** 
 * Class that Template Repository elements can extend to provide a standard
 * implementation.
 */
class TemplateElement
  extends NdStructuredTemplate
  implements NdTemplateRepositoryEntity,
             PendingContentElement
{
  private TemplateDirectory directory;
  private String pendingData;
  private boolean loaded;

  protected TemplateElement(String entityName,
      TemplateDirectory parentDirectory)
  {
    super(new NdLocalName(entityName));
    this.directory = parentDirectory;
    this.pendingData = null;
    // Elements built in code start loaded; only setPendingData defers parsing.
    this.loaded = true;
  }

/**
 * Specify pending data for the element (i.e. any data to be applied when
 * the element is first accessed for parsing).
 * @param data the pending data.
 */
  public void setPendingData(String data)
  {
    this.pendingData = data;
    // Storing new data marks the element unloaded again, so the next ensureParsed reads it into
    // this same object.
    this.loaded = false;
  }

/**
 * Return any pending data (i.e. data not yet applied to the element).
 * Not part of the element API - this is used to save the element content
 * to a repository item.
 * @return null - all data is loaded.
 */
  public String getPendingData()
  {
    return null;
  }

/**
 * Lazy-load the element content. This is called by template repository
 * element subclasses to load their content any time it is about to be
 * accessed.
 * @throws NdTemplateRepositoryException if the pending data can't be
 * read into the element.
 */
  protected final void ensureParsed()
    throws NdTemplateRepositoryException
  {
    // loaded is set only after readInto succeeds, so a failed parse is tried again on the next
    // call; the pending data is kept after success.
    if (!this.loaded)
    {
      try
      {
        // Parses against the repository reached through the parent directory chain.
        new TemplateDefinitionParser().readInto(this.pendingData,
            getRepository(), this);
        this.loaded = true;
      }
      catch(NdInvalidTemplateException parseError)
      {
        throw new NdTemplateRepositoryException(parseError);
      }
      catch(NdTemplateException templateError)
      {
        throw new NdTemplateRepositoryException(templateError);
      }
    }
  }

  public NdTemplateRepositoryDirectory getParentDirectory()
  {
    return this.directory;
  }

  /**
   * Get the repository used by this element.
   */
  protected NdRepository getRepository()
  {
    return this.directory.getRepository();
  }

  public String getElementName()
  {
    return getInternalName().getName();
  }

  /**
   * Never returns null; when there are no entry attributes it returns an empty array.
   */
  public NdTemplateRepositoryAttribute[] getAttributes()
  {
    NdTemplateRepositoryAttribute[] attributes = null;

    NdRepositoryEntryAttribute[] entryAttributes =
      repositoryEntryAttributes();
    if (entryAttributes != null)
    {
      attributes = new NdTemplateRepositoryAttribute[
        entryAttributes.length];
      for (int i = 0; i < entryAttributes.length; i++)
      {
        attributes[i] = new NdTemplateRepositoryAttribute(
            entryAttributes[i].getAttbId(),
            entryAttributes[i].getAttbValue());
      }
    }
    else
    {
      attributes = new NdTemplateRepositoryAttribute[0];
    }

    return attributes;
  }

  /**
   * A null argument throws NullPointerException; each attribute is converted by its name and
   * value.
   */
  public void setAttributes(NdTemplateRepositoryAttribute[] attributes)
  {
    NdRepositoryEntryAttribute[] entryAttributes = 
      new NdRepositoryEntryAttribute[attributes.length];
    for (int i = 0; i < attributes.length; i++)
    {
      entryAttributes[i] = new NdRepositoryEntryAttribute(
          attributes[i].getName(), attributes[i].getValue());
    }
    storeRepositoryEntryAttributes(entryAttributes);
  }

  public NdTemplateRepositoryManagementProperty[] getManagementProperties()
  {
    return null;
  }

  public void setManagementProperties(NdTemplateRepositoryManagementProperty[]
      properties)
  {
  }

  /**
   * Saving goes through the parent, whose lookup must return this exact object or the save throws.
   */
  public void save()
    throws NdTemplateRepositoryException
  {
    // Ask the directory to save this element
    this.directory.saveElement(this);
  }

  public void accept(NdTemplateRepositoryVisitor visitor)
    throws NdTemplateRepositoryException
  {
    visitor.visit(this);
  }
}
