/*
 * Maps a repository directory onto a WVCM folder: it lists, looks up, creates, removes and renames
 * child entries through the folder's child map. Each entry's attributes live in a sibling
 * properties file named after the entry plus the attribute-file suffix, and that file is created,
 * read, merged and removed alongside the entry. After each change to the remote folder the code
 * calls setResource(getResource()), which re-reads the folder's properties, child map included, so
 * later duplicate checks and lookups see the change. New entries come in two steps: a create
 * method builds an unbound object, and the matching add method creates the remote resource.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryException;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.util.NdProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Resource;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * A directory is itself an entry, so it inherits the stored resource, attribute resource and
 * remembered locations; its resource is expected to be a Folder.
 */
public class NdWvcmRepositoryDirectory
        extends NdWvcmRepositoryEntry
        implements NdRepositoryDirectory
{

    private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES
            = new NdRepositoryEntryAttribute[0];

    /**
     * The resource may be null for a directory not yet created remotely; no location is remembered
     * until a non-null resource is set.
     */
    NdWvcmRepositoryDirectory(NdWvcmRepositoryDirectory container, String entryName,
                              ControllableResource resource) throws NdRepositoryException
    {
        super(container, entryName, resource);
    }

    /**
     * Leaves every inherited field unset.
     */
    NdWvcmRepositoryDirectory()
    {
    }

    //------------------------------------------------------------------------
    //
    // NdRepositoryDirectory implementation
    //
    //------------------------------------------------------------------------

    public NdRepositoryEntry[] getRepositoryEntries()
            throws NdRepositoryException
    {
        try
        {
            // Re-reads the folder's properties so the child map reflects entries added or removed
            // since the last read.
            setResource(getResource());
            Set children = ((Folder)getResource()).getChildMap().keySet();
            Vector entries = new Vector();
            NdRepositoryEntry[] list;
            if (!children.isEmpty())
            {
                for (Iterator i = children.iterator(); i.hasNext();)
                {
                    String childName = (String)i.next();
                    // Skip entries starting with "." and attribute files
                    if (!childName.startsWith(".")
                            && !childName.endsWith(".innovator_attbs"))
                    {
                        // findEntry returns null for a child that is neither a controllable folder
                        // nor a controllable resource, or when reading fails, and such children
                        // are left out of the list.
                        NdRepositoryEntry entry = findEntry(childName);
                        if (entry != null)
                        {
                            entries.addElement(entry);
                        }
                    }
                }
                // The array is sized from the kept entries, not from the raw child count, because
                // filtered and unresolved children are dropped.
                list = new NdRepositoryEntry[entries.size()];
                if (entries.size() > 0)
                {
                    entries.copyInto(list);
                }
            }
            else
            {
                // An empty folder yields a zero-length array, never null.
                list = new NdRepositoryEntry[0];
            }
            return list;
        }
        catch (Exception ex)
        {
            // Any failure while listing, whatever its type, reaches the caller as
            // NdRepositoryEntryException with the original as cause.
            throw new NdRepositoryEntryException(NdStrings.formatOneArg("CouldNotListFiles",
                    getName()), this, ex);
        }
    }

    /**
     * Builds an in-memory directory object with no resource; nothing exists remotely until it is
     * passed to addRepositoryDirectory.
     */
    public NdRepositoryDirectory createRepositoryDirectory(String name)
            throws NdRepositoryException
    {
        return new NdWvcmRepositoryDirectory(this, name, null);
    }

    public void addRepositoryDirectory(NdRepositoryDirectory directory,
                                       NdRepositoryEntryAttribute[] attrs)
            throws NdRepositoryException
    {
        try
        {
            Folder thisFolder = (Folder)getResource();
            Map children = thisFolder.getChildMap();
            // The duplicate check uses the child map from the last property read; this method does
            // not refresh it first.
            if (children.containsKey(directory.getName()))
            {
                // This is thrown inside the try block, so the catch below wraps it and the caller
                // receives NdRepositoryEntryException with it as cause.
                throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwoArgs(
                        "EntryAlreadyExist", directory.getName(), getName()));
            }

            // The directory must be an NdWvcmRepositoryDirectory; any other implementation fails
            // the cast and is reported as a creation failure.
            ControllableFolder subFolder = (ControllableFolder)((NdWvcmRepositoryDirectory)directory)
                    .getResource();
            if (subFolder == null)
            {
                WorkspaceProvider provider =
                        (WorkspaceProvider)getResource().provider();
                // The new folder's location is this folder's location plus the child name, so the
                // directory lands directly under this one.
                subFolder = provider.controllableFolder(getResource().location().child(
                        directory.getName()));

            }

            // Create the resource in the remote repository
            ControllableFolder newResource = (ControllableFolder)subFolder.doCreateResource(null);
            ((NdWvcmRepositoryDirectory)directory).setResource(newResource);
            // Refreshing here lets the next duplicate check and lookup see the new folder.
            setResource(getResource()); // Refresh internal resources
            // The attribute file is created even when attrs is null or empty, because
            // saveEntryAttributes creates it before checking attrs.
            saveEntryAttributes(directory, attrs);
        }
        catch (Exception ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg("CouldNotCreateDirectory",
                    directory.getName()), this, ex);
        }
    }

    public void removeRepositoryDirectory(NdRepositoryDirectory directory)
            throws NdRepositoryException
    {
        // The folder is fetched before the try block, so a failing cast here is not wrapped as the
        // later errors are.
        ControllableFolder folder = (ControllableFolder)getResource();
        try
        {
            Map children = folder.getChildMap();
            if (!children.containsKey(directory.getName()))
            {
                // This not-found exception is also caught below and rethrown wrapped.
                throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(
                        this).appendExternalComponent(directory.getName()));
            }
            // Delete the entry from the repository
            folder.doUnbindChild(directory.getName(), null);
            // The entry's attribute file is unbound after the entry itself; a failure on either
            // unbind is wrapped by the catch below.
            folder.doUnbindChild(directory.getName() + ".innovator_attbs", null);
            // Clear the resource
            ((NdWvcmRepositoryDirectory)directory).setResource(null);
            // Refreshes the child map so the removed names are no longer seen.
            setResource(getResource()); //refresh child map
        }
        catch (Exception ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg("CouldNotRemoveDirectory", directory.getName()), this, ex);
        }
    }

    /**
     * Like createRepositoryDirectory, this returns an unbound item that addRepositoryItem later
     * creates remotely.
     */
    public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException
    {
        return new NdWvcmRepositoryItem(this, name, null);
    }

    public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content,
                                  NdRepositoryEntryAttribute[] attrs)
            throws NdRepositoryException
    {
        try
        {
            Folder thisFolder = (Folder)getResource();
            Map children = thisFolder.getChildMap();
            if (children.containsKey(item.getName()))
            {
                throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwoArgs(
                        "EntryAlreadyExist", item.getName(), getName()));
            }


            // An item with no resource yet gets one built at this folder's location plus the
            // item's name.
            ControllableResource newResource = ((NdWvcmRepositoryItem)item).getResource();
            if (newResource == null)
            {
                WorkspaceProvider provider =
                        (WorkspaceProvider)getResource().provider();
                newResource = provider.controllableResource(getResource().location().child(
                        item.getName()));

            }
            // The remote resource must exist before content can be written to it.
            newResource.doCreateResource(null);
            ((NdWvcmRepositoryItem)item).setResource(newResource);
            setResource(getResource()); // Refresh internal resources
            byte[] data = content.getRawData();
            // Writes the whole content from a byte array held in memory.
            newResource.doWriteContent(new ByteArrayInputStream(data), item.getName(), null);
            // Attributes are stored last, so a failure here leaves the item created with its
            // content but without its attribute file.
            saveEntryAttributes(item, attrs);
        }
        catch (Exception ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg("CouldNotCreateFile",
                    item.getName()), this, ex);
        }
    }

    public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException
    {
        try
        {
            Folder folder = (Folder)getResource();
            Map children = folder.getChildMap();
            if (!children.containsKey(item.getName()))
            {
                throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(
                        this).appendExternalComponent(item.getName()));
            }
            // Delete the entry from the repository
            folder.doUnbindChild(item.getName(), null);
            folder.doUnbindChild(item.getName() + ".innovator_attbs", null);
            ((NdWvcmRepositoryItem)item).setResource(null);
            setResource(getResource()); // Refresh child map
        }
        catch (Exception ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg("CouldNotRemoveFile",
                    item.getName()), this, ex);
        }
    }

    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry)
            throws NdRepositoryException
    {
        // An entry that supplies its own attributes is asked directly; otherwise every key in its
        // attribute file is loaded (a null name list means all).
        if (entry instanceof NdRepositoryEntryAttributeProvider)
        {
            return ((NdRepositoryEntryAttributeProvider)entry).
                    getRepositoryEntryAttributes(null);
        }
        else
        {
            return loadEntryAttributes(entry, null);
        }
    }

    public void setRepositoryEntryAttributes(NdRepositoryEntry entry,
                                             NdRepositoryEntryAttribute[] attrs)
            throws NdRepositoryException
    {
        // Merges attrs into the entry's existing attribute file rather than replacing it; see
        // saveEntryAttributes.
        saveEntryAttributes(entry, attrs);
    }

    public NdRepositoryEntry lookupRepositoryEntry(String name)
            throws NdRepositoryException
    {
        // Ensure we have the most up to date Resource
        setResource(getResource());
        // findEntry reads the cached child map, so the refresh just above is what makes this
        // lookup current.
        return findEntry(name);
    }

    /**
     * Existing attributes are merged with attrs before the copy is made. The copy is added before
     * the original is removed, so the original goes only once the copy is in place. For an item
     * the content is copied; for a directory a new folder is created with the merged attributes
     * and its children are copied into it.
     */
    public void rename(NdRepositoryEntry entry, String newName,
                       NdRepositoryEntryAttribute[] attrs)
            throws NdRepositoryException
    {
        // Existing attributes are read while the original entry still exists, before anything is
        // copied.
        NdRepositoryEntryAttribute[] mergedAtts =
                NdRepositorySupport.mergeEntryAttributes(getRepositoryEntryAttributes
                (entry), attrs);
        // Any entry that is not an item is treated as an NdWvcmRepositoryDirectory.
        if (entry instanceof NdRepositoryItem)
        {
            NdRepositoryItemContent content = ((NdRepositoryItem)entry).getContent();
            NdRepositoryItem newEntry = createRepositoryItem(newName);
            addRepositoryItem(newEntry, content, mergedAtts);
            // Removal comes last, so a failure during the add leaves the original in place.
            removeRepositoryItem((NdRepositoryItem)entry);
        }
        else
        {
            NdRepositoryDirectory newEntry = createRepositoryDirectory(newName);
            addRepositoryDirectory(newEntry, mergedAtts);
            copyDirectoryContents((NdWvcmRepositoryDirectory)entry,
                                  (NdWvcmRepositoryDirectory)newEntry);
            // If copying fails partway, the new directory keeps whatever was already copied and
            // the original is not removed.
            removeRepositoryDirectory((NdRepositoryDirectory)entry);
        }
    }

    /**
     * Copies depth first: each child's attributes are read from the source folder's attribute
     * files and written into the target's, and subdirectories recurse.
     */
    private void copyDirectoryContents(NdWvcmRepositoryDirectory from,
                                       NdWvcmRepositoryDirectory to)
            throws NdRepositoryException
    {
        // Listing skips dot-names and attribute files, so those are not copied as entries;
        // attributes travel through childAtts instead.
        NdRepositoryEntry[] children = from.getRepositoryEntries();
        for (int i = 0; i < children.length; i++)
        {
            NdRepositoryEntryAttribute[] childAtts =
                    from.getRepositoryEntryAttributes(children[i]);
            if (children[i] instanceof NdRepositoryItem)
            {
                NdRepositoryItem item = to.createRepositoryItem(children[i].getName());
                to.addRepositoryItem(item, ((NdRepositoryItem)children[i]).getContent(),
                                     childAtts);
            }
            else
            {
                NdRepositoryDirectory dir = to.createRepositoryDirectory(children[i].getName());
                to.addRepositoryDirectory(dir, childAtts);
                // Recursion depth equals the depth of the source tree.
                copyDirectoryContents((NdWvcmRepositoryDirectory)children[i],
                                      (NdWvcmRepositoryDirectory)dir);
            }
        }
    }

    //------------------------------------------------------------------------
    //
    // Implementation methods
    //
    //------------------------------------------------------------------------

    NdRepositoryEntry findEntry(String name) throws NdRepositoryException
    {
        // Uses the child map from the last property read without refreshing; callers that need
        // current state refresh first, as lookupRepositoryEntry does.
        try
        {
            // Get the child entries
            Map childMap = ((Folder)getResource()).getChildMap();
            Resource entryResource = (Resource)childMap.get(name);
            if (entryResource == null)
            {
                return null;
            }
            NdWvcmRepositoryEntry entry = null;
            // The attribute file is looked up as a sibling in the same child map; it may be
            // absent.
            Resource attrResource = (Resource)childMap.get(name + ".innovator_attbs");
            // The folder test must come first: a controllable folder is also a controllable
            // resource and would otherwise become an item.
            if (entryResource instanceof ControllableFolder)
            {
                entry = new NdWvcmRepositoryDirectory(this, name,
                                                       (ControllableResource)entryResource);
            }
            else if (entryResource instanceof ControllableResource)
            {
                entry = new NdWvcmRepositoryItem(this, name,
                                                            (ControllableResource)entryResource);
            }

            // An entry without a sibling attribute file keeps a null attribute resource, which
            // later makes loadEntryAttributes return an empty array.
            if ((entry != null) && (attrResource != null))
            {
                entry.setAttributeResource((ControllableResource)attrResource);
            }
            return entry;
        }
        catch (WvcmException ex)
        {
            // A read failure is reported as "not found", the same as a missing name.
            return null;
        }
    }

    /**
     * Builds the attribute file's location from this folder, so the entry must be a direct child
     * of this directory.
     */
    protected void saveEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attrs)
            throws NdRepositoryException
    {
        try
        {
            // Create a sub-resource to store the attributes
            ControllableResource attrFile = ((NdWvcmRepositoryEntry)entry).getAttributeResource();
            // The first save for an entry creates its attribute file and refreshes the child map
            // so findEntry can later attach it.
            if (attrFile == null)
            {
                WorkspaceProvider provider =
                        (WorkspaceProvider)getResource().provider();
                attrFile = provider.controllableResource(
                        getResource().location().child(entry.getName() +
                                                       ".innovator_attbs"));

                attrFile.doCreateResource(null);
                setResource(getResource()); //refresh child map
                ((NdWvcmRepositoryEntry)entry).setAttributeResource(attrFile);
            }

            // With nothing to change, the method stops once the attribute file exists, so the file
            // is created but left unwritten.
            if ((attrs == null) || (attrs.length == 0))
            {
                return;
            }

            NdProperties properties = new NdProperties();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            attrFile.doReadContent(stream, null);
            byte[] data = stream.toByteArray();
            properties.load(new ByteArrayInputStream(data));
            // Process the attribute updates
            for (int i = 0; i < attrs.length; i++)
            {
                // Removals run in a separate pass before any puts. Example: file {a=1, b=2} with
                // attrs [(a,null), (c,3)] gives {b=2, c=3}, and an id listed once with null and
                // once with a value keeps the value whatever their order.
                if ((attrs[i] != null) && (attrs[i].getAttbValue() == null))
                {
                    properties.remove(attrs[i].getAttbId());
                }
            }
            for (int i = 0; i < attrs.length; i++)
            {
                // Null elements in attrs are ignored in both passes.
                if (attrs[i] != null)
                {
                    String value = attrs[i].getAttbValue();
                    if (value != null)
                    {
                        properties.put(attrs[i].getAttbId(), value);
                    }
                }
            }

            ByteArrayOutputStream newStream = new ByteArrayOutputStream();
            // The whole property set is written back, replacing the file's previous content.
            properties.save(newStream, NdStrings.formatOneArg(
                    "AttbsFileHeader", entry.getName()));
            data = newStream.toByteArray();
            attrFile.doWriteContent(new ByteArrayInputStream(data), null, null);
        }
        catch (WvcmException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatTwoArgs(
                    "CouldNotSaveEntryAttbsInAttbsFile", entry.getName(),
                    this.getName()), this, ex);
        }
        catch (IOException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatTwoArgs(
                    "CouldNotSaveEntryAttbsInAttbsFile", entry.getName(),
                    this.getName()), this, ex);
        }
    }

    /**
     * Reads the entry's attribute file as properties and returns either every key or just the
     * requested names.
     */
    protected NdRepositoryEntryAttribute[] loadEntryAttributes(NdRepositoryEntry entry,
                                                               String[] attrNames)
            throws NdRepositoryException
    {
        Vector attrs = new Vector();
        try
        {
            Resource attrFile = ((NdWvcmRepositoryEntry)entry).getAttributeResource();
            if (attrFile == null)
            {
                // An entry with no attribute file has no attributes; this returns an empty array,
                // not null.
                return new NdRepositoryEntryAttribute[0];
            }

            NdProperties properties = new NdProperties();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            attrFile.doReadContent(stream, null);
            byte[] data = stream.toByteArray();
            properties.load(new ByteArrayInputStream(data));
            // With no names given, every stored key is returned, in the order properties.keys()
            // yields them.
            if (attrNames == null)
            {
                Enumeration i = properties.keys();
                while (i.hasMoreElements())
                {
                    String attrName = (String)i.nextElement();
                    attrs.addElement(new NdRepositoryEntryAttribute(attrName, (String)
                            properties.get(attrName)));
                }
            }
            else
            {
                // Each requested name yields one attribute, and names not in the file get a null
                // value. Example: requesting [x, y] from {x=1} gives (x,1) and (y,null).
                for (int i = 0; i < attrNames.length; i++)
                {
                    String value = (String)properties.get(attrNames[i]);
                    attrs.addElement(new NdRepositoryEntryAttribute(attrNames[i], value));
                }
            }
        }
        catch (WvcmException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatTwoArgs(
                    "CouldNotLoadEntryAttbsInAttbsFile", entry.getName(),
                    this.getName()), this, ex);
        }
        catch (IOException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatTwoArgs(
                    "CouldNotLoadEntryAttbsInAttbsFile", entry.getName(),
                    this.getName()), this, ex);
        }
        NdRepositoryEntryAttribute[] attributes =
                new NdRepositoryEntryAttribute[attrs.size()];
        attrs.copyInto(attributes);
        return attributes;
    }
}
