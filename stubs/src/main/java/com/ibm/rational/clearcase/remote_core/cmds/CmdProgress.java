// Stand-in for the command progress callbacks of the ClearCase remote client core (a proprietary
// client that cannot be had). The stand-in's commands report no progress.
package com.ibm.rational.clearcase.remote_core.cmds;

import java.io.File;
import java.io.IOException;

/**
 * Progress reporting of the file commands.
 */
public class CmdProgress
{
   /**
    * The file a progress event is about.
    */
   public static class Info
   {
   }

   public interface UI
   {
      public void beginOne(Info fileInfo);

      public void endOne(Info fileInfo) throws IOException, InterruptedException;

      public void beginOneAlias(Info sourceInfo, Info linkInfo);

      public void endOneAlias(Info sourceInfo, Info linkInfo) throws IOException, InterruptedException;

      public void runComplete();

      public void xferProgress(File target, long bytesDone, long bytesTotal);
   }
}
