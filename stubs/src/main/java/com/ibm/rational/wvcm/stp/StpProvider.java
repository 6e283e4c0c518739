// Stand-in for the ClearCase WVCM provider interface (a proprietary client that cannot be had).
package com.ibm.rational.wvcm.stp;

import java.io.File;

import javax.wvcm.WorkspaceProvider;

/**
 * A workspace provider of a team server, set to a domain and a server URL.
 */
public interface StpProvider extends WorkspaceProvider
{
   /**
    * Unlike the real enum, this stub has no CLEAR_QUEST.
    */
   public enum Domain
   {
      CLEAR_CASE
   }

   public void setDefaultDomain(Domain domain);

   public void setServerUrl(String serverUrl);

   public StpLocation pathLocation(Domain domain, StpLocation.Namespace namespace, String path);

   public StpLocation filePathLocation(Domain domain, File file);
}
