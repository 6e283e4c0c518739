package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Converts between platform path strings and component names, with a leading '/' kept as a TOP
 * component.
 */
public class NdFileRepositoryEntryNameManager
		implements
			NdRepositoryEntryNameManager {

	public static final String TOP = "/"; //$NON-NLS-1$

	public static final String PARENT = ".."; //$NON-NLS-1$
	
	public static final String SEPARATOR = "/";

	NdFileRepositoryEntryNameManager() {

	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryEntryNameManager#createName()
	 */
	public NdRepositoryEntryName createName() throws NdRepositoryException {
		return new NdFileRepositoryEntryName();
	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryEntryNameManager#createName(java.lang.String)
	 */
	public NdRepositoryEntryName createName(String text)
			throws NdRepositoryException {
		NdRepositoryEntryName name = createName();
		// Platform separators become '/', so "C:\dir\x.txt" on Windows yields ["C:", "dir",
		// "x.txt"].
		String localText = text.replace(File.separatorChar, '/');
		// if the path starts with a '/', the first component is a '/'
		if (localText.startsWith("/")) {
			name.appendNameComponent(TOP);
			// strip the top off of the local text
			localText = localText.substring(1);
		}
		// break up the rest of the name via a tokenizer
		StringTokenizer nameTokenizer = new StringTokenizer(localText, "/");
		while (nameTokenizer.hasMoreTokens()) {
			String token = nameTokenizer.nextToken();
			name.appendNameComponent(token);
		}
		// if no name components were added, then we can add "" this covers the
		// case where the file is top-level with no separator on file system,
		// i.e. c:\foo.zip
		if (name.getNameComponents().length == 0) {
			name.appendNameComponent("");
		}
		return name;
	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryEntryNameManager#convertName(com.quarilix.repository.base.NdRepositoryEntryName)
	 */
	public String convertName(NdRepositoryEntryName entryName)
			throws NdRepositoryException {
		// A name with no components converts to an empty string.
		String convertedEntryName = "";
		// Throws ClassCastException for names not made by this manager.
		String nameComponents[] = ((NdFileRepositoryEntryName) entryName)
				.copyNameComponents();
		if ((nameComponents != null) && (nameComponents.length > 0)) {
			// emit all but the last name component, each followed by the
			// platform file separator (a leading top component becomes '/')
			for (int i = 0; i < nameComponents.length - 1; i++) {
				// TOP is special only in first place: ["/", "a", "b"] gives "/a" + separator +
				// "b", which is "/a/b" on Unix.
				if ((i == 0) && (nameComponents[i].equals(TOP))) {
					convertedEntryName = new StringBuffer(convertedEntryName)
							.append(SEPARATOR).toString();
				} else {
					convertedEntryName = new StringBuffer(convertedEntryName)
							.append(nameComponents[i]).append(File.separator)
							.toString();
				}
			}
			// emit the last name component
			if (nameComponents.length >= 1) {
				convertedEntryName = new StringBuffer(convertedEntryName)
						.append(nameComponents[nameComponents.length - 1])
						.toString();
			}
		}
		return convertedEntryName;
	}

	public boolean supportsExtended() {
		return true;
	}
}
