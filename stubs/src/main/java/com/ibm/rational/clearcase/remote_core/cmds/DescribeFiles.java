// Stand-in for the describe command of the ClearCase remote client core (a proprietary client that
// cannot be had): describes copy-area files against the stand-in server store.
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.filestate.FileAttributeKind;
import com.ibm.rational.clearcase.remote_core.filestate.IFileDescription;
import com.ibm.rational.clearcase.remote_core.filestate.IFileState;
import com.ibm.rational.clearcase.remote_core.filestate.SyncState;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;
import com.ibm.rational.clearcase.remote_core.util.Status;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the listener a description of each file that is an element: its loaded version, whether a
 * later version waits, whether it is checked out, and whether it was changed without a checkout.
 */
public class DescribeFiles extends Cmd
{
   private final CopyAreaFile[] files;
   private final IListener listener;

   public DescribeFiles(Session session, CopyAreaFile[] files, IListener listener)
   {
      this.files = files;
      this.listener = listener;
   }

   protected void doIt() throws Exception
   {
      for (int i = 0; i < files.length; i++)
      {
         final CopyAreaFile file = files[i];
         CopyArea area = file.getCopyArea();
         ServerStore.Element element = area.element(file.getFile());
         if (element == null)
            continue;
         ServerStore.Ver loaded = area.loadedVersion(element);
         final boolean checkedOut = area.isCheckedOutHere(element);
         final boolean needsUpdate = !checkedOut && loaded != element.getLatest();
         final boolean hijacked = !checkedOut && !element.folder
            && !Arrays.equals(loaded.content, Files.readAllBytes(file.getFile().toPath()));
         final Map<FileAttributeKind, Object> attributes = new HashMap<FileAttributeKind, Object>();
         attributes.put(FileAttributeKind.VERSION, loaded.getName());
         listener.fileDescription(new IFileDescription()
         {
            public CopyAreaFile getFile()
            {
               return file;
            }

            public Map<FileAttributeKind, Object> getAttributes()
            {
               return attributes;
            }

            public IFileState getFileState()
            {
               return new IFileState()
               {
                  public SyncState syncState()
                  {
                     return needsUpdate ? SyncState.NEEDS_UPDATE : SyncState.UP_TO_DATE;
                  }

                  public boolean isHijacked()
                  {
                     return hijacked;
                  }

                  public boolean isCheckedOut()
                  {
                     return checkedOut;
                  }
               };
            }
         });
      }
      listener.runComplete(getStatus());
   }

   public interface IListener
   {
      public void fileDescription(IFileDescription description);

      public void runComplete(Status status);
   }
}
