package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileCVSServerConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.credentials.NdBaseConnection;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The support class for NdRepository implementor.
 *
 */
public class NdRepositorySupport {
    private NdRepositorySupport() {
    }

    /**
     * Returns the absolute path of a repository entry.
     * 
     * @param repositoryEntry the NdRepositoryEntry instance 
     * @return the absolute path as a string
     * @throws NdRepositoryException NdRepositoryException
     */
    public static String getAbsolutePath(NdRepositoryEntry repositoryEntry) throws NdRepositoryException {
        StringBuffer str = new StringBuffer();
        NdRepositoryEntry entry = repositoryEntry;
        str.append(entry.getName());
        NdRepositoryDirectory dir = entry.getContainerDirectory();
        // This climbs until the top repository, whose name is not included. For example, entry "c"
        // in "b" in "a" in the repository gives "/a/b/c", and an entry held directly by the
        // repository gives "/c". An entry with no container gives just its name, with no slash.
        while (dir != null) {
            str.insert(0, '/');
            if (dir instanceof NdRepository) {
                dir = null;
            } else {
                str.insert(0, dir.getName());
                dir = dir.getContainerDirectory();
            }
        }
        return str.toString();
    }
    
    public static NdLocation getParentLocation(String entryLocation) {
        NdLocation location = null;
        // For "a/b/c", this returns the location of "a/b". A name with no slash has no parent and
        // yields null.
        int lastIndexOfSlash = entryLocation.lastIndexOf('/');
        if (lastIndexOfSlash != -1) {
            String locStr = entryLocation.substring(0, lastIndexOfSlash);
            location = NdLocationFactory.createLocation(locStr);
        }
        return location;
    }
    
    /**
     * Looks for the parent directory for a given repository and the location
     * to the parent directory.
     *
     * @param repository the base repository
     * @param entryLocation the repository entry location
     *
     * @return the parent folder object for the given entry path, or null if
     * the parent entry does not exist
     *
     * @throws NdRepositoryException the repository exception if 
     * the parent entry is not a directory
     */
    public static NdRepositoryDirectory lookupParentDirectory(NdRepository repository,
                                                                     String entryLocation)
                                               throws NdRepositoryException {
        int lastIndexOfSlash = entryLocation.lastIndexOf('/');
        // A name without a slash has the repository as its parent. For "/x", the parent string is
        // empty, and lookupEntry maps that to the repository too.
        if (lastIndexOfSlash >= 0) {
            String parentLocationStr = entryLocation.substring(0, lastIndexOfSlash);
            NdRepositoryEntry entry = lookupEntry(repository, parentLocationStr);
            // A null return means the parent does not exist. An existing parent that is not a
            // directory raises an exception instead.
            if (entry == null) {
            	return null;
            } else if (entry instanceof NdRepositoryDirectory) {
                return (NdRepositoryDirectory)entry;
            } else {
                throw new NdRepositoryException(
                    NdStrings.formatWithArg("SpecifiedPathIsNotADirectory", parentLocationStr));
            }
        } else {
            return repository;
        }
    }
    
    public static NdRepositoryEntry lookupEntry(NdRepositoryDirectory baseRepositoryDirectory,
            String repositoryEntryLocationAsString) throws NdRepositoryException {
		// An empty string or "/" resolves to the start directory without creating a location.
		if (repositoryEntryLocationAsString.length() == 0 || repositoryEntryLocationAsString.equals("/")) {
			return baseRepositoryDirectory;
		}
		return lookupEntry(baseRepositoryDirectory, NdLocationFactory.createLocation(repositoryEntryLocationAsString));
	}

    /**
     * Returns the short name from a given location in a String.
     * The leading '/' is omitted. 
     * 
     * @param location the String location
     * 
     * @return the short name
     */
    public static String getEntryShortName(String location) {
        int i = location.lastIndexOf('/');
        if (i >= 0) {
            return location.substring(i + 1);
        } else {
            return location;
        }
    }
        
    /**
     * Returns the attributes of the repository entry of the specified <code>entryLocation</code>.
     *
     * @param repository the base repository
     * @param entryLocation the string representation of location identifing the repository entry
     * @param attbIds the ids of attributes
     *
     * @return the attributes of the repository entry
     *
     * @throws NdRepositoryException if an error occurred
     */
    public static NdRepositoryEntryAttribute[] getEntryAttributes(NdRepository repository,
                                                                         String entryLocation,
                                                                         String[] attbIds)
                                                   throws NdRepositoryException {
        NdRepositoryEntry entry = lookupEntry(repository, entryLocation);
        if (entry != null) {
            return getRepositoryEntryAttributes(entry, attbIds);
        } else {
            return null;
        }
    }

    /**
     * Get a list of attributes of a repository entry.
     *
     * <p>
     * This method will use <code>NdRepositoryEntryAttributeProvider</code> if the entry implements it.
     * If the entry does not impement the interface, this method will ask the container
     * <code>NdRepositoryDirectory</code> for the attributes. If there is no container, it will just
     * return empty <code>NdRepositoryEntryAttribute[]</code>
     * </p>
     *
     * @param entry the repository entry
     * @param attbIds the attribute ids
     *
     * @return the attributes of the repository entry
     *
     * @throws NdRepositoryException if a disastrous error occurs
     */
    public static NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry,
                                                                                   String[] attbIds)
                                               throws NdRepositoryException {
        NdRepositoryEntryAttribute[] attbs;
        if (entry instanceof NdRepositoryEntryAttributeProvider) {
            NdRepositoryEntryAttributeProvider attbProvider = (NdRepositoryEntryAttributeProvider)entry;
            // The provider path passes attbIds through as given. The result is not reordered or
            // padded, and only a null result is turned into an empty array.
            attbs = attbProvider.getRepositoryEntryAttributes(attbIds);
            if (attbs == null) {
                attbs = new NdRepositoryEntryAttribute[0];
            }
        } else {
            NdRepositoryDirectory entryDir = entry.getContainerDirectory();
            // An entry with no container has no attributes to report.
            if (entryDir == null) {
                attbs = new NdRepositoryEntryAttribute[0];
            } else {
                attbs = entryDir.getRepositoryEntryAttributes(entry);
                if (attbIds != null) {
                    // This builds one result slot per requested id, in the requested order. Ids
                    // the container does not know are filled with a null-valued attribute. If the
                    // container lists an id twice, the later one wins. Hashtable rejects null
                    // keys, so neither the attribute ids nor the requested ids may be null.
                    Hashtable attbsMap = new Hashtable(11, 1);
                    for (int i = 0, n = attbs.length; i < n; i++) {
                        attbsMap.put(attbs[i].getAttbId(), attbs[i]);
                    }
                    NdRepositoryEntryAttribute[] nattbs = new NdRepositoryEntryAttribute[attbIds.length];
                    for (int i = 0, n = nattbs.length; i < n; i++) {
                        nattbs[i] = (NdRepositoryEntryAttribute)attbsMap.get(attbIds[i]);
                        if (nattbs[i] == null) {
                            nattbs[i] = new NdRepositoryEntryAttribute(attbIds[i], null);
                        }
                    }
                    attbs = nattbs;
                }
            }
        }
        return attbs;
    }
    
    /**
     * Returns the attribute value of the specified attribute of the specified entry.
     * 
     * @param repositoryEntry the repository entry
     * @param attributeId the attribute id
     * 
     * @return the attribute value
     * 
     * @throws NdRepositoryException NdRepositoryException 
     */
    public static String getRepositoryEntryAttributeValue(NdRepositoryEntry repositoryEntry, String attributeId) throws NdRepositoryException {
        String value = null;
        NdRepositoryEntryAttribute[] attributes = getRepositoryEntryAttributes(repositoryEntry, new String[]{attributeId});
        // A null first attribute, as well as an empty result, gives a null value.
        if ((attributes.length != 0) && (attributes[0] != null)) {
            value = attributes[0].getAttbValue();
        }
        return value;
    }
    
    public static NdRepositoryEntry lookupEntry(NdRepositoryDirectory baseRepositoryDirectory,
			NdLocation repositoryEntryLocation) throws NdRepositoryException {
    	NdRepositoryDirectory baseDir = baseRepositoryDirectory;
        // Absolute locations are resolved from the top repository, not from the given directory.
        if (repositoryEntryLocation.isAbsolute()) {
            baseDir = getRepository(baseRepositoryDirectory);
        }
        NdRepositoryEntry entry = baseDir;
        int entryNameLength = repositoryEntryLocation.getComponentLength();
        int i = 0;
        // A missing component makes crEntry null, which stops the loop and returns null. A
        // location with no components returns the start directory itself.
        while ((baseDir != null) && (i < entryNameLength)) {
            NdRepositoryEntry crEntry = baseDir.lookupRepositoryEntry(repositoryEntryLocation.getComponent(i));
            if (crEntry instanceof NdRepositoryDirectory) {
                baseDir = (NdRepositoryDirectory)crEntry;
            } else {
                baseDir = null;
            }
            entry = crEntry;
            i++;
        }
        return entry;
    }

    /**
     * Looks up a repository entry with the given NdLocation starting from
     * the given folder.
     * @param baseFolder the base folder for the updated repository entry
     * @param entryLocation the repository entry location
     * @return the updated repository entry
     * @throws NdRepositoryException NdRepositoryException 
     */
    public static NdWorkspaceEntry lookupWorkspaceEntry(NdWorkspaceDirectory baseFolder,
                                                           NdLocation entryLocation)
                                           throws NdRepositoryException {
        // The cast fails if the entry found is not a workspace entry. A null result passes
        // through.
        return (NdWorkspaceEntry) lookupEntry(baseFolder, entryLocation);
    }

    /**
     * Looks up a repository entry with the given String location starting from
     * the given folder.
     *
     * @param baseFolder the base folder for the updated repository entry
     * @param entryLocation the repository entry location
     *
     * @return the updated repository entry
     *
     * @exception NdRepositoryException NdRepositoryException
     */
    public static NdWorkspaceEntry lookupWorkspaceEntry(NdWorkspaceDirectory baseFolder,
                                                           String entryLocation)
                                           throws NdRepositoryException {
    	if (entryLocation.length() == 0 || entryLocation.equals("/")) {
			return baseFolder;
		}
        return lookupWorkspaceEntry(baseFolder,
                NdLocationFactory.createLocation(entryLocation));
    }

    /**
     * Looks up a repository entry with the given physical NdLocation starting
     * from the given folder.
     * @param baseFolder the base folder for the updated repository entry
     * @param physicalEntryLocation the repository physical entry location
     * @return the updated repository entry
     * @throws NdRepositoryException NdRepositoryException
     */
    public static NdRepositoryEntry lookupEntryByPhysicalPath(NdRepositoryDirectory baseFolder,
                                                           String physicalEntryLocation)
                                           throws NdRepositoryException {
        return lookupEntry(baseFolder,
                        getRepository(baseFolder)
                           .getRepositoryEntryLocationManager()
                           .translatePhysicalLocation(physicalEntryLocation));
    }

    /**
     * This method creates a new repository directory. If the parent
     * directory does not exist, it automatically creates all necessary
     * parent directories.
     * @param parentFolder the parent folder for the repository directory
     * @param relativeNewRepositoryDirectoryLocation the relative name of the repository
     * directory to be created.
     * @return a new repository directory created
     * @throws NdRepositoryException NdRepositoryException
     */
    public static NdRepositoryDirectory
           createNewRepositoryDirectory(NdRepositoryDirectory parentFolder,
                                        NdLocation relativeNewRepositoryDirectoryLocation)
                      throws NdRepositoryException {
        NdRepositoryDirectory lastParent = ensureDirectoryPath(parentFolder, relativeNewRepositoryDirectoryLocation);
        // The location must have at least one component. Its last component is the new directory's
        // name, and it is also stored as innovatorName.
        String entryName = relativeNewRepositoryDirectoryLocation
                              .getComponent(relativeNewRepositoryDirectoryLocation
                              .getComponentLength()-1);
        NdRepositoryDirectory entry = lastParent.createRepositoryDirectory(entryName);
        NdRepositoryEntryAttribute innovatorAttb = new NdRepositoryEntryAttribute("innovatorName", entryName);
        lastParent.addRepositoryDirectory(entry, new NdRepositoryEntryAttribute[] {innovatorAttb});
        return entry;
    }

    /**
     * This method creates a new repository item. If the parent
     * directory does not exist, it automatically creates all necessary
     * parent directories.
     * @param parentFolder the parent folder for the repository item
     * @param relativeNewRepositoryItemLocation the relative name of the repository
     * item to be created.
     * @return a new repository item created
     * @throws NdRepositoryException NdRepositoryException
     */
    public static NdRepositoryItem createNewRepositoryItem
                                      (NdRepositoryDirectory parentFolder,
                                       NdLocation relativeNewRepositoryItemLocation)
                               throws NdRepositoryException {

        NdRepositoryDirectory lastParent = ensureDirectoryPath(parentFolder, relativeNewRepositoryItemLocation);
        // The last component is the item's name. The item is added with empty content and an
        // innovatorName attribute.
        String entryName = relativeNewRepositoryItemLocation
                               .getComponent(relativeNewRepositoryItemLocation
                               .getComponentLength()-1);
        NdRepositoryItem entry = lastParent.createRepositoryItem(entryName);
        NdRepositoryEntryAttribute nameAttribute = new NdRepositoryEntryAttribute("innovatorName", entryName);
        lastParent.addRepositoryItem(entry, new NdRepositoryItemContent(""), new NdRepositoryEntryAttribute[] {nameAttribute});
        return entry;
    }

    /**
     * This method creates a new repository directory. If the parent
     * directory does not exist, it automatically creates all necessary
     * parent directories.
     * @param parentFolder the parent folder for the repository directory
     * @param relativeNewRepositoryDirectoryPhysicalLocation the relative name of the repository
     * location to be created.
     * @return a new repository directory created
     * @throws NdRepositoryException NdRepositoryException
     */
    public static NdRepositoryDirectory
           createNewRepositoryDirectory(NdRepositoryDirectory parentFolder,
                                        String relativeNewRepositoryDirectoryPhysicalLocation)
                      throws NdRepositoryException {
        return createNewRepositoryDirectory(parentFolder,
                                            getRepository(parentFolder)
                                               .getRepositoryEntryLocationManager()
                                               .translatePhysicalLocation(relativeNewRepositoryDirectoryPhysicalLocation));
    }

    /**
     * This method creates a new repository entry. If the parent
     * directory does not exist, it automatically creates all necessary
     * parent directories.
     * @param parentFolder the parent folder for the repository item
     * @param relativeNewRepositoryItemPhysicalLocation the relative physical location of the repository
     * item to be created.
     * @return a new repository item created
     * @throws NdRepositoryException NdRepositoryException
     */
    public static NdRepositoryItem createNewRepositoryItem
                                      (NdRepositoryDirectory parentFolder,
                                       String relativeNewRepositoryItemPhysicalLocation)
                               throws NdRepositoryException {
        return createNewRepositoryItem(parentFolder,
                                    getRepository(parentFolder)
                                       .getRepositoryEntryLocationManager()
                                       .translatePhysicalLocation(relativeNewRepositoryItemPhysicalLocation));
    }

    /**
     * This method ensures the parent directories of the new repository entry exist.
     * If there is a missing directory in the path, create it automatically.
     * @param parentFolder the parent folder
     * @param relativeNewRepositoryItemPath the relative repository item path
     * @return the last parent <code>NdRepositoryDirectory</code> object
     * @throws NdRepositoryException NdRepositoryException
     */
    private static NdRepositoryDirectory ensureDirectoryPath(NdRepositoryDirectory parentFolder,
                                                            NdLocation relativeNewRepositoryItemPath)
                                                   throws NdRepositoryException {
        // Missing directory names are pushed from the deepest up, so popping them creates the
        // shallowest first. For example, for "a/b/c/item" where only "a" exists, the loop pushes
        // "c", then "b", and stops at "a". The pops then create "a/b" and then "a/b/c", and
        // "a/b/c" is returned.
        Stack stk = new Stack();
        NdRepositoryEntry dirToCheck = null;
        NdLocation pdir = relativeNewRepositoryItemPath;
        do {
            //try the longest parent path first
            pdir = pdir.removeLastExternalComponent();
            NdRepositoryEntry rdir;
            // An empty parent path means the entry sits directly in parentFolder. Setting
            // dirToCheck here is what ends the loop for a one-component location.
            if (pdir.getComponentLength() == 0) {
                //the base folder itself
                rdir = parentFolder;
                dirToCheck = parentFolder;
            } else {
                String dname = pdir.getComponent(pdir.getComponentLength()-1);
                rdir = lookupEntry(parentFolder, pdir);
                if (rdir == null) {
                    //nonexistent parent directory
                    stk.push(dname);
                } else {
                    //existing repository parent directory
                    dirToCheck = rdir;
                }
            }
        } while ((dirToCheck == null) && (pdir.getComponentLength() != 0));

        //now we really need a repository directory
        if ((dirToCheck != null) && (dirToCheck instanceof NdRepositoryDirectory)) {

            NdRepositoryDirectory dir = (NdRepositoryDirectory)dirToCheck;
            //now create the required directories
            while (!stk.empty()) {
                String dname = (String)stk.pop();
                NdRepositoryDirectory mkdir = dir.createRepositoryDirectory(dname);
                NdRepositoryEntryAttribute innovatorAttb = new NdRepositoryEntryAttribute("innovatorName", mkdir.getName());
                dir.addRepositoryDirectory(mkdir, new NdRepositoryEntryAttribute[] {innovatorAttb});
                dir = mkdir;
            }
            return dir;

        } else {
            //the nearest existing entry is not a directory
            throw new NdRepositoryException(NdStrings.formatWithArg("RepositoryEntryNotDirectory", pdir));
        }
    }

    /**
     * Returns the base repository for a given repository entry.
     * @param repositoryEntry the repository entry
     * @return the top repository instance
     */
    public static NdRepository getRepository(NdRepositoryEntry repositoryEntry) {
        NdRepositoryDirectory parent = null;
        NdRepositoryDirectory parentParent = null;
        if (repositoryEntry instanceof NdRepositoryDirectory) {
            parent = (NdRepositoryDirectory)repositoryEntry;
        } else {
            parent = repositoryEntry.getContainerDirectory();
        }
        // This climbs to the topmost container. The entry must be a directory or have a container,
        // and the top must be an NdRepository, or the cast fails.
        while ((parentParent = parent.getContainerDirectory()) != null) {
            parent = parentParent;
        }
        return (NdRepository)parent;
    }

    /**
     * Returns the base workspace for a given repository entry.
     * @param repositoryEntry the repository entry
     * @return the top repository instance
     */
    public static NdWorkspace getWorkspace(NdWorkspaceEntry repositoryEntry) {
        return (NdWorkspace)getRepository(repositoryEntry);
    }

    /**
     * Returns the top repository specific location for a given
     * repository entry.
     * @param repositoryEntry the repository entry
     * @return the repository specific location
     */
    public static NdLocation getLocation(NdRepositoryEntry repositoryEntry)
            throws NdRepositoryException {

        // Virtual workspace entries report their own location. Other entries build one from their
        // container chain.
        if (repositoryEntry instanceof NdWorkspaceEntry && ((NdWorkspaceEntry)repositoryEntry).isVirtual()) {
            return ((NdWorkspaceEntry)repositoryEntry).getLocation();
        } else {
            Vector<String> v = new Vector<String>();
            NdRepositoryEntry entry = repositoryEntry;
            NdRepositoryEntry container;
            // Names are collected leaf first and each is inserted at the front. The top
            // container's name is left out. For example, an entry "b" in "a" in the repository
            // gives the absolute location ["a","b"], and the repository itself gives an empty
            // absolute location.
            while ((container = entry.getContainerDirectory()) != null) {
                v.insertElementAt(entry.getName(), 0);
                entry = container;
            }
    
            String[] nameArray = new String[v.size()];
            v.copyInto(nameArray);
            NdLocation loc = NdLocationFactory.createLocation(nameArray, true);
            return loc;
        }
    }
    
    /**
     * Returns the <code>NdRepositoryEntry</code> type.
     * 
     * @param repository the repository instance
     * @param entryLocation the repository entry location
     * @return the <code>NdRepositoryEntry</code> type
     * 
     * @throws NdRepositoryException NdRepositoryException
     */
    public static String getEntryType(NdRepository repository, String entryLocation) throws NdRepositoryException {
        NdRepositoryEntryAttribute typeAttributes[] = getEntryAttributes(repository, entryLocation, new String[] {"innovatorItemType"});
        // This returns null when the entry does not exist.
        return typeAttributes != null ? typeAttributes[0].getAttbValue() : null;
    }

    /**
     * Returns the key identifing the attribute for username.
     * 
     * @param repository the repository instance
     * @return the key identifing the attribute for username
     */
    public static String getRepositoryUsernameKey(NdRepository repository) {
        return null;
    }
    
    /**
     * Returns the username.
     * 
     * @param repository the repository instance
     * @return the username
     */
    public static String getRepositoryUsername(NdRepository repository) {
        NdRepositoryConnection repositoryConn = repository.getRepositoryConnection();
        return repositoryConn.getUser();
    }

    /**
     * Returns the key identifing the attribute for password.
     * 
     * @param repository the repository instance
     * @return the key identifing the attribute for password
     */
    public static String getRepositoryPasswordKey(NdRepository repository) {
        return null;
    }

    /**
     * Returns the password.
     * 
     * @param repository the repository instance
     * @return the password
     */
    public static String getRepositoryPassword(NdRepository repository) {
        NdRepositoryConnection repositoryConn = repository.getRepositoryConnection();
        return repositoryConn.getPassword();
    }

    /** 
     * Process the NdRepositoryException to change the exception message.
     * 
     * @param exp   The input NdRepositoryException instance.
     * 
     * @return The result message.
     */
    public static String processErrorMessageInRepositoryException(NdRepositoryException exp)
    {
        String errorMsg = null;
        NdLocation[] innerLocArray = null;
        
        if (exp instanceof NdRepositoryVersionException) {
            NdRepositoryVersionException ndRvExp = (NdRepositoryVersionException) exp;
            innerLocArray = ndRvExp.getLocations();
        } 

        if (innerLocArray != null) {
            // The inner exceptions must be at least as many as the locations, since they are
            // paired by index. For example, message "M" with locations L1, L2 gives "M", then "L1"
            // plus colon, msg1, "L2" plus colon, msg2, one per line, with no trailing newline.
            Exception[] innerExceptions = ((NdRepositoryVersionException) exp).getExceptions();
  
            StringBuffer sb = new StringBuffer();
            if(exp.getMessage() != null) {
                sb.append(exp.getMessage()).append("\n");
            }            
            
            for(int i = 0; i < innerLocArray.length; i++) {
                sb.append(innerLocArray[i]);
                sb.append(NdLocalizedConstants.getColon());
                sb.append("\n");
                sb.append(innerExceptions[i].getMessage());
                if((innerLocArray.length - 1) > i) {
                    sb.append("\n");
                }
            }
            
            errorMsg = sb.toString();
        } else {
            // This covers any exception other than a version exception carrying locations.
            errorMsg = exp.getMessage();    
        }      

        return errorMsg;
    }    
    
    /**
     * Checks Whether the specified repository entry is checked out by another user.
     *
     * @param lockInfo the lock info
     *
     * @return true if the specified repository entry is checked out by another user
     */
    public static boolean isCheckedOutByAnotherUser(NdRepositoryEntryLockInfo lockInfo) {
        if (lockInfo == null) {
            return false;
        } else {
            return lockInfo.getLockStatus() == 4;
        }
    }

    /**
     * Checks Whether the specified repository entry is checked out by the current user.
     * @param lockInfo the lock info
     * @return true if the specified repository entry is checked out by the current user
     */
    public static boolean isCheckedOutByThisUser(NdRepositoryEntryLockInfo lockInfo) {
        if (lockInfo == null) {
            return false;
        } else {
            return lockInfo.getLockStatus() == 2;
        }
    }

    /**
     * Checks Whether the specified repository entry is checked out
     * by the current user in another workspace.
     * @param lockInfo the lock info
     * @return true if the specified repository entry is checked out by the current user in another workspace
     */
    public static boolean isCheckedOutByThisUserInAnotherWorkspace(NdRepositoryEntryLockInfo lockInfo) {
        if (lockInfo == null) {
            return false;
        } else {
            return lockInfo.getLockStatus() == 3;
        }
    }

    /**
     * Checks Whether the specified repository entry is not checked out.
     * @param lockInfo the lock info
     * @return true if the specified repository entry is not checked out
     */
    public static boolean isNotCheckedOut(NdRepositoryEntryLockInfo lockInfo) {
        if (lockInfo == null) {
            // A null lock info counts as not checked out, while the other lock checks return false
            // for null.
            return true;
        } else {
            return lockInfo.getLockStatus() == 1;
        }
    }

    /**
     * Checks whether the repository entry is locally created by another user.
     *
     * @param statusInfo the status info
     *
     * @return  true if the specified repository entry is locally created by another user
     */
    public static boolean isLocallyCreatedByAnotherUser(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 2;
    }

    /**
     * Checks whether the repository entry is locally created by the current user.
     *
     * @param statusInfo the status info
     *
     * @return true if the specified repository entry is locally created by the current user
     */
    public static boolean isLocallyCreatedByThisUser(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 1;
    }

    /**
     * Checks whether the specified repository entry is modified locally by another user.
     *
     * @param statusInfo the status info
     *
     * @return true if the specified repository entry is modified locally by another user
     */
    public static boolean isLocallyModifiedByAnotherUser(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 4;
    }

    /**
     * Checks whether the specified repository entry is modified locally by current user.
     *
     * @param statusInfo the status info
     *
     * @return true if the specified repository entry is modified locally by current user
     */
    public static boolean isLocallyModifiedByThisUser(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 3;
    }

    /**
     * Checks whether the entry is not present locally.
     *
     * @param statusInfo the status info
     *
     * @return true if the version status is NOT_LOCAL
     */
    public static boolean isNotLocal(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 6;
    }

    /**
     * Checks whether the version status is PREVIOUS_VERSION.
     *
     * @param statusInfo the status info
     *
     * @return true if the version status is previous version
     */
    public static boolean isPreviousVersion(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 9;
    }

    /**
     * Checks whether the specified repository entry has unresolved conflict.
     *
     * @param statusInfo the status info
     *
     * @return true if the specified repository entry has unresolved conflict
     */
    public static boolean isUnresolvedConflict(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 8;
    }

    /**
     * Checks whether the version status is UPDATE_NEEDED
     *
     * @param statusInfo the status info
     *
     * @return true if the version status is update needed
     */
    public static boolean isUpdateNeeded(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 7;
    }

    /**
     * Checks whether the specified repository entry is up to date.
     *
     * @param statusInfo the status info
     *
     * @return true if the specified repository entry is up to date
     */
    public static boolean isUpToDate(NdRepositoryVersionResultSet statusInfo) {
        return statusInfo.getVersionStatus() == 5;
    }

    /**
     * Checks whether the specified repository entry is logically deleted.
     *
     * @param statusInfo the status info
     *
     * @return true if the specified repository entry is logically deleted
     */
    public static boolean isLogicallyDeleted(NdRepositoryVersionResultSet statusInfo) {
        // An entry counts as deleted when it was deleted locally, or deleted globally and not
        // restored locally.
        return statusInfo.isLocallyDeleted() ||
                (statusInfo.isGloballyDeleted() && !statusInfo.isLocallyRestored());
    }

    /**
     * Get the arguments hash table from connection.
     * 
     * @return  the arguments table
     */
    public static Hashtable getCVSArgs(NdRepositoryConnection connection) {
        // Null fields are left out because Hashtable rejects null values. The keys must match
        // those read by setCVSArgs, or settings will not round-trip.
        Hashtable argTable = new Hashtable();
        // The connection must be an NdFileCVSServerConnection, or this cast fails.
        NdFileCVSServerConnection ndFileCVSConnection = (NdFileCVSServerConnection)connection;
        
        String type = ndFileCVSConnection.getType();
        if (type != null) {
            argTable.put("cm.connection.type", type);
        }
        String host = ndFileCVSConnection.getHost();
        if (host != null) {
            argTable.put("cm.connection.host", host);
        }
        String port = ndFileCVSConnection.getPort();
        if (port != null) {
            argTable.put("cm.connection.port", port);
        }
        String path = ndFileCVSConnection.getPath();
        if (path != null) {
            argTable.put("cm.connection.path", path);
        }
        String branch = ndFileCVSConnection.getBranch();
        if (branch != null) {
            argTable.put("cm.connection.branch", branch);
        }
        String user = connection.getUser();
        if (user != null) {
            argTable.put("file.repository.user.id", user);
        }
        String password = connection.getPassword();
        if (password != null) {
            argTable.put("file.repository.user.password", password);
        }
        String reposName = connection.getRepositoryName();
        if (reposName != null) {
            argTable.put("com.quarilix.repository.base.repositoryname", reposName);
        }

        return argTable;
    }
     
    /**
     * Set the parameters for connection instance.
     * 
     * @param connection  the input connection instance
     * @param pargs   the parameters
     * @return the cvs connection instance
     */
    public static NdFileCVSServerConnection setCVSArgs(NdFileCVSServerConnection connection, Hashtable pargs) {
        NdFileCVSServerConnection ndFileCVSServerConnection = connection;

        // A null connection is returned as null. Otherwise pargs must not be null, and only keys
        // present in it overwrite fields. Missing keys leave the current values.
        if (ndFileCVSServerConnection != null) {
            if (pargs.get("cm.connection.type") != null){
                ndFileCVSServerConnection.setType((String)pargs.get("cm.connection.type"));
            }
            if (pargs.get("cm.connection.host") != null) {
                ndFileCVSServerConnection.setHost((String)pargs.get("cm.connection.host"));
            }
            if (pargs.get("cm.connection.port") != null) {
                ndFileCVSServerConnection.setPort((String)pargs.get("cm.connection.port"));
            }
            if (pargs.get("cm.connection.path") != null) {
                ndFileCVSServerConnection.setPath((String)pargs.get("cm.connection.path"));
            }
            if (pargs.get("cm.connection.branch") != null) {
                ndFileCVSServerConnection.setBranch((String)pargs.get("cm.connection.branch"));
            }
            if (pargs.get("file.repository.user.id") != null) {
                ndFileCVSServerConnection.setUser((String)pargs.get("file.repository.user.id"));
            }
            if (pargs.get("file.repository.user.password") != null) {
                ndFileCVSServerConnection.setPassword((String)pargs.get("file.repository.user.password"));
            }
            if (pargs.get("com.quarilix.repository.base.repositoryname") != null) {
                ndFileCVSServerConnection.setRepositoryName((String)pargs.get("com.quarilix.repository.base.repositoryname"));
            }
        }

        return ndFileCVSServerConnection;
    }
 
    /**
     * Parses repository entry attributes from a contents.
     *
     * @param content the contents
     *
     * @return the repository entry attributes 
     */
    public static NdRepositoryEntryAttribute[] parseEntryAttributesFromContents(String content) {
        String line;
        Vector v = new Vector();
        if (content.length() == 0) {
            return new NdRepositoryEntryAttribute[0];
        }
        // A trailing newline is added so the last line is parsed too.
        if (content.charAt(content.length()-1) != '\n') {
            content = content + '\n';
        }
        int begin = 0;
        int end;
        while ((end = content.indexOf('\n', begin)) != -1) {
            // Only the whole line is trimmed, not the parts around '='. For example, " b = 2 "
            // gives id "b " and value " 2". The split is at the first '=', so "x=y=z" gives id "x"
            // and value "y=z". Lines without '=' are skipped.
            line = content.substring(begin, end).trim();
            begin = end + 1;
            int eqIndex = line.indexOf('=');
            if (eqIndex != -1) {
                v.addElement(new NdRepositoryEntryAttribute(line.substring(0, eqIndex), line.substring(eqIndex+1)));
            }
        }
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[v.size()];
        v.copyInto(attbs);
        return attbs;
    }
    
    /**
     * Parses repository entry attributes from a string array.
     * 
     * @param attribs the string array
     * 
     * @return the repository entry attributes 
     */
    public static NdRepositoryEntryAttribute[] parseEntryAttributesFromArray(String[] attribs) {
        String line;
        Vector v = new Vector(attribs.length);
        for (int i = 0; i < attribs.length; i++) {
            line = attribs[i];
            // Only elements ending in a newline are parsed, and the rest are dropped. For example,
            // "a=1\n" gives ("a","1"), while "a=1" is ignored. No trimming is applied here.
            if (line.endsWith("\n")) {
                // strip off the EOL
                line = line.substring(0, line.length()-1);
                int eqIndex = line.indexOf('=');
                if (eqIndex != -1) {
                    v.addElement(new NdRepositoryEntryAttribute(line.substring(0, eqIndex), line.substring(eqIndex+1)));
                }
            }
        }
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[v.size()];
        v.copyInto(attbs);
        return attbs;
    }
    
    /**
     * Returns the status infos of outdated (including server-only) child repository entries
     * of the entry pointed to by the specified workspace directory.
     *
     * @param repositoryEntry the reference repository entry
     * @param recursive the flag to indicate whether the status infos of the descendants are included
     * @return an array of NdRepositoryVersionResultSet
     * @throws NdRepositoryException if an error occurs
     */
    public static NdRepositoryVersionResultSet[]
           getOutdatedStatusInfos(NdWorkspaceDirectory repositoryEntry, boolean recursive)
                      throws NdRepositoryException {
        NdRepositoryVersionResultSet[] statusInfos = repositoryEntry.getStatusInfos(recursive);
        Vector outdatedInfos = new Vector(statusInfos.length);
        for (int i = 0, n = statusInfos.length; i < n; i++) {
            // Status 5 is the value isUpToDate tests for. Everything else is reported as outdated.
            if (statusInfos[i].getVersionStatus() != 5) {
                outdatedInfos.addElement(statusInfos[i]);
            }
        }
        Vector nl = new Vector();
        Vector directories = new Vector();
        NdVersioningSystemVersionManager versionManager = getWorkspace(repositoryEntry).getSystemVersionManager();
        collectServerOnlyLocations(repositoryEntry, versionManager, nl, directories, recursive);

        if (repositoryEntry instanceof NdWorkspace) {
            // the configuration files at the workspace root are not reported
            for (int i = 0, n = nl.size(); i < n; i++) {
                NdLocation location = (NdLocation) nl.elementAt(i);
                // Both names are compared as absolute one-component locations, that is, as files
                // directly at the workspace root.
                if (location.equals(NdLocationFactory.createLocation(new String[] {"com_quarilix_rom_config.cfg"}, true)) || location.equals(NdLocationFactory.createLocation(new String[] {"com_quarilix_repository_config.cfg"}, true))) {
                    nl.removeElementAt(i);
                    break;
                }
            }
        }
        // The result is ordered as follows: local statuses that are not up to date come first,
        // then server-only entries, then non-recursive child directories that are not up to date.
        // The array has room for exactly nl.size() server results.
        NdRepositoryVersionResultSet[] statusInfoArray = new NdRepositoryVersionResultSet[outdatedInfos.size() + nl.size()];
        outdatedInfos.copyInto(statusInfoArray);

        if (nl.size() != 0) {
            NdLocation[] locations = new NdLocation[nl.size()];
            nl.copyInto(locations);
            NdRepositoryVersionResultSet[] statusInfoArray2 = versionManager.getStatusInfos(locations);
    
            for (int i = 0, n = statusInfoArray2.length; i < n; i++) {
                // Server-only entries are forced to status 6, the value isNotLocal tests for,
                // whatever the version manager reported.
                statusInfoArray2[i].setVersionStatus(6);
                loadStatusAttributes(versionManager, statusInfoArray2[i]);
            }
            System.arraycopy(statusInfoArray2, 0, statusInfoArray, outdatedInfos.size(), statusInfoArray2.length);
        }
        
        // These directories are collected only in non-recursive mode. Each one whose own status is
        // not up to date is appended, and the array grows by one slot each time.
        Enumeration e = directories.elements();
        while (e.hasMoreElements()) {
            NdRepositoryVersionResultSet statusInfo3 = ((NdWorkspaceDirectory)e.nextElement()).getStatusInfo();
            if (statusInfo3.getVersionStatus() != 5) {
                NdRepositoryVersionResultSet[] statusInfoArray3 = new NdRepositoryVersionResultSet[statusInfoArray.length + 1];
                System.arraycopy(statusInfoArray, 0, statusInfoArray3, 0, statusInfoArray.length);
                statusInfoArray3[statusInfoArray.length] = statusInfo3;
                loadStatusAttributes(versionManager, statusInfo3);
                statusInfoArray = statusInfoArray3;
            }
        }
        
        return statusInfoArray;
    }
    
    /**
     * Sets the creation user id and the display name of the specified status info
     * from the attributes known to the version manager.
     *
     * @param versionManager the version manager
     * @param statusInfo the status info to update
     *
     * @throws NdRepositoryException if an error occurred
     */
    private static void loadStatusAttributes(NdVersioningSystemVersionManager versionManager, NdRepositoryVersionResultSet statusInfo) throws NdRepositoryException {
        // Only the creation id and the display name are taken from the attributes. Other ids are
        // ignored.
        NdRepositoryEntryAttribute[] attbs = versionManager.getAttributes(statusInfo.getLocation());
        for (int i = 0; i < attbs.length; i++) {
            String attbId = attbs[i].getAttbId();
            if ("innovatorItemCreationId".equals(attbId)) {
                statusInfo.setCreationUserId(attbs[i].getAttbValue());
            } else if ("innovatorDisplayName".equals(attbId)) {
                statusInfo.setDisplayName(attbs[i].getAttbValue());
            }
        }
    }

    /**
     * Returns the server only repository entry locations relative to the specified workspace directory.
     *
     * @param repositoryEntry the base workspace directory
     * @param versionManager the version manager
     * @param nl the vector containing server only locations
     * @param directories the vector receiving the child workspace directories if not recursive
     * @param recursive the flag specifying whether server only locations from descendants are included
     * @throws NdRepositoryException if an error occurred
     */
    private static void collectServerOnlyLocations(NdWorkspaceDirectory repositoryEntry,
                                                          NdVersioningSystemVersionManager versionManager,
                                                          Vector nl,
                                                          Vector directories,
                                                          boolean recursive)
                                                 throws NdRepositoryException {
        // The returned array must have the runtime type NdWorkspaceEntry[], or this cast fails.
        NdWorkspaceEntry[] entries = (NdWorkspaceEntry[]) repositoryEntry.getRepositoryEntries();
        // Every local child location is recorded here, so that server entries already present in
        // the workspace are not reported as server-only. Matching depends on NdLocation equality.
        NdHashMap workspaceLocations = new NdHashMap(entries.length, 1.0f);
        for (int i = 0, n = entries.length; i < n; i++) {
            if (entries[i] instanceof NdWorkspaceDirectory) {
                // In recursive mode the subtree is searched now. Otherwise the directory is handed
                // back to the caller, which checks only its own status.
                if (recursive) {
                    workspaceLocations.put(entries[i].getLocation(), Boolean.TRUE);
                    collectServerOnlyLocations((NdWorkspaceDirectory)entries[i], versionManager, nl, directories, true);
                } else {
                    workspaceLocations.put(entries[i].getLocation(), Boolean.TRUE);
                    directories.addElement(entries[i]);
                }
            } else {
                workspaceLocations.put(entries[i].getLocation(), Boolean.TRUE);
            }
        }

        NdLocation baseLocation = repositoryEntry.getLocation();
        NdVersioningSystemEntry[] serverEntries = versionManager.getServerEntries(baseLocation);
        for (int i = 0, n = serverEntries.length; i < n; i++) {
            // Entries deleted on the server are never reported.
            if (!serverEntries[i].isDeleted()) {
                NdLocation location = baseLocation.appendExternalComponent(serverEntries[i].getName());
                if (!workspaceLocations.containsKey(location)) {
                    nl.addElement(location);
                }
            }
        }
    }
    
    /**
     * Returns the actual storage entry of the specified workspace repository entry.
     *
     * @param repositoryEntry the workspace repository entry
     *
     * @return the storage entry
     */
    public static NdRepositoryEntry getStorageEntry(NdRepositoryEntry repositoryEntry) {
        // A workspace entry maps to its physical entry, and any other entry is its own storage
        // entry.
        if (repositoryEntry instanceof NdWorkspaceEntry) {
            return ((NdWorkspaceEntry)repositoryEntry).getPhysicalRepositoryEntry();
        } else {
            return repositoryEntry;
        }
    }
    
    /**
     * Returns the user id of the creator of the specified repository entry.
     *
     * @param repositoryEntry the repository entry
     *
     * @return the user id of the creator
     * @throws NdRepositoryException NdRepositoryException
     */
    public static String getCreationUserId(NdRepositoryEntry repositoryEntry) throws NdRepositoryException {
        return getAttributeValue(repositoryEntry, "innovatorItemCreationId");
    }

    /**
     * Returns the user id of the checked-out user of the specified repository entry.
     *
     * @param repositoryEntry the repository entry
     *
     * @return the user id of the checked-out user
     * @throws NdRepositoryException 
     */
    public static String getCheckedOutUserId(NdRepositoryEntry repositoryEntry) throws NdRepositoryException {
        return getAttributeValue(repositoryEntry, "com.quarilix.repository.local.checkedOut");
    }

    /**
     * Returns the value of the attribute specified by the specified attribute id.
     * 
     * @param repositoryEntry the repository entry
     * @param attbId the attribute id
     * 
     * @return the value of the attribute
     * @throws NdRepositoryException NdRepositoryException
     */
    public static String getAttributeValue(NdRepositoryEntry repositoryEntry, String attbId) throws NdRepositoryException {
        NdRepositoryEntryAttribute[] attbs = getRepositoryEntryAttributes(repositoryEntry, new String[] {attbId});
        if (attbs.length != 0) {
            // The first returned attribute is used. When the entry supplies its own attributes,
            // that may not be the requested id.
            return attbs[0].getAttbValue();
        } else {
            return null;
        }
    }
    
    /**
     * Returns an array of repository entry attributes devoid of workspace checkout attributes.
     * 
     * @param originalAttributes the original repository entry attributes
     * 
     * @return the array of repository entry attributes
     */
    public static NdRepositoryEntryAttribute[] removeWorkspaceCheckoutAttributes(NdRepositoryEntryAttribute[] originalAttributes) {
        Vector v = new Vector(originalAttributes.length);
        for (int i = 0; i < originalAttributes.length; i++) {
            String attbId = originalAttributes[i].getAttbId();
            // The remaining attributes keep their original order.
            if (!(attbId.equals("com.quarilix.repository.local.checkedOut") ||
                  attbId.equals("com.quarilix.repository.local.locallycreated"))) {
                v.addElement(originalAttributes[i]);
            }
        }
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[v.size()];
        v.copyInto(attbs);
        return attbs;
    }

    /**
     * Returns the flag indicating whether the specified attributes array designates
     * a protected repository entry.
     * 
     * @param repositoryEntryAttributes the repository entry attributes
     * 
     * @return the flag indicating whether the specified attributes array designates
     *         a protected repository entry
     */
    public static boolean isProtected(NdRepositoryEntryAttribute[] repositoryEntryAttributes) {
        boolean isProtected = false;
        for (int i = 0; i < repositoryEntryAttributes.length; i++) {
            // The first attribute with this id decides. Its value is true only for "true",
            // ignoring case, so a null or any other value gives false.
            if ("com.quarilix.repository.security.protected".equals(repositoryEntryAttributes[i].getAttbId())) {
                isProtected = Boolean.valueOf(repositoryEntryAttributes[i].getAttbValue()).booleanValue();
                break;
            }
        }
        return isProtected;
    }
    
    public static String decryptPassword(final NdBaseConnection connection, final String password) {
        // Values that do not have the encrypted form are returned as they are.
        if (!isPasswordEncrypted(password)) {
            return password;
        }
        String retPassword = password;
        if (connection.getCredentials() instanceof NdBaseUserPasswordCredentials) {
            NdEncryptionManager em = ((NdBaseUserPasswordCredentials) connection.getCredentials()).getEncryptionManager();
            if (em != null) {
                try {
                    // If decryption fails, the input value is returned unchanged.
                    retPassword = NdEncryptionCipherUtil.decrypt(em, password);
                } catch (NdEncryptionCipherException e) {
                }
            }
        }
        return retPassword;
    }
    
    public static void transformEncryption(final NdBaseConnection connection,final NdEncryptionManager newNdEncryptionManager) throws NdRepositoryException {
        if (connection.getCredentials() instanceof NdBaseUserPasswordCredentials) {
            final String encryptedPassword = ((NdBaseUserPasswordCredentials) connection.getCredentials()).getPassword();
            // With no stored password, nothing changes, not even the encryption manager.
            if (encryptedPassword != null) {
                String tempPassword;
                try {
                    tempPassword = (String) NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            return decryptPassword(connection, encryptedPassword);
                        }
                    });
                } catch (Exception e) {
                    throw new NdRepositoryException(e);
                }
                // Decryption must happen before the manager is replaced, because decryptPassword
                // reads the current manager from the credentials. A null new manager leaves the
                // password stored in plain form.
                if (newNdEncryptionManager != null) {
                    try {
                        tempPassword = NdEncryptionCipherUtil.encrypt(newNdEncryptionManager, tempPassword);
                    } catch (NdEncryptionCipherException e) {
                        throw new NdRepositoryException(e);
                    }
                }
                // The password and the manager are switched together, so the stored value always
                // matches the manager recorded in the credentials.
                connection.setPassword(tempPassword);
                ((NdBaseUserPasswordCredentials) connection.getCredentials()).setEncryptionManager(newNdEncryptionManager);
            }
        }
    }

    public static NdRepositoryConfig encryptPasswordByConfiguredEncryption(NdRepositoryConfig repositoryConfig) throws NdRepositoryConfigException {
        NdRepositoryVersionManagerConfig versionManagerConfig = repositoryConfig.getRepositoryVersionManagerConfig();
        final NdRepositoryEncryptionManagerConfig encryptionManagerConfig = repositoryConfig.getRepositoryEncryptionManagerConfig();
        if ((versionManagerConfig != null) && (versionManagerConfig.getVersioningRepositoryConnection() != null)) {
            final NdVersioningRepositoryConnection connection = versionManagerConfig.getVersioningRepositoryConnection();
            String password = connection.getPassword();
            if ((password != null) && (password.length() > 0)) {
                final String password2 = password;
                String decryptedPassword = password2;
                // A cipher failure keeps the password exactly as configured. Other failures abort
                // the whole configuration step.
                try {
                    decryptedPassword = (String) NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            return decryptPassword(connection, password2);
                        }
                    });
                } catch (NdEncryptionCipherException e) {
                } catch (Exception e) {
                    throw new NdRepositoryConfigException(e);
                }
                if (encryptionManagerConfig != null) {
                    NdRepositoryEncryptionManagerFactory encryptionManagerFactory = encryptionManagerConfig.getRepositoryEncryptionManagerFactory();
                    if (encryptionManagerFactory != null) {
                        NdEncryptionManager em = null;
                        try {
                            em = encryptionManagerFactory.newRepositoryEncryptionManager(encryptionManagerConfig.getEncryptionCipherFactory());
                        } catch (NdRepositoryException e) {
                        }
                        if (em != null) {
                            try {
                                connection.setPassword(NdEncryptionCipherUtil.encrypt(em, decryptedPassword));
                                ((NdBaseUserPasswordCredentials) connection.getCredentials()).setEncryptionManager(em);
                                // Setting this to null marks that the re-encrypted value has been
                                // stored, so the plain value is not written back below.
                                decryptedPassword = null;
                            } catch (NdEncryptionCipherException e) {
                                throw new NdRepositoryConfigException(e);
                            }
                        }
                    }
                } 
                // This is reached when there is no encryption config, no factory, or the factory
                // produced no manager. In those cases the decrypted value is stored as the
                // password.
                if (decryptedPassword != null) {
                    connection.setPassword(decryptedPassword);
                }
            }
        }
        return repositoryConfig;
    }
    
    public static boolean isEmptyFolder(NdRepositoryDirectory folder) throws NdRepositoryException {
        if( folder != null ) {
            NdRepositoryEntry[] children = folder.getRepositoryEntries();
            
            if( children.length == 0) {
                return true;
            } else {
                for (int i = 0; i < children.length; i++) {
                    // The check recurses through subdirectories. A folder counts as empty when no
                    // item exists at any depth, and a null folder also counts as empty. Children
                    // that are not items are treated as directories.
                    if( children[i] instanceof NdRepositoryItem ) {
                        return false;
                    } else {
                        if( !isEmptyFolder((NdRepositoryDirectory)children[i]) ) {
                            return false;
                        }
                    }
                }
                
                return true;
            }
        }
        
        return true;
    }
    
    public static boolean isFolderEmptyOrNew(NdRepositoryDirectory folder) throws NdRepositoryException {
        if( folder != null ) {
            NdRepositoryEntry[] children = folder.getRepositoryEntries();
            
            if( children.length == 0) {
                return true;
            } else {
                for (int i = 0; i < children.length; i++) {
                    // Directly held items whose locallycreated value is "true" are allowed.
                    // Subdirectories are checked with isEmptyFolder, so any item inside them
                    // counts.
                    if (children[i] instanceof NdRepositoryItem && !"true".equals(getAttributeValue(children[i],"com.quarilix.repository.local.locallycreated"))) {
                        return false;
                    } else {
                        if ((children[i] instanceof NdRepositoryDirectory) && !isEmptyFolder((NdRepositoryDirectory)children[i])) {
                            return false;
                        }
                    }   
                }
                
                return true;
            }
        }
        
        return true;
    }
    
    public static boolean hasServerItems(NdVersioningSystemVersionManager versionManager, NdLocation location) throws NdRepositoryException {
        try {
            NdVersioningSystemEntry []versioningEntries = versionManager.getServerEntries(location);
            
            if(versioningEntries != null && versioningEntries.length > 0 ) {
                for( int i = 0; i < versioningEntries.length; i++ ) {
                    NdVersioningSystemEntry versioningEntry = versioningEntries[i];
                    
                    if (!versioningEntry.isDeleted()) {
                        // Any item that is not deleted is enough. Deleted entries are skipped, and
                        // a null result counts as no entries.
                        if (!versioningEntry.isDirectory()) {
                            return true;
                        } else if (!versioningEntry.getName().startsWith("__Items for__")) {
                            // directories named "__Items for__..." are not searched
                            if( hasServerItems(versionManager,location.appendExternalComponent(versioningEntry.getName()))) {
                                return true;
                            }
                        }
                    }
                }
            }
            
            return false;
        } catch (NdRepositoryException e) {
            throw e;
        }
    }
    
    public static NdRepositoryEntryAttribute[] mergeEntryAttributes( NdRepositoryEntryAttribute[] oldEntryAttbs , NdRepositoryEntryAttribute[] newEntryAttbs ) {
        if (newEntryAttbs != null && newEntryAttbs.length != 0) {
            Vector cev = new Vector();
            // The result keeps the order of the old attributes. A new attribute with the same id
            // replaces the old one, and a new attribute with a null value removes it. New ids not
            // present in the old array are not added. For example, old [a=1,b=2] with new
            // [b=3,c=4] gives [a=1,b=3], and new [a=null] gives [b=2].
            for (int i=0; i < oldEntryAttbs.length; i++) {
                boolean found = false;
                for (int j=0; j < newEntryAttbs.length; j++) {
                    if (oldEntryAttbs[i].getAttbId().equals(newEntryAttbs[j].getAttbId())) {
                        if(newEntryAttbs[j].getAttbValue() != null) 
                            cev.addElement(newEntryAttbs[j]);
                        found = true;
                        break;
                    }
                }
                if (!found)
                    cev.addElement(oldEntryAttbs[i]);
            }
            
            NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[cev.size()];
            cev.copyInto(attbs);
            
            return attbs;
        } else {
            // A null or empty new array returns the old array reference itself, not a copy.
            return oldEntryAttbs;
        }
    }

    public static boolean isOptimizedOperationSupported(NdRepositoryEntry entry) {
        // The storage entry of the top repository is tested, so a workspace over an optimized
        // repository also qualifies.
        entry = (NdRepository) getStorageEntry(getRepository(entry));
        if (entry instanceof NdOptimizedRepository) {
            return true;
        } else {
            return false;
        }
    }

    public static void copyEntryAttributes(NdRepositoryEntry srcEntry, NdRepositoryEntry destEntry, NdRepositoryEntryAttribute[] targetNewEntryAttbs) throws NdRepositoryException {
        // The destination's new attribute set starts from the source's attributes. Both entries
        // must have a container directory.
        NdRepositoryEntryAttribute[] srcOldEntryAttbs = srcEntry.getContainerDirectory().getRepositoryEntryAttributes(srcEntry);
        NdRepositoryEntryAttribute[] oldEntryAttibutes = destEntry.getContainerDirectory().getRepositoryEntryAttributes(destEntry);
        Vector newAttributes = new Vector();
        if (targetNewEntryAttbs != null && targetNewEntryAttbs.length > 0) {
            for (int i = 0; i < targetNewEntryAttbs.length; i++) {
                boolean newAttrib = true;
                for (int j = 0; j < srcOldEntryAttbs.length; j++) {
                    // An override whose id matches a source attribute replaces it in place. Ids
                    // the source lacks are appended after the source attributes.
                    if (targetNewEntryAttbs[i].getAttbId().equals(srcOldEntryAttbs[j].getAttbId())) {
                        srcOldEntryAttbs[j] = targetNewEntryAttbs[i];
                        newAttrib = false;
                        break;
                    }
                }
                if (newAttrib) {
                    newAttributes.addElement(targetNewEntryAttbs[i]);
                }
            }
            if (newAttributes.size() > 0) {
                NdRepositoryEntryAttribute[] na = new NdRepositoryEntryAttribute[newAttributes.size()];
                newAttributes.copyInto(na);
                NdRepositoryEntryAttribute[] old = srcOldEntryAttbs;
                srcOldEntryAttbs = new NdRepositoryEntryAttribute[srcOldEntryAttbs.length + na.length];
                System.arraycopy(old, 0, srcOldEntryAttbs, 0, old.length);
                System.arraycopy(na, 0, srcOldEntryAttbs, old.length, na.length);
            }
        }

        newAttributes.removeAllElements();
        // Ids the destination already has but the result lacks are added with a null value. For
        // example, src [a=1,b=2], dest [b=9,d=7] and overrides [b=5,e=6] give
        // [a=1,b=5,e=6,d=null].
        for (int i = 0; i < oldEntryAttibutes.length; i++) {
            boolean newAttrib = true;
            for (int j = 0; j < srcOldEntryAttbs.length; j++) {
                if (srcOldEntryAttbs[j].getAttbId().equals(oldEntryAttibutes[i].getAttbId())) {
                    newAttrib = false;
                    break;
                }
            }
            if (newAttrib) {
                newAttributes.addElement(new NdRepositoryEntryAttribute(oldEntryAttibutes[i].getAttbId(), null));
            }
        }
        if (newAttributes.size() > 0) {
            NdRepositoryEntryAttribute[] na = new NdRepositoryEntryAttribute[newAttributes.size()];
            newAttributes.copyInto(na);
            NdRepositoryEntryAttribute[] old = srcOldEntryAttbs;
            srcOldEntryAttbs = new NdRepositoryEntryAttribute[srcOldEntryAttbs.length + na.length];
            System.arraycopy(old, 0, srcOldEntryAttbs, 0, old.length);
            System.arraycopy(na, 0, srcOldEntryAttbs, old.length, na.length);
        }
        destEntry.getContainerDirectory().setRepositoryEntryAttributes(destEntry, srcOldEntryAttbs);

    }
    
    public static void copyItem(NdRepositoryItem srcItem, NdRepositoryItem targetItem, NdRepositoryEntryAttribute[] targetNewEntryAttbs) throws NdRepositoryException {
        // Attributes are copied before the content.
        copyEntryAttributes(srcItem, targetItem, targetNewEntryAttbs);
        targetItem.setContent(new NdRepositoryItemContent(srcItem.getContent().getData()));
    }

    public static boolean isPasswordEncrypted(String inPassword) {
        boolean encrypted = false;
        if ((inPassword != null) && (inPassword.length() > 0)) {
            int firstColon = inPassword.indexOf(":");
            int lastColon = inPassword.lastIndexOf(":");
            // A value counts as encrypted only when it contains exactly one colon. For example,
            // "abc:def" is encrypted, while "abc", "a:b:c" and an empty or null value are not.
            // decryptPassword relies on this test to pass plain values through untouched.
            if ((firstColon >= 0) && (firstColon == lastColon)) {
                encrypted = true;
            }
        }
        return encrypted;
    }
}
