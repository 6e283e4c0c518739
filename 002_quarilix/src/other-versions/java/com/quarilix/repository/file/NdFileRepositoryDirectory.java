/*
 * Maps a repository directory onto a filesystem directory. It lists, creates, removes and looks up
 * child entries, and reads and writes their attributes through an attribute store built for this
 * directory. Each add and remove operation follows the same order: take an implicit lock on this
 * directory, check authorization unless the directory is named __Attic, verify write mode, change
 * the disk, and release the lock in finally. Added/removed and changed events fire only after
 * that, and only when no exception escaped. Create methods build in-memory entries with no file;
 * add methods give them a file and write it. Every name lookup goes through
 * _lookupRepositoryEntry, which splits paths and asks the repository's entry factory for each
 * component.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements a directory in the file repository.
 */
public class NdFileRepositoryDirectory extends NdFileRepositoryEntry implements NdRepositoryDirectory {
   /**
    * Reads and writes attributes of this directory's children; stays null while this directory has
    * no file, for example after the no-argument constructor or when built with a null file.
    */
   private AttributeStore attributeSupport;

   /**
    * createRepositoryDirectory calls this with a null file, so no attribute store is made at
    * construction in that case.
    */
   NdFileRepositoryDirectory(NdFileRepositoryDirectory parentDirectory, NdRepositoryEntryName entryName, File file) throws NdRepositoryException {
      super(parentDirectory, entryName, file);
      createAttributeSupport();
   }
   
   NdFileRepositoryDirectory() throws NdRepositoryException {
   }   

   /**
    * Builds a fresh store each time it is called while a file is set; the add methods call it
    * before writing attributes, so the store exists even if construction did not make one.
    */
   protected void createAttributeSupport() throws NdRepositoryException {
      if (getFile() != null) {
         attributeSupport = new FileEntryAttributeStore(this);  
      }
   }

   /**
    * Lists visible children. Dot files, .innovator_attbs files, the __Attic folder and the
    * repository config file are skipped. Each remaining name is resolved through
    * _lookupRepositoryEntry, which also runs a lookup authorization check per name. Items are kept
    * only if they have an attribute file or are version info files.
    */
   public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException {
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

         // check...
         if (!getName().equals("__Attic")) {
            getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(
               new NdRepositoryDirectoryEntriesListAuthorizationRequest(getRepository(), this));
         }
      
         // do it...
         String[] fileNames = getFile().list();
         // File.list returns null when the path is not a readable directory; that case yields an
         // empty array rather than an error.
         if (fileNames != null) {
            Vector entries = new Vector();
            for (int i = 0; i < fileNames.length; i++) {
               if (fileNames[i].startsWith(".")) continue;
               if (fileNames[i].endsWith(".innovator_attbs")) continue;
               if (fileNames[i].equals("__Attic")) continue;
               if (fileNames[i].equals("com_quarilix_repository_config.cfg")) continue;
               try {
                  if (fileNames[i].equals("CVS")) {
                     File dir = new File(getFile(), "CVS");
                     if (dir.isDirectory()) {
                        File rootFile = new File(dir, "ROOT");
                        File repositoryFile = new File(dir, "REPOSITORY");
                        File entriesFile = new File(dir, "ENTRIES");
                        if (rootFile.exists() && rootFile.exists() && rootFile.exists()) {
                           continue;
                        }
                     }
                  }
               } catch (Exception ex) { throw new NdRepositoryException(ex); }
               // An NdRepositoryException here, such as a refused lookup authorization, aborts the
               // whole listing through the rethrow below; a null result only drops this name.
               NdFileRepositoryEntry entry = _lookupRepositoryEntry(fileNames[i]);
               if (entry != null) {
                  if (entry instanceof NdRepositoryItem) {
                     // for an item, we only list it if it has an associated attribute file
                     // or it is a version info file.
                     String attbsFileName = fileNames[i]+".innovator_attbs";
                     File attbsFile = new File(getFile(), attbsFileName);
                     // Example: report.txt is listed only if report.txt.innovator_attbs exists
                     // beside it, while a_version_info.xml is listed without one; this matches
                     // addRepositoryItem, which stores no attributes for version info files.
                     if (!attbsFile.exists() && !fileNames[i].endsWith("_version_info.xml")) {
                        continue;
                     }
                  }
                  entries.addElement(entry);
               }
            }
            NdRepositoryEntry[] entryArray = new NdRepositoryEntry[entries.size()]; 
            if (entries.size() > 0) {
               entries.copyInto(entryArray);
            }
            return entryArray;
         } else {
            // no listing available:
            return new NdRepositoryEntry[0];
         }
      } catch (NdRepositoryException re) {
         // Repository exceptions pass through unchanged; any other exception is wrapped with a
         // CouldNotListFiles message naming this directory, and the same pattern recurs in the
         // methods below.
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotListFiles", getName()), this, ex);
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
   }

   /**
    * Lists the entries of this directory without checking for attribute
    * files and without taking a lock.
    */
   NdRepositoryEntry[] listRepositoryEntries() throws NdRepositoryException {
      try {
         String[] fileNames = getFile().list();
         if (fileNames != null) {
            Vector entries = new Vector();
            for (int i = 0; i < fileNames.length; i++) {
               if (fileNames[i].startsWith(".")) continue;
               if (fileNames[i].endsWith(".innovator_attbs")) continue;
               if (fileNames[i].equals("__Attic")) continue;
               if (fileNames[i].equals("com_quarilix_repository_config.cfg")) continue;
               try {
                  if (fileNames[i].equals("CVS")) {
                     File dir = new File(getFile(), "CVS");
                     if (dir.isDirectory()) {
                        File rootFile = new File(dir, "ROOT");
                        File repositoryFile = new File(dir, "REPOSITORY");
                        File entriesFile = new File(dir, "ENTRIES");
                        if (rootFile.exists() && rootFile.exists() && rootFile.exists()) {
                           continue;
                        }
                     }
                  }
               } catch (Exception ex) { throw new NdRepositoryException(ex); }
               // Unlike getRepositoryEntries, items are returned whether or not they have an
               // attribute file, though each name still passes the lookup authorization inside
               // _lookupRepositoryEntry.
               NdFileRepositoryEntry entry = _lookupRepositoryEntry(fileNames[i]);
               if (entry != null) {
                  entries.addElement(entry);
               }
            }
            NdRepositoryEntry[] entryArray = new NdRepositoryEntry[entries.size()]; 
            if (entries.size() > 0) {
               entries.copyInto(entryArray);
            }
            return entryArray;
         } else {
            // no listing available:
            return new NdRepositoryEntry[0];
         }
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotListFiles", getName()), this, ex);
      }
   }

   /**
    * Only builds an in-memory directory with no file, and nothing is written to disk until
    * addRepositoryDirectory runs; write mode is nonetheless checked already here.
    */
   public NdRepositoryDirectory createRepositoryDirectory(NdRepositoryEntryName entryName) throws NdRepositoryException {
      checkWriteMode();
      return new NdFileRepositoryDirectory(this, entryName, null);
   }

   /**
    * Turns the plain string into an entry name through the repository's name manager, then
    * delegates.
    */
   public NdRepositoryDirectory createRepositoryDirectory(String entryName) throws NdRepositoryException {
      return createRepositoryDirectory(getRepository().getRepositoryEntryNameManager().createName(entryName));
   }

   /**
    * The entry must be an NdFileRepositoryDirectory, because it is cast to reach its file; a
    * different type surfaces as a ClassCastException wrapped with CouldNotCreateDirectory.
    */
   public void addRepositoryDirectory(NdRepositoryDirectory entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
      File file = null;
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
         
         // check...
         if (!getName().equals("__Attic")) {
            getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(
                new NdRepositoryDirectoryEntryAddAuthorizationRequest(getRepository(), this, entry, attributes));
         }

         // do it...
         checkWriteMode();
         file = ((NdFileRepositoryDirectory)entry).getFile();
         if (file == null) {
            // A fresh entry from createRepositoryDirectory has no file yet, so one is derived from
            // its name under this directory and stored on the entry.
            file = resolveChildFile(entry.getName());
            ((NdFileRepositoryDirectory)entry).setFile(file);
         }
         // An existing file or folder with that name is refused before mkdir, so an add does not
         // reuse what is already on disk.
         if (file.exists()) throw new NdFileEntryAlreadyExistsRepositoryException(entry.getName(), this);
         file.mkdir();
         // The store is rebuilt for this directory before attributes are written, so a store left
         // null at construction is created here.
         createAttributeSupport();

         // Null or empty attributes leave the attribute store untouched for the new directory.
         if (attributes != null && attributes.length > 0) {
            attributeSupport.setAttributes(entry, attributes); 
         }
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateDirectory", entry.getName()), this, ex);
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
      // Reached only after the lock was released in finally and no exception escaped; both events
      // carry the new directory's file.
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryAddedEvent(
         getRepository(), this, (NdFileRepositoryEntry)entry, file));
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryChangedEvent(getRepository(), this, file));
   }

   /**
    * Resolves the name under this directory and refuses names whose canonical path leaves it.
    * Example: with this directory at /repo/docs the base becomes /repo/docs/, so ../x resolves to
    * /repo/x and fails, and the added separator stops ../docs2/x from matching as /repo/docs2. The
    * IOException reaches callers wrapped by their generic catch.
    */
   private File resolveChildFile(String name) throws IOException {
      File file = new File(getFile(), name);
      String base = getFile().getCanonicalPath();
      if (!base.endsWith(File.separator)) {
         base = base + File.separator;
      }
      if (!file.getCanonicalPath().startsWith(base)) {
         throw new IOException("Entry is not located in directory: " + name);
      }
      return file;
   }

   /**
    * Deletes depth first: each subdirectory is emptied by recursion before it is deleted, because
    * File.delete removes only empty directories, and the given directory goes last. A plain file
    * has no listing and is simply deleted.
    */
   private static void deleteRecursively(final File file) throws IOException {
      String[] fileNames = file.list();
      if (fileNames != null && fileNames.length != 0) {
         for (int i = 0; i < fileNames.length; i++) {
            File eachFile = new File(file, fileNames[i]);
            if (eachFile.isDirectory()) {
               deleteRecursively(eachFile);
            }
            eachFile.delete();
         }
      }
      file.delete();
   }
   
   public void removeRepositoryDirectory(NdRepositoryDirectory entry) throws NdRepositoryException {
      File file = null;
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

         // check...
         if (!getName().equals("__Attic")) {
            getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(getRepository(), this, entry));
         }
         
         // do it...
         checkWriteMode();
         // The entry must be an NdFileRepositoryDirectory with a file already set; a folder
         // missing on disk is reported as does-not-exist rather than treated as already removed.
         if (!((NdFileRepositoryDirectory)entry).getFile().exists()) {
            throw new NdFileEntryDoesNotExistRepositoryException(entry.getName(), this);
         }
         file = ((NdFileRepositoryDirectory)entry).getFile();
         deleteRecursively(file);
         // The child's attributes are dropped from this directory's store after its folder is
         // gone; this needs the store, which exists only once this directory has a file.
         attributeSupport.removeEntry(entry);
         file.delete();
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotRemoveDirectory", entry.getName()), this, ex);
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
      
      // As with adding, events follow the unlock, and only a removal that completed without
      // exception reaches them.
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryRemovedEvent(
         getRepository(), this, (NdFileRepositoryEntry)entry, file));
      getRepository().fireRepositoryEvent(
         new NdFileRepositoryEntryChangedEvent(getRepository(), this, file));
   }

   /**
    * Creates a new repository item in this directory.
    *
    * @param name the item name.
    * @return the item.
    * @throws NdRepositoryException if an error occurs
    */
   public NdRepositoryItem createRepositoryItem(NdRepositoryEntryName name) throws NdRepositoryException {
      checkWriteMode();
      // The item gets no file here; addRepositoryItem assigns one and writes its content.
      NdFileRepositoryItem item = new NdFileRepositoryItem(this, name, null);
      return item;
   }   

   public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException {
      return createRepositoryItem(getRepository().getRepositoryEntryNameManager().createName(name));
   }

   public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
      File file = null;
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

         // check...
         if (!getName().equals("__Attic")) {
            getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(
               new NdRepositoryDirectoryEntryAddAuthorizationRequest(getRepository(), this, item, attributes));
         }

         // do it...
         checkWriteMode();
         // Same file derivation as for directories: a path built from the name, checked to stay
         // inside this directory, and stored on the item.
         file = ((NdFileRepositoryItem)item).getFile();
         if (file == null) {
            file = resolveChildFile(item.getName());
            ((NdFileRepositoryItem)item).setFile(file);
         }
         // An existing file is refused before anything is written.
         if (file.exists()) throw new NdFileEntryAlreadyExistsRepositoryException(item.getName(), this);

         // write file contents...
         String itemContent = content.getData();
         // write as UTF8:
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
         // The whole string is written as UTF-8, and the writer is closed before the attribute
         // store is rebuilt and attributes are set.
         writer.write(itemContent, 0, itemContent.length());
         writer.close();
         createAttributeSupport();

         // if we're in version mode, we need to set the creator attribute:
         if (getRepository().getRepositoryVersionManager() != null) {
            // The repository config must be a Hashtable for this cast; file.repository.user.id may
            // be absent, which leaves user null.
            String user = (String)((Hashtable)getRepository().getRepositoryConfig()).get("file.repository.user.id");
            boolean creatorExists = false;
            // Default creator built from the configured id; when the caller passed no attributes
            // it is used as is, without the user.name fallback applied below.
            NdRepositoryEntryAttribute creator = new NdRepositoryEntryAttribute(
               "innovatorItemCreationId", user);
            // Example: two attributes without a creator give a three-slot array holding both plus
            // the creator, which takes the system user.name when the configured id is null or
            // empty. If a non-null innovatorItemCreationId is found, the loop stops and the
            // caller's array is kept unchanged.
            if (attributes != null && attributes.length > 0) {
               NdRepositoryEntryAttribute[] newAttrs = new NdRepositoryEntryAttribute[attributes.length+1];
               int ix;
               for (ix = 0; ix < attributes.length; ix++) {
                  newAttrs[ix] = attributes[ix];
                  if (attributes[ix].getAttbId().equals("innovatorItemCreationId") &&
                      attributes[ix].getAttbValue() != null) {
                     creatorExists = true;
                     break;
                  }
               }
               if (!creatorExists) {
                  // fall back to the system user:
                  if (user == null || user.length() == 0) {
                     user = System.getProperty("user.name");
                     creator = new NdRepositoryEntryAttribute("innovatorItemCreationId", user);
                  }
                  newAttrs[attributes.length] = creator;
                  attributes = newAttrs;
               }
            } else {
               // set it to the configured user:
               attributes = new NdRepositoryEntryAttribute[] { creator };
            }
         }

         // set attributes...
         if (!item.getName().endsWith("_version_info.xml")) {
            // Version info files get no attribute entry, which is why listings accept them without
            // an attribute file; other items store the caller's attributes, possibly extended with
            // a creator.
            attributeSupport.setAttributes(item, attributes);
         }
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateFile", item.getName()), this, ex);
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
      
      // Unlike the directory case, the changed event here carries no file.
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryAddedEvent(getRepository(), this, (NdFileRepositoryEntry)item, file));
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryChangedEvent(getRepository(), this, null));
   }

   public void removeRepositoryItem(NdRepositoryItem entry) throws NdRepositoryException {
      File file = null;
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
         
         // check...
         if (!getName().equals("__Attic")) {
            getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(
               new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(getRepository(), this, entry));
         }

         // do it...
         checkWriteMode();
         file = ((NdFileRepositoryItem)entry).getFile();
         // A file missing on disk is reported instead of being treated as already removed.
         if (!file.exists()) {
            throw new NdFileEntryDoesNotExistRepositoryException(entry.getName(), this);
         }
         // Attributes are removed before the content file is deleted, the reverse of the order
         // used for directories.
         attributeSupport.removeEntry(entry);
         ((NdFileRepositoryItem)entry).getFile().delete();
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotRemoveFile", entry.getName()), this, ex);
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
      
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryRemovedEvent(getRepository(), this, (NdFileRepositoryEntry)entry, file));
      getRepository().fireRepositoryEvent(new NdFileRepositoryEntryChangedEvent(getRepository(), this, null));
   }

   /**
    * An entry that supplies its own attributes answers directly, without the store; any other
    * entry is looked up in this directory's store, which needs this directory to have a file.
    */
   public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry, String[] attributeIds) throws NdRepositoryException {
      NdRepositoryImplicitLock lock = null;
      if (entry instanceof NdRepositoryEntryAttributeProvider) {
         return ((NdRepositoryEntryAttributeProvider)entry).getRepositoryEntryAttributes(attributeIds);
      }
      try {
         return attributeSupport.getAttributes(entry, attributeIds);
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotGetEntryAttributes", entry.getName()), this, ex);
      } finally {
         // release lock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
   }

   public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
      // Write mode is checked before the store is touched, so a read-only repository fails here
      // without any store access.
      checkWriteMode();
      NdRepositoryImplicitLock lock = null;
      try {
         attributeSupport.setAttributes(entry, attributes);
      } catch (NdRepositoryException re) {
         throw re;
      } catch (Exception ex) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotSetEntryAttributes", entry.getName()), this, ex);
      } finally {
         // release lock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }
   }

   /**
    * Returns the repository entry with the given name.
    *
    * @param entryName the name of the repository entry.
    */
   protected NdFileRepositoryEntry _lookupRepositoryEntry(String entryName) throws NdRepositoryException {
      // check...
      if (!getName().equals("__Attic")) {
         // Runs on every call, including each recursive step and each name in a listing, except
         // when this directory is named __Attic.
         getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryLookupAuthorizationRequest(getRepository(), this, entryName));
      }

      // do it...
      NdFileRepositoryEntry retVal = null;
      // Both / and the platform separator are accepted as path separators from here on.
      entryName = entryName.replace('/', File.separatorChar);
      // the root is the repository itself:
      if (entryName.equals(File.separator)) {
         // A lone separator names the repository root itself.
         retVal = getRepository();
      } else {
         boolean global = false;
         // remove a leading separator if there is one;
         // the lookup then starts at the repository root.
         if (entryName.startsWith(File.separator)) {
            // Example: /a/b becomes a/b and is resolved from the repository root instead of this
            // directory.
            global = true;
            entryName = entryName.substring(1);
         }
         try {
            int slashIx = entryName.lastIndexOf(File.separator);
            // No separator left, or one only at index 0, means the name is handed whole to the
            // entry factory, with this directory or the root as parent.
            if (slashIx <= 0) {
               NdFileRepositoryEntryFactory factory = getRepository().getRepositoryEntryFactory();
               if (global) {
                  retVal = factory.getFileRepositoryEntry(getRepository(), entryName);
               } else {
                  retVal = factory.getFileRepositoryEntry(this, entryName);
               }
            } else if (slashIx == entryName.length()) {
               String relPathName = entryName.substring(0, slashIx-2);
               NdFileRepositoryEntryFactory factory = getRepository().getRepositoryEntryFactory();
               if (global) {
                  retVal = factory.getFileRepositoryEntry(getRepository(), relPathName);
               } else {
                  retVal = factory.getFileRepositoryEntry(this, relPathName);
               }
            } else {
               // recursively lookup...
               String directoryName = entryName.substring(0, slashIx);
               // Example: a/b/c splits at the last separator into directory a/b and name c. a/b is
               // looked up recursively, splitting again into a and b, and c is then resolved by
               // the factory inside the result, which must be a directory for the cast to succeed.
               String relPathName = entryName.substring(slashIx+1);
               NdFileRepositoryEntryFactory factory = getRepository().getRepositoryEntryFactory();
               if (global) {
                  retVal = factory.getFileRepositoryEntry((NdFileRepositoryDirectory)getRepository()._lookupRepositoryEntry(directoryName), relPathName);
               } else {
                  retVal = factory.getFileRepositoryEntry((NdFileRepositoryDirectory)_lookupRepositoryEntry(directoryName), relPathName);
               }
            }
         } catch (NdRepositoryException re) {
            throw re;
         }
      }
      return retVal;
   }

   /**
    * Converts the structured name to its string form and resolves it like the string overload,
    * under the same implicit lock on this directory.
    */
   public NdRepositoryEntry lookupRepositoryEntry(final NdRepositoryEntryName name) throws NdRepositoryException {
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

         // do it...
         return _lookupRepositoryEntry(getRepository().getRepositoryEntryNameManager().convertName(name));
      } catch (NdRepositoryException re) {
         throw re;
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }   
   }

   /**
    * The lock on this directory is held through the whole recursive lookup, including its
    * authorization checks.
    */
   public NdRepositoryEntry lookupRepositoryEntry(final String name) throws NdRepositoryException {
      NdRepositoryImplicitLock lock = null;
      try {
         // lock...
         lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

         // do it...
         return _lookupRepositoryEntry(name);
      } catch (NdRepositoryException re) {
         throw re;
      } finally {
         // unlock...
         if (lock != null) getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
      }   
   }
}
