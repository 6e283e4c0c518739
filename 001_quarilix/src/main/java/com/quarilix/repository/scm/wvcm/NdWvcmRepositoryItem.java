/*
 * Represents a file-like repository entry whose content is read and written whole, as a byte
 * array, through its WVCM resource. Writing content also records the current user as a
 * last-modified-user attribute, stored through the container directory's attribute file. The
 * timestamp comes from properties read when the resource was last set. Readability and writability
 * are reported as true without asking the server.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.wvcm.ControllableResource;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

public class NdWvcmRepositoryItem
        extends NdWvcmRepositoryEntry
        implements NdRepositoryItem
{

    /**
     * The resource may be null until the container's addRepositoryItem creates it.
     */
    NdWvcmRepositoryItem(NdWvcmRepositoryDirectory container, String entryName,
                         ControllableResource resource)
    {
        super(container, entryName, resource);
    }

    //------------------------------------------------------------------------
    //
    // NdRepositoryItem implementation
    //
    //------------------------------------------------------------------------

    public NdRepositoryItemContent getContent()
            throws NdRepositoryException
    {
        byte[] data = null;
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The full content is buffered in memory before it is wrapped.
            getResource().doReadContent(stream, null);
            data = stream.toByteArray();
        }
        catch (WvcmException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg(
                    "CouldNotReadContent", getName()), this,
                                                  ex);
        }

        return new NdRepositoryItemContent(data);
    }

    public void setContent(NdRepositoryItemContent content)
            throws NdRepositoryException
    {
        // Looked up before the try block, so this value is taken even if the write then fails.
        NdWvcmRepository repository = (NdWvcmRepository)NdRepositorySupport.getRepository(this);

        byte[] data = content.getRawData();
        try
        {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            // The resource returned by the write is stored and its properties re-read, so the
            // last-modified time reflects this write.
            setResource((ControllableResource)getResource().doWriteContent(stream, null, null));

            // update the last modified user attribute
            String currentUser = repository.currentUser();
            // An empty or null user name skips the attribute update, leaving any earlier value in
            // place.
            if (currentUser != null && currentUser.length() > 0)
            {
                NdRepositoryEntryAttribute att = new NdRepositoryEntryAttribute(
                        "innovatorLastModifiedUser", currentUser);
                NdRepositoryEntryAttribute[] atts = new NdRepositoryEntryAttribute[]{att};
                // Runs after the content is written; if it fails, the content change remains and
                // the NdRepositoryException propagates unwrapped.
                getContainerDirectory().setRepositoryEntryAttributes(this, atts);
            }
        }
        catch (WvcmException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg(
                    "CouldNotWriteContent", getName()), this,
                                                  ex);
        }
    }

    public Date getLastModified() throws NdRepositoryException
    {
        try
        {
            // Returns the value fetched by the last property read; it does not query the server
            // again.
            return getResource().getLastModified();
        }
        catch (WvcmException ex)
        {
            throw new NdRepositoryEntryException(NdStrings.formatOneArg(
                    "CouldNotReadLastModified", getName()), this,
                                                  ex);
        }
    }

    public void setLastModified(Date timestamp) throws NdRepositoryException
    {
        // Only sets the property on the in-memory resource object; this method makes no further
        // call with it.
        getResource().setProperty(Resource.LAST_MODIFIED, timestamp);
    }

    public boolean isReadable() throws NdRepositoryException
    {
        // Both checks return true whatever the resource's state.
        return (true);
    }

    public boolean isWritable() throws NdRepositoryException
    {
        return (true);
    }

}
