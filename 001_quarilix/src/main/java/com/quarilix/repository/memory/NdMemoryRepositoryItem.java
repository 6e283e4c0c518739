/*
 * Represents a file-like entry whose content is a byte array held by the base entry. getContent
 * and setContent move bytes between that array and an NdRepositoryItemContent, and each attaches
 * the repository's content converter and a context tied to this item. The timestamp methods
 * convert between Date and the base entry's millisecond value, and both permission checks always
 * report true.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;

import java.util.Date;

/**
 * This class in a full featured repository item.
 */
public class NdMemoryRepositoryItem extends NdMemoryRepositoryEntry implements NdRepositoryItem
{
    /**
     * Constructs an item possibly with no contents.
     *
     * @param p_dir Parent directory.
     * @param p_name Name of item.
     * @param p_content Raw byte array contents.
     */
    NdMemoryRepositoryItem(NdMemoryRepositoryDirectory p_dir, String p_name, byte[] p_content)
    {
        super(p_dir, p_name, p_content);
    }

    //
    // NdRepositoryItem interface implementation.
    //

    public NdRepositoryItemContent getContent() throws NdRepositoryException
    {
        // A new content object is built on each call around the stored raw bytes, with the
        // converter and context attached before it is returned.
        NdRepository repository = NdRepositorySupport.getRepository(this);
        byte[] rawData = getRawContent();
        NdRepositoryItemContent ric = new NdRepositoryItemContent(rawData);
        ric.setItemContentConverter(repository.getRepositoryItemContentConverter());
        ric.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(repository, this));
        return ric;
    }

    public void setContent(NdRepositoryItemContent p_nric) throws NdRepositoryException
    {
        // This call comes before the try, so a failure here is not wrapped in the
        // CouldNotWriteContent exception.
        NdMemoryRepository repository = getRepository();
        try
        {
            // The write-mode check runs first, so in any other mode neither the item nor p_nric is
            // changed.
            checkWriteMode();
            // The converter and context are attached to the caller's content before getRawData is
            // read, in the same order addRepositoryItem uses.
            p_nric.setItemContentConverter(repository.getRepositoryItemContentConverter());
            p_nric.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(repository, this));
            setRawContent(p_nric.getRawData());
            updateLastModified();
        }
        catch (NdRepositoryException e)
        {
            // Repository exceptions pass through unchanged; only other exceptions are wrapped with
            // this item's name.
            throw e;
        }
        catch (Exception e)
        {
            throw new NdMemoryRepositoryEntryException(NdStrings.formatOne("CouldNotWriteContent", getName()), this, e);
        }
    }

    public Date getLastModified() throws NdRepositoryException
    {
        return new Date(getLastModifiedMillis());
    }

    /**
     * Sets the time directly, without a write-mode check, and a null date throws
     * NullPointerException.
     */
    public void setLastModified(Date p_date) throws NdRepositoryException
    {
        setLastModifiedMillis(p_date.getTime());        
    }

    public boolean isReadable() throws NdRepositoryException
    {
        return true;
    }

    public boolean isWritable() throws NdRepositoryException
    {
        return true;
    }
}
