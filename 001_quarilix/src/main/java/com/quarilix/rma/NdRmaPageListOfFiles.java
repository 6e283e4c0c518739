/*
 * Builds the rows of a directory listing for a project or directory entry, and does all of its
 * work in the constructor. The constructor reads the session display flags and builds an exclusion
 * filter. It then fetches the children, keeps the ones that should be shown, and fills one
 * FileEntry for each, setting flags, schema types, checkout status, version, owner and
 * last-modified date. hasDisplayableChildren reuses the same flags and filter, so whether a
 * directory is shown as a link matches what opening it would list. If nothing is kept, fileEntries
 * stays null.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contains the directory listing data for a project or directory entry.
 * 
 */
public class NdRmaPageListOfFiles
{
  /**
   * One row of the listing. Boolean facts are stored as the strings "true" or "false", produced by
   * Boolean.valueOf(...).toString(). Text fields start as empty strings, so a column that is never
   * filled shows as empty rather than null.
   */
  public class FileEntry
  {
    public String fileLocationAsString = "";
    public String isEditable = "";
    public String displayNameAsText = "";
    public String nameTitle = "";
    public String name = "";
    public String displayNameAsLink = "";
    public String statusCode = "";
    public String version = "";
    public String owner = "";
    public String lastModified = "";
    public String hasChildren = "";
    public int schemaType;
    public int schemaSubType;
    public int contentType;
    public String isDirectory = "";
    public String isNew = "false";
    public String isLocallyModifiedByThisUser = "";
    public String isDeleted = "";
    public String[] displayPath = null;
  }

  /**
   * Stays null when the constructor returns early for an empty listing; otherwise it holds the
   * rows in the same order as the kept entries.
   */
  public FileEntry[] fileEntries;
  
  // session flags
  private boolean showAllInstanceFiles = false;
  
  private boolean includeSystemDirectories = false;
  
  /**
   * This filter is kept as a field so that hasDisplayableChildren filters grandchildren exactly as
   * the constructor filters children.
   */
  private NdRmaEntryExclusionFilter entryFilter;
  private boolean showTemplateFiles = false;  

  /**
   * Constructor.
   * 
   * @param session The <code>NdRmaSession</code> object with current session.
   * @param rmaEntry The <code>NdRmaEntry</code> object.
   */
  public NdRmaPageListOfFiles(NdRmaSession session, NdRmaEntry rmaEntry) throws NdRMAException
  {
    // The flags are read once, so later changes to the session properties do not affect a listing
    // that has already been built.
    NdRmaSessionProperties props = session.getSessionProperties();
    showAllInstanceFiles = props.shouldShowAllInstanceFiles();
    includeSystemDirectories = props.shouldIncludeSystemDirectories();
    showTemplateFiles = props.shouldShowTemplateFiles();
    
     
    // add a filter to filter out any transient queries 
    // (and templates, if showTemplateFiles == false)
    entryFilter = new NdRmaEntryExcludeTransientQueriesFilter();
    // When templates are hidden, the transient-query filter and the template filter are combined,
    // and the result replaces entryFilter for both the child lookup and hasDisplayableChildren.
    if (showTemplateFiles == false)
    {
      NdRmaEntryExcludeTemplatesFilter templateFilter = new NdRmaEntryExcludeTemplatesFilter();
      entryFilter = new NdRmaEntryDualExclusionFilter(entryFilter, templateFilter);
    }
    
    // A null child array is taken to mean that rmaEntry is neither a project nor a directory, and
    // the constructor fails with that message.
    NdRmaEntry[] entries = NdRmaSessionSupport.getChildEntries(rmaEntry, includeSystemDirectories, entryFilter);
    if (entries == null) throw new NdRMAException(NdStrings.getString("ProjectOrDirectoryEntryExpected"));

    int numberOfEntries = entries.length;
    List includingEntries =  new ArrayList();
    
    // With this flag set, every filtered child is kept, including new ones. Otherwise the else
    // loop drops new entries and keeps editable files, directories and, when they are shown,
    // templates.
    if (showAllInstanceFiles)
     for (int i = 0; i < numberOfEntries; i++)
       includingEntries.add(entries[i]); 
    
    else 
    
    for (int i = 0; i < numberOfEntries; i++) 
    {
      // if the file is a new, locally-created instance, don't show it
      if (NdRmaSessionSupport.isNew(entries[i]))
        continue;

      // if the file is an editable instance or template (or a directory), add it to the list
      if (NdRmaSessionSupport.isEditableFile(entries[i]) || NdRmaSessionSupport.isDirectory(entries[i]) || 
        (showTemplateFiles && NdRmaSessionSupport.isTemplateFile(entries[i])))
        includingEntries.add(entries[i]);
    }

    // if the listing is empty, return immediately
    if (includingEntries.size() <= 0)
      return;

    // The four optional columns depend on whether an instance entry is present. The version and
    // owner columns also need version control. For example, a listing with no instance entries
    // leaves the status, version, owner and date columns as empty strings.
    boolean containsInstanceFiles = NdRmaSessionSupport.containsInstanceEntry(includingEntries.toArray());

    boolean isVersionControlled = session.getRepository().isVersionControlled();

    boolean includeCheckoutStatus = containsInstanceFiles;

    // if isVersionControlled
    boolean includeVersion = (containsInstanceFiles && isVersionControlled);

    // if isVersionControlled
    boolean includeOwner = (containsInstanceFiles && isVersionControlled);
    
    boolean includeLastModifiedDate = containsInstanceFiles;

    fileEntries = new FileEntry[includingEntries.size()];

    for (int i = 0; i < includingEntries.size(); i++)
    {
      fileEntries[i] = new FileEntry();
      FileEntry fileEntry = fileEntries[i];
      NdRmaEntry includingEntry = (NdRmaEntry) includingEntries.get(i);
      
      NdRepositoryVersionResultSet repositoryVersionInfo = null;
      NdRepositoryEntryLockInfo repositoryLockInfo = null;
      
      // Versioning and lock info is fetched only for NdRmaFile entries in a version-controlled
      // repository. In every other case both stay null, and the status, version and owner blocks
      // below skip the entry.
      if (isVersionControlled && (includingEntry instanceof NdRmaFile)) 
      {
        NdRmaEntryVersioningInfo versioningInfo = includingEntry.getVersioningInfo();
        repositoryVersionInfo = versioningInfo.getVersioningStatusInfo();
        repositoryLockInfo = versioningInfo.getVersioningLockInfo();
      }

      boolean isEditableFile = NdRmaSessionSupport.isEditableFile(includingEntry);
      
      boolean isDirectory = NdRmaSessionSupport.isDirectory(includingEntry);
      
      // Children are looked up only for directories; the && short-circuits, so files cost no extra
      // child lookup.
      boolean hasChildren = isDirectory && hasDisplayableChildren(includingEntry);
      
      boolean displayNameAsLink = isEditableFile || (isDirectory && hasChildren);

      fileEntry.hasChildren = Boolean.valueOf(isDirectory && hasChildren).toString();
      fileEntry.isDirectory = Boolean.valueOf(isDirectory).toString();

      fileEntry.fileLocationAsString = includingEntry.getLocation().toString();

      fileEntry.isEditable = Boolean.valueOf(isEditableFile).toString();
      fileEntry.displayPath = includingEntry.getDisplayPath();
      fileEntry.displayNameAsLink = Boolean.valueOf(displayNameAsLink).toString();
      fileEntry.name = includingEntry.getDisplayName();
      fileEntry.displayNameAsText = Boolean.valueOf(!isEditableFile).toString();

      // A directory that is not shown as a link gets a tooltip-style title instead.
      if (!displayNameAsLink && isDirectory)
      {
        if (!hasChildren)
          fileEntry.nameTitle = NdStrings.getString("EmptyProjectDirectory");
        else
          fileEntry.nameTitle = NdStrings.getString("UnableToListDirectoryContents");
      }
       
      fileEntry.isLocallyModifiedByThisUser = Boolean.valueOf(NdRmaSessionSupport.isLocallyModifiedByThisUser(includingEntry)).toString();
      fileEntry.isDeleted = Boolean.valueOf(NdRmaSessionSupport.isDeleted(includingEntry)).toString();

      // Schema fields come from the entry only for non-directories; directories get -1, 0 and 0.
      if (!isDirectory)
      {
        fileEntry.schemaType = includingEntry.getType();
        fileEntry.schemaSubType = includingEntry.getSubType();
        fileEntry.contentType = includingEntry.getContentType();
      }
      else
      {
        // directories get schema type -1
        fileEntry.schemaType = -1;
        fileEntry.schemaSubType = 0;
        fileEntry.contentType = 0;
      }
      
      // entries of schema type 305 are not shown as links
      if (fileEntry.schemaType == 305)
        fileEntry.displayNameAsLink = "false";
      
      // The status checks run in order and the first match wins. For example, an entry that is
      // locally deleted with lockStatus 4 and versionStatus 0 fails the first test, then matches
      // lockStatus == 4 and gets "no_edit_privilege". If no test matches, statusCode stays empty.
      if (includeCheckoutStatus && isEditableFile)
      {
        if ((repositoryVersionInfo != null) && (repositoryLockInfo != null))
        {
          int versionStatus = repositoryVersionInfo.getVersionStatus();
          int lockStatus = repositoryLockInfo.getLockStatus();

          if (repositoryVersionInfo.isLocallyDeleted() && (lockStatus != 4))
            fileEntry.statusCode = "no_write_access";
          else if (versionStatus == 1)
            fileEntry.statusCode = "locallyCreatedByThisUser";
          else if ((versionStatus == 2) || (lockStatus == 4))
            fileEntry.statusCode = "no_edit_privilege";
          else if (lockStatus == 3) 
             fileEntry.statusCode = "edit_privilege_other_session";
          else if (lockStatus == 1)
             fileEntry.statusCode = "notLocked";
          else if (lockStatus == 2)
             fileEntry.statusCode = "edit_privilege";
        }
      }

      if (includeVersion)
      {        
        if (repositoryVersionInfo != null)
        {
          String version = repositoryVersionInfo.getWorkingVersionId();
          if (version == null)
          {  
             // A null working version id is shown as the localized "New". isNew is set only when
             // the status block above has already marked the entry as locally created, so this
             // block has to run after that one.
             fileEntry.version = NdStrings.getString("New");
             
             if (fileEntry.statusCode == "locallyCreatedByThisUser") 
               fileEntry.isNew = "true";
          }  
          else
            fileEntry.version = version;
        }
      }

      if (includeOwner)
      {
        if (repositoryLockInfo != null)
        {
          // The owner is the lock holder. When there is no lock holder and the version status is
          // 2, the owner falls back to the creation user.
          fileEntry.owner = repositoryLockInfo.getUserId();
          // without a lock holder, fall back to the creation user for version status 2
          if ((fileEntry.owner == null) && (repositoryVersionInfo.getVersionStatus() == 2))
            fileEntry.owner = repositoryVersionInfo.getCreationUserId();
        } 
      }
      
      // The date is set only for files that have a non-null last-modified date, formatted by the
      // repository of the file's project; otherwise lastModified stays empty.
      if (includeLastModifiedDate
        &&(NdRmaSessionSupport.isFile(includingEntry)))
      {
        // the date is displayed only for files
        NdRmaFile file = (NdRmaFile)includingEntry;
        Date temp = file.getLastModifiedDate();
        if(temp!=null)
        {
          fileEntry.lastModified = includingEntry.getProject().getRepository().formatDateForDisplay(temp);
        }
      }
    }
  }

  /**
   * @param containingEntry The <code>NdRmaEntry</code> object.
   * @return boolean True if the entry has children to display.
   */
  private boolean hasDisplayableChildren(NdRmaEntry containingEntry) throws NdRMAException
  {
    // Uses the same system-directory flag and exclusion filter as the constructor's top-level
    // lookup.
    NdRmaEntry[] childEntries = NdRmaSessionSupport.getChildEntries(containingEntry, includeSystemDirectories, entryFilter);

    if (childEntries.length == 0)
      return false;
    
    // With every instance file shown, any filtered child at all makes the directory displayable.
    if (showAllInstanceFiles) 
      return true;
    
    // Returns on the first editable file, directory or shown template; new children are not
    // skipped here.
    for (int i = 0; i < childEntries.length; i++) 
    {
      if (NdRmaSessionSupport.isEditableFile(childEntries[i]) 
           || NdRmaSessionSupport.isDirectory(childEntries[i]) 
           || (showTemplateFiles && NdRmaSessionSupport.isTemplateFile(childEntries[i])))
        return true;
    }

    return false;
  }
}
