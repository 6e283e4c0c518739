/*
 * Editable repository file that wraps a template instance. It builds one instance wrapper on first
 * use, choosing its class from the file's type and subtype, and returns it from both getInstance
 * and getTemplateObject. save, saveAs, rename and releaseInstance change the underlying PROM
 * instance while holding the project lock, and release it in a finally block. The location, path
 * and parent accessors refuse to run on transient queries; the NoCheck variants skip that check.
 * While an entry filter is applied, save and saveAs take the items they have just written out of
 * the inclusion filter.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.Vector;

public class InstanceFileEntry extends RmaEditableFileBase
		implements NdRmaInstanceFile, NdRmaInternalInstanceFile
{
	/**
	 * Cached wrapper. It is null until createInstance builds it and again after clearInstance.
	 */
	private NdRmaInstance instance;

	/**
	 * Registered instantiation-model listeners. getListeners returns this same Vector, so callers
	 * can change the list directly.
	 */
	private Vector listeners;

	public InstanceFileEntry( NdPromItem item, NdRmaProject project, NdRmaDirectory parent)
	{
		super(item, project, parent );

		this.listeners = new Vector();
	}

	public void setEntry( NdPromEntry entry ) throws NdRMAException
	{
		super.setEntry( entry );
		// Changing the entry invalidates the wrapper built for the old content, so it is released
		// after the superclass has stored the new entry.
		this.releaseInstance();
	}
	
	protected void clearInstance()
	{
		this.instance = null;
	}
	
	public NdRmaInstance getInstance()
	{
		return this.createInstance(this);
	}
	
	/**
	 * Builds the wrapper only while the cache is empty and checks in a fixed order: the subtype-11
	 * test first, then the type-54 test (ComparisonQuery for subtype 42, ExecutingQueryInstance
	 * otherwise), then RmaInstanceImpl. The file argument is used only on that first call; later
	 * calls return the cached wrapper whichever file they pass.
	 */
	protected NdRmaInstance createInstance(NdRmaInstanceFile file)
	{
		if (this.instance == null)
		{
			if (RmaEntryUtil.isInstanceFileSubType11(this))
			{
				this.instance = new DecisionTableInstanceFile(file);
			}
			else if (RmaEntryUtil.isInstanceFileType54(this))
			{
				if (RmaEntryUtil.isInstanceFileSubType42(this))
				{
					this.instance = new ComparisonQuery(file);
				}
				else
				{
					this.instance = new ExecutingQueryInstance(file);
				}				
			}
			else
			{
				this.instance = new RmaInstanceImpl(file);
			}
		}

		return this.instance;
	}

	public boolean isStoredSeparately()
	{
		return false; // InstanceFileEntry does not need to know about itself: this is set by the RmaSeparateStorageFile if it is the case
	}

	public Object getTemplateObject()
	{
		return this.getInstance();
	}

	public String [] getDisplayPath() throws NdRMAException
	{
		// Transient queries cannot report a path; internal callers that must bypass this use
		// getDisplayPathNoCheck.
		this.assertNotTransientQuery( "getDisplayPath()" );

		return this.getDisplayPathNoCheck();
	}

	public String [] getDisplayPathNoCheck() throws NdRMAException
	{
		return super.getDisplayPath();
	}

	public NdLocation getLocation()
	{
		this.assertNotTransientQuery( "getLocation()" );

		return this.getLocationNoCheck();
	}

	public NdLocation getLocationNoCheck()
	{
		return super.getLocation();
	}

	public NdRmaDirectory getParentDirectory()
	{
		this.assertNotTransientQuery( "getParentDirectory()" );

		return this.getParentDirectoryNoCheck();
	}

	public NdRmaDirectory getParentDirectoryNoCheck()
	{
		return super.getParentDirectory();
	}

	/**
	 * Steps in order: refuse file versions and transient queries, take the lock, record the
	 * external instance items if a filter is active, validate and save through the parent, clear
	 * the modified flag, then drop newly appeared items from the inclusion filter.
	 */
	public void save() throws NdRMAException
	{
		this.assertNotFileVersion( "save()" );
		this.assertNotTransientQuery( "save()" );

		try
		{
			NdPromProject pp = this.getPromProject();
			pp.acquireLock();
			try
			{

				NdPromItem item = getItem();
				NdPromInstance promInstance = ((RmaInstanceImpl)this.getInstance()).getPromInstance();
	
				EntryFilterManager entryFilterManager = (EntryFilterManager) this.getProject().getEntryFilterManager();
				boolean anyFilterApplied = entryFilterManager.isAnyFilterApplied();
				// Stays empty when no filter is applied, because the later filter pass is skipped
				// in that case too.
				Vector initialFilteredInstances = new Vector();
				{
					if (anyFilterApplied)
					{
						// gather list of currently filtered external instances in order to decide whether to remove them from the
						// inclusion filter later
						NdPromItem[] initiallyFilteredItems = NdPromInstanceUtil.getExternalInstanceItems(promInstance);
						for (int i = 0; i < initiallyFilteredItems.length; i++)
						{
							initialFilteredInstances.addElement(initiallyFilteredItems[i]);
						}
					}
				}
				
				RepositoryDirectory parent = (RepositoryDirectory) this.getParentDirectory();
				parent.validateSaveAllowed( this );
	
				parent.saveItem( item );
				
				this.setModified(false);

				if (anyFilterApplied)
				{
					// remove external instances from the inclusion filter that were not there when we started
					NdPromItem[] currentlyFilteredItems = NdPromInstanceUtil.getExternalInstanceItems(promInstance);
					for (int i = 0; i < currentlyFilteredItems.length; i++)
					{
						// Example: if the external items were A and B before the save and are A, B
						// and C after it, only C's location is removed from the inclusion filter.
						if (!initialFilteredInstances.contains(currentlyFilteredItems[i]))
						{
							entryFilterManager.getInclusionFilter().removeNewOrModifiedItem(currentlyFilteredItems[i].getLocation());		
						}
					}
				}
				
			}
			finally
			{
				// The lock is released even if validation or saving throws; NdRomException is then
				// wrapped in NdRMAException.
				pp.releaseLock();
			}
		}
		catch( NdRomException ex )
		{
			throw new NdRMAException( ex );
		}
	}

	/**
	 * The name is validated before anything is copied. The clone is renamed and then turned into
	 * an item through the schema manager, using the original's type, subtype and configured
	 * target.
	 */
	public NdRmaFile saveAs(NdRmaDirectory dir, String name)
		throws NdRMAException
	{
		RepositoryDirectory dest = (RepositoryDirectory)dir;

		dest.validateNewEntryName(name);

		// Clone the instance under the new name
		try
		{
	        NdPromProject pp = this.getPromProject();
	        pp.acquireLock();

	        NdPromInstance origInstance;
	        NdPromInstance clonedInstance;
	        NdPromItem item;
	        try
	        {
		        origInstance =
		        	((RmaInstanceImpl)this.getInstance()).getPromInstance();
		        
		        clonedInstance = (NdPromInstance)origInstance.clone();
		        clonedInstance.setName(name);
		        
		        NdRomSchemaManager sm = pp.getRomConnectionContext().getSchemaManager();
		        
		        int ty = origInstance.getType();
		        int st = origInstance.getSubType();
		        item = sm.lookupSchemaElement(ty, st,
		                                      3,
		                                      sm.lookupEntityConfig(ty, st).
		                                      getTarget()).getItemFactory().
		                                      newItem(clonedInstance, pp);

		    }
	        finally
	        {
	        	pp.releaseLock();
	        }
	        
	        // The save into the destination happens after the lock has been released.
	        NdRmaEntry newFile = dest.saveItem( item );
	        
			RmaInstanceImpl origInstanceInstance =
				(RmaInstanceImpl)this.getInstance();

			// Query instances carry results, so those results are copied from the original into
			// the new file's instance and the item is saved a second time so that the copy
			// includes them.
			if (origInstanceInstance instanceof NdRmaQueryInstance)
			{
				ExecutingQueryInstance origQueryImpl = 
					(ExecutingQueryInstance)origInstanceInstance;

				
				ExecutingQueryInstance copyQueryImpl = 
					(ExecutingQueryInstance)(((InstanceFileEntry)newFile).getInstance());

				copyQueryImpl.copyResultsFrom(origQueryImpl);

				// Save again after copying the results
				dest.saveItem( item );
			}

			// Update filter manager
			EntryFilterManager entryFilterManager = (EntryFilterManager) this.getProject().getEntryFilterManager();
			// The new item's location is taken out of the inclusion filter only while a filter is
			// applied.
			if (entryFilterManager.isAnyFilterApplied())
				entryFilterManager.getInclusionFilter().removeNewOrModifiedItem(item.getLocation());
			
			return (NdRmaFile)newFile;
		}
		catch( NdRomException ex )
		{
			throw new NdRMAException( ex );
		}
	}

    /**
     * The new name is validated even when it equals the current one. An unchanged name returns
     * early without marking the file modified, and the finally block still releases the lock.
     */
    public void rename( String name ) throws NdRMAException
    {
		this.assertNotFileVersion( "rename()" );
		RepositoryDirectory parent = (RepositoryDirectory) this.getParentDirectory();
		parent.validateNewItemName( name );
			
		NdPromProject pp = this.getPromProject();
		pp.acquireLock();
		try
		{
			NdPromInstance promInstance = ((RmaInstanceImpl)this.getInstance()).getPromInstance();
			if ( !promInstance.getName().equals( name ) )
			{
				promInstance.setName( name );
				
			}
			else
			{
				return;
			}
		}
		finally
		{
			pp.releaseLock();
		}
		
		this.setModified(true);
    }

	public void addListener(NdInstantiationModelListener listener)
	{
		this.listeners.addElement(listener);
	}
	
	public void removeListener(NdInstantiationModelListener listener)
	{
		this.listeners.removeElement(listener);
	}
	
	public Vector getListeners()
	{
		return this.listeners;
	}
		
	/**
	 * Logically deleted files are skipped. Otherwise the current wrapper is disposed and
	 * reattachListeners is called on the wrapper that getInstance returns afterwards.
	 */
	protected void releaseInstance() throws NdRMAException
	{
		// do not proceed for logically deleted document
		if (!this.isLogicallyDeleted())
		{
			NdPromProject pp = this.getPromProject();
			pp.acquireLock();
			try
			{
				// dispose old instance
				RmaInstanceImpl rii = (RmaInstanceImpl)this.getInstance();
				if (rii != null)
				{
					rii.dispose();
				}

				rii = (RmaInstanceImpl)this.getInstance();
				rii.reattachListeners();
			}
			finally
			{
				pp.releaseLock();
			}
		}
	}

	/**
	 * Binds the operation to this file before running it and wraps any NdRomException in
	 * NdRMAException.
	 */
	public void runRmaPromOperation(NdRmaPromOperation op)
		throws NdRMAException
	{
		op.setRmaInstanceFile(this);

		try
		{
			op.run();
		}
		catch( NdRomException ex )
		{
			throw new NdRMAException( ex );
		}
	}

	public void refreshContent() throws NdRMAException
	{
		super.refreshContent();
		// File versions keep their wrapper; only tip files drop it after the content is refreshed.
		if (!this.isFileVersion())
		{
			// Release the instance as well, since the content may have changed.
			this.releaseInstance();
		}
	}
}
