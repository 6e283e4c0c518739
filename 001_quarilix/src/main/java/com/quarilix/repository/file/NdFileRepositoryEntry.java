package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;

import java.io.File;

/**
 *	Base class representing all entries in the file repository.
 *
 *
 */
public class NdFileRepositoryEntry implements NdRepositoryEntry
{
	/**
	 *	The containing file repository entry directory in the repository
	 *	containment hierarchy, should be <code>null</code> if this is a root
	 *	directory.
	 */
	private NdFileRepositoryDirectory containerDirectory;

	/**
	 *	The name of this file repository entry. This is the name of the
	 *	directory or item.
	 */
	private String name;

	/**
	 *	For a directory or item entry this is the actual file corresponding
	 * 	physically in the file system.
	 */
	private File file;

	/**
	 *	Constructor
	 */
	NdFileRepositoryEntry(NdFileRepositoryDirectory containerDirectory, String name, File entryFile)
	{
		super();

		// set the parent of the file
		this.containerDirectory = containerDirectory;

		setName(name);
		setFile(entryFile);
	}
	
	/**
	 * Container, name and file all stay null until set.
	 */
	NdFileRepositoryEntry()
	{
		super();
		this.containerDirectory = null;
	}
	
	/**
	 * Walks container links up the hierarchy; an entry with no container directory throws
	 * NullPointerException here.
	 */
	NdFileRepository getRepository()
	{
		return containerDirectory.getRepository();
	}
	
	public File getFile()
	{
		return file;
	}
	
	public boolean exists()
	{
		// Needs a file; an entry created with a null file throws NullPointerException until
		// setFile is called.
		return file.exists();
	}

	/* package */
	void setName(String name)
	{
		this.name = name;
	}
	
	/* package */
	void setFile(File file)
	{
		this.file = file;
	}
	
	// NdRepositoryEntry interface methods
	
	public String getName() throws NdRepositoryException
	{
		return name;
	}
	
	public NdRepositoryDirectory getContainerDirectory()
	{
		return containerDirectory;
	}
	

	protected void checkWriteMode() throws NdRepositoryException
	{
		int mode = NdRepositorySupport.getRepository(this).getRepositoryMode();
		// Any repository mode other than 1 is rejected, and the message carries the actual mode.
		if (mode != 1)
		{
			throw new NdRepositoryException(NdStrings.formatOne("WriteModeError", String.valueOf(mode)));
		}
	}
	
	/**
	 *	Returns the physical description of this NdRepositoryEntry for display
	 *	property.
	 *
	 *	@return the file of this NdRepositoryEntry
	 */
	public Object getPhysicalDescription()
	{
		return file;
	}
}
