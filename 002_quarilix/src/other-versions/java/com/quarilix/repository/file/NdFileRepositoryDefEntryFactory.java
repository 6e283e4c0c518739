/*
 * Creates a repository entry for a named child of a directory entry. It returns null when there is
 * no parent or no such file on disk, and otherwise chooses a directory or item entry from what the
 * file system reports.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;

public class NdFileRepositoryDefEntryFactory implements NdFileRepositoryEntryFactory {
   public NdFileRepositoryEntry getFileRepositoryEntry(NdFileRepositoryDirectory parent, String name) throws NdRepositoryException {
      if (parent == null) {
         return null;
      }
      
      File jFile = null;
      
      try {
         // An empty name refers to the parent's own file, so the entry is built for the parent's
         // path under the name "".
         if (name.length() > 0) {
            jFile = new File(parent.getFile(), name);
         } else {
            jFile = parent.getFile();
         }
         
         if (!jFile.exists()) {
            return null;
         }
      
         NdFileRepositoryEntry newEntry = null;
      
         
         if (jFile.isDirectory()) {
            newEntry = new NdFileRepositoryDirectory(parent, parent.getRepository().getRepositoryEntryNameManager().createName(name), jFile);
         } else {
            newEntry = new NdFileRepositoryItem(parent, parent.getRepository().getRepositoryEntryNameManager().createName(name), jFile);
         }
            
         return newEntry;
      }
      catch (NdRepositoryException re) {
         throw re;
      }
      catch (Exception e) {
         throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotCreateEntry", name), parent, e);
      }
   }
}
