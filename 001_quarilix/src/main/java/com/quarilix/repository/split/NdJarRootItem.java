/*
 * Builds an in-memory tree of the jar entries whose names start with one root name. The
 * constructor scans the jar twice, first creating directory nodes and then attaching each file to
 * the node its parent path resolves to. Paths are split on "/", and their first segment stands for
 * this root, so walks start at the second segment.
 */
package com.quarilix.repository.split;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class NdJarRootItem extends NdJarDirectoryItem {

	protected static final String FILE_SEP_STRING = "/";

	/**
	 * Kept open so file nodes can be read later through openEntryStream.
	 */
	private JarFile jarFile;

	public NdJarRootItem(JarFile _jarFile, String rootPrefix) {
		super(rootPrefix, null);
		jarFile = _jarFile;
		loadEntries();
	}

	/**
	 * Directories come first so that each file's parent can be resolved in the second pass; files
	 * whose parent is not found are dropped by addFileItem.
	 */
	private void loadEntries() {
		Enumeration items = jarFile.entries();

		// first round loop: create directories
		while (items.hasMoreElements()) {
			JarEntry entry = (JarEntry) items.nextElement();

			String itemName = entry.getName();
			if (itemName.startsWith(getName())) {
				if (entry.isDirectory()) {
					if (findItem(itemName) == null)
						ensureDirectory(itemName);
				}
			}
		}

		// second round loop: create items for files
		items = jarFile.entries();
		while (items.hasMoreElements()) {
			JarEntry entry = (JarEntry) items.nextElement();

			String itemName = entry.getName();
			if (itemName.startsWith(getName()) && !entry.isDirectory())
				addFileItem(itemName, entry);
		}
	}

	/**
	 * Empty tokens are skipped: "system/a//b/" yields [system, a, b], and "/" yields an empty
	 * array.
	 */
	private String[] splitPath(String path) {
		StringTokenizer st = new StringTokenizer(path, FILE_SEP_STRING);
		if (st.countTokens() < 1)
			return new String[0];

		String[] result = new String[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			result[index++] = st.nextToken();
		}
		return result;
	}

	private String getFileName(String path) {
		int index = path.lastIndexOf(FILE_SEP_STRING);
		if (index != -1)
			return path.substring(index + 1);
		else
			return path;
	}

	private String getParentPath(String path) {
		int index = path.lastIndexOf(FILE_SEP_STRING);
		if (index != -1)
			return path.substring(0, index);
		else
			return path;
	}

	InputStream openEntryStream(JarEntry entry) throws IOException {
		return jarFile.getInputStream(entry);
	}

	/**
	 * For "system/a/b.txt" this looks up "a" under this node, then "b.txt" under "a". It returns
	 * null if any segment is missing, if the path has no segments, or if a lone segment is not the
	 * root name.
	 */
	NdJarItem findItem(String jarPath) {
		NdJarItem result = null;
		String[] pathParts = splitPath(jarPath);
		NdJarDirectoryItem currentParent = this;

		// handle special case when jarPath is exactly the root name
		if (pathParts.length == 1) {
			if (pathParts[0].equals(getName()))
				return this;
		}

		for (int i = 1; i < pathParts.length; i++) {
			result = currentParent.getItem(pathParts[i]);
			if (result == null)
				return null;
			if (result instanceof NdJarDirectoryItem)
				currentParent = (NdJarDirectoryItem) result;
		}
		return result;
	}

	/**
	 * Reuses existing nodes and creates missing ones along the path, skipping the root segment.
	 */
	void ensureDirectory(String jarPath) {
		NdJarItem foundItem = null;
		String[] pathParts = splitPath(jarPath);
		NdJarDirectoryItem currentParent = this;

		for (int i = 1; i < pathParts.length; i++) {
			foundItem = currentParent.getItem(pathParts[i]);
			if (foundItem == null)
				foundItem = new NdJarDirectoryItem(pathParts[i], currentParent);
			currentParent = (NdJarDirectoryItem) foundItem;
		}
	}

	/**
	 * For "system/f.txt" the parent path "system" resolves to this root through findItem's
	 * single-segment case.
	 */
	void addFileItem(String jarPath, JarEntry entry) {
		String parentPath = getParentPath(jarPath);
		String fileName = getFileName(jarPath);

		NdJarDirectoryItem parentDir = (NdJarDirectoryItem) findItem(parentPath);
		if (parentDir == null)
			return;

		NdJarFileItem fileItem = new NdJarFileItem(fileName, parentDir, entry);
		parentDir.addChild(fileItem);
	}

}
