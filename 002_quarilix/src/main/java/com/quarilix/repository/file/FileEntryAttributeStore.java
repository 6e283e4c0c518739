/*
 * Keeps each entry's attributes in a properties file next to the entry, named after the entry plus
 * a fixed suffix. On construction, a directory that still has an active shared attribute file has
 * its values copied into per-entry files. The shared file is then marked obsolete so that later
 * constructions skip the copy. setAttributes reads the existing per-entry file, applies removals
 * and then updates, and rewrites the whole file. getAttributes reads the same file, except that
 * the last-modified value is computed from the entry's file timestamp, and removeEntry deletes the
 * file.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

public class FileEntryAttributeStore implements AttributeStore {
	/**
	 * The directory whose entries are copied during construction; setAttributes and getAttributes
	 * use each entry's own parent directory instead.
	 */
	private NdFileRepositoryDirectory directory;

	/**
	 * For example, an entry named "report" gets its attributes in "report.innovator_attbs" in the
	 * same directory.
	 */
	public static final String ATTRIBUTES_FILE_SUFFIX = ".innovator_attbs";
	
	private static final String ATTRIBUTES_FILE_NAME = ".innovator_attbs";

	public FileEntryAttributeStore(NdFileRepositoryDirectory directory)
		throws NdRepositoryException {
		this.directory = directory;
		try {
			// Passing false means no shared file is created here; if none exists or it is marked
			// obsolete, isActive is false and the constructor returns at once.
			DirectoryAttributeStore directoryAttributeStore = new DirectoryAttributeStore(directory, false);
			if (!directoryAttributeStore.isActive()) return;
			
			NdRepositoryEntry[] entries = directory.listRepositoryEntries();
			if (entries != null) {
				/* for all entries in a directory without their own attribute file, move the
				 * attributes kept in the shared directory attribute file into a per-entry file
				 */
				for (int i = 0; i < entries.length; i++) {
					// An existing per-entry file means the entry already has its own data, so the
					// shared file's values are not copied over it.
					File attbFile = new File(this.directory.getFile(), entries[i].getName() + ATTRIBUTES_FILE_SUFFIX);
					if (!attbFile.exists()) {
						String[] attbNames = new String[] {
								"innovatorName",
								"innovatorShortDesc",
								"innovatorItemType"
						};
						try {
							NdRepositoryEntryAttribute[] directoryAttbs = directoryAttributeStore.getAttributes(entries[i], attbNames);
							// Copy only when at least one of the three values is non-null, so
							// entries with nothing in the shared file get no empty per-entry file.
							boolean isAttributeSet = false;
							for (int j = 0; j < directoryAttbs.length; j++) {
								if (directoryAttbs[j].getAttbValue() != null) {
									isAttributeSet = true;
									break;
								}
							}
							if (isAttributeSet) {
								setAttributes(entries[i], directoryAttbs);
							}
						} catch (Exception e) {
							/* ignore */
						}
					}
				}
			}
			// Reached only if nothing above threw; any exception skips this call, leaves the
			// shared file active, and so the copy is tried again on the next construction.
			directoryAttributeStore.markObsolete();		
		} catch (Exception e) {
			/* ignore */
		}	
	}

	public void setAttributes(
		NdRepositoryEntry entry,
		NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException {
		InputStream is = null;
		OutputStream os= null;
		NdFileRepositoryDirectory directory = ((NdFileRepositoryEntry) entry).getParentDirectory();
		try {
			Properties props = new Properties();
			File attbFile = new File(directory.getFile(), entry.getName() + ATTRIBUTES_FILE_SUFFIX);
			if (attbFile.exists()) {
				is = new FileInputStream(attbFile);
				props.load(is);
			}
	
			// Removals run before puts: an attribute with a null value deletes its key, and keys
			// not named in the array keep their loaded values.
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i].getAttbValue() == null) {
					props.remove(attributes[i].getAttbId());
				}
			}

			for (int i = 0; i < attributes.length; i++) {
				String attributeId = attributes[i].getAttbId();
				String attributeValue = attributes[i].getAttbValue();
				// The last-modified value is never stored, because getAttributes always derives it
				// from the entry file's timestamp.
				if (attributeValue != null && !attributeId.equals("innovatorLastModified")) {
					props.put(attributes[i].getAttbId(), attributeValue);
				}
			}	
			// Opening the stream truncates the file, so the full merged property set is written
			// back.
			os = new FileOutputStream(attbFile);
			props.save(os, NdStrings.formatOne("AttbsFileHeader", entry.getName()));
	
		} catch (IOException e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
				}
			}
		}
	}

	public NdRepositoryEntryAttribute[] getAttributes(
		NdRepositoryEntry entry,
		String[] attributeIds)
		throws NdRepositoryException {
		NdRepositoryEntryAttribute[] result = new NdRepositoryEntryAttribute[attributeIds.length];
		InputStream is = null;
		NdFileRepositoryDirectory directory = ((NdFileRepositoryEntry) entry).getParentDirectory();
		try {
			Properties props = new Properties();
			File attbFile = new File(directory.getFile(), entry.getName() + ATTRIBUTES_FILE_SUFFIX);
			if (attbFile.exists()) {
				is = new FileInputStream(attbFile);
				props.load(is);
			}
			for (int i = 0; i < attributeIds.length; i++) {
				String value;
				// A request for "innovatorLastModified" returns the entry file's modification time
				// formatted with the default DateFormat; other ids missing from the file, or all
				// of them when no file exists, yield a null value.
				if (attributeIds[i].equals("innovatorLastModified")) {
					long date = ((NdFileRepositoryEntry) entry).getFile().lastModified(); 
					value = DateFormat.getInstance().format(new Date(date));
				} else {
					value = (String) props.get(attributeIds[i]);
				}
				result[i] = new NdRepositoryEntryAttribute(attributeIds[i], value);
			}
		} catch (IOException e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new NdFileEntryRepositoryException(NdStrings.formatTwo("CouldNotSaveEntryAttbsInAttbsFile", entry.getName(), directory.getName()), directory, e);
				}	
			}
		}
		return result;
	}

	public void removeEntry(NdRepositoryEntry entry) throws NdRepositoryException {
        File attbFile = new File(((NdFileRepositoryEntry) entry).getParentDirectory().getFile(), entry.getName() + ATTRIBUTES_FILE_SUFFIX);
        // The boolean result of delete is ignored, so an entry without an attribute file is not an
        // error.
        attbFile.delete();
	}
}
