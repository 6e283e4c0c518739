package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.local.NdLocalRepository;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The default external system folder loader. The system folder
 * for every repository is based on ${AdvisorHome}/lib/Admin Repository.
 * @see NdExternalSystemFolderLoaderFactory
 */
public class NdAdminRepoExternalSystemFolderLoader extends NdAbstractExternalSystemFolderLoader  {
	
	/**
	 * Connection class name.
	 */
	private static final String repositoryConnectionClass = "com.quarilix.repository.file.NdFileRepositoryConnection";
	
	/**
	 * Repository name.
	 */
	private static final String repositoryName = "Admin Repository";
	
	/**
	 * Admin repository path.
	 */
	private String adminRepositoryPath;
	
	/** 
	 * Connection to admin repository.
	 */
	private NdWorkspace adminRepository;
	
	/**
	 * Create a loader instance.
	 * @param workspace
	 * The workspace for which system folders are loaded.
	 */
	public NdAdminRepoExternalSystemFolderLoader(NdWorkspace workspace) {
		super(workspace);
	}
	
	/**
	 * Create a loader without a workspace; getWorkspace will then throw.
	 */
	public NdAdminRepoExternalSystemFolderLoader() {
	}
	
	/**
	 * Return the path to the admin repository.
	 * This path is based on the Advisor home directory.
	 * @return String
	 * @throws NdRepositoryException
	 */
	private String getRepositoryPath() throws NdRepositoryException {
			
		// Computed once and cached in the field; openAdminRepository reads this field, so it must
		// be filled before that call.
		if (adminRepositoryPath == null) {
			// Find the Advisor installation
			String aAdvisorHomePath = NdExternalSystemFolderLoaderFactory.getAdvisorHome();
			// Both a null and an empty Advisor home are rejected before any path is built.
			if ((aAdvisorHomePath == null) || (aAdvisorHomePath.length() < 1)) {
				throw new NdRepositoryException(NdStrings.getString("CannotLocateAdvisorHome"));
			}											
		
			// Uses the platform File.separator, unlike the "/" of repository paths; for example,
			// home "/opt/adv" on Unix gives "/opt/adv/lib/Admin Repository".
			adminRepositoryPath = new StringBuffer (aAdvisorHomePath).append(File.separator).append("lib").append(File.separator).append(repositoryName).toString();				
		}		
		return adminRepositoryPath;			
	}	

	/**
	 * Find the in memory repository object for this workspace directory.
	 * @param itemOrDirectory
	 * @return
	 */
	private NdWorkspace findWorkspace(NdWorkspaceDirectory itemOrDirectory) {
		
		NdWorkspace anWorkspace = null;		
		
		// Walks up the container directories until a workspace is found; returns null if the chain
		// ends without one.
		if (itemOrDirectory instanceof NdWorkspace) {
			anWorkspace = (NdWorkspace) itemOrDirectory;
			return anWorkspace;
		}
		
		if (itemOrDirectory.getContainerDirectory() != null) {
			anWorkspace = findWorkspace((NdWorkspaceDirectory) itemOrDirectory.getContainerDirectory());
		}
		
		return anWorkspace;		
	}
	
	/**
	 * Create a workspace for the given connection. Under Eclipse the implementation
	 * connection is used, otherwise a local file repository is created.
	 */
	private NdWorkspace openWorkspace(NdWorkspaceDirectory itemOrDirectory, NdRepositoryConnection connection) throws NdRepositoryException {
		NdWorkspace newWorkspace = null;
		NdWorkspaceConnectionManager connectionManager = findWorkspace(itemOrDirectory).getWorkspaceConnectionManager();
		
		NdWorkspaceConnection implementationConnection = null;
		// Here the connection must be an NdWorkspaceConnection. Only SecurityException and
		// IllegalArgumentException are wrapped as NdRepositoryException.
		if (NdSystemProperties.isRunningInEclipse()) {
			try {
				NdWorkspaceConnection wsConnection = (NdWorkspaceConnection)connection;
				implementationConnection = connectionManager.getImplementationWorkspaceConnection(wsConnection);
				newWorkspace = NdRepositoryFactory.newWorkspace(implementationConnection);
			} catch (SecurityException sex) {
				throw new NdRepositoryException(sex);			
			} catch (IllegalArgumentException iex) {
				throw new NdRepositoryException(iex);
			}			
		} else {
			NdFileRepository repository = new NdFileRepository(connection);
			newWorkspace = new NdLocalRepository(repository);	
		}
		return newWorkspace;				
	}	
	
	/**
	 * Open the admin repository if it is not open yet.
	 * @param itemOrDirectory
	 * @throws NdRepositoryException
	*/	
	private void openAdminRepository(NdWorkspaceDirectory itemOrDirectory) throws NdRepositoryFactoryException, NdRepositoryException {
		
		// Opened once per loader. The directory passed on the first call decides which connection
		// manager is used, and later calls reuse that workspace whatever directory they pass.
		if (adminRepository == null) {
						
			Hashtable properties = new Hashtable();	
			properties.put("com_quarilix_repository_connectionclass", repositoryConnectionClass);		            
			properties.put("com.quarilix.repository.base.repositoryname", repositoryName);
			// Null unless getRepositoryPath has run on this loader; both callers below call it
			// first.
			properties.put("com_quarilix_repository_repositoryfolder", adminRepositoryPath);		            
			NdRepositoryConnection newConnection = NdRepositoryFactory.newRepositoryConnection(properties);			
			adminRepository = openWorkspace(itemOrDirectory, newConnection);
			adminRepository.openConnection(0);
		}
	}
	
	/**
	 * Return the admin repository workspace.
	 * @param itemOrDirectory A repository folder
	 * @return NdWorkspaceDirectory - The external system folder for this workspace
	 * @throws NdRepositoryException
	 */
	private NdWorkspaceDirectory getExternalSystemFolder(NdWorkspaceDirectory itemOrDirectory) throws NdRepositoryException {
		
		NdWorkspaceDirectory externalSystemFolder = null;
				
		// Must run before openAdminRepository, which reads the path field this call fills.
		String adminRepositoryPath = getRepositoryPath();
		openAdminRepository(itemOrDirectory);
		if (adminRepository != null) {			
						
			externalSystemFolder = adminRepository;
						
		} else {
			throw new NdRepositoryException(NdStrings.formatOne("CannotFindExternalSystemFolder", adminRepositoryPath));
		}

		return externalSystemFolder;
	}
	
	/**
	 * Returns the directory of the admin repository at the same location
	 * as the passed directory.
	 * @param itemOrDirectory
	 * @return
	 * @throws NdRepositoryException
	 */
	private NdWorkspaceDirectory getAdminDirectory(NdWorkspaceDirectory itemOrDirectory) throws NdRepositoryException {
		
		NdWorkspaceDirectory externalSystemFolder = null;
				
		// This combined path appears only in the error message; the lookup below uses the
		// directory's location.
		String adminRepositoryPath = new StringBuffer(getRepositoryPath()).append(NdRepositorySupport.getAbsolutePath(itemOrDirectory)).toString();
		openAdminRepository(itemOrDirectory);
		if (adminRepository != null) {			
			
			// The entry at the same location in the admin repository; the cast requires it to be a
			// directory.
			NdRepositoryEntry adminRepositoryEntry = NdRepositorySupport.lookupEntry(adminRepository, itemOrDirectory.getLocation());
			externalSystemFolder = (NdWorkspaceDirectory) adminRepositoryEntry;
						
		} else {
			throw new NdRepositoryException(NdStrings.formatOne("CannotFindExternalSystemFolder", adminRepositoryPath));
		}

		return externalSystemFolder;
	}
	
	/**
	 * Add entries from the adminRepoEntry to the externalSystemFolderDirectory
	 * @param externalSystemFolderDirectory
	 * @param adminRepoEntry
	 */
	private void addChildEntries(NdExternalSystemFolderDirectory externalSystemFolderDirectory, NdWorkspaceDirectory adminRepoEntry) throws NdRepositoryException {
		
		// Now get the children of the real object from the adminRepo
		NdWorkspaceEntry[] adminRepoEntries = (NdWorkspaceEntry[]) adminRepoEntry.getRepositoryEntries();
		int numAdminRepoEntries = adminRepoEntries.length;
		for (int i=0; i<numAdminRepoEntries; i++) {
			NdWorkspaceEntry child = adminRepoEntries[i];						
			// Each child is wrapped under the new wrapper, so createEntry and this method recurse
			// through the whole admin subtree at once.
			createEntry(externalSystemFolderDirectory, child);
		}
	}
	
	/**
	 * Returns true if the directory passed is a system directory for which external system folders should be
	 * loaded. Never true when the workspace is the admin repository itself.
	 * @param aNdDirectory
	 * @return
	 * true if yes else false.
	 * @throws NdRepositoryException
	 */	
	protected boolean isValidSystemDir(NdWorkspaceDirectory aNdDirectory) throws NdRepositoryException {

		boolean isValidSystemDir = false;

		// Returns true if the underlying repository is not the AdminRepositoy and the directory entry is under the
		// system directory.
		if (!repositoryName.equals(getWorkspace().getName())) {
			isValidSystemDir = super.isValidSystemDir(aNdDirectory);
		}

		return isValidSystemDir;		
	}	
	
	/**
	 * Create the entry to be returned to the client.
	 * Directories are wrapped together with all of their children,
	 * items are wrapped as external system folder items.
	 * @param directory
	 * @param entry
	 * @return
	 * @throws NdRepositoryException
	 */
	protected NdWorkspaceEntry createEntry(NdWorkspaceDirectory directory, NdWorkspaceEntry entry) throws NdRepositoryException {
		
		NdWorkspaceEntry answer;				
		NdExternalSystemFolderEntry result;
		
		if (entry instanceof NdWorkspaceDirectory) {
			// The wrapper delegates to the real admin directory. Children are added after the
			// wrapper exists so that they get it as their parent.
			result = new NdExternalSystemFolderDirectory(entry, directory);							
			addChildEntries((NdExternalSystemFolderDirectory)result, (NdWorkspaceDirectory) entry);
		} else {
			result = new NdExternalSystemFolderItem(entry, directory);
		}
		answer = result;

				
		return answer;
	}	
	
	/**
	 * Return true if this directory has no container directory.
	 * @param aNdDirectory
	 * @return
	 */
	protected boolean isRoot(NdWorkspaceDirectory aNdDirectory) {
		boolean isRoot = false;

		if (aNdDirectory.getContainerDirectory() == null) {
			isRoot = true;
		}

		return isRoot;		
	}
	
	/**
	 * Load the external system folder entries for this workspace or directory.
	 * Only entries not already present in the directory are returned.
	 * @param aParentNdDirectory
	 * @throws NdRepositoryException
	 */
	public NdWorkspaceEntry[] load(NdWorkspaceDirectory aParentNdDirectory) throws NdRepositoryException {				
		
		Vector theNdWorkspaceEntries = new Vector();
		if (isValidSystemDir(aParentNdDirectory)) {
			
			NdWorkspaceDirectory anAdminNdEntry = getAdminDirectory(aParentNdDirectory);
			NdWorkspaceEntry [] anDiskNdEntries = (NdWorkspaceEntry[]) anAdminNdEntry.getRepositoryEntries();
			
			for (int i = 0; i< anDiskNdEntries.length; i++) {
				NdWorkspaceEntry anDiskNdEntry = anDiskNdEntries[i];						
				boolean isOnStages = false;
				// An entry already present by name in the directory wins; the admin entry of the
				// same name is not returned.
				if (aParentNdDirectory.lookupRepositoryEntry(anDiskNdEntry.getName()) != null) {
					isOnStages = true;
				}
				
				if (!isOnStages) {
					NdWorkspaceEntry anNdWorkspaceEntryToStageFolder = null;							
					anNdWorkspaceEntryToStageFolder = createEntry(aParentNdDirectory, anDiskNdEntry);
					theNdWorkspaceEntries.addElement(anNdWorkspaceEntryToStageFolder);									
				}
			}			
			
		} else if (isRoot(aParentNdDirectory)) {
			// A root directory gets only the admin repository's "system" folder, wrapped together
			// with all of its contents.
			NdWorkspaceDirectory anNdExternalSystemFolder = getExternalSystemFolder(aParentNdDirectory);
			NdWorkspaceDirectory anDiskNdEntry = (NdWorkspaceDirectory) anNdExternalSystemFolder.lookupRepositoryEntry("system");
			
			boolean isOnStages = false;
			if (aParentNdDirectory.lookupRepositoryEntry(anDiskNdEntry.getName()) != null) {
				isOnStages = true;
			}
			
			if (!isOnStages) {				
				NdWorkspaceEntry anNdWorkspaceEntryToStageFolder = null;
				anNdWorkspaceEntryToStageFolder = createEntry(aParentNdDirectory, anDiskNdEntry);
				if (anNdWorkspaceEntryToStageFolder != null) {
					theNdWorkspaceEntries.addElement(anNdWorkspaceEntryToStageFolder);
				}									
			}
			
		}
		// Empty when the directory is neither under "/system" nor a root.
		NdWorkspaceEntry[] answer = new NdWorkspaceEntry[theNdWorkspaceEntries.size()];
		theNdWorkspaceEntries.copyInto(answer);				
		return answer;
	}
	
	public NdWorkspaceEntry createExternalEntry(NdWorkspaceDirectory parentDirectory, String entryName) throws NdRepositoryException {
		
		NdWorkspaceEntry answer = null;
		// Returns null when the parent is not a system directory or when the admin directory holds
		// no entry of that name.
		if (isValidSystemDir(parentDirectory)) {
			
			NdWorkspaceDirectory directory = getAdminDirectory(parentDirectory);					
			NdWorkspaceEntry adminEntry = (NdWorkspaceEntry) directory.lookupRepositoryEntry(entryName);
					
			if (adminEntry != null) {												
				answer = createEntry(parentDirectory, adminEntry);						
			}			 
		}
		
		return answer;
	}		

	/**
	 * Answer the path to the source for system folders.
	 */
	public String getSystemFolderSourcePath() {
		String systemFolderSourcePath = null;
		try {
			// This method declares no checked exception, so a missing Advisor home surfaces as
			// NdRepositoryRuntimeException.
			systemFolderSourcePath = getRepositoryPath();
		}
		catch (NdRepositoryException nEx) {
			throw new NdRepositoryRuntimeException(NdStrings.getString("ErrorGettingPathToGlobalSystemFolder"), nEx);
		}
		return systemFolderSourcePath;
	}
}
