// Stand-in for the file description of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.filestate;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;

import java.util.Map;

/**
 * What a describe command reports of one copy-area file.
 */
public interface IFileDescription
{
   public CopyAreaFile getFile();

   public Map<FileAttributeKind, Object> getAttributes();

   public IFileState getFileState();
}
