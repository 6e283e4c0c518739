// Stand-in for the history command of the ClearCase remote client core (a proprietary client that
// cannot be had): the history of an element of the stand-in server store.
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;
import com.ibm.rational.clearcase.remote_core.util.Status;

import java.util.List;

/**
 * Gives the listener one event per version of the file's element, the latest first.
 */
public class GetHistory extends Cmd
{
   private final CopyAreaFile file;
   private final Listener listener;

   public GetHistory(Session session, CopyAreaFile file, Listener listener)
   {
      this.file = file;
      this.listener = listener;
   }

   protected void doIt() throws Exception
   {
      ServerStore.Element element = file.getCopyArea().element(file.getFile());
      if (element == null)
         throw new java.io.IOException("Not an element: " + file);
      List<ServerStore.Ver> versions = element.getVersions();
      for (int i = versions.size() - 1; i >= 0; i--)
      {
         ServerStore.Ver version = versions.get(i);
         EventInfo event = new EventInfo(version.date.getTime() / 1000, "create version", version.user, "", "", version.getName());
         event.addComment(version.comment);
         listener.historyEvent(event);
      }
      listener.runComplete(getStatus());
   }

   public interface Listener
   {
      public void historyEvent(EventInfo event);

      public void runComplete(Status status);
   }

   /**
    * One history event: when (seconds since 1970), what, who, and on which version.
    */
   public static class EventInfo
   {
      private final long time;
      private final String kind;
      private final String user;
      private final String version;
      private String comment;

      public EventInfo(long time, String kind, String user, String group, String permissions, String version)
      {
         this.time = time;
         this.kind = kind;
         this.user = user;
         this.version = version;
      }

      public void addComment(String line)
      {
         if (line != null)
            comment = comment == null ? line : comment + "\n" + line;
      }

      public long getTime()
      {
         return time;
      }

      public String getKind()
      {
         return kind;
      }

      public String getUser()
      {
         return user;
      }

      public String getVersion()
      {
         return version;
      }

      public String getComment()
      {
         return comment;
      }
   }
}
