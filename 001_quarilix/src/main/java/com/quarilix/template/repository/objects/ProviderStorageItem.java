/*
 * Holds a template provider as the storage content of a repository item. The provider is loaded
 * through the project's template manager or set directly, and in both cases is linked back to this
 * item with setItem. When an entry is created, the provider receives the storage name actually
 * assigned to the new rom item together with the parent location. persistEntry then saves it
 * through the template manager. Management properties are kept as the provider's sub-instantiation
 * with id "Entry".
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

class ProviderStorageItem extends PromItemBase {
/**
 * Null until content is loaded or set, and null again after revertContent.
 */
private NdPromProvider providerContent;

public ProviderStorageItem(NdRomEntry romEntry, 
                           NdPromDirectory parentItem, 
                             NdPromProject project) {
  super(romEntry, parentItem, project);
}

public ProviderStorageItem(int keyTwo, 
                           int keyFour, 
                             NdPromProject project) {
  // The second base key is fixed at 0 and the third at 5, so callers pass only two values.
  super(keyTwo, 0, 5, keyFour, project);
}

protected synchronized NdPromItemStorageContent getLoadedStorageContent() {
  return this.providerContent;
}

protected synchronized String computeDisplayName()  {
	// Uses the provider's IDE name; throws NullPointerException when no provider is loaded.
	return providerContent.getIdeName();
}

protected synchronized NdPromItemStorageContent loadStorageContent(NdLocation location, NdWorkspaceItemLoadingContext ctx) throws NdRomException {
  NdTemplateManager mgr = getProject().getTemplateManager();
  try {
    // If the location holds a template that is not an NdPromProvider, the cast throws
    // ClassCastException, which is not wrapped.
    this.providerContent = (NdPromProvider)mgr.loadTemplate(location, ctx);
  } catch (NdInvalidTemplateException invalidTemplate) {
    this.providerContent = (NdPromProvider)invalidTemplate.getTemplate();
    NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.providerContent, invalidTemplate);
    throw invalidItemContent;
  } catch (NdTemplateException templateException) {
    // Here a sub-instantiation failure arrives as the nested cause of a general template
    // exception, so the cause is unwrapped and its container kept as the provider. Any other cause
    // is wrapped without touching the field.
    Throwable nestedException = templateException.getException();
    if (nestedException instanceof NdSubInstantiationException) {
      NdSubInstantiationException subInstantiationException = (NdSubInstantiationException)nestedException;
      this.providerContent = (NdPromProvider)subInstantiationException.getContainer();
      NdPromInvalidItemContentException invalidItemContent = new NdPromInvalidItemContentException(this.providerContent, subInstantiationException);
      throw invalidItemContent;
    } else {
      throw new NdRomException(templateException);
    }
  } finally {
    // The finally block links the provider to this item on success and on the recovered-error path
    // alike.
    if (this.providerContent != null) {
      this.providerContent.setItem(this);
    }
  }
  return this.providerContent;
}

public synchronized void setItemStorageContent(NdPromItemStorageContent newContent) throws NdRomException {
  // No listener bookkeeping happens here, unlike in the instance item. A null argument fails with
  // NullPointerException at setItem after the field has already been set to null.
  this.providerContent = (NdPromProvider)newContent;
  this.providerContent.setItem(this);
}

protected synchronized void revertContent() throws NdRomException {
  // Only the field is cleared; the template item additionally removes its template from the
  // template manager.
  this.providerContent = null;
}

protected NdInstantiation createManagementProperties() throws NdRomException {
  NdPromProvider templateProvider = (NdPromProvider)getItemStorageContent();
  return templateProvider.lookupSubInstantiationById("Entry");
}

protected void onManagementPropertiesSwap(NdInstantiation newProps, 
                                          NdInstantiation oldProps) throws NdRomException {
  NdPromProvider templateProvider = (NdPromProvider)getItemStorageContent();
  if (oldProps != null) templateProvider.removeSubInstantiation(oldProps);
  if (newProps != null) {
    newProps.setId("Entry");
    templateProvider.addSubInstantiation(newProps);
  }
}

protected synchronized NdRomItem createRomEntry(String name, NdRepositoryEntryAttribute[] attributes) throws NdRomException {
  // The rom item may assign a different storage name from the proposed one. So the name is read
  // back from the created item before it is given to the provider with the parent location, which
  // keeps the provider's location matching the repository entry.
  String storageName = this.providerContent.proposeStorageName(null);
  NdRomItem romItem = createRomItem(storageName, name, attributes);
  storageName = romItem.getStorageName();
  NdLocation parentLocation = getParentLocation();
  this.providerContent.setStorageLocation(parentLocation, storageName);
  return romItem;
}

protected synchronized void persistEntry(boolean isCreated) throws NdRomException {
  NdTemplateManager templateMgr = getProject().getTemplateManager();
  try {
    // saveTemplate receives no location argument; createRomEntry is where this class sets the
    // provider's storage location.
    templateMgr.saveTemplate(this.providerContent);
  } catch (NdTemplateException templateException) {
    // Template failures and repository failures are both rethrown as NdRomException.
    throw new NdRomException(templateException);
  } catch (NdRepositoryException repositoryException) {
    throw new NdRomException(repositoryException);
  }
}
}
