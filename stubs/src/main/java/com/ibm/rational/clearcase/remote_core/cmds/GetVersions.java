// Stand-in for the get-versions command of the ClearCase remote client core (a proprietary client
// that cannot be had): writes versions of the stand-in server store to temporary files.
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;
import com.ibm.rational.clearcase.remote_core.util.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each version's content to a temporary file and hands it to the listener as one
 * contributor; deleteTemporaryFiles removes the files.
 */
public class GetVersions extends Cmd
{
   private final Version[] versions;
   private final Listener listener;
   private final List<File> temporaryFiles = new ArrayList<File>();

   public GetVersions(String purpose, Session session, Version target, Version[] versions, Listener listener)
   {
      this.versions = versions;
      this.listener = listener;
   }

   protected void doIt() throws Exception
   {
      for (int i = 0; i < versions.length; i++)
      {
         ServerStore.Ver version = versions[i].resolve();
         if (version.content == null)
            throw new java.io.IOException("A folder version has no content: " + version.getName());
         File file = File.createTempFile("version", ".tmp");
         temporaryFiles.add(file);
         Files.write(file.toPath(), version.content);
         MaterializedVersion materialized = new MaterializedVersion(file);
         listener.beginContributor(version.getName(), materialized);
         listener.endContributor(version.getName(), materialized);
      }
      listener.runComplete(getStatus());
   }

   public void deleteTemporaryFiles()
   {
      for (File file : temporaryFiles)
         file.delete();
      temporaryFiles.clear();
   }

   public interface Listener
   {
      public void beginContributor(String contributorId, MaterializedVersion version);

      public void endContributor(String contributorId, MaterializedVersion version);

      public void runComplete(Status status);

      public void xferProgress(File target, long bytesDone, long bytesTotal);
   }
}
