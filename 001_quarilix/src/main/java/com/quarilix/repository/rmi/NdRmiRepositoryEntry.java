/*
 * Base for RMI repository nodes: each entry knows only its container directory and its name, and
 * reaches the repository, its accessor and its session by walking up the container chain. The path
 * sent to the server is built from those names and cached. Subclasses call checkConnection before
 * remote work and checkWriteMode before changes. checkConnection probes the server and, on any
 * failure, looks the accessor up again through JNDI.
 */
package com.quarilix.repository.rmi;

import com.quarilix.proxy.NdRmiNamingContext;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.server.NdRepositoryAccessor;

import java.util.Hashtable;
import java.util.Vector;

public
abstract class NdRmiRepositoryEntry implements NdRepositoryEntry
{
    private NdRmiRepositoryDirectory containerDirectory;
    private String name;
    /**
     * Built lazily by getPath and cleared by setName.
     */
    private transient String cachedPath=null;

    NdRmiRepositoryEntry(NdRmiRepositoryDirectory cd, String entryName)
    {
        containerDirectory=cd;
        name=entryName;
    }

    NdRmiRepositoryEntry()
    {
            containerDirectory=null;
    }

    NdRmiRepository getRmiRepository()
    {
        // Climbs through the containers; an entry with a null container throws
        // NullPointerException here unless a subclass overrides this.
        return containerDirectory.getRmiRepository();
    }

    NdRepositoryAccessor getRmiRepositoryAccessor()
    {
       return getRmiRepository().getRmiRepositoryAccessor();
    }

    // Slash-separated path of entry names from the repository root down to this entry.
    String getPath() throws NdRepositoryException
    {
        if(cachedPath==null)
        {
            // Names are gathered from this entry upward, stopping at the NdRmiRepository without
            // adding its name, then joined in reverse. For entry b inside a directly under the
            // root, the vector is [b, a] and the path is a/b.
            Vector vec=new Vector();
            NdRmiRepositoryEntry entry=this;
            while(!(entry instanceof NdRmiRepository))
            {
                vec.addElement(entry.getName());
                entry=(NdRmiRepositoryEntry)entry.getContainerDirectory();
            }
            int len=vec.size();
            StringBuffer path=new StringBuffer();
            for(int i=len-1,j=0;j<len;j++,i--)
            {
                if(j!=0)
                {
                    path.append('/');
                }
                String name=(String)vec.elementAt(i);
                path.append(name);
            }
            cachedPath=path.toString();
        }
        return cachedPath;
    }

    protected
    void setName(String entryName)
    {
        name = entryName;
        cachedPath = null;
    }

    protected void checkWriteMode() throws NdRepositoryException {
        int
        mode = getRmiRepository().getRepositoryMode();
        // Any mode other than 1 is rejected, and the message carries the mode found.
        if (mode != 1) {
            throw new NdRepositoryException(
                NdStrings.getString("WriteModeError", String.valueOf(mode)));
        }
    }

    protected void checkConnection() throws NdRepositoryException {
        // Only an exception from the probe triggers a new lookup; the value it returns is not
        // inspected.
        try {
            getRmiRepositoryAccessor().
                    isConnected( getRmiRepository().
                                getSessionId());
        } catch (Exception e) {

            try {
                // A fresh JNDI context gets the repository URL as provider and the connection's
                // factory, so the repository connection must be an NdRmiRepositoryConnection. The
                // object bound under the server name becomes the repository's new accessor.
                Hashtable hash = new Hashtable();
                hash.put(javax.naming.Context.PROVIDER_URL,
                          getRmiRepository().
                          getRmiUrl());
                hash.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                          ( (NdRmiRepositoryConnection)
                               getRmiRepository().
                               getRepositoryConnection()).
                          getInitialContextFactory());
                NdRepositoryAccessor
                    repoAssessor = (NdRepositoryAccessor) new NdRmiNamingContext(
                            hash) .lookup( getRmiRepository()
                                        .getRmiServerName());
                getRmiRepository().setRmiRepositoryAccessor(
                        repoAssessor);
            } catch (Exception e2) {

                // The message joins the server name text with the first failure's message; the
                // second exception is not included.
                throw new NdRmiServerConnectionException(
                           NdStrings
                        .getString("FailedConnectingToRmiRepositoryServer",
                                   getRmiRepository().getRmiServerName())

                        + "; " + e.getMessage());

            }
        }
    }

    public String getName() throws NdRepositoryException
    {
        return name;
    }

    /**
     * The repository itself always exists; any other entry exists when its directory finds it on
     * the server.
     */
    public boolean exists()
    {
        if (containerDirectory == null)
        {
            return true;
        }
        try
        {
            // A lookup error counts as not existing.
            return containerDirectory.lookupRepositoryEntry(name) != null;
        }
        catch (NdRepositoryException e)
        {
            return false;
        }
    }

    public NdRepositoryDirectory getContainerDirectory()
    {
        return containerDirectory;
    }

    public Object getPhysicalDescription()
    {
        return name;
    }
}
