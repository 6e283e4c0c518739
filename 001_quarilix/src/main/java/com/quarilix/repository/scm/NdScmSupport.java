package com.quarilix.repository.scm;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdFileBasedRepository;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdProperties;
import com.quarilix.util.DeterminatorKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Class containing helper methods used by all 
 * <code>BlazeRepository</code> SCM providers.
 *
 */

public class NdScmSupport {

    /**
     * For manipulating files directly in the local file system, the workspace path
     * is useful. For the NdFileDiffAlgorithm implementations, this path is
     * especially useful.
     * <p>
     * This method returns the file system path of the root folder of the
     * passed repository instance. If a working copy is being represented by
     * the passed repository instance, the canonical pathname of the working copy
     * root is returned instead.
     * @param 	repo	NdRepository instance
     * @return	An OS-specific pathname string for the workspace's root directory.
     * @throws	NdRepositoryException
     */
    public static String getWorkspacePath(NdRepository repo)
        throws NdRepositoryException {
        String		path = null;
        
        try {
            if (repo instanceof NdWorkspace) {
                // A workspace is resolved to its physical entry first, because only that entry is
                // cast to NdFileBasedRepository.
                repo = (NdRepository)((NdWorkspace)repo).getPhysicalRepositoryEntry();
            }
            path = ((NdFileBasedRepository)repo).getRepositoryRoot().getCanonicalPath();
            // Only a file-system root keeps a trailing separator in canonical form, e.g. "C:\"
            // becomes "C:". This lets callers append separator-led pieces without doubling it.
            if (path.endsWith(File.separator)) {
                path = path.substring(0, path.length()-1);
            }
        }
        catch (IOException e) {
            throw new NdRepositoryException(e);
        }

        return path;
    }
    
    /**
     * When using an SCM provider, the local file system must be accessed directly
     * before the Blaze structures have been created. As such, it is useful to know
     * where the physical repository / working copy really begins, or at least to
     * know some guaranteed subfolder in which things can be put IOTW:
     * 
     *                             Blaze repository in here
     *                            ||
     *                            \/
     * root/of/SvnWorkingCopyRoot/trunk/src
     * -----------------------------^-^^^-
     *                             ||
     *                             SVN 
     *                             HomeFolder
     *                             (so far, from server connection)
     *             ---------------- 
     *             ^
     *             ||           
     *        WorkspacePath
     *        (can retrieve)
     *
     * @param	repo	NdRepository instance, or workspace
     * @return	An OS-specific pathname string for the physical repository root directory.
     * @throws	NdRepositoryException
     */
    public static String getPhysicalWorkspacePath(NdRepository repo)
        throws NdRepositoryException {

        String						workspacePath = getWorkspacePath(repo);
        NdVersioningRepositoryConnection	connection = repo.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();	
        String						homeFolder = null;
        String						repositoryName = null;
        
        // get the home folder of the physical repository if the connection is for a
        // SCM server. 
        if (connection instanceof NdScmServerConnection) {
            homeFolder = ((NdScmServerConnection)connection).getRepositoryHomeFolder();
            repositoryName = ((NdScmServerConnection)connection).getRepositoryName();
        }
        
        // The home folder takes precedence; the repository name is tried only when no home folder
        // is set. If neither matches, the workspace path comes back unchanged.
        if (homeFolder != null) {
            // Server home folders use '/', so they are converted before matching. The last
            // occurrence is used, e.g. "/work/wc/trunk/src" with home "/trunk/src" gives
            // "/work/wc".
            int index = workspacePath.lastIndexOf(homeFolder.replace('/', File.separatorChar));
            if (index != -1) { 
                workspacePath = workspacePath.substring(0, index);
            }
        }
        else if (repositoryName != null){
            int index = workspacePath.lastIndexOf(repositoryName);
            if (index != -1) {
                workspacePath = workspacePath.substring(0, index);
            }
        }
        
        return workspacePath;
    }
    
    /**
     * The NdFileDiffAlgorithm for files in an SCM provider takes OS-specific
     * paths for the local file system root. Since SCM system pathnames are
     * always in their storage native form, the file system root is also determined
     * with logical root values there in mind. While not ideal, this is presently 
     * deterministic.
     * <p>
     * See {@link #getWorkspacePath(NdRepository) getWorkspacePath()} for help
     * on what this method attempts to do to find that logical path. 
     *
     * @param 	repo	NdRepository instance
     * @return	An OS-specific pathname string for the logical
     * file system root of the <code>repo</code>'s SCM repository.
     * @throws	NdRepositoryException
     */
    public static String getRepositoryPath(NdRepository repo)
        throws NdRepositoryException {
        String                              workspacePath = getWorkspacePath(repo);
        NdVersioningRepositoryConnection		connection = repo.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();

        String                              repositoryRoot = null;
        String                              repoName = connection.getRepositoryName();
        String                              homeFolder = null;
        
        if (connection instanceof NdScmServerConnection) {
            homeFolder = ((NdScmServerConnection)connection).getRepositoryHomeFolder();
        }
        
        // Without a home folder, the workspace path itself is the starting root.
        if (homeFolder == null) {
            repositoryRoot = workspacePath;
        } else {
            
            homeFolder = homeFolder.replace('/', File.separatorChar);
            int index = workspacePath.lastIndexOf(homeFolder);
            
            // The path is cut just past the last occurrence of the home folder. For example,
            // "/work/wc/trunk/src/p" with home "/trunk" gives "/work/wc/trunk". If it is not
            // found, the home folder is appended, e.g. "/work/wc" gives "/work/wc/trunk".
            if (index != -1) { 
                String subString =  workspacePath.substring(0, index);
                repositoryRoot = subString + homeFolder;
            } else {
                repositoryRoot = workspacePath + homeFolder;
            }
        }
        
        /*
         * At least with SVN, sometimes the Blaze repository root directory
         * is the same as an SCM repository functioning as the root.
         * 
         * Ex.     <SVN REPO ROOT>/localWorkingCopy   --> home folder of /
         * and
         * 		   <SVN REPO ROOT>/blaze/newProject: home folder of /blaze
         * 
         * In a similar case, must also handle when it isn't the same.
         * 
         * Ex.     <SVN REPO ROOT>/localWorkingCopy   --> home folder of /trunk
         * and
         * 		   <SVN REPO ROOT>/blaze/newProject --> home folder of /blaze
         * 
         * This logic handles both cases by simply checking to see whether the root
         * folder found by the NdScmServerConnection matches the Blaze repository name
         */ 
        if ( !repositoryRoot.endsWith( repoName) &&
        	 !( new File( repositoryRoot, "com_quarilix_repository_config.cfg")).exists()) {
        	// The repository name is appended only when the root neither ends with it nor already
        	// holds the repository config file.
        	repositoryRoot += (File.separator + repoName);
        }
       
        return repositoryRoot;
    }

    /**
     * Plain string concatenation with no separator added between the parts; roots from
     * getWorkspacePath carry no trailing separator.
     */
    public static File convertLocationToFile(String repositoryRoot, NdLocation location) {
        StringBuffer filePath = new StringBuffer(repositoryRoot);
        filePath.append(location.toString());
        return new File(filePath.toString());
    }

    public static File[] convertLocationsToFiles(String repositoryRoot, NdLocation[] locations) {
        File[] files = new File[locations.length];
        for (int i=0 ; i<locations.length ; ++i) {
            files[i] = convertLocationToFile(repositoryRoot, locations[i]);
        }
        return files;
    }

    /**
     * The file must be the root itself or lie beneath it, with the root spelled the same way,
     * because File.equals compares path names as written. A file equal to the root gives an empty
     * location.
     */
    public static NdLocation convertFileToLocation(String repositoryRoot, File file) {
        File root = new File(repositoryRoot);
        Vector segments = new Vector();
        while (!root.equals(file)) {
            segments.insertElementAt(file.getName(), 0);
            file = file.getParentFile();
        }
        String[] locationSection = new String[segments.size()];
        segments.copyInto(locationSection);
        // An attribute file maps to the entry it describes, e.g. "rule.innovator_attbs" becomes
        // "rule", matching the name saveEntryAttributes writes.
        if 	(locationSection.length != 0 && 
        	 locationSection[locationSection.length-1].endsWith(".innovator_attbs")) {
            
            String lastEntry = locationSection[locationSection.length-1];
            locationSection[locationSection.length-1] = lastEntry.substring(0, lastEntry.length()-".innovator_attbs".length());

        }
        return NdLocationFactory.createLocation(locationSection, true);
    }

    /**
     * Make sure a file is writable. This is useful for SCM providers that need
     * to put and initially read-only file in the workspace as editable.
     * <br>
     * <B>Note</B>: the currently implementation of this method is
     * flawed in that it actually touches the the file, resulting in
     * a potential change in last modified associated with it.
     * @param file a non-writable file
     * @throws IOException
     */
    public static void makeFileWritable(File file) throws IOException {
        // Nothing happens for a missing or already writable file.
        if (file.exists() && !file.canWrite()) {
            // The temporary copy is made in the same directory so the later rename stays on one
            // file system. A file newly written by this process is writable.
            File tempFile = File.createTempFile("blaze_scm", null, file.getParentFile());
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile));
            // Copy buffer of 16 * 1024 = 16384 bytes.
            byte[] b = new byte[16*1024];
            int n;
            while ((n = input.read(b)) != -1) {
                output.write(b, 0, n);
            }
            // Both streams are closed before the original is deleted and the copy renamed over it.
            // The copy is complete before the original is removed, so the content survives.
            input.close();
            output.close();

            // Deletion goes through NdDotNETLib file support; failure aborts before the rename.
            if (!NdDotNETLib.getFileSupport().getFile(file.getAbsolutePath()).delete()) {
                throw new IOException(NdStrings.formatWithOneArg("UnableToDeleteFile", file.getCanonicalPath()));
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("Unable to rename " + tempFile.getCanonicalPath() + " to " + file.getCanonicalPath());
            }
        }
    }
    
    /**
     * Some operations require a new GUID now that one has been added.
     * @param	attributes	NdRepositoryEntryAttribute[] 
     * @return	NdRepositoryEntryAttribute[]	an entirely new array.
     */
    public static NdRepositoryEntryAttribute[] _resetGuidAttribute(NdRepositoryEntryAttribute[] attributes) {
        Vector newAttrs = new Vector();
        int i;
        
        // Every "guid" attribute gets a fresh DeterminatorKey value. Others are kept as the same
        // instances, in their original order. An empty input gives an empty array.
        for (i = 0; i < attributes.length; i++) {
            NdRepositoryEntryAttribute attr = attributes[i];
            if (attr.getAttbId().equals("guid")) {
                newAttrs.addElement(new NdRepositoryEntryAttribute("guid", new DeterminatorKey().toString()));
            }
            else {
                newAttrs.addElement(attr);
            }
        }
        int size = newAttrs.size();
        NdRepositoryEntryAttribute[] attrs = new NdRepositoryEntryAttribute[size];
        if (size > 0) {
            newAttrs.copyInto(attrs);
        }
        return attrs;
    }
    
    /**
     * Create an attribute file containing the information of a directory that
     * is NOT place under source control. 
     * <p>
     * Files that should not be under source control must be added to SCM ignore
     * patterns, and after putting the necessary information in the physical
     * workspace, any updates to the files would not be saved. 
     * <p>
     * Since the attributes are not maintained in the manager, yet are hidden from
     * the user, the locally created attributes file needs to be added so that we 
     * can keep track of important entry information like globalId, creationId and
     * display name. That way if for example the globalId is lost on an update of
     * another attribute value (like top most modified), there is a local back-up
     * which has the original value.
     * 
     * @param	repository	NdRepository instance
     * @param	subFolder	String	name of the folder that would have been 
     * created in the case of it being controlled by source.
     * @param	creationId	String	creation id stored with the folder's attributes
     * @throws	NdRepositoryException
     */
    public static void createNewDirectoryAttributeFile(NdRepository repository, String subFolder, String creationId)
        throws NdRepositoryException {
        // The display name is the part after the last separator, or the whole string when there is
        // none.
        String displayName = subFolder.substring(subFolder.lastIndexOf(File.separator) + 1);
        
        Vector                      attrVec = new Vector();
        
        // The attributes go to subFolder + ".innovator_attbs" beside the folder, since the folder
        // itself is not under source control.
        NdRepositoryEntryAttribute    collLocallyCreated = new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated", "true");
        NdRepositoryEntryAttribute    collGuid = new NdRepositoryEntryAttribute("guid", new DeterminatorKey().toString());
        NdRepositoryEntryAttribute    collName = new NdRepositoryEntryAttribute("innovatorDisplayName", displayName);
        NdRepositoryEntryAttribute    collItemId = new NdRepositoryEntryAttribute("innovatorItemCreationId", creationId);

        
        attrVec.addElement(collLocallyCreated);
        attrVec.addElement(collGuid);
        attrVec.addElement(collName);
        attrVec.addElement(collItemId);
        
        NdRepositoryEntryAttribute[] newAttrs = new NdRepositoryEntryAttribute[attrVec.size()];
        attrVec.copyInto(newAttrs);
        
        saveEntryAttributes(subFolder, newAttrs);
    }
    
    /**
     * A bit hopeless, but practical. No exceptions are throw, simply null 
     * if there was some problem with the <code>repository</code> instance.
     * @param repo			The repository to lookup with
     * @param location		The location to lookup
     * @return NdRepository entry or null
     */
    public static NdRepositoryEntry lookupEntry(NdRepository repo, NdLocation location) {
        // Any NdRepositoryException is discarded, so null means either no entry or a lookup
        // failure.
        NdRepositoryEntry		entry = null;
        
        try {
            entry = NdRepositorySupport.lookupEntry(repo, location);
        }
        catch (NdRepositoryException e) {
        }
        
        return entry;
    }
    
	/**
	 * An attempt at converting the algorithm used to convert EntryAttributes
	 * into an attributes file for saving local modifications. Writes out
	 * listing(s) of key-value pairs to the (possibly new) attributes file. The
	 * file is in the same directory as the repository's physical file.
	 *
	 * @param   entryName   	name of entry.
	 * @param   attrs       	list of the entry's attributes
	 * @throws  NdRepositoryException
	 */
	public static void saveEntryAttributes(String entryName, NdRepositoryEntryAttribute[] attrs)
		throws NdRepositoryException {
		
        // Computed before the empty check, so entryName must be non-null even when nothing is
        // written.
        String displayName = entryName.substring( entryName.lastIndexOf(File.separator) + 1);
        
		// Null or empty attributes leave any existing attribute file untouched.
		if (attrs == null || attrs.length == 0) {
			return;
		}
		
		OutputStream	out = null;
		
		try {
			NdProperties 	props = new NdProperties();

			// Format is: 	filename.ext.innovator_attbs
			String attrFileName = entryName + ".innovator_attbs";
			File    attrFile;
			try {
				attrFile = new File(attrFileName);
			} catch (Error e) {
				throw new NdRepositoryException(
						NdStrings.formatWithTwoArgs("InvalidFileName", entryName, attrFileName) + "\n" +
						NdStrings.formatWithTwoArgs("CouldNotSaveEntryAttbsInAttbsFile", attrFileName, entryName),
						e
					);
			}

			// Let's check the attribute values first; those with null values will be removed from properties
			for (int i = 0; i < attrs.length; i++) {
				// Attributes with a null value are left out of the written properties.
				if (attrs[i] != null && attrs[i].getAttbValue() == null) {
					// Remove
					props.remove(attrs[i].getAttbId());
				}
			}
            
			for (int i = 0; i < attrs.length; i++) {
                
				if (attrs[i] != null) {
					String attrId = attrs[i].getAttbId();
					String attrValue = attrs[i].getAttbValue();
					// We don't save lastModified
					if (attrValue != null && !attrId.equals("innovatorLastModified")) {
						props.put(attrs[i].getAttbId(), attrValue);
					}
				}
			}

			// FileOutputStream truncates the file, so any key not in attrs is dropped from the
			// existing attribute file.
			out = new FileOutputStream(attrFile);
			props.save(out, NdStrings.formatWithOneArg("AttbsFileHeader", displayName));
		}
		catch (IOException e) {
			throw new NdRepositoryException(
					NdStrings.formatWithTwoArgs(
						"CouldNotSaveEntryAttbsInAttbsFile",
						displayName,
						entryName
					),
					e
				);
		}
		finally {
			// A failure while closing is reported with the same message as a failure while
			// writing.
			try {
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				throw new NdRepositoryException(
						NdStrings.formatWithTwoArgs(
							"CouldNotSaveEntryAttbsInAttbsFile",
							displayName,
							entryName
						),
						e
					);
			}
		}
	}
}
