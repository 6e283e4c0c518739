// Stand-in for the command base of the ClearCase remote client core (a proprietary client that
// cannot be had): a command runs against the stand-in server store and keeps its status.
package com.ibm.rational.clearcase.remote_core.cmd;

import com.ibm.rational.clearcase.remote_core.util.Status;

/**
 * A command of the remote client. run() never throws; isOk() and getStatus() tell the outcome.
 */
public abstract class Cmd
{
   private Status status;

   public void run()
   {
      try
      {
         doIt();
      }
      catch (Exception e)
      {
         status = new Status(e.getMessage(), e);
      }
   }

   /**
    * The command's work; an exception makes it fail.
    */
   protected abstract void doIt() throws Exception;

   public boolean isOk()
   {
      return status == null;
   }

   public Status getStatus()
   {
      return status != null ? status : new Status("OK", null);
   }
}
