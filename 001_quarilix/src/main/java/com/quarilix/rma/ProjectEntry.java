/*
 * Versioning entry for an embedded project. update runs the inherited update, updates the system
 * folder of the repository root while holding the project lock, and then locks the project tree.
 * If tree locking fails with NdPromProjectInvalidDirectoryException, each reported invalid
 * location is updated in the repository's versioning root rather than failing the whole update.
 * The project is refreshed whether the update succeeds or not. getVersion, promote and restore are
 * refused with NdAssertionException.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectInvalidDirectoryException;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.util.NdAssertionException;

import java.util.Hashtable;

/*
 * Entry class for Projects
 */
public class ProjectEntry extends RmaEntryVersioning {

	//
	// Constructor
	//
	public ProjectEntry(EmbeddedRmaProjectImpl file) {
		super(file);		
	}
	
	protected NdRomEntry getRomEntry() {
		return getPromEntry().getRomEntry();
	}
	
	//
	// Overridden methods
	//
	public NdRmaEntry update() throws NdRMAException
	{
		// The project returned by the superclass is the one refreshed in the finally block and
		// returned to the caller.
		NdRmaProject rmaPrj = (NdRmaProject)super.update();
		
		try
		{
			NdPromProject promPrj = (NdPromProject)this.getPromEntry();
			promPrj.acquireLock();
			try
			{
				// Update System Folder
				NdRomDirectory rootSys = (NdRomDirectory)promPrj.getRomConnectionContext().getRoot().lookupEntry(NdRomConstants.SYSTEM_FOLDER_LOCATION);
				((NdRomVersioningDirectory)rootSys).update(NdRomConstants.SYSTEM_FOLDER_LOCATION, true);
			}
			finally
			{
				promPrj.releaseLock();
			}
	
			// Lock the project tree, refreshing invalid locations on failure
			this.refreshProjectDirectories(rmaPrj, promPrj, new Hashtable());
		}
		catch( NdRomException ex )
		{
			throw new NdRMAException( ex );
		}
		finally
		{
			// Runs after both success and failure, so the project view is always reloaded.
			rmaPrj.refresh();
		}
		
		return rmaPrj;
	}	

    /**
     * Any lock failure other than the invalid-directory exception is wrapped and rethrown. For
     * that exception, each invalid location it reports is updated in the repository root instead.
     */
    private void refreshProjectDirectories(NdRmaProject   rmaPrj, 
    									   NdPromProject  promPrj,
    									   Hashtable      locks) throws NdRMAException
    {
        try
        {
            promPrj.acquireLock();
            try
            {
                RmaEntryUtil.lockProjectTree(promPrj.getLocation(), promPrj.getRomConnectionContext(), locks);
            }
            finally
            {
                promPrj.releaseLock();
            }
        }
        catch( NdRomException exLock )
        {
            if ( !(exLock instanceof NdPromProjectInvalidDirectoryException) )
                throw new NdRMAException( exLock );

            // Refresh invalid locations in the versioning directory
            NdPromProjectInvalidDirectoryException exInvalidLocations = (NdPromProjectInvalidDirectoryException)exLock;

            NdRomVersioningDirectory rmaRomRoot = (NdRomVersioningDirectory)(((EmbeddedRmaRepositoryImpl)rmaPrj.getRepository()).getRoot());
            
            try
            {
                NdLocation[] locs = exInvalidLocations.getInvalidLocations();
                // The updates run while synchronized on the root object, so code that synchronizes
                // on the same root cannot interleave with this loop.
                synchronized( rmaRomRoot )
                {
                    for ( int i = 0; i < locs.length; i++ )
                    {
                        rmaRomRoot.update( locs[i], true );
                    }
                }
            }
            catch (NdRomException exDbr)
            {
                throw new NdRMAException( exDbr );
            }
            
        }
    }
	
	/**
	 * Projects have no per-version view, and they cannot be promoted or restored.
	 */
	public NdRmaEntry getVersion(String version) throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForProject", 
				"getVersion()"));
	}	
	public NdRmaEntry promote() throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForProject", 
				"promote()"));
	}
	public NdRmaEntry restore() throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForProject", 
				"restore()"));
	}
}
