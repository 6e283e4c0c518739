/*
 * Wraps a Version, forwarding label operations, fork settings, activity and most list getters
 * unchanged to the delegate. The checkout list, successor list and version name are looked up
 * first through getCachedProperty from ResourceWrapper, and the delegate is asked only when that
 * returns null. Unlike in ControllableResourceDecorator, getPredecessorList and getVersionHistory
 * here always go to the delegate.
 */
package com.quarilix.repository.scm.wvcm.cc;

import java.util.List;
import java.util.Map;

import javax.wvcm.Activity;
import javax.wvcm.Baseline;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class VersionDecorator extends ResourceWrapper implements Version {

	/**
	 * This is the same object given to ResourceWrapper, kept under its Version type for the calls
	 * below.
	 */
	private Version versionDelegate;
	
	public <T extends Resource> VersionDecorator(Version versionDelegate,
			Map<PropertyNameList.PropertyName<T>, T> propertyValueMap) {
		super(versionDelegate, propertyValueMap);
		this.versionDelegate = versionDelegate;
	}

	/**
	 * The label operations return the delegate's Version as is, not a new decorator around it.
	 */
	public Version doAddLabel(String label, Feedback feedback) throws WvcmException {
		return versionDelegate.doAddLabel(label, feedback);
	}

	public Version doRemoveLabel(String label, Feedback feedback)
			throws WvcmException {
		return versionDelegate.doRemoveLabel(label, feedback);
	}

	public Version doSetLabel(String label, Feedback feedback) throws WvcmException {
		return versionDelegate.doSetLabel(label, feedback);
	}

	public Activity getActivity() throws WvcmException {
		return versionDelegate.getActivity();
	}

	public Fork getCheckinFork() throws WvcmException {
		return versionDelegate.getCheckinFork();
	}

	public Fork getCheckoutFork() throws WvcmException {
		return versionDelegate.getCheckoutFork();
	}

	public ResourceList<ControllableResource> getCheckoutList()
			throws WvcmException {
		// A non-null cached checkout list is returned in place of asking the delegate.
		ResourceList<ControllableResource> cachedValue = getCachedProperty(Version.CHECKOUT_LIST);
		if (null != cachedValue) return cachedValue;
		return versionDelegate.getCheckoutList();
	}

	public ResourceList<Baseline> getInBaselineList() throws WvcmException {
		return versionDelegate.getInBaselineList();
	}

	public List<String> getLabelNameList() throws WvcmException {
		return versionDelegate.getLabelNameList();
	}

	/**
	 * There is no cache lookup here, so predecessors always come from the delegate, even though
	 * successors may be cached.
	 */
	public ResourceList<Version> getPredecessorList() throws WvcmException {
		return versionDelegate.getPredecessorList();
	}

	public ResourceList<Version> getSuccessorList() throws WvcmException {
		// Same cache-first order as getCheckoutList, keyed on SUCCESSOR_LIST.
		ResourceList<Version> cachedValue = getCachedProperty(Version.SUCCESSOR_LIST);
		if (null != cachedValue) return cachedValue;
		return versionDelegate.getSuccessorList();
	}

	public VersionHistory getVersionHistory() throws WvcmException {
		return versionDelegate.getVersionHistory();
	}

	/**
	 * The version name uses the same order: a non-null cached value, then the delegate.
	 */
	public String getVersionName() throws WvcmException {
		String cachedValue = getCachedProperty(Version.VERSION_NAME);
		if (null != cachedValue) return cachedValue;
		return versionDelegate.getVersionName();
	}

	public void setActivity(Activity activity) {
		versionDelegate.setActivity(activity);
	}

	public void setCheckinFork(Fork fork) {
		versionDelegate.setCheckinFork(fork);
	}

	public void setCheckoutFork(Fork fork) {
		versionDelegate.setCheckoutFork(fork);
	}

	public WorkspaceProvider workspaceProvider() {
		return versionDelegate.workspaceProvider();
	}

	public ResourceList<Workspace> getInWorkspaceList() throws WvcmException {
		return versionDelegate.getInWorkspaceList();
	}

}
