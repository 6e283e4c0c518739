// Stand-in for the listener of the multi-file commands of the ClearCase remote client core (a
// proprietary client that cannot be had).
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFileEventKind;
import com.ibm.rational.clearcase.remote_core.filestate.IFileDescription;
import com.ibm.rational.clearcase.remote_core.util.Status;

/**
 * Told of each operand of a command that works on several files.
 */
public interface IVectoredFileCmdListener
{
   public void beginOperand(CopyAreaFile operand);

   public void endOperand(CopyAreaFile operand, Status status);

   public void xferProgress(CopyAreaFile operand, long bytesDone, long bytesTotal);

   public void fileStateChanged(CopyAreaFileEventKind kind, IFileDescription description);

   public void runComplete(Status status);
}
