package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;

/**
 * This is the base class for entries in the NdRepository.
 */
public class NdMemoryRepositoryEntry implements NdRepositoryEntry
{
    /** A reference to the directory that contains this entry. */
    private NdMemoryRepositoryDirectory directory;

    /** The name of this entry. */
    private String name;

    /** Raw byte array that's the file contents of the entry. Null if it's a directory. */
    private byte[] rawContent;

    /**
     * Milliseconds since 1970; set at construction either by setRawContent() or by the no-argument
     * constructor.
     */
    private long lastModified;

    /**
     * Cached on the first call to getPhysicalDescription().
     */
    private NdLocation location;

    /**
     * Constructs a repository entry with the specified parent directory, name, and content.
     *
     * @param p_directory Parent directory.
     * @param p_name Name of the entry.
     * @param p_rawContent Raw byte array contents of this entry.
     */
    NdMemoryRepositoryEntry(NdMemoryRepositoryDirectory p_directory, String p_name, byte[] p_rawContent)
    {
        directory = p_directory;
        setName(p_name);
        // setRawContent() also stamps lastModified, so a new entry's time is its construction
        // time.
        setRawContent(p_rawContent);
    }

    /**
     * Constructor that leaves the directory null, usually only used to create the directory.
     */
    NdMemoryRepositoryEntry()
    {
        this.directory = null;
        lastModified = System.currentTimeMillis();
    }

    /**
     * Get the repository to which this entry belongs.
     *
     * @return Repository to which this entry belongs.
     */
    NdMemoryRepository getRepository()
    {
        // Requires a containing directory; it is resolved through the parent.
        return directory.getRepository();
    }

    /**
     * Get the raw bytes of this entry.
     *
     * @return Raw file contents of the entry.
     */
    byte[] getRawContent()
    {
        return rawContent;
    }

    /**
     * Checks to see if the entry exists in the NdRepository.
     *
     * @return True if the entry exists, false if not.
     */
    public boolean exists()
    {
        try
        {
            // Existence means the parent currently maps this name to an entry; lookup failures
            // count as not existing.
            return getContainerDirectory().lookupRepositoryEntry(getName()) != null;
        }
        catch (NdRepositoryException e)
        {
            return false;
        }
    }

    /**
     * Set the name of this entry.
     *
     * @param p_name Name to set.
     */
    void setName(String p_name)
    {
        name = p_name;
    }

    /**
     * Set the raw contents of this entry.
     *
     * @param p_rawContent Raw byte array contents.
     */
    void setRawContent(byte[] p_rawContent)
    {
        rawContent = p_rawContent;
        updateLastModified();
    }

    /**
     * Gets the time of last modification in milliseconds (since 1970).
     *
     * @return Time in milliseconds unit since 1970.
     */
    long getLastModifiedMillis()
    {
        return lastModified;
    }

    /**
     * Sets the time of last modification in milliseconds unit.
     *
     * @param p_millis Time in milliseconds unit (since 1970).
     */
    void setLastModifiedMillis(long p_millis)
    {
        lastModified = p_millis;
    }

    /**
     * Update the last modified time to right now.
     */
    void updateLastModified()
    {
        setLastModifiedMillis(System.currentTimeMillis());
    }

    //
    // NdRepositoryEntry interface implementation.
    //

    public String getName() throws NdRepositoryException
    {
        return name;
    }

    public NdRepositoryDirectory getContainerDirectory()
    {
        return directory;
    }

    /**
     * Check that the repository is open for writes
     *
     * @throws NdRepositoryException If the repository is not open for writes.
     */
    protected void checkWriteMode() throws NdRepositoryException
    {
        // Callers run this before changing anything, so a rejected write leaves the directory
        // unchanged.
        int curMode = NdRepositorySupport.getRepository(this).getRepositoryMode();
        // mode 1 is the write mode
        if (curMode != 1)
        {
            throw new NdRepositoryException(NdStrings.formatOne("WriteModeError", String.valueOf(curMode)));
        }
    }

    public Object getPhysicalDescription()
    {
        // The lock ensures the location is computed at most once per entry. On failure, location
        // stays null so the next call tries again, and the checked exception is wrapped because
        // this method declares none.
        synchronized (NdMemoryRepositoryEntry.this)
        {
            if (location == null)
            {
                try
                {
                    location = NdRepositorySupport.getLocation(this);
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRepositoryRuntimeException(e);
                }
            }
            return location;
        }
    }
}
