package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.util.NdProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for loaders of external system folders.
 * It holds the workspace for which the system folders are loaded and
 * provides helpers shared by the concrete loaders.
 * @see NdExternalSystemFolderLoader
 * @see NdWorkspaceDirectory
 * @see NdRepositoryEntryAttribute
 * @see NdWorkspace
 */
public abstract class NdAbstractExternalSystemFolderLoader implements NdExternalSystemFolderLoader  {
	
	
    /**
     * File separator always used by repository.
     */	
	protected static final String FILE_SEP_SRL = "/";	
	/**
	 * Workspace for which we are loading external system folders.
	 */	
	private NdWorkspace workspace;
	
	/**
	 * Set the workspace for which this class is loading external system folders.
	 * @param workspace
	 * the workspace for which system folders are loaded.
	 */
	NdAbstractExternalSystemFolderLoader(NdWorkspace workspace) {
		// May be null; nothing is checked here, and the null surfaces only when getWorkspace is
		// called.
		this.workspace = workspace;
	}

	/**
	 * Allow for the default (empty) constructor.
	 * Using this constructor will cause a run-time exception
	 * if getWorkspace is executing on the constructed instance.
	 */
	NdAbstractExternalSystemFolderLoader() {
		// Delegates with null, so any later getWorkspace call throws NdRepositoryRuntimeException
		// instead of returning null.
		this(null);		
	}	
	
	/**
	 * Return the workspace passed to the constructor.
	 * @return
	 * NdWorkspace
	 * @throws NdRepositoryRuntimeException
	 * Thrown if the workspace is null.
	 */
	protected NdWorkspace getWorkspace() {		
		// Subclasses reach the workspace only through this method, so a loader built without one
		// fails here on first use rather than with a NullPointerException further on.
		if (this.workspace == null) {
			throw new NdRepositoryRuntimeException(NdStrings.getString("ExternalSystemFolderLoaderConfigWOWorkspace"));
		}
		return workspace;
	}
	
	/**
	 * Returns true if the directory passed is a system directory for which external system folders should be
	 * loaded, that is, if its absolute path starts with "/system".
	 * @param aDirectory
	 * @return
	 * true if yes else false.
	 * @throws NdRepositoryException
	 */		
	protected boolean isValidSystemDir(NdWorkspaceDirectory aDirectory) throws NdRepositoryException {
		boolean isValidSystemDir = false;
		// The path is in repository form with "/" separators; for example "/system" and
		// "/system/rules" pass, "/rules/system" does not.
		if (NdRepositorySupport.getAbsolutePath(aDirectory).startsWith("/system")) {
			isValidSystemDir = true;
		}		

		return isValidSystemDir;

	}
	
	/**
	 * Read repository attributes from a properties stream. The stream is closed afterwards.
	 * @param abFileName - Name of the attributes file, used in error messages
	 * @param inputStream - The stream to read the properties from
	 * @return
	 * @throws NdRepositoryException
	 */
	protected NdRepositoryEntryAttribute [] getAttributes(String abFileName, InputStream inputStream) throws NdRepositoryException {
		
		NdRepositoryEntryAttribute [] anDiskNdAttributeArray = null;
		
       	Vector anDiskNdAttributes = new Vector();                				
		InputStream anInputStream = null;
		try {
			anInputStream = inputStream;
			NdProperties anProperties = new NdProperties();
			// IOException from loading and from closing both become NdRepositoryException naming
			// abFileName.
			anProperties.load(inputStream);
			Enumeration anKeys = anProperties.keys();
			anKeys = anProperties.keys();
			
			while (anKeys.hasMoreElements()) {
				// Each key/value pair becomes one attribute; an empty stream yields an empty
				// array, not null.
				String anKey = (String)anKeys.nextElement();
				String anValue = (String)anProperties.get(anKey);
				NdRepositoryEntryAttribute anNdEntryAttribute = new NdRepositoryEntryAttribute(anKey, anValue);
				anDiskNdAttributes.addElement(anNdEntryAttribute);
			}
			
		} catch (IOException io) {
			String anErrorString = NdStrings.formatOne("CannotGetAttbsFileFromFile", abFileName);												
			throw new NdRepositoryException(anErrorString, io);											
		} finally {
			if (anInputStream != null) {
				try {
					// The stream passed in is always closed here, even on success, so callers must
					// not read from it afterwards.
					anInputStream.close();
				} catch (IOException io) {
					String anErrorString = NdStrings.formatOne("CannotGetAttbsFileFromFile", abFileName);												
					throw new NdRepositoryException(anErrorString, io);											
				}
			}
		}

		// Create the entry attribute array
		anDiskNdAttributeArray = new NdRepositoryEntryAttribute[anDiskNdAttributes.size()];
		anDiskNdAttributes.copyInto(anDiskNdAttributeArray);				
		return anDiskNdAttributeArray;

	}
	
	/**
	 * Get the base name from this file name, that is, the name without
	 * the part from the last '.' on.
	 * @param fqFileName
	 * @return
	 */
	protected String getBaseName(String fqFileName) {
		
		String baseName = fqFileName;
		// For example, "rules/a.b.txt" gives "rules/a.b", ".txt" gives "", and a name with no '.'
		// is returned unchanged.
		int suffixPos = fqFileName.lastIndexOf('.');
		if (suffixPos != -1) {
			baseName = fqFileName.substring(0, suffixPos);
		}				
		return baseName;
	}	

}
