/*
 * Holds a template as the storage content of a repository item and records whether it is fixed in
 * the third base key: 1 for fixed, 2 otherwise. A load links the template to this item and
 * restores the fixed flag from that key. The display name is generated from the entity's name
 * content for fixed templates and taken from the IDE name for others. createRomEntry gives the
 * template the storage name actually assigned plus the parent location, and persistEntry saves it
 * through the template manager. revertContent also removes the template from the manager before
 * dropping it.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.impl.PromItemBase;

class TemplateStorageItem extends PromItemBase {
  /**
   * Null until content is loaded or set, and null again after a successful revertContent.
   */
  private NdPromTemplate templateContent;

public TemplateStorageItem(NdRomEntry romEntry, 
                           NdPromDirectory parentItem, 
                           NdPromProject project) {
  super(romEntry, parentItem, project);
}

public TemplateStorageItem(boolean isFixed, 
                           int keyTwo, 
                           int keyThree, 
                           int keyFour, 
                           NdPromProject project) {
  // The fixed flag becomes the third key: true passes 1 and false passes 2. loadStorageContent
  // decodes it by comparing getKeyThree() with 1.
  super(keyTwo, 
        keyThree, 
        isFixed ? 1 : 2, 
        keyFour, 
        project);
}

protected synchronized NdPromItemStorageContent getLoadedStorageContent() {
  return this.templateContent;
}

/**
 * Fixed templates use the generated entity name, which can be null. Other templates use the IDE
 * name. Both paths throw NullPointerException when no template is loaded.
 */
protected String computeDisplayName() throws NdRomException {
  String entityName;
  if (this.templateContent.isFixed()) {
    entityName = readEntityName();
  } else {
    entityName = this.templateContent.getIdeName();
  }
  return entityName;
}

/**
 * Returns null when the entity content is not named content or has no name content. Otherwise it
 * returns the text generated from the name content.
 */
private String readEntityName() throws NdRomException {
  String entityName = null;
  NdPromEntityContent entityContent = this.templateContent.getEntityContent();
  if (entityContent instanceof NdPromNamedContent) {
    NdPromTextContent nameContent = ((NdPromNamedContent)entityContent).getNameContent();
    if (nameContent != null) {
      entityName = nameContent.generate();
    }
  }
  return entityName;
}

protected NdPromItemStorageContent loadStorageContent(NdLocation location, NdWorkspaceItemLoadingContext ctx) throws NdRomException {
  NdTemplateManager mgr = getProject().getTemplateManager();
  try {
    this.templateContent = (NdPromTemplate)mgr.loadTemplate(location, ctx);
  } catch (NdInvalidTemplateException invalidTemplate) {
    this.templateContent = (NdPromTemplate)invalidTemplate.getTemplate();
    NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.templateContent, invalidTemplate);
    throw invalidItemContent;
  } catch (NdTemplateException templateException) {
    // A sub-instantiation failure arrives as the nested cause, so its container is kept as the
    // template. Any other cause is wrapped and leaves the field unchanged.
    Throwable nestedException = templateException.getException();
    if (nestedException instanceof NdSubInstantiationException) {
      NdSubInstantiationException subInstantiationSubInstantiationException = (NdSubInstantiationException)nestedException;
      this.templateContent = (NdPromTemplate)subInstantiationSubInstantiationException.getContainer();
      NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.templateContent, subInstantiationSubInstantiationException);
      throw invalidItemContent;
    } else {
      throw new NdRomException(templateException);
    }
  } finally {
    if (this.templateContent != null) {
      this.templateContent.setItem(this);
      // The flag is restored on every load, including broken content recovered from an exception.
      // For example, an item built with isFixed true has key three 1, so the template gets
      // setFixed(true).
      this.templateContent.setFixed(getKeyThree() == 1);
    }
  }
  return this.templateContent;
}

public void setItemStorageContent(NdPromItemStorageContent newContent) throws NdRomException {
  // A non-template value fails with ClassCastException, and a null fails with NullPointerException
  // at setItem.
  this.templateContent = (NdPromTemplate)newContent;
  this.templateContent.setItem(this);
}

protected synchronized void revertContent() throws NdRomException {
  NdTemplateManager mgr = getProject().getTemplateManager();
  try {
    // If the manager fails to remove the template, NdRomException is thrown and the field still
    // holds the template.
    mgr.removeTemplate(this.templateContent, false);
  } catch (NdTemplateException templateException) {
    throw new NdRomException(templateException);
  }
  this.templateContent = null;
}

protected NdInstantiation createManagementProperties() throws NdRomException {
  NdPromTemplate template = (NdPromTemplate)getItemStorageContent();
  // Management properties are the template's sub-instantiation with id "Entry".
  return template.lookupSubInstantiationById("Entry");
}

protected void onManagementPropertiesSwap(NdInstantiation newProps, 
                                          NdInstantiation oldProps) throws NdRomException {
  NdPromTemplate template = (NdPromTemplate)getItemStorageContent();
  // Old properties are removed first, and the new ones are stored under id "Entry" so the lookup
  // above finds them.
  if (oldProps != null) template.removeSubInstantiation(oldProps);
  if (newProps != null) {
    newProps.setId("Entry");
    template.addSubInstantiation(newProps);
  }
}

protected NdRomItem createRomEntry(String name, NdRepositoryEntryAttribute[] attributes) throws NdRomException {
  // The storage name read back from the created rom item, not the proposed one, is applied to the
  // template together with the parent location.
  String storageName = this.templateContent.proposeStorageName(null);
  NdRomItem romItem = createRomItem(storageName, name, attributes);
  storageName = romItem.getStorageName();
  NdLocation parentLocation = getParentLocation();
  this.templateContent.applyLocation(parentLocation, storageName);
  return romItem;
}

protected void persistEntry(boolean isCreated) throws NdRomException {
  NdTemplateManager templateMgr = getProject().getTemplateManager();
  try {
    // Both template and repository failures from saving reach the caller as NdRomException.
    templateMgr.saveTemplate(this.templateContent);
  } catch (NdTemplateException templateException) {
    throw new NdRomException(templateException);
  } catch (NdRepositoryException repositoryException) {
    throw new NdRomException(repositoryException);
  }
}
}
