package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;

import java.util.Vector;

public class NdRepositoryOperationsSupport {
    /**
     * Saves the specified template instantiation in a repository entry.
     *
     * @param templateManager template manager used to manage the
     * instantiation
     * @param instantiation instantiation to be saved
     * @param entryPath path in repository where to save this instantiation
     *
     * @exception NdRepositoryException if there is a problem in accessing the repository
     * @exception NdInstantiationException if there is a problem in traversing
     * the instantiation
     *
     * @see com.quarilix.template.engine.NdTemplateManager
     * @see com.quarilix.repository.base.NdRepository
     */
    public static void save(
        NdTemplateManager       templateManager,
        NdInstantiation         instantiation,
        String                  entryPath
        )
        throws
            NdRepositoryException,
            NdInstantiationException
    {
        // Only the template manager's repository is used; entryPath is resolved against it
        // throughout.
        NdRepository repository = templateManager.getRepository();
        NdRepositoryVersionManager versionManager =
            repository.getRepositoryVersionManager();

        // The entry may be absent when saving to a new path; checkCanWrite then returns at once,
        // so new entries can be created.
        NdRepositoryEntry repositoryEntry = NdRepositorySupport.lookupEntry(
            repository, entryPath);
        checkCanWrite(templateManager, (NdRepositoryItem)repositoryEntry, entryPath);


        // This name is handed to saveInstantiation before being reused below. The lines after it
        // change its last component in place, so the save must come first.
        NdRepositoryEntryName entryName = NdRepositorySupport.getEntryName(repository, entryPath);

        //
        // Save the instantiation
        //
        templateManager.saveInstantiation(instantiation, entryName);

        // collect the repository entry names of the sources used in the instance tree

        NdSourceInfo sourceInfoArray[] = NdSourceInfoCollector.collect(instantiation);
        // Holds the repository entry name of every source info found in the saved tree. Items in
        // the companion directory whose names match one of these are kept.
        Vector srcNameVec = new Vector();
        if (sourceInfoArray != null) {
            for (int i = 0; i < sourceInfoArray.length; i++) {
                NdInstantiationSourceInfo src = (NdInstantiationSourceInfo) sourceInfoArray[i];
                srcNameVec.addElement(src.getRepositoryEntryName());
            }
        }

        // remove blocks which are not in tree any more

        String[] nameComponentsCopy = entryName.getNameComponents();
        // Derives the companion directory name from the entry name. For example, components [lib,
        // Order] become [lib, "__Items for__Order"]. This changes entryName itself, so it no
        // longer names the saved entry.
        String lastComponent = nameComponentsCopy[nameComponentsCopy.length - 1];
        entryName.removeLastNameComponent();
        entryName.appendNameComponent("__Items for__" + lastComponent);
        String corrPath = NdRepositorySupport.getEntryNamePath(entryName);


        // Any entry found under the companion name is cast to a directory. If there is none, the
        // clean-up is skipped.
        NdRepositoryDirectory corrDir = (NdRepositoryDirectory) repository.lookupRepositoryEntry(entryName);
        if (corrDir != null) {
            NdRepositoryEntry[] corrDirEntries = corrDir.getRepositoryEntries();
            for (int i = 0; i < corrDirEntries.length; i++) {
                if (corrDirEntries[i] instanceof NdRepositoryItem) {
                    // Rebuilt from corrPath on every pass because appendNameComponent changes the
                    // name it is called on.
                    NdRepositoryEntryName testEntryName = NdRepositorySupport.getEntryName(repository, corrPath);
                    testEntryName.appendNameComponent(corrDirEntries[i].getName());
                    boolean isInSrcTree = false;
                    int srcNameVecSize = srcNameVec.size();

                    if (srcNameVecSize > 0) {
                        for (int j = 0; j < srcNameVecSize; j++) {
                            isInSrcTree = NdRepositorySupport.areEntryNamesEqual((NdRepositoryEntryName) srcNameVec.elementAt(j), testEntryName);
                            if (isInSrcTree) {break;}
                        }
                    }
                    // Items no longer referenced from the tree are removed. Without a version
                    // manager every such item goes. With one, only items locally created by this
                    // user are removed; versioned items stay.
                    if (!isInSrcTree) {
                        NdRepositoryItem item = (NdRepositoryItem) corrDirEntries[i];
                        if (versionManager == null) {
                            corrDir.removeRepositoryItem((NdRepositoryItem) corrDirEntries[i]);
                        } else {
                            NdRepositoryVersionStatusResultSet resultSet = versionManager.getStatusInfo(item);
                            if (resultSet.isLocallyCreatedByThisUser()) {
                                corrDir.removeRepositoryItem((NdRepositoryItem) corrDirEntries[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the specified template instantiation in a repository entry, and
     * updates the instantiation to refer to that entry.
     *
     * @param templateManager template manager used to manage the
     * instantiation
     * @param instantiation instantiation to be saved
     * @param entryPath path as well as name of repository entry to be used
     * for the new instance for the instantiation
     *
     * @exception NdRepositoryException if there is a problem in accessing the repository
     * @exception NdInstantiationException if there is a problem in traversing
     * the instantiation
     *
     * @see com.quarilix.template.engine.NdTemplateManager
     * @see com.quarilix.repository.base.NdRepository
     */
    public static void saveAs(
        NdTemplateManager       templateManager,
        NdInstantiation         instantiation,
        String                  entryPath
        )
        throws
            NdRepositoryException,
            NdInstantiationException
    {
        // The short name is the last part of entryPath. It becomes the instantiation's own name
        // before saving.
        NdRepository repository = templateManager.getRepository();
        String entryShortName = NdRepositorySupport.getEntryShortName(repository, entryPath);

        //
        // Update the name of this instantiation.
        //
        instantiation.setName(entryShortName);

        //
        // Remove source arguments from the instantiation.
        //
        NdSourceArgumentProcessor.remove(instantiation);

        //
        // Save the instantiation
        //
        save(templateManager, instantiation, entryPath);
    }

    /**
     * Checks if specified template item version state permits delete or restore;
     * if not, then throws an NdRepositoryVersionException indicating the
     * specified template is not in a state permitting deletion or restore. A
     * template is in a state permitting deletion if it has been locally created
     * by the current user but has not been checked in, or if it is owned by
     * the current user and the current user has checked out the template.
     *
     * @see com.quarilix.repository.base.NdRepositoryVersionManager
     *
     * @param templateManager template manager used to manage the
     * instantiation
     * @param fileLocation path as well as name of repository entry to deleted or
     * restored  for the instance for the instantiation
     *
     *
     * @exception NdRepositoryException if there is a problem in accessing the repository
     * @exception NdRepositoryVersionException if version state does not permit the specified action
     *
     * @see com.quarilix.template.engine.NdTemplateManager
     * @see com.quarilix.repository.base.NdRepository
     */

    public static void checkCanDeleteOrRestoreItem(
        NdTemplateManager   templateManager,
        String              fileLocation
        )
        throws
            NdRepositoryException
    {
        NdRepository repository = templateManager.getRepository();
        NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

        // Computed before the version check but only used in the sub-item branch. There its last
        // component is replaced in place.
        NdRepositoryEntryName entryName = NdRepositorySupport.getEntryName(repository, fileLocation);

        // no version manager = no version check
        if (versionManager == null) { return;}

        NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(repository, fileLocation);
        if (entry == null) {
            // A missing entry is rejected here only when a version manager exists. In the check
            // above, a missing entry returns without error.
            throw new IllegalStateException();
        }
        NdRepositoryItem item = (NdRepositoryItem) entry;
        NdRepositoryVersionStatusResultSet versionStatus = versionManager.getStatusInfo(item);

        // An item the user created and never checked in passes without looking at its sub-items.
        if (versionStatus.isLocallyCreatedByThisUser()) {
            // the user is allowed to delete or restore its own item
            return;
        } else if (versionStatus.isLocallyCreatedByAnotherUser() || versionStatus.isCheckedOutByAnotherUser()) {
            throw new NdRepositoryVersionException(
                NdStrings.formatOne(
                    "DeleteOrRestoreNotPossibleDueToVersionState",
                    fileLocation)
                );
        } else if (versionStatus.isCheckedOutByThisUser() || !versionStatus.isNotCheckedOut()) {

          // check version state of all subitems of file
          // (items in __Items for "filename" directory)

          String[] nameComponentsCopy = entryName.getNameComponents();
          String lastComponent = nameComponentsCopy[nameComponentsCopy.length - 1];
          entryName.removeLastNameComponent();
          entryName.appendNameComponent("__Items for__" + lastComponent);
          String corrPath = NdRepositorySupport.getEntryNamePath(entryName);

          NdRepositoryDirectory corrDir = (NdRepositoryDirectory) repository.lookupRepositoryEntry(entryName);
          if (corrDir != null) {
              NdRepositoryEntry[] corrDirEntries = corrDir.getRepositoryEntries();
              for (int i = 0; i < corrDirEntries.length; i++) {
                  if (corrDirEntries[i] instanceof NdRepositoryItem) {
                      NdRepositoryEntryName testEntryName = NdRepositorySupport.getEntryName(repository, corrPath);
                      testEntryName.appendNameComponent(corrDirEntries[i].getName());
                      NdRepositoryItem itemInDir = (NdRepositoryItem) corrDirEntries[i];
                      NdRepositoryVersionStatusResultSet dirVers = versionManager.getStatusInfo(itemInDir);
                      if ((dirVers.isLocallyCreatedByThisUser()) || (dirVers.isCheckedOutByThisUser()) || (dirVers.isNotCheckedOut())) {
                       // fine
                      } else {
                          throw new NdRepositoryVersionException(
                              NdStrings.formatOne(
                                  "DeleteOrRestoreNotPossibleDueToVersionState",
                                  fileLocation)
                          );
                      }
                  }
              }
          }

        } else {

            // Only an item that is not checked out and not held by this user ends up here. It
            // cannot be deleted or restored.
            throw new NdRepositoryVersionException(
                NdStrings.formatOne(
                    "DeleteOrRestoreNotPossibleDueToVersionState",
                    fileLocation)
                );
        }
    }

    /**
     * Deletes repository entry. The version state of the repository
     * entry must permit deletion.
     *
     *
     * @param templateManager template manager used to manage the
     * instantiation
     * @param fileLocation path as well as name of repository entry to be deleted
     *
     * @exception NdRepositoryVersionException if this is called for an entry whose
     * version state does not permit deletion (e.g., not checked out)
     * @exception NdRepositoryException if there is a problem in accessing the repository
     *
     * @see com.quarilix.template.engine.NdTemplateManager
     * @see com.quarilix.repository.base.NdRepository
     */
    public static void delete(
        NdTemplateManager   templateManager,
        String              fileLocation
        )
        throws
            NdRepositoryException,
            NdRepositoryVersionException
    {
        NdRepository repository = templateManager.getRepository();
        NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

        // get the repository item
        NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(repository, fileLocation);
        // Deleting a missing entry, or one without a parent directory, does nothing and raises no
        // error.
        if (entry == null) {
            return;
        }
        NdRepositoryItem item = (NdRepositoryItem) entry;

        // get the parent directory
        NdRepositoryDirectory directory = NdRepositorySupport.lookupParentDirectory(repository, fileLocation);
        if (directory == null) {
            return;
        }

        // get repository and repository entry name
        NdRepositoryEntryName entryName = NdRepositorySupport.getEntryName(repository, fileLocation);

        // Check if this user can write to this entry:
        checkCanWrite(templateManager, item, fileLocation);

        // Check if this item is deletable
        checkCanDeleteOrRestoreItem(templateManager, fileLocation);

        NdRepositoryVersionStatusResultSet resultSet = null;


        // The main item's status is read before the sub-item loop below checks out or removes
        // sub-items.
        if (versionManager != null) {
            resultSet = versionManager.getStatusInfo(item);
        }

        // check version state of all subitems of file
        // (items in __Items for "filename" directory)

        String[] nameComponentsCopy = entryName.getNameComponents();
        String lastComponent = nameComponentsCopy[nameComponentsCopy.length - 1];
        entryName.removeLastNameComponent();
        entryName.appendNameComponent("__Items for__" + lastComponent);
        String corrPath = NdRepositorySupport.getEntryNamePath(entryName);

        NdRepositoryDirectory corrDir = (NdRepositoryDirectory) repository.lookupRepositoryEntry(entryName);
        if (corrDir != null) {
            NdRepositoryEntry[] corrDirEntries = corrDir.getRepositoryEntries();
            for (int i = 0; i < corrDirEntries.length; i++) {
                if (corrDirEntries[i] instanceof NdRepositoryItem) {
                    NdRepositoryEntryName testEntryName = NdRepositorySupport.getEntryName(repository, corrPath);
                    testEntryName.appendNameComponent(corrDirEntries[i].getName());
                    NdRepositoryItem itemInCorrDir = (NdRepositoryItem) corrDirEntries[i];
                    // Without versioning, all sub-items are removed outright.
                    if (versionManager == null) {
                      corrDir.removeRepositoryItem(itemInCorrDir);
                    } else {
                      NdRepositoryVersionStatusResultSet dirVers = versionManager.getStatusInfo(itemInCorrDir);
                      // A sub-item this user created is removed only when the main item was also
                      // created by this user and never checked in. Sub-items not checked out are
                      // checked out, so they become part of this user's pending change. Sub-items
                      // in any other state are left alone.
                      if (dirVers.isLocallyCreatedByThisUser()) {
                        if  (resultSet.isLocallyCreatedByThisUser()) {
                          corrDir.removeRepositoryItem(itemInCorrDir);
                        }
                      } else if (dirVers.isNotCheckedOut()) {
                        versionManager.checkOut(itemInCorrDir);
                      }
                    }
                }
            }
        }

        // delete main file

        if (versionManager == null) {
            // Without versioning the main item is physically removed and the method ends.
            directory.removeRepositoryItem(item);
            return;
        }



        // A never-checked-in item is removed physically. An item checked out by this user is only
        // marked deleted through the version manager; items already deleted are skipped. Other
        // states change nothing.
        if (resultSet.isLocallyCreatedByThisUser()) {
            directory.removeRepositoryItem(item);
        } else if (resultSet.isCheckedOutByThisUser()) {
            if (!item.isDeleted()) {
            // mark element as deleted
            versionManager.delete(item);
            }
        }




    }

    /**
     * Restores deleted repository entry.
     * The version state of the repository
     * entry must permit restoring.
     *
     *
     * @param templateManager template manager used to manage the
     * instantiation
     * @param fileLocation path as well as name of repository entry to be restored
     *
     * @exception NdRepositoryVersionException if this is called for an entry whose
     * version state does not permit restore (e.g., not checked out)
     * @exception NdRepositoryException if there is a problem in accessing the repository
     *
     * @see com.quarilix.template.engine.NdTemplateManager
     * @see com.quarilix.repository.base.NdRepository
     */
    public static void restore(
        NdTemplateManager   templateManager,
        String              fileLocation
        )
        throws
            NdRepositoryException,
            NdRepositoryVersionException
    {
        NdRepository repository = templateManager.getRepository();
        NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

        // get the repository item
        NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(repository, fileLocation);
        if (entry == null) {
            return;
        }
        NdRepositoryItem item = (NdRepositoryItem) entry;

        // get the parent directory
        NdRepositoryDirectory directory = NdRepositorySupport.lookupParentDirectory(repository, fileLocation);
        if (directory == null) {
            return;
        }

        // get repository and repository entry name
        NdRepositoryEntryName entryName = NdRepositorySupport.getEntryName(repository, fileLocation);

        // Check if this item is restorable
        checkCanDeleteOrRestoreItem(templateManager, fileLocation);

        NdRepositoryVersionStatusResultSet resultSet = null;


        if (versionManager != null) {
            resultSet = versionManager.getStatusInfo(item);
        }

        // check version state of all subitems of file
        // (items in __Items for "filename" directory)

        String[] nameComponentsCopy = entryName.getNameComponents();
        String lastComponent = nameComponentsCopy[nameComponentsCopy.length - 1];
        entryName.removeLastNameComponent();
        entryName.appendNameComponent("__Items for__" + lastComponent);
        String corrPath = NdRepositorySupport.getEntryNamePath(entryName);

        NdRepositoryDirectory corrDir = (NdRepositoryDirectory) repository.lookupRepositoryEntry(entryName);
        if (corrDir != null) {
            NdRepositoryEntry[] corrDirEntries = corrDir.getRepositoryEntries();
            for (int i = 0; i < corrDirEntries.length; i++) {
                if (corrDirEntries[i] instanceof NdRepositoryItem) {
                    NdRepositoryEntryName testEntryName = NdRepositorySupport.getEntryName(repository, corrPath);
                    testEntryName.appendNameComponent(corrDirEntries[i].getName());
                    NdRepositoryItem itemInCorrDir = (NdRepositoryItem) corrDirEntries[i];
                    if (versionManager == null) {continue;}
                    NdRepositoryVersionStatusResultSet dirVers = versionManager.getStatusInfo(itemInCorrDir);
                    // Sub-items that are not checked out are checked out before the main item is
                    // restored. Sub-items in other states are left as they are.
                    if (dirVers.isNotCheckedOut()) {
                        versionManager.checkOut(itemInCorrDir);
                    }
                }
            }
        }

        // restore main file

        if (versionManager == null) {
            // without versioning there is no deleted version to restore
            return;
        }



        if (resultSet.isLocallyCreatedByThisUser()) {
            // an item never checked in has no deleted version to restore
        } else if (resultSet.isCheckedOutByThisUser()) {
            // Only an item already marked deleted and checked out by this user is restored.
            if (item.isDeleted()) {
                // restore element:
                versionManager.restore(item, "");
            }
        }




    }

    /**
     * Throws unless the item may be modified. Without a version manager every write is allowed.
     */
    public static void checkCanWrite(
        NdTemplateManager       templateManager,
        NdRepositoryItem        item,
        String                  instancePath
        )
        throws NdRepositoryException
    {
        // A null item means the entry does not exist yet, so writing creates it.
        if (item == null) {
            // allow the creation of new items
            return;
        }



        NdRepositoryVersionManager versionManager =
            templateManager.getRepository().getRepositoryVersionManager();

        if (versionManager != null) {
            NdRepositoryVersionStatusResultSet checkOutState = versionManager.getStatusInfo(item);

            boolean isOwner = checkOutState.isLocallyCreatedByThisUser();

            boolean isCheckedOutByCurrentUser = checkOutState.isCheckedOutByThisUser();

            boolean isLogicallyDeleted = checkOutState.isLogicallyDeleted();

            boolean isNotCheckedOut = checkOutState.isNotCheckedOut();

            boolean isCheckedOutByAnotherUser = checkOutState.isCheckedOutByAnotherUser();

            // Writable means created locally by this user or checked out by this user, and not
            // logically deleted. For example, an item the user created but then logically deleted
            // is still refused.
            boolean canModify = ((isOwner ||
                             isCheckedOutByCurrentUser) &&
                             !isLogicallyDeleted);

            if (!canModify) {

                // Message priority: logically deleted, then not checked out, then checked out by
                // another user (naming that user), then a generic refusal.
                if (isLogicallyDeleted) {
                    throw new NdRepositoryException(
                        NdStrings.formatOne(
                            "NoRightToModifyRepositoryItemLogicallyDeleted",
                            instancePath)
                        );
                } else if (isNotCheckedOut) {
                    throw new NdRepositoryException(
                        NdStrings.formatOne(
                            "NoRightToModifyRepositoryItemNotCheckedOut",
                            instancePath)
                        );
                } else if (isCheckedOutByAnotherUser) {
                    String owner = checkOutState.getCheckedOutUserId();
                    throw new NdRepositoryException(
                        NdStrings.formatTwo(
                            "NoRightToModifyRepositoryItemCheckedOutByAnotherUser",
                            instancePath,
                            owner)
                        );
                } else {
                    throw new NdRepositoryException(
                        NdStrings.formatOne(
                            "NoRightToModifyRepositoryItem",
                            instancePath)
                        );
                }
            }
        }
    }

    /** Throws an <code>NdRepositoryException</code> if the current user does not
     *  have the right to delete from the specified directory.
     *
     * @param templateManager Used to access repository and determine if the
     * current user has the right to delete from the directory.
     * @param directory The directory in question.
     * @param directoryPath Used for error messages.
     */
    public static void checkCanDelete(
        NdTemplateManager       templateManager,
        NdRepositoryDirectory   directory,
        String                  directoryPath
        )
        throws NdRepositoryException
    {
        // A null directory does not exist yet and raises no objection.
        if (directory == null) {
            // allow the creation of new directories
            return;
        }

        NdRepositoryVersionManager versionManager =
            templateManager.getRepository().getRepositoryVersionManager();

        if (versionManager != null) {
            checkNoUnownedItems(
                versionManager,
                directory,
                directoryPath);
        }
    }

    /**
     * Walks the directory tree recursively. Any item at any depth not locally created by this user
     * blocks the delete. The error always names the top directory path, not the nested one. A null
     * entry array counts as empty.
     */
    private static void checkNoUnownedItems(
        NdRepositoryVersionManager  versionManager,
        NdRepositoryDirectory       directory,
        String                      directoryPath)
        throws NdRepositoryException
    {
        NdRepositoryEntry entries[] = directory.getRepositoryEntries();

        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] instanceof NdRepositoryDirectory) {
                    checkNoUnownedItems(
                        versionManager,
                        (NdRepositoryDirectory)entries[i],
                        directoryPath);
                } else if (entries[i] instanceof NdRepositoryItem) {
                    NdRepositoryVersionStatusResultSet entryCheckOutState =
                        versionManager.getStatusInfo(
                            (NdRepositoryItem)entries[i]);
                    if (entryCheckOutState.isLocallyCreatedByThisUser() == false) {
                        throw new NdRepositoryException(
                            NdStrings.formatOne(
                                "NoRightToDeleteRepositoryDirectoryVersionedItemsExist",
                                directoryPath)
                            );
                    }
                }
            }
        }
    }

    /**
     * Checks in specified item.
     */
    public static void checkIn(
        NdRepository            repository,
        String                  instanceFileName,
        NdRepositoryItem        item,
        String                  dialogComment)
        throws NdRepositoryException
    {
        // Without a version manager, check-in does nothing.
        NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

        if (versionManager == null) {
            return;
        }

        // A null comment is replaced so the version manager never receives null.
        if (dialogComment == null) {
            dialogComment = "";
        }

        // check for related subitems in __Items for directory and checkIn them
        
        NdRepositoryEntryName entryName = NdRepositorySupport.getEntryName(repository, instanceFileName);
        String[] nameComponentsCopy = entryName.getNameComponents();
        // Same companion name derivation as in save. For item [lib, Order] the sub-items are
        // looked up in [lib, "__Items for__Order"].
        String lastComponent = nameComponentsCopy[nameComponentsCopy.length - 1];      
        entryName.removeLastNameComponent();
        entryName.appendNameComponent("__Items for__" + lastComponent);
        String corrPath = NdRepositorySupport.getEntryNamePath(entryName);

        NdRepositoryDirectory corrDir = (NdRepositoryDirectory) NdRepositorySupport.lookupEntry(repository, corrPath);
        if (corrDir != null) {
            NdRepositoryEntry[] corrDirEntries = corrDir.getRepositoryEntries();
            for (int i = 0; i < corrDirEntries.length; i++) {
                if (corrDirEntries[i] instanceof NdRepositoryItem) {
                    NdRepositoryItem itemInDir = (NdRepositoryItem) corrDirEntries[i];
                    NdRepositoryVersionStatusResultSet dirVers = versionManager.getStatusInfo(itemInDir);
                    // Sub-items this user created or checked out are checked in first, with the
                    // same comment. The main item follows. Sub-items in other states are not
                    // touched.
                    if ((dirVers.isLocallyCreatedByThisUser()) || (dirVers.isCheckedOutByThisUser())) {versionManager.checkIn(itemInDir, dialogComment);}
                }                
            }
        }
        
        versionManager.checkIn(item, dialogComment);
        
    }

    /**
     * Cancels check out of specified item.
     */
    public static void cancelCheckOut(
        NdRepository            repository,
        String                  instanceFileName,
        NdRepositoryItem        item)
        throws NdRepositoryException
    {
        NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

        if (versionManager == null) {
            return;
        }
        
        // Same companion directory lookup as in checkIn.
        NdRepositoryEntryName entryName = NdRepositorySupport.getEntryName(repository, instanceFileName);
        String[] nameComponentsCopy = entryName.getNameComponents();
        String lastComponent = nameComponentsCopy[nameComponentsCopy.length - 1];      
        entryName.removeLastNameComponent();
        entryName.appendNameComponent("__Items for__" + lastComponent);
        String corrPath = NdRepositorySupport.getEntryNamePath(entryName);

        NdRepositoryDirectory corrDir = (NdRepositoryDirectory) NdRepositorySupport.lookupEntry(repository, corrPath);
        if (corrDir != null) {
            NdRepositoryEntry[] corrDirEntries = corrDir.getRepositoryEntries();
           for (int i = 0; i < corrDirEntries.length; i++) {
              if (corrDirEntries[i] instanceof NdRepositoryItem) {
                  NdRepositoryItem itemInDir = (NdRepositoryItem) corrDirEntries[i];
                  NdRepositoryVersionStatusResultSet dirVers = versionManager.getStatusInfo(itemInDir);
                  // Sub-items this user created locally are removed. Sub-items checked out by this
                  // user are not cancelled here. Only the main item's check-out is cancelled
                  // below.
                  if ((dirVers.isLocallyCreatedByThisUser())) {
                      corrDir.removeRepositoryItem((NdRepositoryItem) corrDirEntries[i]);
                  }
              }                
            }
        }

        // cancel check out main item 
        versionManager.cancelCheckOut(item);
    }

    /**
     * Compares the sub-instances of the working version of the repository
     * entry with those of the specified instantiation. The version state of
     * every sub-instance that was added or removed must permit writing;
     * such sub-instances that are not checked out are checked out.
     *
     * @param templateManager template manager used to manage the
     * instantiation
     * @param instantiation instantiation to be saved
     * @param fileLocation path as well as name of repository entry in which to
     * save instantiation
     *
     * @exception NdRepositoryVersionException if this is called for an entry whose
     * version state does not permit writing (e.g., not checked out)
     * @exception NdRepositoryException if there is a problem in accessing the repository
     * @exception NdInstantiationException if there is a problem in processing
     * the template
     *
     * @see com.quarilix.template.engine.NdTemplateManager
     * @see com.quarilix.repository.base.NdRepository
     */
    public static void postPromote(
        NdTemplateManager   templateManager,
        NdInstantiation     instantiation,
        String              fileLocation
        )
        throws
            NdRepositoryException,
            NdTemplateException,
            NdTemplateLinkException,
            NdInvalidTemplateException,
            NdInstantiationException
    {
        NdRepository repository = templateManager.getRepository();
        // Requires a version manager and an existing entry at fileLocation. Both are used below
        // without a null check.
        NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

        NdRepositoryEntryName entryName =
            NdRepositorySupport.getEntryName(repository, fileLocation);

        NdRepositoryItem item = (NdRepositoryItem)repository.lookupRepositoryEntry(entryName);

        // get the working version and check whether it is deleted
        NdRepositoryVersionStatusResultSet resultSet = versionManager.getStatusInfo(item);
        String workingVersion = resultSet.getWorkingVersionId();

        // If the working version is deleted there is nothing to compare, and no sub-item is
        // checked or checked out.
        boolean isDeleted = versionManager.getEntryByVersion(item, workingVersion).isDeleted();
        if (!isDeleted) {
            // Loading the working version of current template
            NdRepositoryItemLoadingContext itemLoadingContext = new NdRepositoryItemLoadingContext(repository, entryName, workingVersion);
            itemLoadingContext.setStrategy(new NdContemporaryRepositoryItemLoadingStrategy());
            NdInstantiation loadedInstantiation = templateManager.loadInstantiation(entryName, itemLoadingContext);

            // collecting the source infos of both instances
            NdSourceInfo[] loadedInfoArray = NdSourceInfoCollector.collect(loadedInstantiation);
            NdSourceInfo[] curInfoArray = NdSourceInfoCollector.collect(instantiation);

            // Collects the symmetric difference of the two source name sets. For example, loaded
            // {A, B} and current {B, C} give [A, C]: A was removed, C was added.
            Vector entryVector = new Vector();

            for (int i = 0; i < loadedInfoArray.length; i++) {
                NdRepositoryEntryName testEntry = ((NdInstantiationSourceInfo) loadedInfoArray[i]).getRepositoryEntryName();
                boolean isInSubInstances = false;
                for (int j = 0; j < curInfoArray.length; j++) {
                    isInSubInstances = NdRepositorySupport.areEntryNamesEqual(((NdInstantiationSourceInfo) curInfoArray[j]).getRepositoryEntryName(), testEntry);
                    if (isInSubInstances) {
                        break;
                    }
                }
                if (!isInSubInstances) {
                    entryVector.addElement(testEntry);
                }
            }

            for (int i = 0; i < curInfoArray.length; i++) {
                NdRepositoryEntryName testEntry = ((NdInstantiationSourceInfo) curInfoArray[i]).getRepositoryEntryName();

                boolean isInSubInstances = false;
                for (int j = 0; j < loadedInfoArray.length; j++) {
                    isInSubInstances = NdRepositorySupport.areEntryNamesEqual(testEntry, ((NdInstantiationSourceInfo) loadedInfoArray[j]).getRepositoryEntryName());
                    if (isInSubInstances) {
                        break;
                    }
                }
                if (!isInSubInstances) {
                    entryVector.addElement(testEntry);
                }
            }

            NdRepositoryItem subItem = null;

            // check version state of added or delete subitems
            for (int i = 0; i < entryVector.size(); i++) {
                subItem = (NdRepositoryItem) repository.lookupRepositoryEntry((NdRepositoryEntryName) entryVector.elementAt(i));
                resultSet = versionManager.getStatusInfo(subItem);
                if (resultSet.isNotCheckedOut()) {continue;}
                if (resultSet.isCheckedOutByThisUser()) {continue;} // all right
                if (resultSet.isLocallyCreatedByThisUser()) {continue;}

                throw new NdRepositoryVersionException(
                    NdStrings.formatOne(
                        "PromotionNotPossibleDueToSubInstanceVersionState",
                        fileLocation)
                    );
            }
            // check out all subItems which are not already in checked out state
            for (int i = 0; i < entryVector.size(); i++) {
                // Each sub-item's status is read again before checking it out. Items already
                // checked out by this user are skipped.
                subItem = (NdRepositoryItem) repository.lookupRepositoryEntry((NdRepositoryEntryName) entryVector.elementAt(i));
                resultSet = versionManager.getStatusInfo(subItem);
                if (resultSet.isNotCheckedOut()) {versionManager.checkOut(subItem);}
            }

        }
    }
}
