/*
 * Presents a prom item through a proxy that forwards calls to the wrapped target object, casting
 * it to NdPromItem on each call. Read operations pass straight through to the target. So do a few
 * calls that change state: setItemStorageContent, reset, setProtected and saveDisplayName. The
 * other modifying calls are revert, save, synchronize, setContent and the entry-attribute and
 * management-property setters; each throws NdNotImplementedYetException with one fixed message.
 * Every value returned comes directly from the target, and none is wrapped by the filtered content
 * factory held in the superclass.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.security.NdRomAuthorizationRequest;
import com.quarilix.util.NdNotImplementedYetException;

import java.util.Date;

/**
 * The base proxy for prom items.
 * 
 */
public class NdBasePromItemProxy extends
    NdAbstractFilteredContentProxy implements
    NdPromItem {

  /**
   * Constructs the item with the proxy target and the filtered content factory.
   * 
   * @param proxyTarget
   *          the proxy target
   * @param filteredContentFactory
   *          the filtered content factory
   */
  public NdBasePromItemProxy(Object proxyTarget,
      NdFilteredProjectContentProxyFactory filteredContentFactory) {
    // Stores both values in the superclass without checking them; the target's type is only tested
    // when getTargetItem casts it.
    super(proxyTarget, filteredContentFactory);
  }

  /**
   * Gets the target item.
   * 
   * @return the target item.
   */
  protected NdPromItem getTargetItem() {
    // Casts on every call, so a target that is not an NdPromItem makes each delegating method
    // throw ClassCastException rather than failing at construction.
    return (NdPromItem) getProxyTarget();
  }

  /*
   * methods with proxy implementations
   */
  public NdPromItemContent getItemContent() throws NdRomException {
    // Returns the target's own content object, not one wrapped by the filtered content factory.
    return getTargetItem().getItemContent();
  }

  public NdPromItemStorageContent getItemStorageContent()
      throws NdRomException {
    return getTargetItem().getItemStorageContent();
  }

  public void setItemStorageContent(NdPromItemStorageContent promStorageItem)
      throws NdRomException {
    // Forwarded, so this replaces the storage content of the underlying item itself.
    getTargetItem().setItemStorageContent(promStorageItem);
  }

  public boolean isItemStorageContentLoaded() {
    return getTargetItem().isItemStorageContentLoaded();
  }

  public void reset() throws NdRomException {
    // Forwarded, so the reset acts on the underlying item.
    getTargetItem().reset();
  }

  public void accept(NdPromProjectVisitor visitor) throws NdRomException {
    // The visitor is accepted by the target directly; this proxy adds no wrapping around the
    // visit.
    getTargetItem().accept(visitor);
  }

  public NdRomEntry getRomEntry() {
    return getTargetItem().getRomEntry();
  }

  public String getContent() throws NdRomException {
    return getTargetItem().getContent();
  }

  public String getDisplayName() throws NdRomException {
    return getTargetItem().getDisplayName();
  }

  public NdRepositoryEntryAttribute[] getEntryAttributes(String[] propertyNames)
      throws NdRomException {
    return getTargetItem().getEntryAttributes(propertyNames);
  }

  public NdInstantiation getEntryManagementProperties()
      throws NdRomException {
    return getTargetItem().getEntryManagementProperties();
  }

  public Date getLastModified() throws NdRomException {
    return getTargetItem().getLastModified();
  }

  public NdLocation getLocation() {
    return getTargetItem().getLocation();
  }

  public String[] getManagementPropertyNames() throws NdRomException {
    return getTargetItem().getManagementPropertyNames();
  }

  public String getManagementPropertyValue(String propertyName)
      throws NdRomException {
    return getTargetItem().getManagementPropertyValue(propertyName);
  }

  public String[] getManagementPropertyValues(String[] propertyNames)
      throws NdRomException {
    return getTargetItem().getManagementPropertyValues(propertyNames);
  }

  public NdRepositoryEntryAttribute[]
      getNonManagementPropertyEntryAttributes() throws NdRomException {
    return getTargetItem().getNonManagementPropertyEntryAttributes();
  }

  public NdRomDirectory getParentDirectory() throws NdRomException {
    // The parent directory and the project come back from the target unwrapped, so navigating from
    // them leaves the proxy.
    return getTargetItem().getParentDirectory();
  }

  public NdPromProject getProject() {
    return getTargetItem().getProject();
  }

  public NdRomDirectory getRomRoot() throws NdRomException {
    return getTargetItem().getRomRoot();
  }

  public String getStorageName() {
    return getTargetItem().getStorageName();
  }

  public String getVersionId() throws NdRomException {
    return getTargetItem().getVersionId();
  }

  public NdWorkspace getWorkspace() {
    return getTargetItem().getWorkspace();
  }

  public NdWorkspaceEntry getWorkspaceEntry() {
    return getTargetItem().getWorkspaceEntry();
  }

  public boolean isLogicallyDeleted() throws NdRomException {
    return getTargetItem().isLogicallyDeleted();
  }

  public boolean isOperationAllowed(NdRomOperation op) throws NdRomException {
    // Answers from the target's own rules for the operation.
    return getTargetItem().isOperationAllowed(op);
  }

  public boolean isOperationAuthorized(NdRomAuthorizationRequest req)
      throws NdRomException {
    return getTargetItem().isOperationAuthorized(req);
  }

  /*
   * modifying the contents through the proxy is not supported
   */
  public void revert() throws NdRomException {
    // Each refused modification builds the same message from the
    // CannotModifyProjectContentsThroughProxy key and throws without touching the target.
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public void save() throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public boolean isBeingSaved() {
    // Reports the target's saving state, since save through the proxy throws before reaching the
    // target.
    return getTargetItem().isBeingSaved();
  }

  public boolean isSynchronized() {
    return getTargetItem().isSynchronized();
  }

  public void synchronize() throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public void setContent(String content) throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public void setEntryAttributes(NdRepositoryEntryAttribute[] attrs)
      throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public void setEntryManagementProperties(NdInstantiation meta)
      throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public void setManagementPropertyValue(String propertyName,
      String propertyValue) throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public void setManagementPropertyValues(String[] propertyNames,
      String[] propertyValues) throws NdRomException {
    throw new NdNotImplementedYetException(
        NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
  }

  public boolean isProtected() throws NdRomException {
    return getTargetItem().isProtected();
  }

  public void setProtected(boolean protect) throws NdRomException {
    // Forwarded, so protection can be changed through the proxy while content and properties
    // cannot.
    getTargetItem().setProtected(protect);
  }

  public void saveDisplayName(String displayName) throws NdRomException {
    // Forwarded, so the target's display name is saved through the proxy.
    getTargetItem().saveDisplayName(displayName);
  }

}
