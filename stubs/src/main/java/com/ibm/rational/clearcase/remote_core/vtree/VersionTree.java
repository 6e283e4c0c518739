// Stand-in for the version tree factory of the ClearCase remote client core (a proprietary client
// that cannot be had): the versions of an element of the stand-in server store, all on main.
package com.ibm.rational.clearcase.remote_core.vtree;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;
import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The version tree of a copy-area file's element. The stand-in store has the main branch only.
 */
public class VersionTree implements IVersionTree
{
   private final CopyAreaFile file;
   private IBranchNode main;
   private final List<ICheckedinVersionNode> versions = new ArrayList<ICheckedinVersionNode>();
   private ICheckoutNode checkout;
   private IVersionNode selected;

   private VersionTree(CopyAreaFile file)
   {
      this.file = file;
   }

   public static IVersionTree create(CopyAreaFile file)
   {
      return new VersionTree(file);
   }

   public Cmd createFetchCmd(Session session, FetchDescendantsOp operation)
   {
      return new Cmd()
      {
         protected void doIt() throws Exception
         {
            fetch();
         }
      };
   }

   private void fetch() throws IOException
   {
      CopyArea area = file.getCopyArea();
      final ServerStore.Element element = area.element(file.getFile());
      if (element == null)
         throw new IOException("Not an element: " + file);
      final ServerStore.Ver first = element.getVersion(1);
      main = new IBranchNode()
      {
         public boolean isMain()
         {
            return true;
         }

         public String getName()
         {
            return "main";
         }

         public String getCreator()
         {
            return first.user;
         }

         public Date getCreationTime()
         {
            return first.date;
         }

         public ICheckedinVersionNode getParent()
         {
            return null;
         }
      };
      ServerStore.Ver loaded = area.loadedVersion(element);
      for (final ServerStore.Ver version : element.getVersions())
      {
         ICheckedinVersionNode node = new ICheckedinVersionNode()
         {
            public boolean isCheckout()
            {
               return false;
            }

            public IBranchNode getParent()
            {
               return main;
            }

            public int getNumber()
            {
               return version.number;
            }

            public String getCreator()
            {
               return version.user;
            }

            public Date getCreationTime()
            {
               return version.date;
            }

            public String getComment()
            {
               return version.comment;
            }
         };
         versions.add(node);
         if (version == loaded)
            selected = node;
      }
      if (area.isCheckedOutHere(element))
      {
         final ICheckedinVersionNode predecessor = (ICheckedinVersionNode) selected;
         final String user = element.getCheckoutUser();
         final Date date = element.getCheckoutDate();
         checkout = new ICheckoutNode()
         {
            public boolean isCheckout()
            {
               return true;
            }

            public ICheckedinVersionNode getPredecessor()
            {
               return predecessor;
            }

            public String getName()
            {
               return "CHECKEDOUT";
            }

            public String getCreator()
            {
               return user;
            }

            public Date getCreationTime()
            {
               return date;
            }
         };
         selected = checkout;
      }
   }

   public IVersionNode getViewSelectedVersion()
   {
      return selected;
   }

   /**
    * Visits main, then its versions in order, then the checkout, until a visit answers false.
    */
   public void accept(IVisitor visitor)
   {
      if (main == null || !visitor.visit(main))
         return;
      for (ICheckedinVersionNode version : versions)
         if (!visitor.visit(version))
            return;
      if (checkout != null)
         visitor.visit(checkout);
   }
}
