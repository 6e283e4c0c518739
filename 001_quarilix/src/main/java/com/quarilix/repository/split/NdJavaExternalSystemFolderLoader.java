/*
 * Presents the "system" folder packaged in a class-path jar as workspace entries. getRootItem
 * opens that jar once and caches its entry tree. load then pairs each top-level content item with
 * a sibling attribute file ending in ".innovator_attbs" and builds entries through createEntry.
 * createEntry recurses through addEntries into directories and reads file content fully into
 * memory. At the top level, only names not already present in the target directory are loaded;
 * createExternalEntry always throws and getSystemFolderSourcePath returns null.
 */
package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;

public class NdJavaExternalSystemFolderLoader extends NdAbstractExternalSystemFolderLoader {

	protected NdWorkspace _workspace;

	/**
	 * The root directory node of the system folder inside the jar.
	 */
	private NdJarRootItem rootItem;

	/**
	 * Creates a new external system folder loader for the specified workspace.
	 * 
	 * @param workspace
	 *            the NdWorkspace to be used with this loader.
	 */
	public NdJavaExternalSystemFolderLoader(NdWorkspace workspace) {
		super(workspace);
	}

	/**
	 * Builds entries for one jar directory's children under parentDir; the entries createEntry
	 * returns are not collected here.
	 */
	private void addEntries(NdExternalSystemFolderDirectory parentDir, NdJarDirectoryItem dirItem)
			throws NdRepositoryException {
		NdJarItem contentItem = null;
		NdJarItem attrItem = null;
		NdHashMap contentItems = collectContentItems(dirItem);
		NdHashMap attrItems = collectAttributeItems(dirItem);
		Enumeration names = contentItems.keys();

		while (names.hasMoreElements()) {
			String itemName = (String) names.nextElement();
			contentItem = (NdJarItem) contentItems.get(itemName);
			// Null when the item has no attribute file; readAttributes then yields an empty array.
			attrItem = (NdJarItem) attrItems.get(itemName);
			createEntry(parentDir, contentItem, attrItem);
		}
	}

	/**
	 * Reads the whole file into a byte array, wrapping any IOException in NdRepositoryException.
	 */
	private byte[] readEntryBytes(NdJarFileItem fileItem) throws NdRepositoryException {
		try {
			return NdIOUtil.readAllBytes(fileItem.getInputStream());
		} catch (IOException e) {
			throw new NdRepositoryException(e);
		}
	}

	private NdWorkspaceEntry createEntry(NdWorkspaceDirectory parentDir, NdJarItem contentItem, NdJarItem attrItem)
			throws NdRepositoryException {
		NdExternalSystemFolderEntry loadedEntry = null;
		// Attributes are read before anything else, so a failing attribute file stops the entry
		// from being created.
		NdRepositoryEntryAttribute[] attributes = readAttributes((NdJarFileItem) attrItem);
		NdLocation loc = parentDir.getLocation().appendExternalComponent(contentItem.getName());

		// Directories become directory entries and are filled recursively; anything else is read
		// as a file.
		if (contentItem instanceof NdJarDirectoryItem) {
			loadedEntry = new NdExternalSystemFolderDirectory(loc, parentDir, attributes);
			addEntries((NdExternalSystemFolderDirectory) loadedEntry, (NdJarDirectoryItem) contentItem);
		} else {
			byte[] content = readEntryBytes((NdJarFileItem) contentItem);
			loadedEntry = new NdExternalSystemFolderItem(loc, parentDir, attributes, content);
		}

		return loadedEntry;
	}

	private NdRepositoryEntryAttribute[] readAttributes(NdJarFileItem attrItem) throws NdRepositoryException {
		if (attrItem == null)
			return new NdRepositoryEntryAttribute[0];

		String fullAttrName = attrItem.getName();
		try {
			return getAttributes(fullAttrName, attrItem.getInputStream());
		} catch (IOException e) {
			// The message includes the attribute file's name to identify which file failed.
			throw new NdRepositoryException(NdStrings.formatOne("CannotGetAttbsFileFromFile",
					fullAttrName), e);
		}
	}

	private NdHashMap collectAttributeItems(NdJarDirectoryItem dirItem) {
		Enumeration jarItems = dirItem.getChildren();

		NdHashMap result = new NdHashMap();
		while (jarItems.hasMoreElements()) {
			NdJarItem curItem = (NdJarItem) jarItems.nextElement();
			// Keyed by getBaseName of the attribute file's name, so a lookup by a content item's
			// name finds it only when that base name equals the content name.
			if (curItem.getName().endsWith(".innovator_attbs"))
				result.put(getBaseName(curItem.getName()), curItem);
		}
		return result;
	}

	/**
	 * Every child that is not an attribute file, keyed by its own name.
	 */
	private NdHashMap collectContentItems(NdJarDirectoryItem dirItem) {
		Enumeration jarItems = dirItem.getChildren();

		NdHashMap result = new NdHashMap();
		while (jarItems.hasMoreElements()) {
			NdJarItem curItem = (NdJarItem) jarItems.nextElement();
			if (!curItem.getName().endsWith(".innovator_attbs"))
				result.put(curItem.getName(), curItem);
		}
		return result;
	}

	NdJarRootItem getRootItem() throws NdRepositoryException {
		// get the root jar URL
		if (rootItem == null) {
			// The cast below requires this resource to resolve to a jar: URL; the resulting tree
			// is built once and reused by later calls.
			URL rootUrl = ClassLoader.getSystemResource("system");
			URLConnection rootConn;
			JarFile rootFile;

			try {
				rootConn = rootUrl.openConnection();
				rootFile = ((JarURLConnection) rootConn).getJarFile();
				rootItem = new NdJarRootItem(rootFile, "system");
			} catch (IOException e) {
				throw new NdRepositoryException(NdStrings.getString("CannotOpenSystemJarFile"), e);
			}
		}
		return rootItem;
	}

	public NdWorkspaceEntry[] load(NdWorkspaceDirectory parentDir) throws NdRepositoryException {
		Vector newEntries = new Vector();

		// When the directory is not a valid system directory, an empty array is returned.
		if (isValidSystemDir(parentDir)) {
			NdJarRootItem root = getRootItem();

			NdHashMap contentItems = collectContentItems(root);
			NdHashMap attrItems = collectAttributeItems(root);

			NdWorkspaceEntry createdEntry = null;
			NdJarItem contentItem = null;
			NdJarItem attrItem = null;
			Enumeration names = contentItems.keys();
			while (names.hasMoreElements()) {
				String itemName = (String) names.nextElement();
				// Names already present in parentDir are left alone, so repeated loads add only
				// missing entries.
				if (parentDir.lookupRepositoryEntry(itemName) == null) {
					contentItem = (NdJarItem) contentItems.get(itemName);
					attrItem = (NdJarItem) attrItems.get(itemName);
					createdEntry = createEntry(parentDir, contentItem, attrItem);
					if (createdEntry != null)
						newEntries.addElement(createdEntry);
				}
			}
		}

		NdWorkspaceEntry[] result = new NdWorkspaceEntry[newEntries.size()];
		newEntries.copyInto(result);
		return result;
	}

	public NdWorkspaceEntry createExternalEntry(NdWorkspaceDirectory parentDir, String systemName)
			throws NdRepositoryException {
		// Always fails; entries come only from load.
		throw new NdRepositoryException("The Java external system folder loader is not implemented");
	}

	public String getSystemFolderSourcePath() {
		return null;
	}
}
