/*
 * Wraps a ControllableResource and answers almost every call by forwarding it unchanged to that
 * delegate. The getters for the checked-in and checked-out versions, creation date, creator
 * display name, checked-out, version-controllable and version-controlled flags, and version
 * history first ask getCachedProperty, inherited from ResourceWrapper, for the matching property
 * name. Each returns that value when it is non-null and reaches the delegate only otherwise. The
 * property map given to the constructor goes to ResourceWrapper along with the delegate. Setters
 * and do-operations only call the delegate and never consult getCachedProperty.
 */
package com.quarilix.repository.scm.wvcm.cc;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.wvcm.Activity;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class ControllableResourceDecorator extends ResourceWrapper implements ControllableResource {
	/**
	 * Holds the wrapped resource that every forwarded call in this class uses; the same object is
	 * also given to ResourceWrapper.
	 */
	private ControllableResource resourceDelegate; 
	
	/**
	 * Both arguments reach ResourceWrapper before the field is set; the map's keys must all share
	 * one value type T, bounded by Resource.
	 */
	public <T extends Resource> ControllableResourceDecorator(ControllableResource resourceDelegate, Map<PropertyNameList.PropertyName<T>, T> propertyValues) {
		super(resourceDelegate, propertyValues);
		this.resourceDelegate = resourceDelegate;
	}

	/**
	 * The delegate's return value is handed back as is, not wrapped in a new decorator, so getters
	 * called on it are not served by this wrapper's cache lookups.
	 */
	public ControllableResource doAddLabel(String label, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doAddLabel(label, feedback);
	}

	/**
	 * Check-in happens only in the delegate; getCheckedIn, getCheckedOut and getIsCheckedOut below
	 * still return a non-null cached value in preference to the delegate's.
	 */
	public ControllableResource doCheckin(CheckinFlag[] flags, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doCheckin(flags, feedback);
	}

	public ControllableResource doCheckout(CheckoutFlag[] flags, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doCheckout(flags, feedback);
	}

	public Resource doCopy(Location destination, CopyFlag[] flags, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doCopy(destination, flags, feedback);
	}

	public ControllableResource doCreateResource(Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doCreateResource(feedback);
	}

	public ControllableResource doCreateVersionControlledResource(Version version,
			Feedback feedback) throws WvcmException {
		return resourceDelegate.doCreateVersionControlledResource(version, feedback);
	}

	public Resource doFind(Feedback feedback) throws WvcmException {
		return resourceDelegate.doFind(feedback);
	}

	/**
	 * The element type T is chosen by the caller and passed through to the delegate's generic
	 * doFindAll without any check here.
	 */
	public <T extends Resource> ResourceList.ResponseIterator<T> doFindAll(Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doFindAll(feedback);
	}

	public PropertyNameList doGetPropertyNameList(Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doGetPropertyNameList(feedback);
	}

	public PropertyNameList doGetPropertyNameList(String namespace, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doGetPropertyNameList(namespace, feedback);
	}

	public Resource doReadContent(OutputStream content, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doReadContent(content, feedback);
	}

	public Version doReadLabelledVersionProperties(String label, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doReadLabelledVersionProperties(label, feedback);
	}

	public Resource doReadProperties(Feedback feedback) throws WvcmException {
		return resourceDelegate.doReadProperties(feedback);
	}

	public ControllableResource doRemoveLabel(String label, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doRemoveLabel(label, feedback);
	}

	public ControllableResource doSetLabel(String label, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doSetLabel(label, feedback);
	}

	public void doUnbindAll(Feedback feedback) throws WvcmException {
		resourceDelegate.doUnbindAll(feedback);
	}

	public ControllableResource doUncheckout(Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doUncheckout(feedback);
	}

	public ControllableResource doVersionControl(Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doVersionControl(feedback);
	}

	public Resource doWriteContent(InputStream content, String contentIdentifier, Feedback feedback)
			throws WvcmException {
		return resourceDelegate.doWriteContent(content, contentIdentifier, feedback);
	}

	public Resource doWriteProperties(Feedback feedback) throws WvcmException {
		return resourceDelegate.doWriteProperties(feedback);
	}

	public void forgetProperty(PropertyNameList.PropertyName<?> propertyName) {
		resourceDelegate.forgetProperty(propertyName);
	}

	public Activity getActivity() throws WvcmException {
		return resourceDelegate.getActivity();
	}

	public ResourceList<Version> getAutoMergeList() throws WvcmException {
		return resourceDelegate.getAutoMergeList();
	}

	public Version getCheckedIn() throws WvcmException {
		// getCachedProperty is typed by the property name, so no cast is needed; a null result
		// falls through to the delegate.
		Version cachedValue = getCachedProperty(ControllableResource.CHECKED_IN);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getCheckedIn();
	}

	public Version getCheckedOut() throws WvcmException {
		// Same cache-first order as getCheckedIn, keyed on CHECKED_OUT.
		Version cachedValue = getCachedProperty(ControllableResource.CHECKED_OUT);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getCheckedOut();
	}

	public String getComment() throws WvcmException {
		return resourceDelegate.getComment();
	}

	public Configuration getConfiguration() throws WvcmException {
		return resourceDelegate.getConfiguration();
	}

	public String getContentCharacterSet() throws WvcmException {
		return resourceDelegate.getContentCharacterSet();
	}

	public String getContentIdentifier() throws WvcmException {
		return resourceDelegate.getContentIdentifier();
	}

	public Locale getContentLanguage() throws WvcmException {
		return resourceDelegate.getContentLanguage();
	}

	public long getContentLength() throws WvcmException {
		return resourceDelegate.getContentLength();
	}

	public String getContentType() throws WvcmException {
		return resourceDelegate.getContentType();
	}

	public Date getCreationDate() throws WvcmException {
		// Creation date and creator display name use the same order: cached value if non-null,
		// otherwise the delegate.
		Date cachedValue = getCachedProperty(ControllableResource.CREATION_DATE);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getCreationDate();
	}

	public String getCreatorDisplayName() throws WvcmException {
		String cachedValue = getCachedProperty(ControllableResource.CREATOR_DISPLAY_NAME);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getCreatorDisplayName();
	}

	public String getDisplayName() throws WvcmException {
		return resourceDelegate.getDisplayName();
	}

	public boolean getIsCheckedOut() throws WvcmException {
		// The cached Boolean is unboxed on return, so the null check must come first; unboxing
		// null would throw a NullPointerException.
		Boolean cachedValue = getCachedProperty(ControllableResource.IS_CHECKED_OUT);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getIsCheckedOut();
	}

	public boolean getIsVersionControllable() throws WvcmException {
		// Same cache-first order and unboxing rule as getIsCheckedOut.
		Boolean cachedValue = getCachedProperty(ControllableResource.IS_VERSION_CONTROLLABLE);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getIsVersionControllable();
	}

	public boolean getIsVersionControlled() throws WvcmException {
		// The test uses ==, so only the Boolean.TRUE instance matches. A cache holding
		// IS_CHECKED_OUT as TRUE and IS_VERSION_CONTROLLED as FALSE therefore yields true, and
		// neither that entry nor the delegate is consulted.
		if (getCachedProperty(ControllableResource.IS_CHECKED_OUT) == Boolean.TRUE)
			return true;
		// Otherwise the usual order applies: a non-null cached IS_VERSION_CONTROLLED, then the
		// delegate.
		Boolean cachedValue = getCachedProperty(ControllableResource.IS_VERSION_CONTROLLED);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getIsVersionControlled();
	}

	public Date getLastModified() throws WvcmException {
		return resourceDelegate.getLastModified();
	}

	public ResourceList<Version> getMergeList() throws WvcmException {
		return resourceDelegate.getMergeList();
	}

	public ResourceList<Folder> getParentList() throws WvcmException {
		return resourceDelegate.getParentList();
	}

	public Location getPathnameLocation() throws WvcmException {
		return resourceDelegate.getPathnameLocation();
	}

	public ResourceList<Version> getPredecessorList() throws WvcmException {
		return resourceDelegate.getPredecessorList();
	}

	/**
	 * Generic reads go straight to the delegate, even for the property names the typed getters
	 * above look up in the cache first.
	 */
	public <T> T getProperty(PropertyNameList.PropertyName<T> propertyName) throws WvcmException {
		return resourceDelegate.getProperty(propertyName);
	}

	public List<String> getProviderList() throws WvcmException {
		return resourceDelegate.getProviderList();
	}

	public boolean getReserved() throws WvcmException {
		return resourceDelegate.getReserved();
	}

	public String getResourceIdentifier() throws WvcmException {
		return resourceDelegate.getResourceIdentifier();
	}

	public VersionHistory getVersionHistory() throws WvcmException {
		// Version history follows the same cache-first order as the other cached getters.
		VersionHistory cachedValue = getCachedProperty(ControllableResource.VERSION_HISTORY);
		if (null != cachedValue) return cachedValue;
		return resourceDelegate.getVersionHistory();
	}

	public Workspace getWorkspace() throws WvcmException {
		return resourceDelegate.getWorkspace();
	}

	public ResourceList<Folder> getWorkspaceFolderList() throws WvcmException {
		return resourceDelegate.getWorkspaceFolderList();
	}

	/**
	 * Location is read and changed only on the delegate; this class keeps no location of its own.
	 */
	public Location location() {
		return resourceDelegate.location();
	}

	public void modifyLocation(Location location) {
		resourceDelegate.modifyLocation(location);
	}

	public PropertyNameList propertyNameList() {
		return resourceDelegate.propertyNameList();
	}

	public Provider provider() {
		return resourceDelegate.provider();
	}

	/**
	 * Removal and the setters below act only on the delegate and call nothing in ResourceWrapper.
	 */
	public void removeProperty(PropertyNameList.PropertyName<?> propertyName) {
		resourceDelegate.removeProperty(propertyName);
	}

	public void setActivity(Activity activity) {
		resourceDelegate.setActivity(activity);
	}

	public void setAutoMergeList(ResourceList<Version> autoMergeList) {
		resourceDelegate.setAutoMergeList(autoMergeList);
	}

	public void setComment(String comment) {
		resourceDelegate.setComment(comment);
	}

	public void setContentCharacterSet(String characterSet) {
		resourceDelegate.setContentCharacterSet(characterSet);
	}

	public void setContentLanguage(Locale language) {
		resourceDelegate.setContentLanguage(language);
	}

	public void setContentType(String contentType) {
		resourceDelegate.setContentType(contentType);
	}

	public void setCreatorDisplayName(String creatorDisplayName) {
		resourceDelegate.setCreatorDisplayName(creatorDisplayName);
	}

	public void setDisplayName(String displayName) {
		resourceDelegate.setDisplayName(displayName);
	}

	public void setMergeList(ResourceList<Version> mergeList) {
		resourceDelegate.setMergeList(mergeList);
	}

	public void setPredecessorList(ResourceList<Version> predecessorList) {
		resourceDelegate.setPredecessorList(predecessorList);
	}

	/**
	 * The value's type is tied to the property name's T, so a mismatched value fails at compile
	 * time; it is forwarded unchanged.
	 */
	public <T> void setProperty(PropertyNameList.PropertyName<T> propertyName, T value) {
		resourceDelegate.setProperty(propertyName, value);
	}

	public void setReserved(boolean reserved) {
		resourceDelegate.setReserved(reserved);
	}

	/**
	 * Every setter in this class forwards to the delegate, so the delegate's list is the only one
	 * that can record those updates.
	 */
	public PropertyNameList updatedPropertyNameList() {
		return resourceDelegate.updatedPropertyNameList();
	}

	public WorkspaceProvider workspaceProvider() {
		return resourceDelegate.workspaceProvider();
	}

}
