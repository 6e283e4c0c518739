// Stand-in for the set-config-spec command of the ClearCase remote client core (a proprietary
// client that cannot be had). The stand-in server store has one line of development, so every
// config spec selects the latest version of each element.
package com.ibm.rational.clearcase.remote_core.cmds.sync;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.cmds.CmdProgress;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;
import com.ibm.rational.clearcase.remote_core.copyarea.HijackTreatment;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;

/**
 * Sets the config spec of a copy area and loads the versions it selects.
 */
public class SetConfigSpec extends Cmd
{
   private final CopyArea copyArea;

   public SetConfigSpec(Session session, CmdProgress.UI ui, CopyArea copyArea, String[] newConfigSpec,
                        String[] oldConfigSpec, HijackTreatment hijackTreatment, boolean preview)
   {
      this.copyArea = copyArea;
   }

   protected void doIt() throws Exception
   {
      for (ServerStore.Element element : copyArea.getStore().getElements())
         copyArea.update(element.getLatest());
   }
}
