package com.quarilix.repository.file;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeFilter;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.util.NdHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 *	A NdFileRepositoryDirectory contains {@link NdRepositoryItem}s and other
 *	{@link NdRepositoryDirectory}s.  It is a file repository implementation of
 * {@link com.quarilix.repository.base.NdRepositoryDirectory} which represents
 * a directory in the file system.
 *
 *
 */
public class NdFileRepositoryDirectory extends NdFileRepositoryEntry implements NdRepositoryDirectory, NdRepositoryEntryAttributeFilter 
{
	/**
	 * Shared zero-length result for attribute-provider entries that do not also filter; an empty
	 * array has no elements, so one instance can be returned to every caller.
	 */
	private static final NdRepositoryEntryAttribute[] emptyAttributes = new NdRepositoryEntryAttribute[0];
	
	/**
	 * Stays null until this directory has a file; built on demand by createAttributeSupport.
	 */
	private EntryAttributeStore      attributeSupport;
			
	/**
	 *	Constructor
	 */
	NdFileRepositoryDirectory(NdFileRepositoryDirectory containerDirectory, String name, File entryFile) throws NdRepositoryException
	{
		super(containerDirectory, name, entryFile);
		
		// attempt to create the attribute support
		createAttributeSupport();
	}
	
	/**
	 * Leaves container, name, file and attribute store unset; a file must be set before
	 * createAttributeSupport can build the store.
	 */
	NdFileRepositoryDirectory()
	{}
	
	/**
	 * Builds the store at most once. With no file yet it does nothing, and a later call tries
	 * again.
	 */
	protected void createAttributeSupport() throws NdRepositoryException
	{
		if (attributeSupport == null)
		{
			File file = getFile();
			if (file != null)
			{
				attributeSupport = new FileEntryAttributes(this);
			}
		}
	}
	
	// NdRepositoryDirectory interface methods
	
	/**
	 *	Get the entries contained in this file repository directory.
	 *
	 *	@return the direct entry contents of this {@link NdFileRepositoryDirectory}
	 *
	 *	@exception NdRepositoryException if the contents cannot be listed
	 */
	public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException
	{
		NdRepositoryEntry[] entries;
		try
		{
			// list() returns null when the path cannot be listed as a directory; that case yields
			// an empty array, not an error.
			String[] fileNames = getFile().list();
			if (fileNames != null)
			{
				// Set of every name in the listing, so each item can check for its attribute file
				// without rescanning the listing.
				NdHashMap fileNamesHM = new NdHashMap(fileNames.length, 1.0f);
				for (int i = 0; i < fileNames.length; i++)
				{
					fileNamesHM.put(fileNames[i], Boolean.TRUE);
				}
				Vector fileNameVector = new Vector();
				for (int i = 0; i < fileNames.length; i++)
				{
					// Names starting with "." and the attribute files themselves are never
					// returned as entries.
					if (!fileNames[i].startsWith(".") && !fileNames[i].endsWith(".innovator_attbs"))
					{
						// A null result means the factory maps the name to no entry; such names
						// are skipped.
						NdRepositoryEntry child = lookupRepositoryEntry(fileNames[i]);
						if (child != null)
						{
							// items are listed only when their attribute file exists
							if (child instanceof NdRepositoryItem)
							{
								// Example: "rules.xml" is listed only if
								// "rules.xml.innovator_attbs" is in the same listing. Directories
								// need no attribute file.
								if (fileNamesHM.containsKey(fileNames[i] + ".innovator_attbs"))
								{
									fileNameVector.addElement(child);
								}
							}
							else
							{
								fileNameVector.addElement(child);
							}
						}
						
					}
				}
				entries = new NdRepositoryEntry[fileNameVector.size()];
				if (fileNameVector.size() > 0)
				{
					fileNameVector.copyInto(entries);
				}
			}
			else
			{
				entries = new NdRepositoryEntry[0];
			}
		}
		catch (NdRepositoryException rex)
		{
			// Repository exceptions pass through unchanged; only other failures are wrapped with
			// this directory's name.
			throw rex;
		}
		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotListFiles", getName()),
				this, ex);
		}
		
		return entries;
	}

	
	/**
	 *	Create an empty directory within this file repository.
	 *
	 *	<p>Note that because the directory is not added to the file system yet,
	 *	it is not really a file repository directory but more like a file
	 *	repository directory <i>template</i>.</p>
	 *
	 *	@param name the name of the directory to create
	 *
	 *	@return a {@link NdFileRepositoryDirectory}
	 *
	 *	@exception NdRepositoryException if the directory cannot be created
	 */
	public NdRepositoryDirectory createRepositoryDirectory(String name) throws NdRepositoryException
	{
		// The returned directory has no file yet. addRepositoryDirectory later derives its file
		// from this directory and the name.
		checkWriteMode();
		return new NdFileRepositoryDirectory(this, name, null);
	}
	
	/**
	 *	Add a {@link NdRepositoryDirectory} to the parent as a contained child.
	 *	The directory will be created as a directory in the file system
	 *	and it's attributes will be stored as an attribute store.
	 */
	public void addRepositoryDirectory(NdRepositoryDirectory newDirectory, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			
			// The directory must come from this file repository; any other type fails the cast,
			// and that failure is wrapped below.
			File newDirectoryFile = ((NdFileRepositoryDirectory) newDirectory).getFile();
			if (newDirectoryFile == null)
			{
				newDirectoryFile = new File(getFile(), newDirectory.getName());
				((NdFileRepositoryDirectory) newDirectory).setFile(newDirectoryFile);
			}
			
			// An existing file or directory of the same name is rejected before anything is
			// created.
			if (newDirectoryFile.exists())
			{
				throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwo("EntryAlreadyExist",
					newDirectory.getName(), getName()));
			}
			
			// make the physical directory
			newDirectoryFile.mkdir();
			
			// create the attribute support
			createAttributeSupport();
			
			// store any attributes for the newly created directory
			if ((attributes != null) && (attributes.length > 0))
			{
				// Attributes are stored only when some are given; a null or empty array stores
				// none.
				attributeSupport.setAttributes(newDirectory, attributes);
			}
		}
		
		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateDirectory",
				newDirectory.getName()), this, ex);
		}
	}
	
	/**
	 *	Helper method to recursively delete all the contents
	 *	of a directory.
	 */
	private static void deleteRecursively(File dir) throws IOException
	{
		// Depth-first: each subdirectory is emptied before its own delete, because File.delete
		// removes only empty directories.
		String[] dirContents = dir.list();
		if (dirContents != null && dirContents.length != 0)
		{
			for (int i = 0; i < dirContents.length; i++)
			{
				File file = new File(dir, dirContents[i]);
				
				if (file.isDirectory())
				{
					deleteRecursively(file);
				}
				
				// delete the subfile (or subdirectory, now that
				// it's empty.)
				file.delete();
			}
		}

		// once everything is deleted, delete the input directory.
		dir.delete();
	}
	
	/**
	 *	Remove the {@link NdRepositoryDirectory} from this {@link com.quarilix.repository.base.NdRepositoryDirectory}.
	 *	This will delete the directory from the file system.
	 *
	 *	@param childDirectory
	 * 		the {@link NdRepositoryDirectory} to remove from this directory
	 *
	 *	@exception NdRepositoryException
	 *		If the directory cannot be removed or read-only access is in place.
	 */
	public void removeRepositoryDirectory(NdRepositoryDirectory childDirectory) throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			if (!((NdFileRepositoryDirectory) childDirectory).getFile().exists())
			{
				throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(this).appendExternalComponent(childDirectory.getName()));
			}
			
			// recursively remove all objects under this directory
			File deletingDirectory =  ((NdFileRepositoryDirectory) childDirectory).getFile();
			// Order: contents first, then the attribute record, then the directory itself.
			deleteRecursively(deletingDirectory);
			
			// remove any attributes for the directory
			if (attributeSupport != null)
			{
				// The store is absent when this directory never had a file; then there are no
				// attributes to delete.
				attributeSupport.deleteAttributes(childDirectory);
			}
			
			// remove the directory itself
			deletingDirectory.delete();
		}

		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotRemoveDirectory",
				childDirectory.getName()), this, ex);
		}
	}
	
	/**
	 *	Create an empty {@link NdRepositoryItem} within this file repository.
	 *
	 *	@param name
	 *		the name of the item to create
	 *
	 *	@return an <b>empty</b> {@link NdRepositoryItem}, which is suitable only
	 *		for use as a template to write an {@link NdRepositoryItem}
	 *
	 *	@exception NdRepositoryException
	 *		If the {@link NdRepositoryItem} cannot be created
	 */
	public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException
	{
		checkWriteMode();
		return new NdFileRepositoryItem(this, name, null);
	}
	
	/**
	 *	Add a {@link NdRepositoryItem} to the parent as a contained item.
	 *	The item will be created as a file in the file system and it's
	 *	attributes will be stored as an attribute store.
	 *
	 *	@param newItem
	 * 		the item to add to this directory
	 *
	 *	@param content
	 *		the content of the item to add
	 *
	 *	@param attributes
	 *		an array of {@link NdRepositoryEntryAttribute}s to associate with
	 *			the {@link NdRepositoryItem}
	 *
	 *	@exception NdRepositoryException
	 *		If the item cannot be added to the {@link NdRepositoryDirectory} or
	 *		read-only access is in place.
	 */
	public void addRepositoryItem(NdRepositoryItem newItem, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
	{
		// Looked up outside the try, so a failure here is not wrapped with the item name.
		NdFileRepository repository = (NdFileRepository) NdRepositorySupport.getRepository(this);
	
		try
		{
			checkWriteMode();
			
			// Converter and context are attached to the content before its raw data is read below.
			content.setItemContentConverter(repository.getRepositoryItemContentConverter());
			content.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(repository, newItem));
			
			File newItemFile = ((NdFileRepositoryItem) newItem).getFile();
			if (newItemFile == null)
			{
				newItemFile = new File(getFile(), newItem.getName());
				((NdFileRepositoryItem) newItem).setFile(newItemFile);
			}
			
			if (newItemFile.exists())
			{
				throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwo("EntryAlreadyExist",
					newItem.getName(), getName()));
			}
			
			// write the content
			byte[] rawContent = content.getRawData();
			// Only reached for a new file, since an existing one was rejected above. The content
			// is written before the attributes, and getRepositoryEntries lists an item only once
			// its .innovator_attbs sibling exists.
			FileOutputStream fos = new FileOutputStream(newItemFile);
			fos.write(rawContent);
			fos.close();

			// create the attribute support
			createAttributeSupport();

			// store the attributes for the newly created item
			attributeSupport.setAttributes(newItem, attributes);
		}
		
		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateFile",
				newItem.getName()), this, ex);
		}
	}
	
	/**
	 *	Remove the specified item from this directory contents.
	 *	This removes the item's attributes and deletes its file from disk.
	 *
	 *	@param item the {@link NdRepositoryItem} to remove
	 *
	 *	@exception NdRepositoryException if the item cannot be removed
	 */
	public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			// The not-found check comes before any attribute or file is touched.
			if (!((NdFileRepositoryItem) item).getFile().exists())
			{
				throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(this).appendExternalComponent(item.getName()));
			}
			
			// remove any attributes for the item
			attributeSupport.deleteAttributes(item);
			
			File toBeDeleted = ((NdFileRepositoryItem) item).getFile();
			// The file is deleted through the file-support lookup of its absolute path, not
			// through the held File object.
			File deletingFile = NdDotNETLib.getFileSupport().getFile(toBeDeleted.getAbsolutePath());
			deletingFile.delete();
		}

		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotRemoveFile",
				item.getName()), this, ex);
		}
	}

	/**
	 *	Gets an array of {@link NdRepositoryEntryAttribute}s for the specified
	 *	{@link NdRepositoryEntry}.
	 *
	 *	@return An array of NdRepositoryEntryAttributes
	 *
	 *	@exception NdRepositoryException
	 *		If some error occurs while retrieving the attributes.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException
	{
		// Entries that supply their own attributes are asked directly, with a null argument, and
		// the store is never used.
		if (entry instanceof NdRepositoryEntryAttributeProvider)
		{
			return ((NdRepositoryEntryAttributeProvider) entry).getRepositoryEntryAttributes(null);
		}
		
		// create the attribute support
		createAttributeSupport();
	
		try
		{
			return attributeSupport.loadAllAttributes(entry);
		}

		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotGetEntryAttributes",
				entry.getName()), this, ex);
		}
	}
	
	public NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntry entry) throws NdRepositoryException
	{
		// A provider that does not also filter yields no filtered attributes.
		if (entry instanceof NdRepositoryEntryAttributeProvider)
		{
			if (entry instanceof NdRepositoryEntryAttributeFilter)
				return ((NdRepositoryEntryAttributeFilter) entry).getFilteredAttributes(entry);
			else
				return emptyAttributes;
		}
		
		// create the attribute support
		createAttributeSupport();
	
		try
		{
			return attributeSupport.getFilteredAttributes(entry);
		}

		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotGetEntryAttributes",
				entry.getName()), this, ex);
		}
	}
	
	public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
	{
		// Write mode is checked before the store is created, so a rejected call creates nothing.
		checkWriteMode();
		createAttributeSupport();
		
		try
		{
			attributeSupport.setAttributes(entry, attributes);
		}

		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotSetEntryAttributes",
				entry.getName()), this, ex);
		}
	}
	
	// Additional useful methods
	
	/**
	 *	Get the {@link com.quarilix.repository.base.NdRepositoryEntry} that
	 *	currently resides at the location specified by this directory
	 *	object together with the name.
	 *
	 *	@param name
	 * 		the name of the contained repository entry to look for
	 *
	 *	@return the {@link com.quarilix.repository.base.NdRepositoryEntry} with
	 *		the name specified or <code>null</code>.
	 *
	 *	@exception NdRepositoryException
	 *		If the contained repository entry cannot be retrieved or if the
	 *		lookup fails for some reason. A lookup failure is not the same as
	 *			a not-found failure: a lookup failure will throw a
	 *			NdRepositoryException.
	 */
	public NdRepositoryEntry lookupRepositoryEntry(String name) throws NdRepositoryException
	{
		// The repository's entry factory decides whether a name maps to an item, a directory or
		// null.
		return ((NdFileRepository) NdRepositorySupport.getRepository(this)).getRepositoryEntryFactory().getFileRepositoryEntry(this, name);
	}
	
	public void rename(NdRepositoryEntry entry, String toName, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
	{
		checkWriteMode();
		
		// Attributes are saved under the old name first; the attribute file is then renamed with
		// the entry. Example: renaming "a" to "b" moves "a" to "b" and "a.innovator_attbs" to
		// "b.innovator_attbs".
		setRepositoryEntryAttributes(entry, attributes); 
		File toFile = new File(getFile(), toName);
		File toAttributesFile = new File(getFile(), toName + ".innovator_attbs");
		
		File fromFile  = ((NdFileRepositoryEntry) entry).getFile();
		// Derived from this directory and the entry's name, so the entry must be a direct child of
		// this directory.
		File fromAttributesFile = new File(getFile(), entry.getName() + ".innovator_attbs");
		
		if (toFile.exists() && !toFile.equals(fromFile))
		{
			throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwo("EntryAlreadyExist",
				toName, getName()));
		}
		
		if (!fromFile.renameTo(toFile))
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateFile", toName),
				this, new IOException("Cannot rename " + fromFile + " to " + toFile));
		}
		if (fromAttributesFile.exists() && !fromAttributesFile.renameTo(toAttributesFile))
		{
			// put the entry back under its old name so it stays paired with its attribute file
			toFile.renameTo(fromFile);
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateFile", toName),
				this, new IOException("Cannot rename " + fromAttributesFile + " to " + toAttributesFile));
		}
	}
}
