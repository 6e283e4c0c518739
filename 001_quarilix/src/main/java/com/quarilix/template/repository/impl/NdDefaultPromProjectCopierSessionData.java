package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a default implementation of the NdPromProjectCopierInternalSessionData interface.
 * This implementation stores copy data until the session is finished
 * at which point the calling class is responsible for accessing the
 * information that was recorded during the copy session.
 */
public class NdDefaultPromProjectCopierSessionData implements NdPromProjectCopierInternalSessionData
{

    //used to store items recorded during this session
    private Vector items = new Vector();

    //used to store exceptions encountered during this session
    private Vector exceptions = new Vector();

    //used to store session attributes
    private Hashtable attributes = new Hashtable();

    //used to store the original data of entries that were changed during this session
    private Hashtable originalEntries = new Hashtable();

    //the project whose copy is associated with this session
    private NdPromProject project;


    /**
     * Create a default session data object for the provided target project.
     *
     * @param targetProject The target project
     */
    public NdDefaultPromProjectCopierSessionData(NdPromProject targetProject)
    {

        project = targetProject;
    }


    /**
     * A null entry reads the deleted-marker slot, which holds the Vector of data stores for
     * deleted entries, or null if nothing was deleted. A modified entry maps to its data store,
     * and an added entry maps to the marker object itself. A second recordEntry for the same entry
     * replaces the earlier value.
     */
    public Object getOriginalEntry(NdRomEntry entry)
    {

        Object obj = null;

        //if the entry is null then this is a special marker for deleted entries
        if (entry == null)
            obj = originalEntries.get(NdDefaultPromProjectReverter.DELETED_MARKER);
        else
            //look up the original entry
            obj = originalEntries.get(entry);

        return obj;
    }


    /**
     * This method is called to record the fact that a particular entry
     * was processed.  If the entry is not
     * null then the entry was added or modified.  If the entry is null then
     * it was deleted.  This information can be used to revert changes made
     * during the session.
     *
     * @param dataStore The datastore of the original data for modified or deleted entries
     * @param newEntry The NdRomEntry that was added or modified or null if it was deleted
     */
    public void recordEntry(NdEntryDataStore dataStore, NdRomEntry newEntry)
    {

        //if the entry was modified then record the original state of the entry for revert
        if (newEntry != null) {

            //the entry was modified
            if (dataStore != null)
                originalEntries.put(newEntry, dataStore);

                //the entry was added so mark it with the special key
            else
                originalEntries.put(newEntry, NdDefaultPromProjectReverter.DELETED_MARKER);
        } else if (dataStore != null) {

            //gather the original items that were deleted
            Vector orignalsDeleted =
                    (Vector)originalEntries.get(NdDefaultPromProjectReverter.DELETED_MARKER);

            // The deleted list is created on the first deletion, so the marker key is absent until
            // then. This branch means newEntry was null; a call with both arguments null records
            // nothing.
            if (orignalsDeleted == null) {

                //create a new vector for deleted items
                orignalsDeleted = new Vector();

                //associate this vector with the special key for deleted items
                originalEntries.put(NdDefaultPromProjectReverter.DELETED_MARKER,
                                    orignalsDeleted);
            }

            //record the original entry that was deleted
            orignalsDeleted.addElement(dataStore);
        }
    }


    /**
     * Records an item for this session.
     *
     * @param item   The item to be recorded
     */
    public void addItem(NdRomItem item)
    {

        items.addElement(item);
    }


    /**
     * Retrieves the items recorded during this session.  If no items are
     * available then an empty collection is returned.
     *
     * @return Enumeration The recorded items or an empty collection if no items are available
     */
    public Enumeration getAttributeNames()
    {

        // Enumerates the items added through addItem, not the keys set with setAttribute.
        return items.elements();
    }


    /**
     * A method to retrieve the number of items recorded during
     * the copy process.
     *
     * @return The count of the recorded items
     */
    public int getErrorCount()
    {

        // Counts the items from addItem; exceptions recorded by addException are not included.
        return items.size();
    }


    /**
     * Sets application related data.  Application data uses a name to
     * identify the data.
     *
     * @param name       The name identifier for this piece of data
     * @param data       The data to be associated with the name
     */
    public void setAttribute(String name, Object data)
    {

        // The store is a Hashtable, so a null name or null data throws NullPointerException.
        attributes.put(name, data);
    }


    /**
     * Retrieves application related data.  Application data uses a name to
     * identify the data.
     *
     * @param name       The name identifier of the data to be retrieved
     * @return Object    The data associated with the name
     */
    public Object getAttribute(String name)
    {

        // Returns null for a name never set; a null name throws NullPointerException.
        return attributes.get(name);
    }


    /**
     * Adds an exception that occurred during a copy.  This can be used by callers of the
     * session data to recognize what exceptions were encountered during a copy session.
     *
     * @param exception The exception that occurred during a copy session
     */
    public void addException(NdRomException exception)
    {

        exceptions.addElement(exception);
    }


    /**
     * Retrieves a vector of all exceptions that occurred during this copy
     * session.
     *
     * @return Vector A vector of exceptions that occurred during this copy session
     */
    public Vector getExceptions()
    {

        // Returns the internal vector, so changes made by the caller change this session's record.
        return exceptions;
    }


    public NdPromProject getTargetProject()
    {

        return project;
    }
}
