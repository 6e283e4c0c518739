/*
 * Holds the state shared by file repository entries: the parent directory, the stored entry name
 * and the backing File. Repository access is reached by walking up the parent chain.
 * NdFileRepositoryDirectory builds on it, calling checkWriteMode before writes; lock and unlock go
 * to the repository's explicit lock manager.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;

import java.io.File;

/**
 * Implements a repository entry in the file repository.
 */
public class NdFileRepositoryEntry implements NdRepositoryEntry {
   private NdFileRepositoryDirectory parentDirectory;
   private NdRepositoryEntryName entryName;
   private File file;
   
   NdFileRepositoryEntry(NdFileRepositoryDirectory parentDirectory, NdRepositoryEntryName entryName, File file)
          throws NdRepositoryException { 
      this.parentDirectory = parentDirectory;
      setEntryName(entryName);
      setFile(file);
   }
   
   NdFileRepositoryEntry() throws NdRepositoryException {
      parentDirectory = null;
   }   
   
   NdFileRepositoryDirectory getParentDirectory() {
      return parentDirectory;
   }
   
   /**
    * Delegates to the parent, so it needs a non-null parent; the no-argument constructor leaves
    * the parent null.
    */
   NdFileRepository getRepository() {
      return parentDirectory.getRepository();
   }

   /**
    * Returns the <code>File</code> object representing this file.
    *
    * @return the file.
    */
   public File getFile() {
      return file;
   }

   void setEntryName(NdRepositoryEntryName name) {
      entryName = name;
   }

   void setFile(File file) {
      this.file = file;
   }

   /**
    * Converts the stored name through the repository's name manager on every call.
    */
   public String getName() throws NdRepositoryException {
      return getRepository().getRepositoryEntryNameManager().convertName(entryName);
   }

   /**
    * Only mode value 1 permits writes; any other value, for example 0, throws with that value in
    * the message.
    */
   protected void checkWriteMode() throws NdRepositoryException {
      int mode = getRepository().getRepositoryMode();
      if (mode != 1) {
         throw new NdRepositoryException(NdStrings.formatOne("WriteModeError", String.valueOf(mode)));
      }
   }
   
   /**
    * The physical description is the backing File, which is null until setFile is given one.
    */
   public Object getPhysicalDescription() {
      return file;
   }

   /**
    * Explicit locks requested by callers are separate from the implicit locks directories take;
    * without an explicit lock manager the call throws instead of doing nothing.
    */
   public void lock() throws NdRepositoryException {
      NdRepositoryExplicitLockManager lm = getRepository().getRepositoryExplicitLockManager();
      if (lm != null) {
         lm.lockEntry(this);
      } else {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("NoLockNullExplicitLockManager", getName()), this);
      }
   }
   
   public void unlock() throws NdRepositoryException {
      NdRepositoryExplicitLockManager lm = getRepository().getRepositoryExplicitLockManager();
      if (lm != null) {
         lm.unlockEntry(this);
      } else {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("NoUnlockNullExplicitLockManager", getName()), this);
      }
   }
}
