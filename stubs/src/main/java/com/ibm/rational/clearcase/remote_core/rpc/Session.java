// Stand-in for the ClearCase remote client session (a proprietary client that cannot be had): the
// connection of a user to the stand-in server store.
package com.ibm.rational.clearcase.remote_core.rpc;

/**
 * A user's connection to a server store.
 */
public class Session
{
   private final ServerStore store;
   private final String user;

   public Session(ServerStore store, String user)
   {
      this.store = store;
      this.user = user;
   }

   public ServerStore getStore()
   {
      return store;
   }

   public String getUser()
   {
      return user;
   }
}
