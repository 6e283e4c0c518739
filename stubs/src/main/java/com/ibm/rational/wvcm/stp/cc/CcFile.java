// Stand-in for the ClearCase WVCM file interface (a proprietary client that cannot be had).
package com.ibm.rational.wvcm.stp.cc;

import java.io.File;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

/**
 * A file or folder of a ClearCase copy area.
 */
public interface CcFile extends CcResource
{
   /**
    * Empty in this stub; the real enum defines refresh options.
    */
   public enum RefreshFlag
   {
   }

   /**
    * The file in the client's copy area.
    */
   public File getClientPath() throws WvcmException;

   public File clientResourceFile() throws WvcmException;

   /**
    * Loads the latest version of the file into the copy area unless it is checked out.
    */
   public CcFile doRefresh(RefreshFlag[] flags, Feedback feedback) throws WvcmException;
}
