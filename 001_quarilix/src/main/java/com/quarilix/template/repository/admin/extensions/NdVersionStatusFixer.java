/*
 * Scans every entry of the workspace reached through the admin context's connection. Where an
 * entry's version or lock status disagrees with its "locally created" or "checked out" attribute,
 * it clears that attribute. execute delegates to fixAllEntries, which opens the workspace and
 * returns early when there is no version manager. Otherwise it flattens the entry tree depth-first
 * into a list and checks each entry's attributes. For an entry that has either attribute,
 * fixConflictingAttribute clears at most one conflicting attribute and returns an update record,
 * which is added to the context. The connection is closed in a finally block, and repository
 * failures are rethrown as ROM exceptions.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdLocalizedConstants;

import java.util.Vector;

/**
 * An extension which will fix "locally created" and "checked out"
 * attributes for repository entries which incorrectly have those
 * attributes because their version status does not agree.
 *
 */
public class NdVersionStatusFixer implements NdRomAdminAutoFixer
{
   /**
    * Status and lock info are read once before the loop. The method returns after the first
    * conflict it clears, so an entry with both attributes in conflict has only one cleared per
    * run. It returns null when neither attribute conflicts.
    */
   private NdEntryUpdateInfo fixConflictingAttribute (NdWorkspaceEntry entry, NdRepositoryEntryAttribute [] attrs) 
   throws NdRepositoryException
   {
      NdRepositoryVersionResultSet statusInfo = entry.getStatusInfo();
      NdRepositoryEntryLockInfo entryLockInfo = entry.getEntryLockInfo();
      
      for (int attrCount = 0; attrCount < attrs.length; attrCount++)
      {
         NdRepositoryEntryAttribute attr = attrs [attrCount];
          
         // The locally created attribute is kept only when the version status is 1; any other
         // status value clears it.
         if (attr.getAttbId().equals ("com.quarilix.repository.local.locallycreated") &&
             statusInfo.getVersionStatus() != 1)
         {
            // A null value written back through the entry's containing directory is what clears
            // the attribute.
            NdRepositoryEntryAttribute clearAttr = new NdRepositoryEntryAttribute ("com.quarilix.repository.local.locallycreated", null);
            
            // Clear the locally created attribute.
            entry.getContainerDirectory().setRepositoryEntryAttributes (entry, new NdRepositoryEntryAttribute [] { clearAttr });
         
            return new NdEntryUpdateInfo (entry.getLocation(), NdStrings.formatOne ("RemovedConflictLocallyCreatedAttributeFrom", entry.getLocation()));
         }
         
         // The checked out attribute is kept only when the lock status is 2; any other lock status
         // clears it.
         if (attr.getAttbId().equals ("com.quarilix.repository.local.checkedOut") &&
             entryLockInfo.getLockStatus() != 2)
         {
            NdRepositoryEntryAttribute clearAttr = new NdRepositoryEntryAttribute ("com.quarilix.repository.local.checkedOut", null);
            
            // Clear the checked out attribute.
            entry.getContainerDirectory().setRepositoryEntryAttributes (entry, new NdRepositoryEntryAttribute [] { clearAttr });
            
            return new NdEntryUpdateInfo (entry.getLocation(), NdStrings.formatOne ("RemovedConflictCheckedOutAttributeFrom", entry.getLocation()));
         }
      }   
      
      return null;
   }
   
   /**
    * Appends each child of parentDir and, for a directory child, recurses into it before moving to
    * the next sibling, giving a depth-first pre-order list. For example, root children A (a
    * directory holding a1) and B yield A, a1, B.
    */
   private void collectEntries (Vector allEntries, NdWorkspaceDirectory parentDir) throws NdRepositoryException
   {
      NdWorkspaceEntry [] entries =
          (NdWorkspaceEntry []) parentDir.getRepositoryEntries();

      for (int entryCount = 0; entryCount < entries.length; entryCount++)
      {
         NdWorkspaceEntry entry = entries [entryCount];
         
         allEntries.addElement (entry);
         
         if (entry instanceof NdWorkspaceDirectory)
         {
            collectEntries (allEntries,  (NdWorkspaceDirectory) entry);
         }    
      } 
   }
   
   /**
    * Scan all repository entries in the workspace for the offending attributes.
    * Remove them if they turn up. 
    */
   private boolean fixAllEntries (NdRomAdminExtensionContext context) throws NdRomException
   {
      // result is never changed, so the method returns true unless an exception is thrown.
      boolean result = true;
      Vector allEntries = new Vector();
      
      try
      {
         NdWorkspace workspace = NdRepositoryFactory.newWorkspace (context.getWorkspaceConnection());
         
         // Open the workspace to make sure it is there and ready.
         workspace.openConnection (1);
         // The inner try starts only after openConnection succeeds, so closeConnection runs only
         // for an opened workspace, including on the early return below.
         try
         {
         
         if (workspace.getWorkspaceVersionManager() == null)
         {
            // If there is no version manager there is no need to do any work in this case.
            return result;
         }
         
         // Top-level entries are handled the same way collectEntries handles a directory's
         // children, so the list covers the whole tree.
         NdWorkspaceEntry [] entries =
             (NdWorkspaceEntry []) workspace.getRepositoryEntries();

         for (int entryCount = 0; entryCount < entries.length; entryCount++)
         {
            NdWorkspaceEntry entry = entries [entryCount];
            
            allEntries.addElement (entry);
            
            if (entry instanceof NdWorkspaceDirectory)
            {
               collectEntries (allEntries,  (NdWorkspaceDirectory) entry);
            }    
         }
         
         // The complete list is built before any attribute is changed, so clearing attributes
         // cannot alter which entries are visited.
         NdWorkspaceEntry [] allRepositoryEntries = new NdWorkspaceEntry [allEntries.size()];
         allEntries.copyInto (allRepositoryEntries);
         
         for (int entryCount = 0; entryCount < allRepositoryEntries.length; entryCount++)
         {
            NdWorkspaceEntry entry = allRepositoryEntries [entryCount];
            // Attributes are read through the containing directory, the same object
            // fixConflictingAttribute writes them back through.
            NdRepositoryEntryAttribute [] attrs = entry.getContainerDirectory().getRepositoryEntryAttributes (entry);
            
            for (int attrCount = 0; attrCount < attrs.length; attrCount++)
            {
               NdRepositoryEntryAttribute attr = attrs [attrCount];
                
               // Either attribute id triggers one call with the full attribute array, and break
               // ends the scan, so each entry gets at most one fix call. Entries without a
               // conflict add nothing to the context.
               if (attr.getAttbId().equals ("com.quarilix.repository.local.locallycreated") ||
                   attr.getAttbId().equals ("com.quarilix.repository.local.checkedOut"))
               {
                  NdEntryUpdateInfo updateInfo = fixConflictingAttribute (entry, attrs);
                  
                  if (updateInfo != null)
                  {
                     context.addUpdateInfo (updateInfo);
                  }
                  
                  break;
               }
            }
         }             
         }
         finally
         {
            workspace.closeConnection ();
         }
      }
      catch (NdRepositoryException nre)
      {
         // Failures from opening, traversal or clearing are wrapped here; those raised after
         // opening arrive only after the finally block has closed the connection.
         throw new NdRomException (nre);
      }
      
      return result;
   }
   
   public String getCommandName()
   {
      return "fixVersionStatus";
   }
   
   public String getCommandDescription()
   {
      return NdStrings.lookup ("FixIncorrectVersionStatus");
   }

   public String getHelpText()
   {
      // The help text repeats the description, then names -workspaceConnection as the required
      // argument after a localized colon.
      return NdStrings.lookup ("FixIncorrectVersionStatus") +
             "\n\n" + NdStrings.lookup ("RequiredArguments") + NdLocalizedConstants.getColon() +
             "-workspaceConnection";
   }
   
   /**
    * commandLineArgs is not read; the workspace connection comes from the context instead.
    */
   public boolean execute (NdRomAdminExtensionContext context, String[] commandLineArgs) throws NdRomException
   {
      return fixAllEntries (context);
   }   
}
