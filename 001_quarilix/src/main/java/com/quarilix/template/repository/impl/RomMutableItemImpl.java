/*
 * Represents a repository item, not a directory, whose content, last-modified date, protection
 * flag and four schema values (type, subType, contentType, target) are read from or written to the
 * wrapped workspace item. The schema values are loaded lazily as a group from the entry's
 * attributes and converted to ints by the schema manager's converter. A -1 type marks the group as
 * unloaded. setAttributes writes new values to the repository and then refreshes the cached ints,
 * while cacheAttributes changes only the cache.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Date;

class RomMutableItemImpl extends RomEntryBase implements NdRomMutableItem,NdRomSchemaConstants
{
    // -1 marks the schema attributes as not yet loaded
    private int type = -1;
    private int subType;
    private int contentType;
    private int target;

    /**
     * Taking an NdWorkspaceItem keeps the casts of getWorkspaceEntry() in this class valid.
     */
    protected RomMutableItemImpl(NdWorkspaceItem workspaceItem, NdRomDirectory parent, NdRomConnectionContext manager)
    {
        super(workspaceItem, parent, manager);
    }

    /**
     * Reads the BASIC_KEYS attributes in one call. Null attributes and null values are skipped, so
     * the matching field keeps its earlier value, which is 0 for a fresh object.
     */
    private void loadSchemaAttributes()
    {
        NdWorkspaceItem item = (NdWorkspaceItem)getWorkspaceEntry();
        try
        {
            NdRepositoryEntryAttribute[] attribs = NdRepositorySupport.getRepositoryEntryAttributes(item, BASIC_KEYS);
            // Each raw attribute string is turned into an int by the converter, so stored values
            // and cached ints can differ in form.
            NdRomSchemaAttributeValueConverter converter = getConnectionContext().getSchemaManager().getSchemaAttributeValueConverter();
            // Clears the -1 marker once the attributes are read. A load that finds no "type"
            // attribute then leaves type at 0, so it is not repeated on every getter call. A load
            // that fails keeps the marker, so the next getter reads again.
            type = 0;
            for(int i = 0; i< attribs.length; i++)
            {
                NdRepositoryEntryAttribute attrib = attribs[i];
                if(attrib != null && attrib.getAttbValue() != null)
                {
                    // Ids are matched exactly; an attribute with any other id is ignored.
                    if("type".equals(attrib.getAttbId()))
                        type = converter.getType(attrib.getAttbValue());
                    else if("subType".equals(attrib.getAttbId()))
                        subType = converter.getSubType(attrib.getAttbValue());
                    else if("contentType".equals(attrib.getAttbId()))
                        contentType = converter.getContentType(attrib.getAttbValue());
                    else if("target".equals(attrib.getAttbId()))
                        target = converter.getTarget(attribs[i].getAttbValue());
                }
            }
        }
        catch (NdRepositoryException e)
        {
            // Wrapped unchecked because the lazy getters that trigger loading declare no checked
            // exception.
            throw new NdRomRuntimeException(e);
        }
    }


    /**
     * The repository write happens first, so the cache is left unchanged when setEntryAttributes
     * throws.
     */
    void setAttributes(int newType, int newSubType, int newContentType, int newTarget) throws NdRomException
    {
        NdRepositoryEntryAttribute[] attributes = RepositoryEntryUtil.createSchemaAttributes(getConnectionContext(),
                newType, newSubType, newContentType, newTarget);

        setEntryAttributes(attributes);
        cacheAttributes(newType, newSubType, newContentType, newTarget);
    }

    /**
     * Updates only the cached fields and writes nothing; a newType of -1 makes the next getter
     * reload from the repository.
     */
    void cacheAttributes(int newType, int newSubType, int newContentType, int newTarget)
    {
        this.type = newType;
        this.subType = newSubType;
        this.contentType = newContentType;
        this.target = newTarget;
    }

    public String getContent() throws NdRomException
    {
        try
        {
            // Returns the string data of the item's current content object.
            return ((NdRepositoryItem)getWorkspaceEntry()).getContent().getData();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    public Date getLastModified() throws NdRomException
    {
        try
        {
            return ((NdRepositoryItem)getWorkspaceEntry()).getLastModified();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }


    public void setContent(String content) throws NdRomException
    {
        NdRepositoryItem repositoryEntry = (NdRepositoryItem)getWorkspaceEntry();

        try
        {
            // The string is wrapped in a new content object, which replaces the item's content as
            // a whole.
            repositoryEntry.setContent(new NdRepositoryItemContent(content));
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    int getType()
    {
        // All four getters test the type marker, so the first call of any of them loads all four
        // values at once.
        if (type == -1) loadSchemaAttributes();
        return type;
    }

    int getSubType()
    {
        if (type == -1) loadSchemaAttributes();
        return subType;
    }

    int getContentType()
    {
        if (type == -1) loadSchemaAttributes();
        return contentType;
    }

    int getTarget()
    {
        if (type == -1) loadSchemaAttributes();
        return target;
    }

    public boolean isLogicallyDeleted() throws NdRomException
    {
        // Virtual entries report the global deletion flag; all others report whether they are
        // marked for deletion.
        NdWorkspaceEntry item = getWorkspaceEntry();
        if (item.isVirtual())
            return item.isGloballyDeleted();
        else
            return item.isMarkedForDeletion();
    }

    public void setProtected(boolean protect) throws NdRomException
    {
        try
        {
            getWorkspaceEntry().setProtected(protect);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }

    }

}
