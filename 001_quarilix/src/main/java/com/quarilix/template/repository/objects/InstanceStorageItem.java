/*
 * Holds one template instantiation as the storage content of a repository item and keeps its
 * entry-listener registration with the project's event manager in step with that content. Content
 * arrives either from loadStorageContent, which reads it through the template manager, or from
 * setItemStorageContent. Both link the content back to this item with setItem and register it as a
 * listener when it has an external sub-instance, but loadStorageContent does so only after an
 * error-free load. revertContent and setItemStorageContent unregister the previous content. Saving
 * splits the same way: content with an external sub-instance goes through the repository
 * operations, and other content goes through the template manager.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.impl.PromItemBase;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.migration.NdPromMigrationInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

class InstanceStorageItem extends PromItemBase {
  /**
   * The loaded instance, or null before loading and after revertContent; the methods that read or
   * assign it are synchronized on this item.
   */
  private NdPromInstance instanceContent;

public InstanceStorageItem(NdRomEntry romEntry, NdPromDirectory parentItem, NdPromProject project) {
  super(romEntry, parentItem, project);
}

public InstanceStorageItem(int keyTwo, 
                           int keyThree, 
                           int keyFour, 
                             NdPromProject project) {
  // The third base key is fixed at 3 here, so callers supply only the other three values; the
  // template and provider items pass 1 or 2 and 5 in that position.
  super(keyTwo, keyThree, 3, keyFour, project);
}

protected synchronized NdPromItemStorageContent getLoadedStorageContent() {
  return this.instanceContent;
}

protected synchronized String computeDisplayName() {
  // Throws NullPointerException if called before any content is loaded or set, or after
  // revertContent.
  return this.instanceContent.getName();
}

protected synchronized NdPromItemStorageContent loadStorageContent(NdLocation location, NdWorkspaceItemLoadingContext ctx) throws NdRomException {
  NdTemplateManager mgr = getProject().getTemplateManager();
  boolean isErrorState = false;
  try {
    // Each of the four specific catches recovers the partly built instance from its exception, so
    // the field still holds it. The instance is then thrown inside
    // NdPromInvalidItemContentException together with the cause, so callers receive the broken
    // content along with the error.
    this.instanceContent = (NdPromInstance)mgr.loadInstantiation(location, ctx);
  } catch (NdInvalidTemplateException invalidTemplate) {
    this.instanceContent = (NdPromInstance)invalidTemplate.getInstantiation();
    isErrorState = true;
    NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.instanceContent, invalidTemplate);
    throw invalidItemContent;
  } catch (NdTemplateLinkException linkException) {
    this.instanceContent = (NdPromInstance)linkException.getInstantiation();
    isErrorState = true;
    NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.instanceContent, linkException);
    throw invalidItemContent;
  } catch (NdInvalidInstantiationException invalidInstance) {
    // Here the instance is taken from the failing element rather than from the exception itself.
    this.instanceContent = (NdPromInstance)invalidInstance.getElement().getInstantiation();
    isErrorState = true;
    NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.instanceContent, invalidInstance);
    throw invalidItemContent;
  } catch (NdSubInstantiationException subInstantiationException) {
    // For a sub-instantiation failure, the container of the failing part is the instance kept.
    this.instanceContent = (NdPromInstance)subInstantiationException.getContainer();
    isErrorState = true;
    NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.instanceContent, subInstantiationException);
    throw invalidItemContent;
  } catch (NdTemplateException templateException) {
    // Any other template failure is only wrapped, and the field keeps whatever value it had
    // before.
    isErrorState = true;
    throw new NdRomException(templateException);
  } finally {
    // The finally block runs on success and on every rethrown failure, so recovered broken content
    // is also linked to this item with setItem.
    if (this.instanceContent != null) {
      this.instanceContent.setItem(this);
      // only content that loaded without errors listens for entry events
      if (!isErrorState && 
          NdPromInstanceUtil.hasExternalSubInstance(this.instanceContent)) {
          NdPromEventManager eventMgr = getProject().getEventManager();
          eventMgr.addEntryListener(this.instanceContent);
        }
    }
  }
  return this.instanceContent;
}

public synchronized void setItemStorageContent(NdPromItemStorageContent newContent) throws NdRomException {
  NdPromEventManager eventMgr = getProject().getEventManager();
  // The old content is unregistered before it is replaced, so the event manager stops notifying
  // content this item no longer holds.
  if (this.instanceContent != null && 
      NdPromInstanceUtil.hasExternalSubInstance(this.instanceContent)) {
    eventMgr.removeEntryListener(this.instanceContent);
  }
  // A null argument clears the content through revertContent instead of storing null.
  if (newContent == null) {
    revertContent();
    return;
  }
  // A value that is not an NdPromInstance fails here with ClassCastException, before any field
  // change.
  this.instanceContent = (NdPromInstance)newContent;
  this.instanceContent.setItem(this);
  if (NdPromInstanceUtil.hasExternalSubInstance(this.instanceContent)) eventMgr.addEntryListener(this.instanceContent);
}

protected synchronized void revertContent() throws NdRomException {
  if (NdPromInstanceUtil.hasExternalSubInstance(this.instanceContent)) {
    NdPromEventManager eventMgr = getProject().getEventManager();
    eventMgr.removeEntryListener(this.instanceContent);
  }
  this.instanceContent = null;
}

protected NdInstantiation createManagementProperties() throws NdRomException {
  NdPromInstance instance = (NdPromInstance)getItemStorageContent();
  // Management properties are the sub-instantiation with id "Entry" inside the instance returned
  // by getItemStorageContent.
  return instance.lookupSubInstantiationById("Entry");
}

protected void onManagementPropertiesSwap(NdInstantiation newProps, 
                                            NdInstantiation oldProps) throws NdRomException {
  NdPromInstance instance = (NdPromInstance)getItemStorageContent();
  // The old properties are removed first. The new ones are then stored under id "Entry", so
  // createManagementProperties finds them again. A null newProps leaves the instance without an
  // "Entry" sub-instantiation.
  if (oldProps != null) instance.removeSubInstantiation(oldProps);
  if (newProps != null) {
    newProps.setId("Entry");
    instance.addSubInstantiation(newProps);
  }
}

protected void deleteRomEntry() throws NdRomException {
  // instances with external sub-instances are removed by the repository operations;
  // otherwise, or if that fails, the default removal applies
  try {
    NdPromInstance itemContent = (NdPromInstance)getItemStorageContent();
    itemContent.relinkIfNeeded();
    if (NdPromInstanceUtil.hasExternalSubInstance(itemContent)) {
      PromRepositoryOperations.removeInstanceItem(this);
      return;
    }
  } catch (Exception exception) {}
	super.deleteRomEntry();
}

protected synchronized NdRomItem createRomEntry(String name, NdRepositoryEntryAttribute[] attributes) throws NdRomException {
  // The instance proposes the storage name. Unlike the template and provider items, it is not told
  // the storage name the created rom item actually received.
  String storageName = this.instanceContent.proposeStorageName();
  NdRomItem romItem = createRomItem(storageName, name, attributes);
  return romItem;
}

protected synchronized void persistEntry(boolean isCreated) throws NdRomException {
  NdRomItem romItem = (NdRomItem)getRomEntry();
  NdTemplateManager templateMgr = getProject().getTemplateManager();
  // Migration instances always take the template manager path, even when they have external
  // sub-instances.
  if (!(this.instanceContent instanceof NdPromMigrationInstance) && 
      NdPromInstanceUtil.hasExternalSubInstance(this.instanceContent)) {
      PromRepositoryOperations.saveInstance(templateMgr, this.instanceContent, romItem);
      // Only a newly created entry registers the instance as an entry listener in this method.
      if (isCreated) {
        NdPromEventManager eventMgr = getProject().getEventManager();
        eventMgr.addEntryListener(this.instanceContent);
      }
  } else {
    try {
      // On this path the template manager writes to the rom item's location, and repository
      // failures are rethrown as NdRomException.
      templateMgr.saveInstantiation(this.instanceContent, romItem.getLocation());
    } catch (NdRepositoryException repositoryException) {
      throw new NdRomException(repositoryException);
    }
  }
}
}
