/*
 * Directory node of an RMI-backed repository tree. Each call that reaches the server first checks,
 * and if needed restores, the server link, then calls the repository's remote accessor with the
 * session id and this directory's slash path. Any RemoteException is wrapped in an
 * NdRmiEntryRepositoryException. Child handles are local objects holding only a parent and a name:
 * the create methods just build such handles, and nothing reaches the server until the matching
 * add method sends the name. Write operations require write mode first, and rename is composed
 * from this class's add and remove calls.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.rmi.RemoteException;

public
class NdRmiRepositoryDirectory
    extends NdRmiRepositoryEntry
    implements NdRepositoryDirectory
{
    /**
     * Handle for a child named entryName; no server call is made.
     */
    NdRmiRepositoryDirectory(NdRmiRepositoryDirectory cd, String entryName) {
        super(cd, entryName);
    }

    /**
     * Leaves the container null, which exists treats as the always-present root.
     */
    NdRmiRepositoryDirectory() {
        super();
    }

    public NdRepositoryEntry[]
    getRepositoryEntries() throws NdRepositoryException {
        // May replace the repository's accessor before the remote call below.
        checkConnection();
        try {
            NdRepositoryRemoteEntry[]
                  entries = getRmiRepositoryAccessor().getEntries(
                                                  getRmiRepository().
                                                  getSessionId(),
                                                 getPath());
            NdRepositoryEntry[] retArr = new NdRepositoryEntry[entries.length];
            for (int i = 0; i < entries.length; i++) {
                // Each server entry must be an NdRmiRepositoryRemoteEntry, or the cast throws
                // ClassCastException. Only its name and directory flag are kept, and the result
                // keeps the server's order and length.
                NdRmiRepositoryRemoteEntry entry =
                    (NdRmiRepositoryRemoteEntry)entries[i];

                if (entry.isDirectory()) {
                    retArr[i] = new NdRmiRepositoryDirectory(this, entry.
                        getName());
                } else {
                    retArr[i] = new NdRmiRepositoryItem(this, entry.getName());
                }
            }
            return retArr;
        } catch (RemoteException e) {
            throw new NdRmiEntryRepositoryException(
                NdStrings.getString("CouldNotGetEntries", getName()), this, e);
        }
    }

    public
    NdRepositoryDirectory createRepositoryDirectory(NdLocation location)
        throws NdRepositoryException
    {
        // The location manager maps the location to the physical name that the string overload
        // then uses.
        return createRepositoryDirectory(getRmiRepository()
                                         .getRepositoryEntryLocationManager()
                                             .translateLocation(location));
    }

    public
    NdRepositoryDirectory createRepositoryDirectory(String physicalName)
        throws NdRepositoryException
    {
        // Write mode is checked here, but the connection is not.
        checkWriteMode();
        return new NdRmiRepositoryDirectory(this, physicalName);
    }

    public void addRepositoryDirectory(NdRepositoryDirectory dir,
                                       NdRepositoryEntryAttribute[] entryAttrs)
         throws NdRepositoryException {
            checkConnection();
            checkWriteMode();
            try {
                // Only dir's name is sent, so the directory is created under this directory's path
                // whatever dir's own container is.
                getRmiRepositoryAccessor().addDirectory(
                         getRmiRepository().
                          getSessionId(),
                          getPath(), dir.getName(),
                          entryAttrs);
            } catch (RemoteException e) {
                throw new NdRmiEntryRepositoryException(
                              NdStrings.getString("CouldNotCreateDirectory",
                                                  dir.getName()), this, e);
            }
    }

    public void removeRepositoryDirectory(NdRepositoryDirectory dir)
             throws NdRepositoryException {
        checkConnection();
        checkWriteMode();
        try {
            getRmiRepositoryAccessor().removeDirectory(
                   getRmiRepository()
                                      .getSessionId(),
                    getPath(), dir.getName());
        } catch (RemoteException e) {
            throw new NdRmiEntryRepositoryException(
                    NdStrings.getString("CouldNotRemoveDirectory",
                                        dir.getName()),
                    this, e);
        }
    }

    public
    NdRepositoryItem createRepositoryItem(NdLocation location)
        throws NdRepositoryException
    {
        return createRepositoryItem(getRmiRepository()
                                    .getRepositoryEntryLocationManager()
                                    .translateLocation(location));
    }

    public
    NdRepositoryItem createRepositoryItem(String physicalName)
        throws NdRepositoryException
    {
        checkWriteMode();
        return new NdRmiRepositoryItem(this, physicalName);
    }

    public
    void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content,
                           NdRepositoryEntryAttribute[] entryAttrs)
        throws NdRepositoryException
    {
        checkConnection();
        checkWriteMode();
        try
        {
            // Null content is sent as null; otherwise it is given the repository's content
            // converter and a converter context for the item before the remote call.
            if(content !=null)
            {
                content.setItemContentConverter(
                    getRmiRepository().getRepositoryItemContentConverter());
                content.setItemContentConverterContext(
                    new NdRepositoryItemContentDefConverterContext(getRmiRepository(), item));
            }
            getRmiRepositoryAccessor().addItem(
                    getRmiRepository().getSessionId(),
                    getPath(), item.getName(), content, entryAttrs);
        }
        catch(RemoteException e)
        {
            throw new NdRmiEntryRepositoryException(
                          NdStrings.getString("CouldNotCreateItem",item.getName()),
                          this, e);
        }
    }


    public
    void removeRepositoryItem(NdRepositoryItem item)
        throws NdRepositoryException
    {
        checkConnection();
        checkWriteMode();
        // The returned attributes are discarded, but the call goes to the server, so an error
        // reading them stops the removal before removeItem runs.
        item.getContainerDirectory().getRepositoryEntryAttributes(item);

        try {
            getRmiRepositoryAccessor().removeItem(
                getRmiRepository().getSessionId(),
                getPath(), item.getName());
        } catch (RemoteException e) {
            throw new NdRmiEntryRepositoryException(
                          NdStrings.getString("CouldNotRemoveItem",item.getName()),
                          this, e);
        }
    }

      public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(
                NdRepositoryEntry entry) throws NdRepositoryException {
          checkConnection();
          try {
              // Uses the entry's own full path rather than this directory's path, so entry must be
              // an NdRmiRepositoryEntry or the cast throws.
              return getRmiRepositoryAccessor().getEntryAttributes(
                      getRmiRepository().getSessionId(),
                                                 ((NdRmiRepositoryEntry)entry).getPath());

        } catch (RemoteException e) {
            throw new NdRmiEntryRepositoryException(
                   NdStrings.getString("CouldNotGetEntryAttributes",
                                       entry.getName()), this, e);
        }
    }

      public void setRepositoryEntryAttributes(
        NdRepositoryEntry entry, NdRepositoryEntryAttribute[] entryAttLst)
              throws NdRepositoryException {
          checkConnection();
          checkWriteMode();
          try {
              // As with reading, the target is the entry's own path, not this directory's.
              getRmiRepositoryAccessor().setEntryAttributes(
                      getRmiRepository().getSessionId(),
                             ((NdRmiRepositoryEntry)entry).getPath(), entryAttLst);
          } catch (RemoteException e) {
              throw new NdRmiEntryRepositoryException(
               NdStrings.getString("CouldNotSetEntryAttributes",
                                           entry.getName()), this, e);
          }
      }

      private NdRmiRepositoryRemoteEntry lookupRemoteEntry(String prntPath,
          String entryName) throws NdRepositoryException {
          checkConnection();
          try {
              // A null from the server is returned as null, which lookupRepositoryEntry treats as
              // not found.
              return (NdRmiRepositoryRemoteEntry) getRmiRepositoryAccessor(
                    ) .lookupEntry(getRmiRepository().
                                        getSessionId(), prntPath, entryName);

        } catch (RemoteException e) {
           throw new NdRmiEntryRepositoryException(
              NdStrings.getString("CouldNotGetEntry",entryName), this, e);
        }
    }
    /**
     * Renames by creating a copy under the new name and removing the original entry; the given
     * attributes are merged into the entry's current ones.
     */
    public void rename(NdRepositoryEntry entry, String newName,
                       NdRepositoryEntryAttribute[] attributes)
            throws NdRepositoryException {
        checkWriteMode();
        // Current attributes are read before anything changes, since the original entry is removed
        // below.
        NdRepositoryEntryAttribute[] oldAttributes = NdRepositorySupport.mergeEntryAttributes(
                getRepositoryEntryAttributes(entry), attributes);
        if (entry instanceof NdRepositoryItem) {
            NdRepositoryItem item = (NdRepositoryItem) entry;
            NdRepositoryItemContent content = item.getContent();
            // Add runs before remove, so if creating the new entry fails the original stays in
            // place; the content is read from the old item and passed on.
            addRepositoryItem(createRepositoryItem(newName), content, oldAttributes);
            removeRepositoryItem(item);
        } else {
            // A directory is recreated from its name and attributes only; no child entries are
            // copied here.
            addRepositoryDirectory(createRepositoryDirectory(newName), oldAttributes);
            removeRepositoryDirectory((NdRepositoryDirectory) entry);
        }
    }

      public NdRepositoryEntry lookupRepositoryEntry(String name)
            throws NdRepositoryException {
        // An empty name means this directory and / means the repository root; a null name throws
        // NullPointerException here.
        if (name.equals(""))
            return this;
        if (name.equals("/"))
            return getRmiRepository();
         NdRmiRepositoryEntry entry = null;
         // Any other name is looked up as a direct child of this path. For example, docs in the
         // directory at a/b becomes lookupEntry(session, a/b, docs). The result is a new handle,
         // or null when the server returns none.
         String prntPath = getPath();
         NdRmiRepositoryRemoteEntry entryAcc = lookupRemoteEntry(prntPath,
             name);
         if (entryAcc != null) {
             if (entryAcc.isDirectory())
                entry = new NdRmiRepositoryDirectory(this, name);
              else
                entry = new NdRmiRepositoryItem(this, name);
         }
        return entry;
    }
}
