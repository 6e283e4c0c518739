/*
 * Implements the version manager contract for a repository without version support: every
 * operation throws a NdTemplateRepositoryVersionException with no message, so callers learn of the
 * lack only through that exception. Two private helpers map a template directory to its underlying
 * repository directory and look an element up in it by name. Each helper turns its failures into
 * the same exception type, with a message formatted by NdStrings.
 */
package com.quarilix.template.repository.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.template.repository.objects.NdRepositoryDirectoryWrapper;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

public class NdUnsupportedTemplateRepositoryVersionManager
    implements NdTemplateRepositoryVersionManager
{

    /**
     * Holds no state, so one instance can serve any number of callers.
     */
    public NdUnsupportedTemplateRepositoryVersionManager()
    {
    }

    /**
     * Throws before looking at any argument, so null elements or versions produce the same
     * exception as valid ones.
     */
    public NdRepositoryVersionResultSet[] restore(NdTemplateRepositoryElement templateRepositoryElement, String entryVersion, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionResultSet[] cancelCheckOut(NdTemplateRepositoryElement templateRepositoryElement, String entryVersion, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    /**
     * The comment argument is ignored; nothing is recorded before the throw.
     */
    public NdRepositoryVersionResultSet[] checkIn(NdTemplateRepositoryElement templateRepositoryElement, String checkInComment, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionResultSet[] checkOut(NdTemplateRepositoryElement templateRepositoryElement, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionResultSet[] delete(NdTemplateRepositoryElement templateRepositoryElement, String entryVersion, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    /**
     * All three difference overloads fail the same way whatever versions are passed, so a
     * message-less exception is the only signal.
     */
    public NdRepositoryVersionResultSet difference(NdTemplateRepositoryElement templateRepositoryElement)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionResultSet difference(NdTemplateRepositoryElement templateRepositoryElement, String version)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionResultSet difference(NdTemplateRepositoryElement templateRepositoryElement, String version1, String version2)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    /**
     * Lock, history and status queries fail too, so even read-only inspection is unavailable
     * through this manager.
     */
    public NdRepositoryVersionLockResultSet getEntryLockInfo(NdTemplateRepositoryElement templateRepositoryElement)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionHistoryResultSet[] getHistory(NdTemplateRepositoryElement templateRepositoryElement, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionStatusResultSet[] getStatusInfo(NdTemplateRepositoryElement templateRepositoryElement, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    /**
     * Never returns an element; any version lookup ends in the exception.
     */
    public NdTemplateRepositoryElement getVersion(NdTemplateRepositoryElement templateRepositoryElement, String version)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    /**
     * Rejects any path array, including an empty or null one, because it throws before reading it.
     */
    public NdRepositoryVersionResultSet[] populateRepository(String paths[])
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionResultSet[] update(NdTemplateRepositoryElement templateRepositoryElement, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    public NdRepositoryVersionStatusResultSet[] statusCheck(NdTemplateRepositoryElement templateRepositoryElement, boolean recursive)
        throws NdTemplateRepositoryVersionException
    {
        throw new NdTemplateRepositoryVersionException();
    }

    /**
     * Only an NdRepositoryDirectoryWrapper yields a repository directory; any other template
     * directory is rejected with the CouldNotGetRepositoryDirectory message built from its element
     * name.
     */
    private NdRepositoryDirectory getRepositoryDirectory(NdTemplateRepositoryDirectory templateRepositoryDirectory)
        throws NdTemplateRepositoryVersionException
    {
        NdRepositoryDirectory repositoryDirectory;
        if(templateRepositoryDirectory instanceof NdRepositoryDirectoryWrapper)
            repositoryDirectory = ((NdRepositoryDirectoryWrapper)templateRepositoryDirectory).getRepositoryDirectory();
        else
            throw new NdTemplateRepositoryVersionException(NdStrings.formatMessage("CouldNotGetRepositoryDirectory", templateRepositoryDirectory.getElementName()));
        return repositoryDirectory;
    }

    /**
     * Looks the element's name up in the given directory; a repository failure is wrapped as the
     * cause, while a missing entry gets the CouldNotGetRepositoryEntry message naming the element.
     */
    private NdRepositoryEntry getRepositoryEntry(NdTemplateRepositoryElement te, NdRepositoryDirectory repositoryDirectory)
        throws NdTemplateRepositoryVersionException
    {
        NdRepositoryEntry repositoryEntry;
        try
        {
            repositoryEntry = repositoryDirectory.lookupRepositoryEntry(te.getElementName());
        }
        catch(NdRepositoryException ex)
        {
            throw new NdTemplateRepositoryVersionException(ex);
        }
        // A null result is turned into its own exception here, separate from a wrapped repository
        // failure, so callers always get an entry back.
        if(repositoryEntry == null)
            throw new NdTemplateRepositoryVersionException(NdStrings.formatMessage("CouldNotGetRepositoryEntry", te.getElementName()));
        else
            return repositoryEntry;
    }
}
