/*
 * Wraps a ControllableFolder so it can be used wherever one is expected, while
 * ControllableResourceDecorator supplies the general resource getters, including their
 * cached-property lookups. Every folder-specific operation here, from binding, rebinding and
 * unbinding children to member listing and baseline control, passes its arguments unchanged to the
 * wrapped folder and returns its result, with no caching of its own.
 */
package com.quarilix.repository.scm.wvcm.cc;

import java.util.Map;

import javax.wvcm.Baseline;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableFolder;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WvcmException;

public class ControllableFolderDecorator extends ControllableResourceDecorator implements ControllableFolder {
	/**
	 * This is the same object handed to the superclass, kept under its folder type so the
	 * folder-only methods can be called without a cast.
	 */
	private ControllableFolder folderDelegate;
	
	/**
	 * The delegate and the map go to ControllableResourceDecorator first; the signature requires
	 * every key in the map to share one value type T, bounded by Resource.
	 */
	public <T extends Resource> ControllableFolderDecorator(ControllableFolder folderDelegate, Map<PropertyNameList.PropertyName<T>, T> propertyMap) {
		super(folderDelegate, propertyMap);
		this.folderDelegate = folderDelegate;
	}

	public ControllableFolder doBaselineControl(Feedback feedback)
			throws WvcmException {
		return folderDelegate.doBaselineControl(feedback);
	}

	public Folder doBindChild(String bindingName, Resource resource, BindFlag[] flags,
			Feedback feedback) throws WvcmException {
		return folderDelegate.doBindChild(bindingName, resource, flags, feedback);
	}

	public ControllableFolder doCreateBaselineControlledFolder(Baseline baseline,
			Feedback feedback) throws WvcmException {
		return folderDelegate.doCreateBaselineControlledFolder(baseline, feedback);
	}

	/**
	 * The iterator comes straight from the delegate, so the deep flag and feedback are interpreted
	 * there.
	 */
	public ResourceList.ResponseIterator<Resource> doReadMemberList(boolean deep,
			Feedback feedback) throws WvcmException {
		return folderDelegate.doReadMemberList(deep, feedback);
	}

	public Folder doRebindChild(String bindingName, Folder sourceFolder, String sourceBindingName,
			RebindFlag[] flags, Feedback feedback) throws WvcmException {
		return folderDelegate.doRebindChild(bindingName, sourceFolder, sourceBindingName, flags, feedback);
	}

	public Folder doUnbindChild(String bindingName, Feedback feedback) throws WvcmException {
		return folderDelegate.doUnbindChild(bindingName, feedback);
	}

	public ResourceList<Resource> getChildList() throws WvcmException {
		return folderDelegate.getChildList();
	}

	public Map<String, Resource> getChildMap() throws WvcmException {
		return folderDelegate.getChildMap();
	}

	public boolean getIsBaselineControllable() throws WvcmException {
		return folderDelegate.getIsBaselineControllable();
	}

	public boolean getIsBaselineControlled() throws WvcmException {
		return folderDelegate.getIsBaselineControlled();
	}

	public Configuration getRootFolderOf() throws WvcmException {
		return folderDelegate.getRootFolderOf();
	}

	/**
	 * This overrides the inherited removeProperty, but folderDelegate is the same object the
	 * superclass holds, so both versions remove from the one delegate.
	 */
	public void removeProperty(PropertyNameList.PropertyName<?> propertyName) {
		folderDelegate.removeProperty(propertyName);
	}

	public Folder doRebindAll(String bindingName, Resource resource, RebindFlag[] flags,
			Feedback feedback) throws WvcmException {
		return folderDelegate.doRebindAll(bindingName, resource, flags, feedback);
	}

}
