package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * This class is a full-featured directory in an NdRepository.
 */
public class NdMemoryRepositoryDirectory extends NdMemoryRepositoryEntry implements NdRepositoryDirectory, NdRepositoryEntryAttributeFilter
{
    /**
     * A NdRepositoryEntryAttribute support object that handles most of the work of storing entry attributes in memory.
     */
    private AttributeSupport attributeSupport;

    /**
     * A NdHashMap keyed on entry name that holds the contained repository entries.
     */
    private NdHashMap entries = new NdHashMap();

    /**
     * Constructs a directory with an instance of the MemoryAttributeSupport class.
     *
     * @param p_directory Containing directory.
     * @param p_name Name of directory.
     * @throws NdRepositoryException If an error occurs in createAttributeSupport().
     */
    NdMemoryRepositoryDirectory(NdMemoryRepositoryDirectory p_directory, String p_name) throws NdRepositoryException
    {
        // Directories pass null raw content, and a null rawContent is what marks an entry as a
        // directory.
        super(p_directory, p_name, null);
        createAttributeSupport();
    }

    /**
     * Constructs a directory (usually the root directory) with no attribute support.
     */
    NdMemoryRepositoryDirectory()
    {
    }

    /**
     * Creates the attribute support object if it does not exist yet.
     *
     * @throws NdRepositoryException 
     */
    protected void createAttributeSupport() throws NdRepositoryException
    {
        // Locking on this makes the null check and the assignment one step, so concurrent callers
        // end up sharing a single support object.
        synchronized (this)
        {
            if (attributeSupport == null)
            {
                attributeSupport = new MemoryAttributeSupport(this);               
            }
        }
    }

    /**
     * Lists the entries in this directory without finding locations.
     *
     * @return Array of NdRepositoryEntries.
     * @throws NdRepositoryException
     */
    NdRepositoryEntry[] listEntries() throws NdRepositoryException
    {
        // The array is sized from the map before enumerating, so an empty directory yields an
        // empty array, not null.
        Enumeration e = entries.elements();
        NdRepositoryEntry items[] = new NdRepositoryEntry[entries.size()];
        for (int count = 0; e.hasMoreElements(); count++)
        {
            items[count] = (NdRepositoryEntry) e.nextElement();
        }
        return items;
    }

    public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException
    {
        return listEntries();
    }

    /**
     * The new directory is only constructed here and is not put into entries; it becomes visible
     * only after addRepositoryDirectory().
     */
    public NdRepositoryDirectory createRepositoryDirectory(String p_name) throws NdRepositoryException
    {
        checkWriteMode();
        return new NdMemoryRepositoryDirectory(this, p_name);
    }

    public void addRepositoryDirectory(NdRepositoryDirectory p_rd, NdRepositoryEntryAttribute[] p_attributes)
        throws NdRepositoryException
    {
        try
        {
            checkWriteMode();
            // Names must be unique within a directory; a duplicate is rejected before anything is
            // stored or timestamped.
            if (entries.containsKey(p_rd.getName()))
            {
                throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwo("EntryAlreadyExist", p_rd.getName(), this.getName()));
            }
            // Entries are keyed by name alone, so lookup and removal always go through getName().
            entries.put(p_rd.getName(), p_rd);
            // Note: this is necessary because the directory might be the root directory that's created with no support. Call
            // to createAttributeSupport() won't do anything if it's already there.
            createAttributeSupport();
            // Null or empty attribute arrays skip the support call entirely.
            if ((p_attributes != null) && (p_attributes.length > 0))
            {
                attributeSupport.setAttributes(p_rd, p_attributes);
            }
            updateLastModified();
        }
        catch (NdRepositoryException e)
        {
            // Repository exceptions pass through unchanged; any other failure is wrapped with this
            // directory as context.
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotCreateDirectory", p_rd.getName()), this, e);
        }
    }

    public void removeRepositoryDirectory(NdRepositoryDirectory p_rd) throws NdRepositoryException
    {
        try
        {
            checkWriteMode();
            if (!entries.containsKey(p_rd.getName()))
            {
                throw new NdMemoryRepositoryEntryDoesNotExistException(p_rd.getName(), this);
            }

            // Attributes are stored by entry name, so they are dropped before the entry so a later
            // entry with the same name does not inherit them.
            attributeSupport.removeAttributes(p_rd);
            entries.remove(p_rd.getName());
            updateLastModified();
        }
        catch (NdRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotRemoveDirectory", p_rd.getName()), this, e);
        }
    }

    /**
     * The item starts with null content and is not in entries until addRepositoryItem() is called.
     */
    public NdRepositoryItem createRepositoryItem(String p_name) throws NdRepositoryException
    {
        checkWriteMode();
        return new NdMemoryRepositoryItem(this, p_name, null);
    }

    public void addRepositoryItem(NdRepositoryItem p_ri, NdRepositoryItemContent p_nric, NdRepositoryEntryAttribute[] p_attributes)
        throws NdRepositoryException
    {
        NdMemoryRepository repository = getRepository();
        try
        {
            checkWriteMode();
            if (entries.containsKey(p_ri.getName()))
            {
                throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwo("EntryAlreadyExist", p_ri.getName(), this.getName()));
            }
            // The converter and context are set on the content before its raw bytes are read, so
            // getRawData() runs with this repository's converter and a context naming the new
            // item.
            p_nric.setItemContentConverter(repository.getRepositoryItemContentConverter());
            p_nric.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(repository, p_ri));

            // The cast requires a memory item; any other type fails here and is reported as
            // CouldNotCreateFile.
            byte[] data = p_nric.getRawData();
            ((NdMemoryRepositoryItem) p_ri).setRawContent(data);

            entries.put(p_ri.getName(), p_ri);

            // Note: this is necessary because the directory might be the root directory that's created with no support. Call
            // to createAttributeSupport() won't do anything if it's already there.
            createAttributeSupport();
            // Null or empty p_attributes is allowed here because setAttributes() returns early on
            // them.
            attributeSupport.setAttributes(p_ri, p_attributes);

            updateLastModified();
        }
        catch (NdRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotCreateFile", p_ri.getName()), this, e);
        }
    }

    public void removeRepositoryItem(NdRepositoryItem p_ri) throws NdRepositoryException
    {
        try
        {
            checkWriteMode();
            if (!entries.containsKey(p_ri.getName()))
            {
                throw new NdMemoryRepositoryEntryDoesNotExistException(p_ri.getName(), this);
            }

            // Attributes go first for the same reason as in removeRepositoryDirectory(): they are
            // keyed by the name being freed.
            attributeSupport.removeAttributes(p_ri);
            entries.remove(p_ri.getName());
            updateLastModified();
        }
        catch (NdRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotRemoveFile", p_ri.getName()), this, e);
        }
    }

    /**
     * The result always ends with a computed innovatorLastModified attribute, even when nothing is
     * stored for the entry.
     */
    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException
    {
        // Note: this is necessary because the directory might be the root directory that's created with no support. Call to
        // createAttributeSupport() won't do anything if it's already there.
        createAttributeSupport();
        try
        {
            return attributeSupport.getAllAttributes(p_refc);
        }
        catch (NdRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotGetEntryAttributes", p_refc.getName()), this, e);
        }
    }

    /**
     * Only the names in the support's filter list are returned, each possibly null.
     */
    public NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException
    {
        // Note: this is necessary because the directory might be the root directory that's created with no support. Call to
        // createAttributeSupport() won't do anything if it's already there.
        createAttributeSupport();
        try
        {
            return attributeSupport.getFilteredAttributes(p_refc);
        }
        catch (NdRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotGetEntryAttributes", p_refc.getName()), this, e);
        }
    }

    public void setRepositoryEntryAttributes(NdRepositoryEntry p_refc, NdRepositoryEntryAttribute[] p_attributes)
        throws NdRepositoryException
    {
        checkWriteMode();

        // Note: this is necessary because the directory might be the root directory that's created with no support. Call to
        // createAttributeSupport() won't do anything if it's already there.
        createAttributeSupport();

        try
        {
            attributeSupport.setAttributes(p_refc, p_attributes);
            return;
        }
        catch (NdRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotSetEntryAttributes", p_refc.getName()), this, e);
        }
    }

    /**
     * Returns null for an unknown name; exists() relies on that.
     */
    public NdRepositoryEntry lookupRepositoryEntry(String p_name) throws NdRepositoryException
    {
        return (NdRepositoryEntry) entries.get(p_name);
    }

    /**
     * Copies all entries of p_from, with their attributes, into p_to, descending into
     * subdirectories.
     */
    private static void copyEntries(NdMemoryRepositoryDirectory p_from, NdMemoryRepositoryDirectory p_to) throws NdRepositoryException
    {
        NdRepositoryEntry[] children = p_from.listEntries();
        for (int i = 0; i < children.length; i++)
        {
            NdRepositoryEntryAttribute[] attbs = p_from.getRepositoryEntryAttributes(children[i]);
            if (children[i] instanceof NdRepositoryItem)
            {
                NdRepositoryItem ti = p_to.createRepositoryItem(children[i].getName());
                p_to.addRepositoryItem(ti, ((NdRepositoryItem) children[i]).getContent(), attbs);
            }
            else
            {
                NdRepositoryDirectory sd = p_to.createRepositoryDirectory(children[i].getName());
                p_to.addRepositoryDirectory(sd, attbs);
                copyEntries((NdMemoryRepositoryDirectory) children[i], (NdMemoryRepositoryDirectory) sd);
            }
        }
    }

    /**
     * A rename is a copy under the new name followed by removal of the old entry. If p_toName is
     * already taken, or equals the current name, the add step throws before the original is
     * removed.
     */
    public void rename(NdRepositoryEntry p_refc, String p_toName, NdRepositoryEntryAttribute[] p_attributes) throws NdRepositoryException
    {
        checkWriteMode();

        // fattbs holds the stored attributes plus innovatorLastModified; they are then merged with
        // p_attributes and applied to the new entry.
        NdRepositoryEntryAttribute[] fattbs = getRepositoryEntryAttributes(p_refc);
        fattbs = NdRepositorySupport.mergeEntryAttributes(fattbs, p_attributes);
        if (p_refc instanceof NdRepositoryItem)
        {
            NdRepositoryItem fitc = (NdRepositoryItem) p_refc;
            NdRepositoryItemContent fnric = fitc.getContent();
            NdRepositoryItem tirc = createRepositoryItem(p_toName);
            addRepositoryItem(tirc, fnric, fattbs);
            removeRepositoryItem(fitc);
        }
        else
        {
            NdRepositoryDirectory td = createRepositoryDirectory(p_toName);
            NdRepositoryDirectory fd = (NdRepositoryDirectory) p_refc;
            addRepositoryDirectory(td, fattbs);
            copyEntries((NdMemoryRepositoryDirectory) fd, (NdMemoryRepositoryDirectory) td);
            removeRepositoryDirectory(fd);
        }
    }
}
