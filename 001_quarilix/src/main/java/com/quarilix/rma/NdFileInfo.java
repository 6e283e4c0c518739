package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromDirectoryEntryDeleteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.security.NdRomItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.web.NdHttpSession;

import java.util.Date;
import java.util.Vector;

/**
 * Describes a file or directory of a repository project and builds lists of
 * such descriptions for display.
 */

public class NdFileInfo
{
	// The following fields are set by this class:
	public boolean isFile;     // true if it is a file, false if it is a directory
	public boolean hasChildren;     // true if this directory has entries. applies only to directories.
	public String  path;       // complete path to this file or directory
	public String  label;      // displayed name of this file or directory
	public NdPromEntry entry;      // NdPromEntry object for this file or directory
	public NdRomDirectory  dir;        // parent directory of this file or directory
	public Date    date;       // last modification date of the entry, or the time this object was created if unknown
	public int     contentType; // content type of this entry
	public int     type;       // schema element type of this entry
	public boolean editable;   // true if this file can be edited
	public boolean writable;   // true if this file can be modified
	public boolean locked;     // false if version control keeps this user from modifying the file
	public boolean deletable;  // true if this file can be deleted
	public boolean locallyDeleted;  // true if the file has been deleted in this workspace
	public boolean globallyDeleted; // true if the file has been deleted globally
	public boolean logicallyDeleted; // true if the item is logically deleted
	public NdRepositoryVersionResultSet status; // version control status for this file (null if not version-controlled)
	public NdRepositoryEntryLockInfo lockInfo;  // version control lock info for this file (null if not version-controlled)
	public String srlEntityName; // name of the entity used for creating an SRL for this entry

	// state used while building the file list...
	NdPromProject project;
	String  basePath;        // path to start search at
	String  entryName;       // project name of the directory to search - typically the same as "path", except at a project root
	String  notFoundMessage; // message to display when we can't find the specified file or directory
	boolean includeOtherTypes;
	boolean includeHidden;
	boolean skipCache;
	boolean includeReadOnly;
   boolean includeSystemDirectories;
	boolean loadStatus;
	NdHttpSession session;
	NdRomConnectionContext connectionContext;


	/**
	 * Same as the full overload, with version control status always loaded.
	 */
	public boolean buildFileList(
		Vector files,
		NdHttpSession session,
		NdPromProject project,
		String basePath,
		String entryName,
		String notFoundMessage,
		boolean includeOtherTypes,
		boolean includeReadOnly,
		boolean includeSystemDirectories)
		throws NdRMAException
	{
		return buildFileList(files,session,project,basePath,entryName,notFoundMessage,includeOtherTypes,includeReadOnly,includeSystemDirectories,true);
	}

	/**
	 * Adds NdFileInfo objects for the files and directories under a specified location in the repository to a vector.
	 *
	 * @param files           vector receiving the NdFileInfo objects
	 * @param basePath        path to the root of the directory tree to traverse - typically the same as entryName, except at a project root
	 * @param entryName       project name of the root of the directory tree to traverse
	 * @param notFoundMessage not used; the message is built from basePath
	 * @param includeOtherTypes - if false, include only entries of content type 3
	 * @param includeReadOnly - if true, include entries of content type 3 that are not editable
	 * @param includeSystemDirectories - not used; system directories are not listed
	 * @param loadStatus - if true, load the version control status of the entries
	 * @return true if at least one file of content type 3 was added.
	 */
	public boolean buildFileList(
		Vector files,
		NdHttpSession session,
		NdPromProject project,
		String basePath,
		String entryName,
		String notFoundMessage,
		boolean includeOtherTypes,
		boolean includeReadOnly,
		boolean includeSystemDirectories,
		boolean loadStatus)
		throws NdRMAException
	{

		NdPromEntry entry;

		this.session=session;
		this.connectionContext = NdGenericRMASupport.getConnectionContext(session);
		notFoundMessage = NdStrings.formatOne("CouldNotFindDirectory",basePath);
		this.loadStatus=loadStatus;

		// figure out what given directory is and check if we have permission to access it
		try
		{
			// Equal strings mean the tree root is the project itself. Any other basePath is looked
			// up inside the project.
			if (entryName.compareTo(basePath) == 0)
				entry = (NdPromEntry) project;
			else
				entry = NdRMAUtil.lookupEntryByPath(project, basePath);
		}
		catch (NdRomException rex)
		{
			throw new NdRMAException(rex);
		}

		if (entry == null)
			throw new NdRMAException(notFoundMessage);

		// Each call overwrites the build state held in this object's fields.
		// includeSystemDirectories is always stored as false.
		initBuildState(project, basePath, entryName, notFoundMessage, includeOtherTypes, includeReadOnly, false);

		// The whole traversal runs under the project lock. For a project root, collectFiles takes
		// the same lock again while this one is held.
		project.acquireLock();
		try
		{
			return collectFiles(entry, files);
		}
		finally
		{
			project.releaseLock();
		}
	}

	/**
	 * Uses the loadStatus field, which is false on a new object unless an earlier buildFileList
	 * set it. Returns null whenever createFileInfo rejects the entry.
	 */
	public NdFileInfo getFileInfo(String path, NdPromEntry entry, NdHttpSession session, boolean includeOtherTypes, String srlEntityName)
		throws NdRMAException
	{
		NdFileInfo fi;

		this.session=session;
		this.includeOtherTypes=includeOtherTypes;
		this.connectionContext = NdGenericRMASupport.getConnectionContext(session);

		fi = createFileInfo(path, entry, loadStatus);

		if (fi != null)
		{
			fi.srlEntityName = srlEntityName;
		}

		return fi;
	}

	private void initBuildState(NdPromProject project, String basePath, String entryName, String notFoundMessage,
		boolean includeOtherTypes, boolean includeReadOnly, boolean includeSystemDirectories)
	{
		this.project = project;
		this.basePath = basePath;
		this.entryName = entryName;
		this.notFoundMessage = notFoundMessage;
		this.includeOtherTypes = includeOtherTypes;
		this.includeReadOnly = includeReadOnly;
		this.includeSystemDirectories = includeSystemDirectories;
	}

	/**
	 * Adds entries for a project, a directory or a single item to files. Returns true only if a
	 * content type 3 file was added; directories and other types never count.
	 */
	private boolean collectFiles(NdPromEntry entry, Vector files)
		throws NdRMAException
	{
		NdFileInfo fi;
		boolean add_self = false;

		try
		{
			if (entry instanceof NdPromProject)
			{
				project = (NdPromProject) entry;

            NdPromDirectory[] dirs = null;
            project.acquireLock();
            try
            {
               if (includeSystemDirectories)
                  dirs = project.getAllDirectories();
               else
                  dirs = project.getAllNonSystemDirectories();
            }
            finally
            {
               project.releaseLock();
            }

				for (int i = 0; i < dirs.length; i++)
				{
					// okay, after filtering, do we still have permission?
					if (passesFilter(dirs[i]))
					{
						fi = createFileInfo(dirs[i].getLocation().toString(), dirs[i], loadStatus);

						if (fi != null)
						{
							if (addIfVisible(fi, files))
								add_self = true;
						}
					}
				}
			}

			else if (entry instanceof NdPromDirectory)
			{
				NdPromDirectory dir = (NdPromDirectory) entry;

				// first make sure have permission to list this directory
				if (!entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(dir.getProject())))
					return false;

				NdRomEntry[] entries= dir.getEntries();
								
				for (int i = 0; i < entries.length; i++)
				{
					//check if entry is created by a Container
					//if it is, it will have an attribute named "containerInstanceStorageName"
					//and we won't include this entry in the list
					NdRepositoryEntryAttribute[] ndRepositoryEntryAttribute;
					try
					{
						// An entry whose attributes may not be read is skipped without error.
						ndRepositoryEntryAttribute = entries[i].getEntryAttributes( new String[]{"containerInstanceStorageName"}); 
					} catch(NdPromAuthorizationException ex)
					{
						//don't do anything, in this case just move to next entry in list
						continue;
					} 
					// Skipped entries: those with a non-null containerInstanceStorageName value,
					// storage names starting with "__Items for__", and the storage name "system".
					if ((ndRepositoryEntryAttribute.length != 0 && ndRepositoryEntryAttribute[0] != null && ndRepositoryEntryAttribute[0].getAttbValue() != null)||
					(entries[i].getStorageName().startsWith("__Items for__")) ||
					entries[i].getStorageName().equals("system")) {
						//don't do anything, in this case just move to next entry in list
					}else {
						// okay, after filtering, do we still have permission?
						if (passesFilter((NdPromEntry)entries[i]))
						{
							// Status is not loaded per entry here; the batch below loads it and
							// applies permissions.
							fi = createFileInfo(((NdPromEntry)(entries[i])).getLocation().toString(), (NdPromEntry)entries[i], false);
	
							if (fi != null)
							{
								if (addIfVisible(fi, files))
									add_self = true;
							}
						}
						
					}
				}

				// With version control but loadStatus false, applyPermissions is never called for
				// these entries. Their flags keep the values set by createFileInfo.
				if (NdGenericRMASupport.isVersionControlledRepository(connectionContext))
				{
					if (loadStatus)
					{
						// Copies every element of files, including any that were in the vector
						// before this call, and the directories. applyPermissions returns early
						// for directories.
						NdFileInfo[] fiArray = new NdFileInfo[files.size()];
						files.copyInto(fiArray);

						NdRomEntry[] itemEntryArray = new NdRomEntry[fiArray.length];
						Vector itemEntryVector = new Vector(fiArray.length);

						for (int k = 0; k < fiArray.length; ++k)
						{
							if (fiArray[k].isFile)
							{
								if ((fiArray[k].entry != null) &&
									 (fiArray[k].entry.getRomEntry() != null))
								{
									// itemEntryArray runs parallel to fiArray. A null slot marks
									// an element that is not part of the batch request.
									itemEntryArray[k] = fiArray[k].entry;

									itemEntryVector.addElement(itemEntryArray[k]);
								}

								// if not a rom entry, then load status one-at-a-time
								else
								{
									// Entries without a ROM entry get their status and lock info
									// one at a time.
									fiArray[k].status = RepositoryEntryUtil.getStatus(fiArray[k].entry);
									fiArray[k].lockInfo = RepositoryEntryUtil.getLockInfo(fiArray[k].entry);
								}
							}
						}

						NdRomEntry[] romEntryArray = new NdRomEntry[itemEntryVector.size()];
						itemEntryVector.copyInto(romEntryArray);

						NdRomExplicitEntrySet res = new NdRomExplicitEntrySet(dir, false, romEntryArray);

						NdRepositoryVersionResultSet[] statusInfoSets = RepositoryEntryUtil.getStatusInfos(res);
						NdRepositoryEntryLockInfo[] lockInfoSets = RepositoryEntryUtil.getLockInfos(res);

						// k2 indexes the batch results, which pair with romEntryArray in the order
						// it was filled. For example, fiArray [dir, A(rom), B(non-rom), C(rom)]
						// gives itemEntryArray [null, A, null, C], so result 0 goes to A and
						// result 1 goes to C.
						int k2 = 0;

						for (int k3 = 0; k3 < fiArray.length; ++k3)
						{
							if (itemEntryArray[k3] != null)
							{
								fiArray[k3].status = statusInfoSets[k2];
								fiArray[k3].lockInfo = lockInfoSets[k2];

								k2++;
							}

							// Runs for every element, so each file's status must already be set by
							// one of the two paths above.
							applyPermissions(fiArray[k3]);
						}
					}
				}
			}
			else
			{
				// must be a single item
				if (!passesFilter(entry))
					return false;

				// A single item is listed under basePath as its path.
				fi = createFileInfo(basePath, entry, loadStatus);

				if (fi != null)
				{
					if (addIfVisible(fi, files))
						add_self = true;
				}
			}
		}
		catch (NdRomException rex)
		{
			// don't catch runtime exceptions here -- they should flow up the stack...
			throw new NdRMAException(rex);
		}

		return add_self;
	}

	/**
	 * Returns null for projects, for items lacking either read permission, for unwanted content
	 * types, and for any exception, which is swallowed.
	 */
	private NdFileInfo createFileInfo(String path, NdPromEntry entry, boolean loadStatus)
	{
		try
		{
			if (entry instanceof NdPromProject)
				return null;

			NdFileInfo fi= new NdFileInfo();
			fi.path = path;
			String name= NdRMAUtil.getEntryDisplayName(entry);

			if (name != null)
			{
				fi.label = name;
			}
			else
			{
				fi.label = entry.getStorageName();
			}

			fi.entry = entry;
			fi.dir = entry.getParentDirectory();
			// Kept as the creation time when the item reports no modification date.
			fi.date = new Date();
			fi.locallyDeleted = false;
			fi.globallyDeleted = false;
			fi.logicallyDeleted = false;
			fi.hasChildren = false;

			if (entry instanceof NdPromDirectory)
			{
				NdPromDirectory dir = (NdPromDirectory) entry;
				fi.isFile = false;
				fi.deletable = false;
				// Counts all child entries, with no filtering or permission check.
				fi.hasChildren = dir.getEntries().length > 0;
				fi.editable = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(dir.getProject()));
				// Directories return before the schema lookup. For them, editable means the
				// directory list permission.
				return fi;
			}
			else if (entry instanceof NdPromItem)
			{
				// check if user has read permissions to this item
				boolean readPerm =
					entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newRomItemContentReadRequest((NdPromItem) entry));

            boolean contentReadPerm =
               entry.isOperationAuthorized(
                  NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(
                     (NdPromItem) entry));

				// Both the ROM and the PROM content read checks must pass.
				if (!readPerm || !contentReadPerm)
				{
					return null;
				}
			}

			// An entry that is neither a directory nor an NdPromItem fails this cast, and the
			// catch below turns that into null.
			NdRomSchemaElementInfo schemaElementObject= (connectionContext.getSchemaManager().lookupSchemaElement((NdPromItem) fi.entry)).getSchemaElementInfo();
			fi.contentType = schemaElementObject.getContentType();
         fi.type = schemaElementObject.getType();

			// skip entries of unwanted content types
			if (includeOtherTypes)
			{
				if (fi.contentType == 5)
					return null;
			}
			else
			{
				if (fi.contentType != 3)
					return null;
			}

			fi.isFile = true;
			NdRomItem romItem= (NdRomItem) entry;
			Date modDate = romItem.getLastModified();

			if (modDate != null)
				fi.date = modDate;

			fi.logicallyDeleted = romItem.isLogicallyDeleted();
			fi.editable = true;
			fi.deletable = true;

			// With version control and loadStatus false, permissions are left for the caller.
			// editable and deletable stay true, and writable and locked stay false.
			if (NdGenericRMASupport.isVersionControlledRepository(connectionContext))
			{
				if (loadStatus)
				{
					fi.status = NdGenericRMASupport.getStatusInfo(entry);
					fi.lockInfo = NdGenericRMASupport.getLockInfo(entry);
					//permissions
					applyPermissions(fi);
				}

			}
			else
				//permissions
				applyPermissions(fi);

			return fi;
		}
		catch (Exception e)
		{
			// Any failure drops the entry from the list instead of aborting the build.
			return null; // abandon this object
		}
	}

	/**
	 * Sets the editing, writing, locking and deletion flags of a file from its
	 * permissions and its version control status.
	 */
	private void applyPermissions(NdFileInfo fi) throws NdRMAException
	{
		if (!fi.isFile)
			return;
			
		// Content type 3 starts fully permitted and is narrowed below. locked true means version
		// control does not block modification.
		if (fi.contentType == 3)
		{
			fi.editable = true;
			fi.writable = true;
			fi.locked = true;
			fi.deletable = true;

			try
			{
				if (fi.entry instanceof NdPromItem ) {
					NdPromItem item = (NdPromItem) fi.entry;
					NdRomItemContentWriteAuthorizationRequest writeRequest3 = NdRomAuthorizationRequestFactory.
							newRomItemContentWriteRequest(item, item.getContent()); 
					boolean isLibraryItemContentAuthorized = fi.entry.isOperationAuthorized(writeRequest3);
					
					NdPromItemContentWriteAuthorizationRequest writeRequest = NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(item);
					boolean isItemContentAuthorized = fi.entry.isOperationAuthorized(writeRequest);
					
					// Writable only if both the ROM content write (with the current content) and
					// the PROM content write are authorized.
					fi.writable = isLibraryItemContentAuthorized && isItemContentAuthorized;
				}

				if (NdGenericRMASupport.isVersionControlledRepository(connectionContext))
				{
					// Items created locally by this user keep all their flags.
					if (!NdRepositorySupport.isLocallyCreatedByThisUser(fi.status))
					{
						if (NdRepositorySupport.isLocallyCreatedByAnotherUser(fi.status))
						{
							fi.deletable = false;
							if (fi.editable)
							{
								fi.locked = false;
							}
						}
						else if (NdRepositorySupport.isNotCheckedOut(fi.lockInfo))
						{
							// don't allow to delete it in an explicitly versioned repository
							if (NdGenericRMASupport.isExplicitlyVersionedRepository(session))
							{
								fi.deletable = false;
							}
							if (fi.editable)
							{
								fi.locked = false;
							}
						}
						else if ((NdRepositorySupport.isCheckedOutByThisUser(fi.lockInfo)))
						{
							//file is already checked out by this user
						}
						else if ((NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(fi.lockInfo)) ||
								   (NdRepositorySupport.isCheckedOutByAnotherUser(fi.lockInfo)))
								{
							fi.deletable = false;
							if (fi.editable)
							{
								fi.locked = false;
							}
						}
					}

					// A null status fails here, and the catch below wraps that failure in
					// NdRMAException.
					if (fi.status.isLocallyDeleted())
					{
						fi.deletable = false;
						fi.locallyDeleted = true;
					}

					if (fi.status.isGloballyDeleted())
					{
						fi.globallyDeleted = true;
					}
				}

				// a directory entry may only be deleted if its parent directory allows it.
				if (fi.entry instanceof NdPromDirectory)
				{
					if (fi.editable && fi.deletable) //but don't bother if we don't have permission, of if it can't be deleted.
					{
						NdPromDirectoryEntryDeleteAuthorizationRequest directoryDeleteRequest = NdRomAuthorizationRequestFactory.newPromDirectoryEntryDeleteRequest(
							(NdPromDirectory)fi.entry.getParentDirectory(), fi.entry.getStorageName());
						fi.deletable = fi.entry.isOperationAuthorized( directoryDeleteRequest );
					}
				}
			}
			catch (Exception e)
			{
				throw new NdRMAException(e);
			}
		}
		else // other content types
		{
			// Other content types are never editable or deletable. writable and locked are left as
			// they were.
			fi.editable = false;
			fi.deletable = false;

			if (NdGenericRMASupport.isVersionControlledRepository(connectionContext))
			{
				// This branch has no catch, so a null status propagates as a runtime exception.
				if (fi.status.isLocallyDeleted())
				{
					fi.locallyDeleted = true;
				}

				if (fi.status.isGloballyDeleted())
				{
					fi.globallyDeleted = true;
				}
			}
		}
	}

	/**
	 * Directories are always added and return false. Type 3 files are added if includeReadOnly is
	 * set or they are editable, and return true. Other types are added only with includeOtherTypes
	 * and always return false.
	 */
	private boolean addIfVisible(NdFileInfo fi, Vector files)
	{
		boolean result = false;

		if (!fi.isFile)
		{
			// always add directories...
			files.addElement(fi);
		}
		else
		{
			// if we want only files that can be modified,
			// don't add it if it's not editable
			if (fi.contentType == 3)
			{
				if (includeReadOnly)
				{
					files.addElement(fi);
					result = true;
				}
				else if (fi.editable)
				{
					files.addElement(fi);
					result = true;
				}
			}
			else if (includeOtherTypes)
			{
				files.addElement(fi);
			}
		}

		return result;
	}


	/**
	 * An entry passes only if it is not excluded for the session and the session's RMA filter
	 * manager includes it.
	 */
	private boolean passesFilter(NdPromEntry entry)
	throws NdRomException
	{
      if(NdRMAUtil.isEntryExcluded(session,entry))
         return false;

		if (!NdGenericRMASupport.getRmaFilterManager(session).isEntryIncluded(entry))
			return false;

		return true;
	}
}
