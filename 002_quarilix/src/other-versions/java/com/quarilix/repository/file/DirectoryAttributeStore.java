/*
 * Keeps the attributes of every entry in a directory in one shared properties file, named just by
 * the attribute suffix. Keys combine the entry name and attribute id. The constructor decides
 * whether the store is active: the file exists, or was just created, and its "obsolete" property
 * is not "true". FileEntryAttributeStore reads from it while copying values into per-entry files
 * and then calls markObsolete.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

class DirectoryAttributeStore implements AttributeStore {

	private static final String ATTRIBUTES_FILE_SUFFIX = ".innovator_attbs";
	
	private NdFileRepositoryDirectory directory;
	/**
	 * Set only by the constructor and markObsolete; once false, FileEntryAttributeStore skips
	 * copying.
	 */
	private boolean active;
	
	DirectoryAttributeStore(NdFileRepositoryDirectory directory, boolean createIfNotExists) throws NdRepositoryException {
		this.directory = directory;
		try {
			// The shared file's name is the suffix alone, so it sits beside the per-entry files in
			// the same directory.
			File directoryAttbFile = new File(directory.getFile(), ATTRIBUTES_FILE_SUFFIX);
			if (!directoryAttbFile.exists()) {
				if (createIfNotExists) {
					FileOutputStream fos = new FileOutputStream(directoryAttbFile);
					Properties props = new Properties();
					// A newly created file starts with obsolete=false, so the check below keeps
					// the store active.
					props.put("obsolete", "false");
					props.save(fos, NdStrings.formatOne("AttbsFileHeader", this.directory.getName()));
					active = true;
				} else {
					active = false;
				}
			} else {
				active = true;
			}
	
			// A missing file with createIfNotExists false ends construction here without reading
			// anything.
			if (!active) return;
			
			FileInputStream fis = new FileInputStream(directoryAttbFile);
			Properties props = new Properties();
			try {
				props.load(fis);
			} finally {
				fis.close();
			}
			String obsolete = (String) props.get("obsolete");
			// Any value other than exactly "true", including a missing property, leaves the store
			// active.
			if (obsolete != null && obsolete.equals("true")) {
				active = false;
			}
		} catch (IOException e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotAccessAttbsFile", this.directory.getName()), this.directory, e);
		}
	}

	boolean isActive() {
		return active;
	}
	
	void markObsolete() throws NdRepositoryException {
		File directoryAttbFile = new File(directory.getFile(), ATTRIBUTES_FILE_SUFFIX);
		try {
			FileInputStream fis = new FileInputStream(directoryAttbFile);
			Properties props = new Properties();
			props.load(fis);
			// The output is opened after the load, so every existing key is written back with
			// obsolete set to "true".
			FileOutputStream fos = new FileOutputStream(directoryAttbFile);
			props.put("obsolete", "true");
			props.save(fos, NdStrings.formatOne("AttbsFileHeader", this.directory.getName()));
			active = false;
		} catch (IOException e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotAccessAttbsFile", this.directory.getName()), this.directory, e);
		}
	}
	
	/**
	 * Builds the text from the "EntryAttbKey" message and replaces every character that is not a
	 * letter, digit or underscore with '_', keeping the length. For example, "a-b.c" becomes
	 * "a_b_c", so names that differ only in such characters map to the same key.
	 */
	private String buildKey(NdRepositoryEntry entry, String attbId) throws NdRepositoryException {
		String keyBase = NdStrings.formatTwo("EntryAttbKey", entry.getName(), attbId);
		char[] keyBaseChars = new char[keyBase.length()];
		char[] resultChars = new char[keyBase.length()];
		keyBase.getChars(0, keyBase.length(), keyBaseChars, 0);
		for (int i = 0; i < keyBaseChars.length; i++) {
			if (Character.isLetterOrDigit(keyBaseChars[i]) || keyBaseChars[i] == '_') {
				resultChars[i] = keyBaseChars[i];
			} else {
				resultChars[i] = '_';
			}
		}
		return new String(resultChars);
	}
	

	public void setAttributes(
		NdRepositoryEntry entry,
		NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException {
		try {
			Properties props = new Properties();
			File attbFile = new File(directory.getFile(), ATTRIBUTES_FILE_SUFFIX);

			// A missing shared file makes this throw FileNotFoundException, reported as a save
			// failure, so the store must only be used while its file exists.
			FileInputStream fis = new FileInputStream(attbFile);
			try {
				props.load(fis);
			} finally {
				fis.close();
			}
	
			// As in the per-entry store, null values delete keys before non-null values are put.
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i].getAttbValue() == null) {
					props.remove(buildKey(entry, attributes[i].getAttbId()));
				}
			}

			for (int i = 0; i < attributes.length; i++) {
				String attributeValue = attributes[i].getAttbValue();
				if (attributeValue != null) {
					props.put(buildKey(entry, attributes[i].getAttbId()), attributeValue);
				}
			}	
			FileOutputStream fos = new FileOutputStream(attbFile);
			try {
				props.save(fos, NdStrings.formatOne("AttbsFileHeader", directory.getName()));
			} finally {
				fos.close();
			}
	
		} catch (IOException e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
		}
	}

	public NdRepositoryEntryAttribute[] getAttributes(
		NdRepositoryEntry entry,
		String[] attributeIds)
		throws NdRepositoryException {
		NdRepositoryEntryAttribute[] result = new NdRepositoryEntryAttribute[attributeIds.length];
		try {
			Properties props = new Properties();
			File attbFile = new File(directory.getFile(), ATTRIBUTES_FILE_SUFFIX);
			FileInputStream fis = new FileInputStream(attbFile);
			try {
				props.load(fis);
			} finally {
				fis.close();
			}
	
			for (int i = 0; i < attributeIds.length; i++) {
				// Keys are built exactly as in setAttributes, so stored values are found; an
				// absent key gives an attribute with a null value.
				String value = (String) props.get(buildKey(entry, attributeIds[i]));
				result[i] = new NdRepositoryEntryAttribute(attributeIds[i], value);
			}
		} catch (IOException e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
		}
		return result;
	}

	/**
	 * Keys for the removed entry stay in the shared file.
	 */
	public void removeEntry(NdRepositoryEntry entry) throws NdRepositoryException {
		// intentionally empty
	}
}
