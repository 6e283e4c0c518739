// Stand-in for the remove-name command of the ClearCase remote client core (a proprietary client
// that cannot be had): removes names from their folders in the stand-in server store.
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.rpc.Session;

/**
 * Removes each file's name from its folder and the file from the copy area.
 */
public class Rmname extends Cmd
{
   private final Session session;
   private final CopyAreaFile[] files;

   public Rmname(Session session, CmdProgress.UI ui, String comment, CopyAreaFile[] files)
   {
      this.session = session;
      this.files = files;
   }

   protected void doIt() throws Exception
   {
      for (int i = 0; i < files.length; i++)
         files[i].getCopyArea().unbind(files[i].getFile(), session.getUser());
   }
}
