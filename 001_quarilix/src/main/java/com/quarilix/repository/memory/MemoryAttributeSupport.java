/*
 * Keeps entry attributes in memory for one directory, as a map from entry name to a per-entry map
 * from attribute id to attribute. setAttributes writes or deletes values, getAttributes and
 * getAllAttributes read them back, and removeAttributes drops an entry's whole map. Reads also
 * produce an innovatorLastModified attribute built from the entry's last-modified time, formatted
 * with DateFormat.getInstance() in the default locale. For that reason the entry passed to a read
 * must be an NdMemoryRepositoryEntry.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdHashMap;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

public class MemoryAttributeSupport implements AttributeSupport
{
    /**
     * The directory argument is not kept; all state lives in attributesByEntry.
     */
    MemoryAttributeSupport(NdMemoryRepositoryDirectory p_dir)
    {
    }

    // ///////////////////////////
    // INNOVATOR ATTRIBUTE FILTER
    // ///////////////////////////

    private static final String[] filteredNames = new String[] { "innovatorLastModified" };

    // ////////////////////////
    // END INNOVATOR ATTRIBUTE
    // ////////////////////////
    public void setAttributes(NdRepositoryEntry p_refc, NdRepositoryEntryAttribute[] p_attributes) throws NdRepositoryException
    {
        // Null or empty input returns before any map is created, so an entry that never had
        // attributes has no map.
        if ((p_attributes == null) || (p_attributes.length == 0))
        {
            return;
        }

        // get attributes to add in list
        NdHashMap entAttbs = (NdHashMap) attributesByEntry.get(p_refc.getName());
        // The per-entry map is keyed by the entry's name rather than the object, so two entry
        // objects with the same name share one map.
        if (entAttbs == null)
        {
            entAttbs = new NdHashMap(p_attributes.length);
            attributesByEntry.put(p_refc.getName(), entAttbs);
        }

        // WRITE ATTRIBUTES TO MEMORY BASE
        // set/reset attributes
        for (int i = 0; i < p_attributes.length; i++)
        {
            // Null elements are skipped, and a later attribute with the same id overwrites an
            // earlier one in the same call.
            if (p_attributes[i] != null)
            {
                // A null value acts as a delete, so a caller clears an attribute by sending it
                // with no value.
                if (p_attributes[i].getAttbValue() != null)
                {
                    // Write it to memory
                    entAttbs.put(p_attributes[i].getAttbId(), p_attributes[i]);
                }
                else
                {
                    // .. or remove it if the value is null
                    entAttbs.remove(p_attributes[i].getAttbId());
                }
            }
        }
    }

    /**
     * The result has one slot per requested name, in the same order, and a name with no stored
     * attribute yields null there. p_names and each of its elements must be non-null.
     */
    public NdRepositoryEntryAttribute[] getAttributes(NdRepositoryEntry p_refc, String[] p_names) throws NdRepositoryException
    {
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[p_names.length];

        // pull attributes map for entry
        NdHashMap entAttbs = (NdHashMap) attributesByEntry.get(p_refc.getName());

        // pull desired attributes from memory
        for (int i = 0; i < p_names.length; i++)
        {
            ///////////////////////////////
            // INNOVATOR ATTRIBUTE METHOD
            ///////////////////////////////        		
            if (p_names[i].equals("innovatorLastModified"))
            {
                // This name is computed even if an attribute with that id was stored, and the cast
                // fails for any entry that is not an NdMemoryRepositoryEntry.
                NdMemoryRepositoryEntry ndrep = (NdMemoryRepositoryEntry) p_refc;
                long millis = ndrep.getLastModifiedMillis();
                attbs[i] = new NdRepositoryEntryAttribute(
                            "innovatorLastModified",
                            DateFormat.getInstance().format(new Date(millis))
                            );
            }
            ///////////////////////////////
            // END INNOVATOR ATTRIB METHOD
            ///////////////////////////////
            else
            {
                // get attribute if it's there, otherwise null
                attbs[i] = (entAttbs == null) ? null : (NdRepositoryEntryAttribute) entAttbs.get(p_names[i]);
            }
        }
        return attbs;
    }

    /**
     * With filteredNames holding one name, this returns a one-element array with the computed
     * last-modified attribute.
     */
    public NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException
    {
        return getAttributes(p_refc, filteredNames);
    }

    public NdRepositoryEntryAttribute[] getAllAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException
    {
        NdHashMap m = (NdHashMap) attributesByEntry.get(p_refc.getName());
        int len = (m == null) ? 0 : m.size();
        // One extra slot is kept for the computed attribute. For example, two stored attributes
        // give length 3: they fill indices 0 and 1 in the map's enumeration order, and
        // last-modified goes at index 2.
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[len + 1];
        len = 0;
        if (m != null)
        {
            Enumeration e = m.elements();
            while (e.hasMoreElements())
            {
                attbs[len++] = (NdRepositoryEntryAttribute) e.nextElement();
            }
        }
        ///////////////////////////////
        // INNOVATOR ATTRIBUTE METHOD
        ///////////////////////////////        	
        NdMemoryRepositoryEntry ndrep = (NdMemoryRepositoryEntry) p_refc;
        long millis = ndrep.getLastModifiedMillis();
        attbs[len] = new NdRepositoryEntryAttribute("innovatorLastModified", DateFormat.getInstance().format(new Date(millis)));

        ///////////////////////////////
        // END INNOVATOR ATTRIB METHOD
        ///////////////////////////////  
        return attbs;
    }

    public void removeAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException
    {
        attributesByEntry.remove(p_refc.getName());
    }

    /**
     * Maps entry name to an NdHashMap of attribute id to attribute. It is shared by every method
     * here and filled lazily by setAttributes.
     */
    private NdHashMap attributesByEntry = new NdHashMap();
}
