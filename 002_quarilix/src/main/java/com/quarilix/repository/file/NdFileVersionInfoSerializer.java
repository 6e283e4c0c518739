/*
 * Writes a version info table to a UTF-8 file in the item's container directory and reads it back,
 * leaving the string format to the inherited serializeTable and deserializeTable. Each method
 * takes an implicit lock from the repository's lock manager, on the directory or on the entry,
 * before touching files. It releases that lock in a finally block. The two state methods are also
 * synchronized on the serializer instance. I/O and repository failures reach callers wrapped in
 * NdRepositoryVersionException.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionInfoTable;
import com.quarilix.repository.generic.version.NdRepositoryVersionInfoStateSerializerBase;
import com.quarilix.util.FileUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class NdFileVersionInfoSerializer extends NdRepositoryVersionInfoStateSerializerBase {
  public synchronized void serializeVersionInfoState(NdRepositoryDirectory container, NdNativeRepositoryVersionInfoTable versionInfoTable) throws NdRepositoryVersionException {
    NdRepositoryImplicitLock lock = null;
    try {
      // The container must be an NdFileRepositoryDirectory; the lock is released in finally only
      // if this acquisition succeeded and left lock non-null.
      lock = ((NdFileRepositoryDirectory) container).getRepository().getRepositoryImplicitLockManager() .acquireLock(container);
      File containerDir = ((NdFileRepositoryDirectory) container).getFile();
      // For example, item "spec" is stored as "spec_version_info.xml"; deserializeVersionInfoState
      // builds the same name, so the two must change together.
      File stateFile = new File(containerDir,
          versionInfoTable.getItemName() + "_version_info.xml");
    
      String serializableVersionInfo = serializeTable(versionInfoTable);
    
      // FileOutputStream replaces any earlier state file, and "UTF8" here must match the decoding
      // charset used when reading.
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(stateFile), "UTF8"));
      bw.write(serializableVersionInfo, 0, serializableVersionInfo.length());
      bw.close();
    } catch (IOException e) {
      throw new NdRepositoryVersionException(e);
    } catch (NdRepositoryException re) {
      throw new NdRepositoryVersionException(re);
    } finally {
      if (lock != null) {
        try {
          ((NdFileRepositoryDirectory) container).getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
        } catch (NdRepositoryException re) {
          // An exception thrown here from finally replaces any exception already leaving the try
          // block.
          throw new NdRepositoryVersionException(re);
        }
      }
    }
  }
  
  public synchronized NdNativeRepositoryVersionInfoTable deserializeVersionInfoState(NdRepositoryDirectory container, String itemName) throws NdRepositoryVersionException {
    NdRepositoryImplicitLock lock = null;
    try {
      lock = ((NdFileRepositoryDirectory) container).getRepository().getRepositoryImplicitLockManager() .acquireLock(container);
      File containerDir = ((NdFileRepositoryDirectory) container).getFile();
      File stateFile = new File(containerDir, itemName + "_version_info.xml");
    
      // A missing state file yields null rather than an exception, and the finally block still
      // releases the lock.
      if (!stateFile.exists()) return null;
    
      byte[] contentBytes = FileUtilities.readBytes(stateFile);
    
      String serializedContents = new String(contentBytes, "UTF8");
      return deserializeTable(serializedContents);
    } catch (IOException e) {
      throw new NdRepositoryVersionException(e);
    } catch (NdRepositoryException re) {
      throw new NdRepositoryVersionException(re);
    } finally {
      if (lock != null) {
        try {
          ((NdFileRepositoryDirectory) container).getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
        } catch (NdRepositoryException re) {
          throw new NdRepositoryVersionException(re);
        }
      }
    }
  }
    
  /**
   * Unlike the two state methods, this is not synchronized and locks the entry itself, only for
   * the time needed to read its parent directory.
   */
  public NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry itemEntry) throws NdRepositoryVersionException  {
    NdRepositoryImplicitLock lock = null;
    NdFileRepositoryEntry fileEntry = null;
    try {
      // Entries from other repository types are rejected before any lock is taken, so the finally
      // block has nothing to release.
      if (!(itemEntry instanceof NdFileRepositoryEntry)) {
        throw new NdRepositoryVersionException(
            NdStrings.formatOne("InvalidVersionInfoSerializer", "File version info serializer"));
      }
      fileEntry = (NdFileRepositoryEntry) itemEntry;
      lock = fileEntry.getRepository().getRepositoryImplicitLockManager().acquireLock(fileEntry);
      return fileEntry.getParentDirectory();
    } catch (NdRepositoryException re) {
      throw new NdRepositoryVersionException(re);
    } finally {
      if (lock != null) {
        try {
          fileEntry.getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
        } catch (NdRepositoryException re) {
          throw new NdRepositoryVersionException(re);
        }
      }
    }
  }

}
