/*
 * Provides a depth-first traversal of repository directories for migration passes. walk lists a
 * directory's entries, drops those that isSkippedEntry rejects, and hands each directory to
 * visitDirectory and each item to visitItem. Subclasses recurse by calling walk again from
 * visitDirectory. Any exception is caught by the walk that was iterating and reported through the
 * notifier, so no failure escapes walk.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.template.repository.NdRomException;

public abstract class RepositoryWalker
{

    /**
     * Receives every error caught by walk.
     */
    private MigrationNotifier migrationLog;

    protected MigrationNotifier getMigrationLog()
    {
        return migrationLog;
    }

    protected abstract void visitDirectory(NdRepositoryDirectory ndrepositorydirectory, NdMigrationContext ndmigrationcontext) throws Exception;

    protected abstract void visitItem(NdRepositoryItem ndrepositoryitem, NdRepositoryDirectory ndrepositorydirectory, NdMigrationContext ndmigrationcontext) throws Exception;

    // Skips CVS folders, deleted entries and the bundled system templates folder
    protected boolean isSkippedEntry(NdRepositoryEntry ndrepositoryentry)
    throws NdRepositoryException
    {
        String s = ndrepositoryentry.getName();
        // Name checks use exact, case-sensitive equals.
        if(s.equals("CVS"))
        {
            return true;
        }
        // Workspace items are checked only for the deletion mark; because of the else, their
        // deletion attribute is never read.
        if(ndrepositoryentry instanceof NdWorkspaceItem)
        {
            NdWorkspaceItem ndworkspaceitem = (NdWorkspaceItem)ndrepositoryentry;
            if(ndworkspaceitem.isMarkedForDeletion())
            {
                return true;
            }
        } else
        if(ndrepositoryentry instanceof NdRepositoryItem)
        {
            String s1 = "innovatorItemDeletedFlag";
            String as[] = {
                s1
            };
            // Only the first returned attribute is read; an empty array means the flag is absent
            // and the item is kept.
            NdRepositoryEntryAttribute andrepositoryentryattribute[] = NdRepositorySupport.getRepositoryEntryAttributes(ndrepositoryentry, as);
            if(andrepositoryentryattribute.length != 0)
            {
                String s2 = andrepositoryentryattribute[0].getAttbValue();
                // Matched ignoring case, so "TRUE" also skips the item; null or any other value
                // keeps it.
                if("true".equalsIgnoreCase(s2))
                {
                    return true;
                }
            }
        }
        // A "system" directory is dropped only when its sole entry is the bundled folder. With two
        // entries, say that folder and one user folder, the directory is kept. The next check then
        // drops just the bundled folder when walk reaches it.
        if(s.equals("system") && ndrepositoryentry instanceof NdRepositoryDirectory)
        {
            NdRepositoryDirectory ndrepositorydirectory = (NdRepositoryDirectory)ndrepositoryentry;
            NdRepositoryEntry andrepositoryentry[] = ndrepositorydirectory.getRepositoryEntries();
            if(andrepositoryentry.length == 1)
            {
                NdRepositoryEntry ndrepositoryentry1 = andrepositoryentry[0];
                String s3 = ndrepositoryentry1.getName();
                if(s3.equals("BT Templates and Providers"))
                {
                    return true;
                }
            }
        }
        if(s.equals("BT Templates and Providers"))
        {
            NdRepositoryDirectory ndrepositorydirectory1 = ndrepositoryentry.getContainerDirectory();
            // A null container, as for a top-level entry, keeps the entry.
            if(ndrepositorydirectory1 != null)
            {
                String s4 = ndrepositorydirectory1.getName();
                if(s4.equals("system"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void reportError(Exception exception)
    {
        MigrationNotifier migrationnotifier = getMigrationLog();
        // Resource and ROM exceptions go to their dedicated reporters; anything else goes to the
        // generic one.
        if(exception instanceof NdResourceException)
        {
            MigrationHelper.reportResourceError((NdResourceException)exception, migrationnotifier);
        } else
        if(exception instanceof NdRomException)
        {
            MigrationHelper.reportRomError((NdRomException)exception, migrationnotifier);
        } else
        {
            MigrationHelper.reportError(exception, migrationnotifier);
        }
    }

    public void walk(NdRepositoryDirectory ndrepositorydirectory, NdMigrationContext ndmigrationcontext)
    {
        // One try wraps the whole loop, so an exception from one entry abandons the rest of this
        // directory's entries. Errors deeper down are caught by the subdirectory's own walk.
        try
        {
            NdRepositoryEntry andrepositoryentry[] = ndrepositorydirectory.getRepositoryEntries();
            for(int i = 0;i < andrepositoryentry.length;i++)
            {
                NdRepositoryEntry ndrepositoryentry = andrepositoryentry[i];
                if(isSkippedEntry(ndrepositoryentry))
                {
                    continue;
                }
                // Directory is tested before item, so an entry of both types is visited only as a
                // directory; an entry of neither type is ignored.
                if(ndrepositoryentry instanceof NdRepositoryDirectory)
                {
                    visitDirectory((NdRepositoryDirectory)ndrepositoryentry, ndmigrationcontext);
                    continue;
                }
                if(ndrepositoryentry instanceof NdRepositoryItem)
                {
                    visitItem((NdRepositoryItem)ndrepositoryentry, ndrepositorydirectory, ndmigrationcontext);
                    continue;
                }
            }

        }
        catch(Exception exception)
        {
            reportError(exception);
        }
    }

    public RepositoryWalker(MigrationNotifier migrationnotifier)
    {
        migrationLog = migrationnotifier;
    }
}
