/*
 * Stores every version of a repository item as an entry inside one zip container item, named after
 * the item, in the versioning directory. Per-entry attributes are kept in a manifest that is
 * written as the container's first zip entry. ZipArchiveDirectory wraps a container: it loads the
 * manifest on construction, answers lookups by scanning the zip bytes, queues added items, and
 * commit rewrites the whole archive into the container's content. The inherited versioning logic
 * is reused by handing it a ZipArchiveDirectory in place of a real directory. ZipItem holds one
 * entry's bytes, while Manifest and Section parse and write the "Name:" blocks of key/value lines.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentCompressConverter;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * NdRepositoryVersionManager implementation using Zip Items.
 * Version Information is stored in Manifest Sections within 
 * the meta-inf/Manifest.mf entry.
 */

public class NdZipRepositoryVersionManager extends NdNativeRepositoryVersionManager {

    private NdWorkspace workspace2;
    
    public NdZipRepositoryVersionManager() {
    }
    
    NdZipRepositoryVersionManager(NdNativeVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
        super(versioningConnection);
    }

    public NdZipRepositoryVersionManager(NdWorkspace workspace) throws NdRepositoryException {
        super(workspace);
        workspace2 = workspace;
    }
    
    /**
     * Creates the container as an empty item when the item has no container yet. The superclass
     * then adds the new version to a ZipArchiveDirectory over it, and the commit writes the queued
     * version and its manifest attributes back into the container content; without the commit
     * nothing added would persist. The method is synchronized on this manager, so calls through it
     * don't interleave their load, modify and commit of a container.
     */
    protected synchronized void addNewItemVersion(NdRepositoryItem item, NdRepositoryDirectory versioningDirectory, 
    		NdNativeRepositoryVersionInfo nativeRepositoryVersionInfo, String versionId) throws NdRepositoryException {
    	
    	// open the zip container
    	String itemName = item.getName();
    	NdRepositoryItem containerItem = (NdRepositoryItem) versioningDirectory.lookupRepositoryEntry(itemName);
    	
    	// if it doesn't exist, create it
    	if (containerItem == null) {
    		containerItem = versioningDirectory.createRepositoryItem(itemName);
    		versioningDirectory.addRepositoryItem(containerItem, new NdRepositoryItemContent(new byte[0]), new NdRepositoryEntryAttribute[0]);
    	}
    	
    	ZipArchiveDirectory archiveDirectory = new ZipArchiveDirectory(containerItem);
    	super.addNewItemVersion(item, archiveDirectory, nativeRepositoryVersionInfo, versionId);
    	archiveDirectory.commit();
    }
    
    /**
     * Version entries inside a container are named as the item name, an underscore, then the
     * version id, so version "3" of "a.txt" is looked up as "a.txt_3". Returns null when the
     * container itself is absent.
     */
    protected NdRepositoryItem getItem(NdRepositoryDirectory versioningDirectory, String archiveItemName, String versionId) throws NdRepositoryException {
		NdRepositoryItem containerItem = (NdRepositoryItem) versioningDirectory.lookupRepositoryEntry(archiveItemName);
		if (containerItem == null)
			return null;
		
		ZipArchiveDirectory archiveDirectory = new ZipArchiveDirectory(containerItem);
		return (NdRepositoryItem) archiveDirectory.lookupRepositoryEntry(archiveItemName + "_" + versionId);
    }
    
    /**
     * Hands the superclass a ZipArchiveDirectory over the container named after the item, and
     * rewraps any failure in a message that names the item.
     */
    protected void updateItem(NdRepositoryItem item, NdRepositoryDirectory directory, NdNativeRepositoryVersionInfo versionInfo, boolean removeAllHistory) throws NdRepositoryException {

    	String itemName = item.getName();
    	
    	try {
    		// open the zip container
    		super.updateItem(item, new ZipArchiveDirectory(directory.lookupRepositoryEntry(itemName)), versionInfo, removeAllHistory);
    	} catch (NdRepositoryException ex) {
    		throw new NdRepositoryException(
    				NdStrings.formatOne("UpdateItemFailed", itemName),
    				ex);
    	}
    }    
    
    /**
     * Wraps the call the same way as updateItem, but for filling a workspace directory from the
     * named container.
     */
    protected void populateItem(NdRepositoryDirectory directory, String archiveItemName, 
    		NdWorkspaceDirectory parentWorkspaceDir, NdNativeRepositoryVersionInfo versionInfo,
    		NdNativeRepositoryLabelInfo labelInfo, boolean include, Vector excludes) throws NdRepositoryException {

    	try {
    		super.populateItem(new ZipArchiveDirectory(directory.lookupRepositoryEntry(archiveItemName)),
    				archiveItemName, parentWorkspaceDir, versionInfo, labelInfo, include, excludes);
    	} catch (NdRepositoryException ex) {
    		throw new NdRepositoryException(
    				NdStrings.formatOne("UpdateItemFailed", archiveItemName),
    				ex);
    	}    
    }
    
    /**
     * Lists the children of the attic directory: subdirectories are reported as directories, label
     * and version info files are skipped, and each remaining container is reported as deleted or
     * not according to its current version. Returns an empty array when the location doesn't map
     * to a versioning directory.
     */
    NdVersioningSystemEntry[] listVersionedChildren(NdLocation directoryLocation)
    throws NdRepositoryException {
    	NdBaseObject.advAssertNonNull(directoryLocation);
    	NdRepositoryEntry versioningEntry = lookupVersioningEntry(directoryLocation);
    	Vector results = new Vector();
    	if (versioningEntry instanceof NdRepositoryDirectory) {

    		NdRepositoryDirectory versioningDir = getAtticDirectory(versioningEntry, false, "");            	
    		NdRepositoryEntry[] repositoryEntries = versioningDir.getRepositoryEntries();
    		
    		for (int i=0; i<repositoryEntries.length; i++) {
    			
    			if (repositoryEntries[i] instanceof NdRepositoryDirectory)
    				results.addElement(new NdVersioningSystemEntry(repositoryEntries[i].getName(), true, false));
    			else {
    				
    				// skip the label and version info files
    				if (repositoryEntries[i].getName().endsWith("_dir_label_info.xml") ||
    						repositoryEntries[i].getName().endsWith("_label_info.xml") ||
    						repositoryEntries[i].getName().endsWith("_dir_version_info.xml") ||
    						repositoryEntries[i].getName().endsWith("_version_info.xml")) {
    					continue;
    				}
    			
    				// lookup the current version of the item and then check to see if 
    				// it's been deleted. If so, then it's marked as deleted.
    				String currentVersionId = 
    						getVersionInfo(versioningDir, repositoryEntries[i].getName(), false).getCurrentVersionId();
    				
    				// Opens each container to fetch the entry for its current version, then asks
    				// isItemDeleted about that entry.
    				ZipArchiveDirectory zipDir = new ZipArchiveDirectory(repositoryEntries[i]);
    				NdRepositoryItem versionItem = 
    					(NdRepositoryItem) zipDir.lookupRepositoryEntry(repositoryEntries[i].getName() + "_" + currentVersionId);
    				boolean deleted = isItemDeleted(versionItem);
    				
    				results.addElement(new NdVersioningSystemEntry(repositoryEntries[i].getName(), false, deleted));
    			}    			
    		}
    	      		
    	}       	
    	NdVersioningSystemEntry[] elements = new NdVersioningSystemEntry[results.size()];
    	results.copyInto(elements);
    	return elements;
    }

    
    /**
     * Treats one zip container item as a flat directory. Manifest keys gate what lookups can find,
     * zipBytes holds the archive as last loaded or committed, and pendingItems holds the items
     * added since then.
     */
    private static class ZipArchiveDirectory implements NdRepositoryDirectory {

		private NdRepositoryItem item;
		/**
		 * Raw archive bytes; null or empty when the container has no content yet, in which case
		 * commit writes only the manifest and the pending items.
		 */
		private byte[] zipBytes;
		private Manifest manifest;
		/**
		 * Items queued by addRepositoryItem; lookupRepositoryEntry does not find them until a
		 * commit folds them into zipBytes.
		 */
		private Vector pendingItems = new Vector();
    	
    	public ZipArchiveDirectory(NdRepositoryEntry entry) throws NdRepositoryException {
    		this.item = (NdRepositoryItem) entry;
    		load();
    	}
    	
		public boolean exists() {
			try {
				return getContainerDirectory().lookupRepositoryEntry(getName()) != null;
			} catch (NdRepositoryException ex) {
				return false;
			}
		}

		public String getName() throws NdRepositoryException {
			return item.getName();
		}

		public Object getPhysicalDescription() {
			return null;
		}

		public NdRepositoryDirectory getContainerDirectory() {
			return item.getContainerDirectory();
		}

		/**
		 * Rebuilds the archive from scratch: the manifest first, then every entry of the old
		 * archive except its first, then the pending items, and stores the result as the container
		 * content. The manifest must stay first, because load reads only the first entry as the
		 * manifest and this method skips that entry when copying.
		 */
		public void commit() throws NdRepositoryException {
			
			try  {
				
				// create new zip output stream to write entries to 
				ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();				
				CRC32 crcGenerator = new CRC32();
				ZipOutputStream zipOutput = new ZipOutputStream(new BufferedOutputStream(outputBytes));			
				
				// add manifest
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				manifest.write(buf);
				writeEntry(zipOutput, crcGenerator, "meta-inf/Manifest.mf", buf.toByteArray());
				buf.close();
			
				// add all the current item entries to the zip file 
				if (zipBytes != null && zipBytes.length > 0) {
					ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(zipBytes));
					// Discards the old manifest entry, since the current manifest was already
					// written above.
					ZipEntry zipEntry = zipInput.getNextEntry(); // skip the manifest						
					while ((zipEntry = zipInput.getNextEntry()) != null) {
						// Passes the recorded entry size as the read length, or 4096 when the
						// header leaves the size unknown (-1).
						byte entryBytes[] = NdIOUtil.readAllBytes(zipInput, 
								(int) (zipEntry.getSize() != -1 ? zipEntry.getSize() : 4096));
						writeEntry(zipOutput, crcGenerator, zipEntry.getName(), entryBytes);
					}
				}
				
				// add all pending items to the zip file
				if (pendingItems != null && pendingItems.size() > 0) {
					Enumeration enumerator = pendingItems.elements();
					while (enumerator.hasMoreElements()) {
						NdRepositoryItem repItem = (NdRepositoryItem) enumerator.nextElement();
						writeEntry(zipOutput, crcGenerator, repItem.getName(), repItem.getContent().getRawData());
					}
				}				
				
				// Closing the stream writes the zip central directory, so the bytes are complete
				// only after this point.
				zipOutput.flush();
				zipOutput.close();				
				zipBytes = outputBytes.toByteArray();
				item.setContent(new NdRepositoryItemContent(zipBytes));
					
			} catch (IOException ex) {
				throw new NdRepositoryException(ex);
			}			
		}		

		/**
		 * Returns no children whatever the archive holds; entries are reached only by name through
		 * lookupRepositoryEntry.
		 */
		public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException {
			return new NdRepositoryEntry[0];
		}

		public NdRepositoryDirectory createRepositoryDirectory(String directoryName) throws NdRepositoryException {
			throw new NdRepositoryException(
					NdStrings.get("OperationNotSupported"));
		}

		public void addRepositoryDirectory(NdRepositoryDirectory dir, NdRepositoryEntryAttribute[] attrs) throws NdRepositoryException {
			throw new NdRepositoryException(
					NdStrings.get("OperationNotSupported"));
		}

		public void removeRepositoryDirectory(NdRepositoryDirectory dir) throws NdRepositoryException {
			throw new NdRepositoryException(
					NdStrings.get("OperationNotSupported"));
		}

		public NdRepositoryItem createRepositoryItem(String itemName) throws NdRepositoryException {
			return new ZipItem(this, itemName, new byte[0]);
		}
		
		public NdRepositoryItem createItemAt(NdLocation location) throws NdRepositoryException {
			return new ZipItem(this, location.toString(), new byte[0]);
		}		

		/**
		 * Stores the content on the item and queues it, then records the attributes in the
		 * manifest under the item's name, which also lets lookups find that name once the item is
		 * committed.
		 */
		public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attrs) throws NdRepositoryException {
			item.setContent(content);
			pendingItems.addElement(item);
			setAttributes(item, attrs);
		}

		public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException {
			throw new NdRepositoryException(
					NdStrings.get("OperationNotSupported"));
		}

		/**
		 * Turns the manifest section for the entry's name into attributes, one per key; an entry
		 * with no section gives an empty array.
		 */
		public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException {			
			Vector vector = new Vector();
			Section section = manifest.getSection(entry.getName());
			if (section != null) {
				Enumeration enumeration = section.getKeys();
				while (enumeration.hasMoreElements()) {
					String key = (String) enumeration.nextElement();
					String value = section.getValue(key);
					vector.addElement(new NdRepositoryEntryAttribute(key, value));
				}
			}
			NdRepositoryEntryAttribute[] attrs = new NdRepositoryEntryAttribute[vector.size()];
			vector.copyInto(attrs);
			return attrs;
		}
		
		public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attrs) throws NdRepositoryException {
			setAttributes(entry, attrs);
		}		

		/**
		 * Returns null unless the manifest has a section for the name. Otherwise it scans the
		 * archive for an entry with exactly that name and returns a ZipItem holding its bytes, or
		 * null if the manifest lists the name but the archive lacks it.
		 */
		public NdRepositoryEntry lookupRepositoryEntry(String name) throws NdRepositoryException {
			if (manifest == null)
				return null;
			NdRepositoryEntry entry = null;
			if (manifest.getEntries().containsKey(name)) {
				try {
					ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(zipBytes));
					ZipEntry zipEntry;
					while ((zipEntry = zipInput.getNextEntry()) != null) {							
						if (zipEntry.getName().equals(name)) {
							byte entryBytes[] = NdIOUtil.readAllBytes(zipInput, 
									(int) (zipEntry.getSize() != -1 ? zipEntry.getSize() : 4096));
							entry = new ZipItem(this, name, entryBytes);
							break;
						}
					}
					zipInput.close();						
				} catch (IOException ex) {
					throw new NdRepositoryException(ex);
				}				
			}			
			return entry;
		}		
		
		public void rename(NdRepositoryEntry entry, String newName, NdRepositoryEntryAttribute[] attrs) throws NdRepositoryException {
			throw new RuntimeException();
		}

		/**
		 * Starts from an empty manifest, so a missing item, missing content or an empty byte array
		 * all leave an empty but usable manifest; an archive that fails to read is also treated as
		 * empty.
		 */
		private void load() throws NdRepositoryException {
			manifest = new Manifest();
			if (item == null)
				return;
			NdRepositoryItemContent content = item.getContent();
			if (content == null) 
				return;
			zipBytes = content.getRawData();
			if (zipBytes == null || zipBytes.length == 0)
				return;
			try {
				ByteArrayInputStream inputBytes = new ByteArrayInputStream(zipBytes);
				ZipInputStream zipInput = new ZipInputStream(inputBytes);
				// first entry in the zip file should always be the manifest.
				ZipEntry zipEntry = zipInput.getNextEntry();
				if (zipEntry != null) {
					byte manifestBytes[] = NdIOUtil.readAllBytes(zipInput, 
							(int) (zipEntry.getSize() != -1 ? zipEntry.getSize() : 4096));
					manifest = new Manifest(new ByteArrayInputStream(manifestBytes));
					zipInput.close();
				}					
			} catch (IOException ex) {
				manifest = new Manifest();
				return;
			} 
		}
		
		
		/**
		 * STORED entries need their size and CRC-32 set before putNextEntry, so the checksum is
		 * computed over the whole byte array first; the shared CRC32 is reset for each entry.
		 */
		private void writeEntry(ZipOutputStream zip, CRC32 crc, String entryName, byte bytes[]) throws IOException { 
			crc.reset();
			crc.update(bytes, 0, bytes.length);
			ZipEntry zipEntry = new ZipEntry(entryName);
			zipEntry.setCrc(crc.getValue());
			zipEntry.setSize(bytes.length);
			zipEntry.setMethod(ZipEntry.STORED);
			zip.putNextEntry(zipEntry);
			zip.write(bytes, 0, bytes.length);
			zip.closeEntry();
		}
		
		/**
		 * Merges the attributes into any existing section for the entry's name, overwriting keys
		 * that repeat, and creates the section when none exists.
		 */
		private void setAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attrs) throws NdRepositoryException {
			Hashtable table = manifest.getEntries();
			Section section = (Section) table.get(entry.getName());
			if (section == null)
				section = new Section();
			for(int i = 0; i < attrs.length; i++)
				section.putValue(attrs[i].getAttbId(), attrs[i].getAttbValue());
			table.put(entry.getName(), section);
		}		    	    		
		
    }

    /**
     * Holds one entry of a zip container in memory, by name and raw bytes. Changing its content
     * updates only this object; the archive changes when the directory commits it as a pending
     * item.
     */
    private static class ZipItem implements NdRepositoryItem {

    	private String name;
		private byte[] content;
		private boolean dirty;
		private ZipArchiveDirectory directory;
		
		public ZipItem(ZipArchiveDirectory container, String name, byte bytes[]) {
			this.content = bytes;
			this.name = name;
			this.directory = container;
		}
		
		public String getName() throws NdRepositoryException {
			return name;
		}

		public boolean exists() {
			try {
				return getContainerDirectory().lookupRepositoryEntry(getName()) != null;
			} catch (NdRepositoryException ex) {
				return false;
			}
		}

		public NdLocation getLocation() {
			// N.A.
			return null;
		}

		public Object getPhysicalDescription() {
			return null;
		}

		public NdRepositoryDirectory getContainerDirectory() {
			return directory;
		}

		/**
		 * Each call wraps the stored raw bytes in a new content object with a compress converter
		 * attached.
		 */
		public NdRepositoryItemContent getContent() throws NdRepositoryException {
			NdRepositoryItemContent itemContent = new NdRepositoryItemContent(content);
			itemContent.setItemContentConverter(new NdRepositoryItemContentCompressConverter());
			return itemContent;
		}
		
		/**
		 * Attaches the compress converter before taking the raw data, and keeps that raw data as
		 * this entry's bytes.
		 */
		public void setContent(NdRepositoryItemContent itemContent) throws NdRepositoryException {
			itemContent.setItemContentConverter(new NdRepositoryItemContentCompressConverter());
			this.content = itemContent.getRawData();
		}

		public Date getLastModified() throws NdRepositoryException {
			// N.A.
			return null;
		}

		public void setLastModified(Date date) throws NdRepositoryException {
			// N.A.
		}		

		public boolean isReadable() throws NdRepositoryException {
			return true;
		}

		public boolean isWritable() throws NdRepositoryException {
			return true;
		}    	
    }	
    
    /**
     * Maps section names to Sections. In text form each section is a "Name: <name>" line, then the
     * section's "key: value" lines, then a blank line, repeated for each section in Hashtable
     * order.
     */
    private static class Manifest {
    	
    	public Manifest() {
    	}

    	public Manifest(InputStream inStream) throws IOException {
    		read(inStream);
    	}
    	
    	public Hashtable getEntries() {
    		return entries;
    	}
    	
    	public Section getSection(String name) {
    		return (Section) entries.get(name);
    	}
    	
    	/**
    	 * Expects each non-blank line here to be a "Name: " header and cuts off its first six
    	 * characters to get the section name. The section then reads its lines up to the next
    	 * blank line, and a repeated name adds to the section already read.
    	 */
    	private void read(InputStream inStream) throws IOException {
    		Section section = null;
    		String sName = "";
    		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
    		String line;
    		while ((line = reader.readLine()) != null) {
    			if (line.length() == 0)
    				continue;
    			sName = line.substring(6);
    			section = getSection(sName);
    			if (section == null) {
    				section = new Section();
    				entries.put(sName, section);
    			}
    			section.read(reader);
    			section = null;
    		}                    
    	}
    	
    	/**
    	 * Writes the layout that read expects, with CRLF line ends, which readLine accepts.
    	 */
    	public void write(OutputStream outStream) throws IOException {
    		// Name lines are encoded with the default charset, which read() also decodes with.
    		DataOutputStream dataOutput = new DataOutputStream(outStream);
    		Enumeration enumeration = entries.keys();
    		while (enumeration.hasMoreElements()) {
    			String key = (String) enumeration.nextElement();
    			StringBuffer sb = new StringBuffer("Name: ");
    			sb.append(key);                    
    			sb.append("\r\n");
    			dataOutput.write(sb.toString().getBytes());
    			Section section = getSection(key);
    			section.write(dataOutput);
    		}
    		dataOutput.flush();
    	}
    	
    	private Hashtable entries = new Hashtable();
    }

    /**
     * Holds one section's attributes as string keys and values.
     */
    private static class Section {
    	
    	String getValue(String key) {
    		return (String) map.get(key);
    	}
    	
    	public void putValue(String key, String value) {
    		map.put(key, value);
    	}

    	public Enumeration getKeys() {
    		return map.keys();
    	}    	
    	
    	/**
    	 * Splits each line at its first colon and skips the colon plus one following space, so
    	 * "Comment: fixed" gives key "Comment" and value "fixed". Reading stops at a blank line or
    	 * at end of input.
    	 */
    	public void read(BufferedReader reader) throws IOException {
    		String line;
    		String key = null;
    		String value = null;
    		while ((line = reader.readLine()) != null) {
    			if (line.length() == 0)
    				return;
    			int index = -1;
    			if ((index = line.indexOf(":")) != -1) {
    				key = line.substring(0, index);
    				value = line.substring(index + 2);
    			}
    			putValue(key, value);
    		}                    
    	}    	
    	
    	/**
    	 * Ends the section with an empty line, which makes Section.read stop and Manifest.read
    	 * look for the next header.
    	 */
    	void write(DataOutputStream os) throws IOException {
    		Enumeration e = map.keys();
    		while (e.hasMoreElements()) {
    			String key = (String) e.nextElement();
    			StringBuffer sb = new StringBuffer(key);
    			sb.append(": ");                    
    			sb.append(getValue(key));
    			sb.append("\r\n");
    			os.write(sb.toString().getBytes());
    		}
    		os.writeBytes("\r\n");
    	}
    	
    	private Hashtable map = new Hashtable();
    } 
    
}
