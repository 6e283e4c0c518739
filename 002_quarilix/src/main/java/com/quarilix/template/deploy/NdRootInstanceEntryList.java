package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

/**
 * The <b>NdRootInstanceEntryList</b> class enables a developer to represent and retrieve the root instance files in a
 * given repository entry directory.
 */
public class NdRootInstanceEntryList
{
    // Identity view over the root instance items of the directory.
    private class FilteredListView implements NdListView
    {
        /**
         * Identity mapping: a view index is the position among the root instance items of the
         * directory.
         */
        public int getListIndex(int viewIndex)
        {
            return viewIndex;
        }

        public int getCount()
        {
            // The directory is read again on every call, and each entry costs one attribute
            // lookup. The count is never cached.
            int nEntries = 0;
            NdRepositoryEntry[] innoEntries;
            try
            {
                innoEntries = directory.getRepositoryEntries();
            }
            catch (NdRepositoryException e)
            {
                throw new NdRepositoryRuntimeException(e);
            }
            for (int i = 0; i < innoEntries.length; i++)
                if (isInstanceItem(directory, innoEntries[i]))
                    nEntries++;
            return nEntries;
        }

    }

    // An entry counts as a root instance if it is an item whose
    // "innovatorItemType" attribute is "Innovator instance".
    private static boolean isInstanceItem(NdRepositoryDirectory directory,
            NdRepositoryEntry innoEntry)
    {
        boolean isInstance = false;
        // Only items can count. Other entry kinds are never root instances.
        if (innoEntry instanceof NdRepositoryItem)
        {
            NdRepositoryEntryAttribute[] attributes;
            try
            {
                attributes = NdRepositorySupport.getRepositoryEntryAttributes(innoEntry,
                        new String[] { "innovatorItemType" });
            }
            catch (NdRepositoryException e)
            {
                throw new NdRepositoryRuntimeException(e);
            }
            // The constant comes first, so a null attribute value yields false.
            if ("Innovator instance".equals(attributes[0].getAttbValue()))
                isInstance = true;
        }
        return isInstance;
    }

    private NdInnovatorRepository repository;
    private InnovatorDirectory level;
    private NdRepositoryDirectory directory;
    private NdListView listView;

    private void initView()
    {
        listView = new FilteredListView();
    }

    NdRootInstanceEntryList(NdInnovatorRepository repository,
            InnovatorDirectory level)
    {
        // The view reads the directory field only when called, so it does not matter that it is
        // created before the fields are set.
        initView();
        this.repository = repository;
        this.level = level;
        this.directory = level.getDirectory();
    }

    NdRootInstanceEntryList(NdInnovatorRepository repository,
            NdRepositoryDirectory directory)
    {
        initView();
        this.repository = repository;
        this.level = null;
        this.directory = directory;
    }

    /**
     * The <b>getCount</b> method returns the number of items of the current view.
     */
    public int getCount()
    {
        return getView().getCount();
    }

    /**
     * The <b>getItem</b> method returns the <b>NdRootInstanceEntry</b> object at the specified index location that
     * provides access to this root instance entry.
     * 
     * @param index
     *                    The position of the desired item within the list view. The
     *                    first instance will be at the index value of zero.
     * @return The return value will be NOT-NULL.
     * @exception ArrayIndexOutOfBoundsException
     *                    No root instance entry exists at the list index of the parameter.
     */

    public NdRootInstanceEntry getItem(int index)
    {
        // Mapped through the installed view, which setView may have replaced with one that remaps
        // indexes.
        index = getView().getListIndex(index);
        int nEntries = 0;
        NdRepositoryItem entry = null;
        NdRepositoryEntry[] innoEntries;
        try
        {
            innoEntries = directory.getRepositoryEntries();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRepositoryRuntimeException(e);
        }
        // Counts only root instance items. Example: for entries [instance A, folder, instance B],
        // index 1 skips A, ignores the folder and returns B.
        for (int i = 0; i < innoEntries.length; i++)
            if (isInstanceItem(directory, innoEntries[i]))
            {
                if (nEntries == index)
                {
                    entry = (NdRepositoryItem) innoEntries[i];
                    break;
                }
                else
                    nEntries++;
            }
        // A negative index, or one past the last root instance, leaves entry null and throws.
        if (entry != null)
        {
            // The level is passed on when known, so getFullName of the new entry can include the
            // enclosing directory names.
            if (level != null)
                return new NdRootInstanceEntry(repository, level, entry);
            else
                return new NdRootInstanceEntry(repository, directory, entry);
        }
        else
            throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * The <b>getItemByEntryName</b> method will return the <b>NdRootInstanceEntry</b> object that provides access to
     * the root instance entry specified by the <b>entryName</b> parameter.
     * 
     * @param entryName
     *                    The entry name of the <b>NdRootInstanceEntry</b> object to retrieve.
     * @return The return value will be NOT-NULL.
     * @throws NdRepositoryRuntimeException
     *                    If no entry with a matching entry name exists, or the entry is not a root instance,
     *                    then an exception will be thrown.
     * @see NdRootInstanceEntry#getName()
     * @see NdRootInstanceEntryList#getItem(int)
     */
    public NdRootInstanceEntry getItemByEntryName(String entryName)
    {
        NdRepositoryEntry foundEntry;
        try
        {
            // The entry name is looked up directly under this directory.
            foundEntry = directory.lookupRepositoryEntry(entryName);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRepositoryRuntimeException(e);
        }
        // A missing entry and a non-instance entry get separate messages.
        if (foundEntry == null)
            throw new NdRepositoryRuntimeException(NdStrings.formatWithTwo(
                    "NoSuchRootInstanceEntry", entryName, directoryName()));
        if (!isInstanceItem(directory, foundEntry))
            throw new NdRepositoryRuntimeException(NdStrings.formatWithTwo(
                    "NotRootInstanceEntry", entryName, directoryName()));
        // The cast holds because isInstanceItem accepts only an NdRepositoryItem.
        if (level != null)
            return new NdRootInstanceEntry(repository, level,
                    (NdRepositoryItem) foundEntry);
        else
            return new NdRootInstanceEntry(repository, directory,
                    (NdRepositoryItem) foundEntry);
    }

    /**
     * The name of this list's directory, for messages; the level is null when the list was
     * made from a bare directory.
     */
    private String directoryName()
    {
        if (level != null)
            return level.getName();
        try
        {
            return directory.getName();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRepositoryRuntimeException(e);
        }
    }

    /**
     * The <b>getView</b> method returns the <b>NdListView</b> object that controls which elements of this
     * <b>NdRootInstanceEntryList</b> object are exposed by the <b>getCount</b> and <b>getItem</b> methods.
     * 
     * @return The return value will be NOT-NULL.
     * @see NdRootInstanceEntryList#getCount()
     * @see NdRootInstanceEntryList#getItem(int)
     * @see NdRootInstanceEntryList#setView(NdListView)
     */
    public NdListView getView()
    {
        return listView;
    }

    /**
     * The <b>setView</b> method installs a new view object for this <b>NdRootInstanceEntryList</b> object.
     * 
     * @param view
     *                    A list view object to be associated with this list. The parameter must be
     *                    NOT-NULL.
     * 
     * @exception IllegalArgumentException
     *                    The supplied parameter is NULL.
     * @see NdRootInstanceEntryList#getView()
     */

    public void setView(NdListView view)
    {
        // A null view is refused. Together with initView, this keeps getView from ever returning
        // null.
        if (view == null)
            throw new IllegalArgumentException(NdStrings
                    .getString("ListViewIsNull"));
        else
            listView = view;
    }
}
