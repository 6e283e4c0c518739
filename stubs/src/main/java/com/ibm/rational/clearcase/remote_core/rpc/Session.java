// Stand-in for the ClearCase remote client session (a proprietary client that cannot be had): the
// user on whose behalf the stand-in's commands work on the copy areas of the server store.
package com.ibm.rational.clearcase.remote_core.rpc;

/**
 * A user's connection to the server.
 */
public class Session
{
   private final String user;

   public Session(String user)
   {
      this.user = user;
   }

   public String getUser()
   {
      return user;
   }
}
