// Stand-in for the make-element command of the ClearCase remote client core (a proprietary client
// that cannot be had): puts copy-area files under version control in the stand-in server store.
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.rpc.Session;

/**
 * Makes an element of each file, its present content checked in as the first version.
 */
public class Mkelem extends Cmd
{
   private final Session session;
   private final String comment;
   private final CopyAreaFile[] files;

   public Mkelem(Session session, CmdProgress.UI ui, String comment, String elementType, boolean checkin,
                 IVectoredFileCmdListener listener, CopyAreaFile[] files)
   {
      this.session = session;
      this.comment = comment;
      this.files = files;
   }

   protected void doIt() throws Exception
   {
      for (int i = 0; i < files.length; i++)
         files[i].getCopyArea().versionControl(files[i].getFile(), session.getUser(), comment);
   }
}
